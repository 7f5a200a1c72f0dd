// Stand-in for the Embrace SDK's view hooks (io.embrace, served by no registry here), which its
// build plugin calls before each click handler: with no session to record into they do nothing.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {
    private ViewSwazzledHooks() {}

    public static final class OnClickListener {
        private OnClickListener() {}

        public static void _preOnClick(Object listener, View view) {
        }
    }

    public static final class OnLongClickListener {
        private OnLongClickListener() {}

        public static void _preOnLongClick(Object listener, View view) {
        }
    }
}

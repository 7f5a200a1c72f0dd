// Stand-in for io.embrace.android.embracesdk.ViewSwazzledHooks (Embrace SDK instrumentation hooks, not served by
// the registry). The app's click listeners call these first; without the monitoring SDK they record nothing.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {

    private ViewSwazzledHooks() {
    }

    public static final class OnClickListener {
        private OnClickListener() {
        }

        public static void _preOnClick(View.OnClickListener listener, View view) {
        }
    }

    public static final class OnLongClickListener {
        private OnLongClickListener() {
        }

        public static void _preOnLongClick(View.OnLongClickListener listener, View view) {
        }
    }
}

// Stand-in for the Embrace SDK's click hooks (io.embrace.android.embracesdk.ViewSwazzledHooks),
// which the SDK's build plugin injects at the top of click handlers to record taps. The SDK is not
// served by any reachable registry; here the hooks record nothing and let the handler run.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {

    public static final class OnClickListener {
        public static void _preOnClick(Object listener, View view) {
        }
    }

    public static final class OnLongClickListener {
        public static void _preOnLongClick(Object listener, View view) {
        }
    }
}

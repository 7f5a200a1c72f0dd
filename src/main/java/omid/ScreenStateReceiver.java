/*
 * Broadcast receiver that turns screen broadcasts into calls of b_2.b with the listener. Screen
 * off passes true. User present passes false. Screen on passes false only when the keyguard is not
 * showing.
 */
package omid;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iab.omid.library.verizonmedia.b.b_2;

public class ScreenStateReceiver extends BroadcastReceiver {

    public final b_2 listener;

    public ScreenStateReceiver(final b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent is ignored, and so is any action that matches none of the three checks.
        if (intent == null) {
            return;
        }

        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            b_2.b(listener, true);
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            b_2.b(listener, false);
        } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
            // The screen only counts as on once the keyguard is gone.
            final KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // If the keyguard service is unavailable, SCREEN_ON reports nothing. The later
            // USER_PRESENT broadcast still passes false.
            if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                b_2.b(listener, false);
            }
        }
    }
}

package clicks;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * The negative-feedback thanks closed by hand: its delayed close runs now (so the ad is hidden
 * once) instead of later.
 */
public class ThanksDismissListener implements DialogInterface.OnDismissListener {
    private final Handler handler;
    private final Runnable runnable;

    public ThanksDismissListener(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (handler.hasCallbacks(runnable)) {
            handler.removeCallbacks(runnable);
            runnable.run();
        }
    }
}

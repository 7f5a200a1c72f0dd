package clicks;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * A feedback message closed by hand: its pending auto-close is dropped.
 */
public class LayoutDismissListener implements DialogInterface.OnDismissListener {
    private final Handler handler;
    private final Runnable runnable;

    public LayoutDismissListener(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(runnable);
    }
}

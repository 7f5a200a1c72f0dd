package toast;

import android.view.View;

import com.yahoo.widget.FujiSuperToastBuilder;

/**
 * Posted once a toast is shown: detaches its message from the assertive live region, so that
 * the message is announced when it appears but later changes are not.
 */
public class DisassociateCallback implements Runnable {
    public final FujiSuperToastBuilder builder;

    public DisassociateCallback(FujiSuperToastBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.messageText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
    }
}

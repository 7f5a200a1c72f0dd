/*
 * Closes the feedback sheet, then, when the manager still has a listener, calls its
 * advertise-with-us or go-premium callback.
 */
package clicks;

import android.app.Dialog;
import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;

/**
 * Feedback sheet taps that only tell the host, chosen by action: 0 advertise with us, 1 go premium.
 */
public class DialogOnlyClickListener implements View.OnClickListener {
    private final AdFeedbackManager manager;
    private final Dialog dialog;
    private final int action;

    public DialogOnlyClickListener(AdFeedbackManager manager, Dialog dialog, int action) {
        this.manager = manager;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The sheet closes even when no listener is left to tell.
        dialog.dismiss();
        if (manager.listenerRef == null || manager.listenerRef.get() == null) {
            return;
        }
        // Only 0 means advertise with us; any other action goes premium.
        if (action == 0) {
            manager.listenerRef.get().onAdvertiseWithUs();
        } else {
            manager.listenerRef.get().onGoPremium();
        }
    }
}

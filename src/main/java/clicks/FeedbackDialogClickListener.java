/*
 * Closes the feedback sheet first, then acts by action: 0 only logs that the negative options were
 * closed, 1 logs the ad close and asks the listener to hide the ad, and any other value passes the
 * ad to the manager's negative-feedback handling.
 */
package clicks;

import android.app.Dialog;
import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;

/**
 * Feedback sheet taps chosen by action: 0 closes the negative options, 1 closes (hides) the ad,
 * 2 dislikes it.
 */
public class FeedbackDialogClickListener implements View.OnClickListener {
    private final AdFeedbackManager manager;
    private final AdFeedback adFeedback;
    private final Dialog dialog;
    private final int action;

    public FeedbackDialogClickListener(AdFeedbackManager manager, AdFeedback adFeedback, Dialog dialog, int action) {
        this.manager = manager;
        this.adFeedback = adFeedback;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        switch (action) {
            case 0:
                FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_CLOSE);
                break;
            case 1:
                FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_MENU_AD_CLOSE);
                // With no listener the close is still logged but the ad stays shown.
                if (manager.listenerRef != null && manager.listenerRef.get() != null) {
                    manager.listenerRef.get().onAdFeedbackAdHide();
                }
                break;
            // No tap is logged here for a dislike; that path goes straight to handleNegative.
            default:
                manager.handleNegative(adFeedback);
                break;
        }
    }
}

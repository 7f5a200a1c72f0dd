/*
 * Closes the feedback sheet, then for action 0 has the manager show its positive thanks, and for
 * any other action logs a go-ad-free tap and calls the listener's onGoAdFree when a listener is
 * present.
 */
package clicks;

import android.app.Dialog;
import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;

/**
 * Feedback sheet taps chosen by action: 0 likes the ad, 1 goes ad-free.
 */
public class FeedbackOptionClickListener implements View.OnClickListener {
    private final AdFeedbackManager manager;
    private final AdFeedback adFeedback;
    private final Dialog dialog;
    private final int action;

    public FeedbackOptionClickListener(AdFeedbackManager manager, AdFeedback adFeedback, Dialog dialog, int action) {
        this.manager = manager;
        this.adFeedback = adFeedback;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (action == 0) {
            // A like logs no tap here, unlike the go-ad-free branch.
            manager.showPositiveThanks(adFeedback);
        } else {
            FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_GO_AD_FREE);
            // Without a listener the tap is still logged but nothing else happens.
            if (manager.listenerRef != null && manager.listenerRef.get() != null) {
                manager.listenerRef.get().onGoAdFree();
            }
        }
    }
}

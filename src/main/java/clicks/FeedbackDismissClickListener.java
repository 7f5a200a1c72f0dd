/*
 * Logs the tap and closes the feedback sheet; for action 0 it also tells the ad's native ad unit,
 * if there is one, that its ad icon was clicked, and any other action just logs a menu close.
 */
package clicks;

import android.app.Dialog;
import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;

/**
 * Feedback sheet taps that close it, chosen by action: 0 "why this ad" (opens the ad's info),
 * 1 cancel.
 */
public class FeedbackDismissClickListener implements View.OnClickListener {
    private final AdFeedback adFeedback;
    private final Dialog dialog;
    private final int action;

    public FeedbackDismissClickListener(AdFeedback adFeedback, Dialog dialog, int action) {
        this.adFeedback = adFeedback;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // In both branches the tap is logged before the sheet is dismissed.
        if (action == 0) {
            FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_AD_INFO);
            dialog.dismiss();
            // Ads without a native ad unit get only the log and the close.
            if (adFeedback.getYahooNativeAdUnit() != null) {
                adFeedback.getYahooNativeAdUnit().notifyAdIconClicked();
            }
        } else {
            FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_MENU_CLOSE);
            dialog.dismiss();
        }
    }
}

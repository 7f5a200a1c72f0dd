package clicks;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.analytics.Config;

import java.util.HashMap;

/**
 * Logs an ad feedback tap with the ad's creative id and ad unit, as the feedback dialogs' listeners do.
 */
final class FeedbackEvents {
    private FeedbackEvents() {
    }

    static void logTap(AdFeedback adFeedback, TrackingUtil.SMAdEvents event) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_id", adFeedback.getCreativeId());
        params.put("adUnitString", adFeedback.getAdUnit());
        adFeedback.logSMAdFeedbackEvent(event, Config.EventTrigger.TAP, params);
    }
}

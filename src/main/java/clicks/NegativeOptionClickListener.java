/*
 * Turns a tapped row of the negative-options list into a feedback id: it logs the option tap,
 * closes the sheet, and submits the id found through the row's key to the manager.
 */
package clicks;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;

import java.util.List;
import java.util.Map;

/**
 * A tapped negative option: closes the options sheet and submits the option's id.
 */
public class NegativeOptionClickListener implements AdapterView.OnItemClickListener {
    private final AdFeedbackManager manager;
    private final Map options;
    private final List keyList;
    private final AdFeedback adFeedback;
    private final Dialog dialog;

    public NegativeOptionClickListener(AdFeedbackManager manager, Map options, List keyList, AdFeedback adFeedback,
                                       Dialog dialog) {
        this.manager = manager;
        this.options = options;
        this.keyList = keyList;
        this.adFeedback = adFeedback;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedbackEvents.logTap(adFeedback, TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_OPTION);
        dialog.dismiss();
        // The row position picks a key from keyList and the key picks an Integer id from options;
        // with keyList [a, b] and options {a=3, b=5}, tapping row 1 submits 5. A key missing from
        // options passes null.
        manager.onFeedbackSubmitted(adFeedback, (Integer) options.get(keyList.get(position)), null);
    }
}

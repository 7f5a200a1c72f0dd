package com.quatador.mobile.ads.sponsoredmoments.analytics;

import android.util.Log;

import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.quatador.mobile.analytics.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dwell time helper class that captures and logs ad dwell time in percentage buckets.
 */

public class DwellTracker {
    public ArrayList<Integer> dwellTimes;
    public int quadrantCount;
    public int quadrantPercentage;
    public static final String TAG = DwellTracker.class.getSimpleName();
    public long playableDwellTime = 0;
    public String playableAdId;

    // constants
    public static final int TOTAL_PERCENTAGE = 100;
    public static final String DW_PLAYABLE_MOMENTS = "pl1";
    public static final String DW_QUADRANT = "pl%d"; // String format for the dwell time event

    /**
     * quadrantCount must be positive; zero throws ArithmeticException on the division below.
     */
    public DwellTracker(int quadrantCount) {
        this.quadrantCount = quadrantCount;
        // Integer division, so 4 quadrants give 25 each but 3 give 33, and then the buckets cover
        // only 1 to 99.
        quadrantPercentage = TOTAL_PERCENTAGE / quadrantCount;
        dwellTimes = new ArrayList<>(quadrantCount);
        // Prefilling with zeros lets updateList and clearDwellTimes use set by index.
        for (int i = 0; i < this.quadrantCount; i++) {
            dwellTimes.add(0);
        }
    }

    public void clearDwellTimes() {
        for (int i = 0; i < this.dwellTimes.size(); i++) {
            this.dwellTimes.set(i, 0);
        }
    }

    /**
     * Logs the dwell time of each quadrant in seconds, keyed pl%d, together with the ad id.
     * For playable moments the full screen dwell time is logged as a separate event.
     */
    public void fireDwellTime(String adId, SMAdPlacement.AdType adType) {

        Map<String, Object> params = new HashMap<>();

        for (int i = 0; i < this.dwellTimes.size(); i++) {
            // Used only for the debug log; the reported key is built from the 1-based index.
            int percentage = quadrantPercentage * (i + 1);
            Log.d(TAG, "fireDwellTime perc - " + percentage + " Dwell time - " + dwellTimes.get(i));
            // Stored times are divided by 1000, so 2500 is sent as "2.5". Nothing here resets
            // them; clearDwellTimes does.
            params.put(String.format(DW_QUADRANT, (i + 1)), String.valueOf(this.dwellTimes.get(i) / 1000.0));
        }

        params.put(TrackingUtil.KEY_CREATIVE_ID, adId);
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SM_AD_DWELL_TIME, Config.EventTrigger.SCROLL, params);
        // adType must not be null.
        if (adType.equals(SMAdPlacement.AdType.PLAYABLE_MOMENTS)) {
            Map<String, Object> playableParams = new HashMap<>();
            playableParams.put(TrackingUtil.PL_1, playableDwellTime);
            playableParams.put(TrackingUtil.KEY_CREATIVE_ID, playableAdId);
            TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SM_AD_PLAYABLE_MOMENTS_FULL_SCREEN_DWELL_TIME, Config.EventTrigger.SCROLL, playableParams);
        }
    }

    /**
     * Finds the quadrant that the percentage falls into and adds the given time to its dwell time.
     *
     * @param percent    the percentage used to find the quadrant
     * @param viewHeight the time added to the dwell time of the matching quadrant
     */
    public void updateList(int percent, int viewHeight) {
        for (int i = 0; i < this.dwellTimes.size(); i++) {
            // Bucket i takes percents in (i*q, (i+1)*q]. With q=25, 25 goes to bucket 0 and 26 to
            // bucket 1, while 0 or less matches no bucket.
            int perc = i * quadrantPercentage;
            // updates the dwell time for the current quadrant
            if (percent > perc && percent <= perc + quadrantPercentage) {
                int dwellTime = dwellTimes.get(i);
                // The second argument is added unchanged to the stored time.
                dwellTime += viewHeight;
                dwellTimes.set(i, dwellTime);
                Log.d(TAG, "updateList percentage - " + perc + " dwell time - " + dwellTime);
            }
        }
    }

    public void updatePlayableMetrics(long dwellTime, String adId) {
        // Replaces rather than adds, so only the last value set is what fireDwellTime sends.
        this.playableDwellTime = dwellTime;
        this.playableAdId = adId;
    }
}

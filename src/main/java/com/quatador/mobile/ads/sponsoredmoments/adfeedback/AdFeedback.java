/*
 * Fetches the ad feedback option config and fires feedback beacons over OkHttp, reporting results
 * to an optional IFeedbackRequestListener. sendConfigRequest builds a language tag from the device
 * configuration and substitutes it, with a device type, into feedbackUrl. On success it stores the
 * parsed AdFeedbackOptions in feedbackConfig, which the negative-option getters then read.
 * preapareFeedbackBeaconUrl adds the device type and publisher domain to the beacon URL, and
 * fireFeedbackBeacon sends that URL with the user agent and any cookie captured at construction.
 * Both requests are asynchronous, so callbacks run on OkHttp threads, and the config getters
 * return empty results until a config response has been parsed.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.models.AdFeedbackOptions;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.models.NegOption;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdFeedback {

    /**
     * Numeric device type written into the beacon URL as dtid. The config request uses the string
     * "smartphone" instead.
     */
    public final int FEEDBACK_DEVICE_VALUE = 3;

    private final static String FEEDBACK_DEVICE_SMARTPHONE = "smartphone";

    public final Integer USER_FB_INTENT_TAP = 200;
    public final Integer USER_FB_INTENT_SWIPE = 201;

    public enum FeedbackIntent {
        FEEDBACK_INTENT_SWIPE,
        FEEDBACK_INTENT_TAP,
        FEEDBACK_INTENT_UNKNOWN
    }

    public enum FeedbackType {
        FEEDBACK_TYPE_POSITIVE,
        FEEDBACK_TYPE_NEGATIVE,
        FEEDBACK_TYPE_NEGATIVE_GIVE_FEEDBACK,
        FEEDBACK_TYPE_NEGATIVE_FB_OPTIONS,
        FEEDBACK_TYPE_NEGATIVE_FB_CUSTOM,
        FEEDBACK_TYPE_UNKNOWN

    }

    public enum FeedbackError {
        FEEDBACK_STATUS_REQUEST_FAILURE,
        FEEDBACK_STATUS_BEACON_FAILURE
    }

    public enum FeedbackStatus {
        FEEDBACK_STATUS_CONFIG_DONE,
        FEEDBACK_STATUS_BEACON_DONE,
        FEEDBACK_STATUS_COMPLETE
    }

    public final Integer SUBO_POSITIVE = 100;
    public final Integer SUBO_NEGATIVE = 10;


    public final static String USER_AGENT = "User-Agent";
    public final static String COOKIE = "Cookie";


    public final String FEEDBACK_EVENT_TYPE_SUBMIT = "fdb_submit";
    public final String FEEDBACK_EVENT_TYPE_CTA = "fdb_cta";

    /**
     * Languages that get a script subtag on the pre-N path, for example zh becoming zh-Hant.
     */
    public final String[] ISO_LANGUAGE_WITH_SUBTAGS = {"zh", "sr"};

    public YahooNativeAdUnit yahooNativeAdUnit;
    public String feedbackUrl;
    public String feedbackBeaconUrl;
    public String cookie;
    public AdFeedbackOptions feedbackConfig;
    public IFeedbackRequestListener feedbackListener;
    /**
     * Maps the obsolete code in to id, since Locale.getLanguage can return the old form.
     */
    public Map<String, String> isoLanguageCodeMap = new HashMap<>();
    /**
     * Country-to-script fallback, used only when the locale itself carries no script.
     */
    public Map<String, String> countrySubTagsCodeMap = new HashMap<>();
    /**
     * Tags from toLanguageTag on API 24 and later that are widened with a script subtag. Any other
     * tag is used unchanged.
     */
    public Map<String, String> localeTagMap = new HashMap<>();
    public String creativeId;
    public String adUnit;


    public AdFeedback(YahooNativeAdUnit yahooNativeAdUnit, String feedbackUrl, String feedbackBeaconUrl, String creativeId, String adUnit) {
        this.yahooNativeAdUnit = yahooNativeAdUnit;
        this.feedbackUrl = feedbackUrl;
        this.feedbackBeaconUrl = feedbackBeaconUrl;
        this.creativeId = creativeId;
        this.adUnit = adUnit;
        // Read once here and reused for every beacon sent by this object; a later cookie change is
        // not picked up.
        cookie = MiscUtils.getCookie(null);
        isoLanguageCodeMap.put("in", "id");
        countrySubTagsCodeMap.put("HK", "Hant");
        countrySubTagsCodeMap.put("TW", "Hant");
        countrySubTagsCodeMap.put("CN", "Hans");
        localeTagMap.put("zh-HK","zh-Hant-HK");
        localeTagMap.put("zh-TW","zh-Hant-TW");
        localeTagMap.put("zh-CN","zh-Hans-CN");
    }

    public void setFeedbackListener(IFeedbackRequestListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }


    /**
     * Returns the stored beacon URL with dtid=3 and pdmn set to the app package name. A macro is
     * replaced where present; otherwise the value is appended. For example, u?a=1 becomes
     * u?a=1&dtid=3&pdmn=com.example.app. A null or empty URL is returned as is.
     */
    public String preapareFeedbackBeaconUrl(Context context) {
        String feedbackBeaconUrl = getFeedbackBeaconUrl();
        if (!TextUtils.isEmpty(feedbackBeaconUrl)) {

            // check for device type
            if (AdFeedbackUtils.checkForDeviceTypeMacro(feedbackBeaconUrl)) {
                feedbackBeaconUrl = AdFeedbackUtils.replaceDeviceTypeMacro(feedbackBeaconUrl, FEEDBACK_DEVICE_VALUE);
            } else {
                feedbackBeaconUrl = AdFeedbackUtils.appendDeviceTypeValue(feedbackBeaconUrl, FEEDBACK_DEVICE_VALUE);
            }

            // check for publisher domain
            if (AdFeedbackUtils.checkForPubDomainMacro(feedbackBeaconUrl)) {
                feedbackBeaconUrl = AdFeedbackUtils.replacePubDomainMacro(feedbackBeaconUrl, context.getApplicationInfo().packageName);
            } else {
                feedbackBeaconUrl = AdFeedbackUtils.appendPubDomainValue(feedbackBeaconUrl, context.getApplicationInfo().packageName);
            }
        }
        return feedbackBeaconUrl;
    }


    public void logSMAdFeedbackEvent(TrackingUtil.SMAdEvents event, Config.EventTrigger eventTrigger, Map<String, Object> eventParams) {
        TrackingUtil.logSponsorsMomentAdEvent(event, eventTrigger, eventParams);
    }

    /**
     * Sends a GET to beaconUrl asynchronously on a newly built client. userAgent must not be null,
     * because OkHttp rejects null header values. The Cookie header is added only when a non-empty
     * cookie was captured.
     */
    public void fireFeedbackBeacon(String beaconUrl, final String userAgent) {
        OkHttpClient client = YOkHttp.newBuilder().build();
        Request.Builder beaconRequestBuilder = new Request.Builder().url(beaconUrl).addHeader(USER_AGENT, userAgent);
        if (cookie != null && cookie.length() > 0) {
            beaconRequestBuilder.addHeader(COOKIE, this.cookie);
        }

        Request request = beaconRequestBuilder.build();
        Call obj = client.newCall(request);

        obj.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w("AdFeedback", "Beacon request failed with exception: " + e);
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackRequestError(FeedbackError.FEEDBACK_STATUS_BEACON_FAILURE);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Log.e("AdFeedback", "Beacon request succeeded");
                // Closing releases the connection. Any HTTP status, including error codes, is
                // reported as BEACON_DONE.
                response.close();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackRequestStatus(FeedbackStatus.FEEDBACK_STATUS_BEACON_DONE);
                }
            }
        });
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getFeedbackBeaconUrl() {
        return feedbackBeaconUrl;
    }

    // Callback for the results of the config and beacon requests
    public interface IFeedbackRequestListener {
        public void onFeedbackRequestError(FeedbackError feedbackError);

        public void onFeedbackRequestStatus(FeedbackStatus feedbackStatus);
    }

    public AdFeedbackOptions getFeedbackConfig() {
        return this.feedbackConfig;
    }


    /**
     * Returns a new list of six fixed labels on each call; it does not read feedbackConfig.
     */
    public List<String> getAdFeedbackConfig() {
        List<String> fbOptionsList = new ArrayList<>();
        fbOptionsList.add("Misleading or a scam");
        fbOptionsList.add("Offensive");
        fbOptionsList.add("Low quality");
        fbOptionsList.add("Irrelevant");
        fbOptionsList.add("Disrupts content");
        fbOptionsList.add("Something Else");
        return fbOptionsList;
    }

    /**
     * Maps each negative option's label to its id, keeping the config's order through
     * LinkedHashMap. A repeated label keeps its first position but takes the last id. Empty until
     * a config response has been parsed.
     */
    public Map<String, Integer> getAdFeedbackConfigNegativeMap() {
        Map<String, Integer> negativeOptionsMap = new LinkedHashMap<>();
        if (this.feedbackConfig != null) {
            for (NegOption option : feedbackConfig.config.negOptions) {
                negativeOptionsMap.put(option.value, option.id);
            }
        }
        return negativeOptionsMap;
    }

    /**
     * Same labels as the map above but as a list, so repeated labels are kept.
     */
    public List<String> getAdFeedbackConfigNegativeOptions() {
        List<String> negativeOptions = new ArrayList<>();
        if (this.feedbackConfig != null) {
            for (NegOption option : feedbackConfig.config.negOptions) {
                negativeOptions.add(option.value);
            }
        }
        return negativeOptions;
    }

    /**
     * Replaces the site-locale macro in feedbackUrl with a language tag and the device macro with
     * smartphone, then fetches the result asynchronously. The tag stays en-US when the
     * configuration yields no locale.
     */
    public void sendConfigRequest(Context context) {
        String getUrl;
        int sdkInt = Build.VERSION.SDK_INT;

        Locale loc;
        // API 24 and later expose a locale list, and the first entry is the primary locale.
        if (sdkInt >= Build.VERSION_CODES.N) {
            loc = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            loc = context.getResources().getConfiguration().locale;
        }
        String locale = "en-US";
        getUrl = this.feedbackUrl;
        if (loc != null) {
            String language = loc.getLanguage() != null ? loc.getLanguage() : "";
            if (sdkInt >= Build.VERSION_CODES.N) {
                // toLanguageTag already gives a full tag such as zh-HK; the map turns it into
                // zh-Hant-HK.
                locale = loc.toLanguageTag();
                Log.d("AdFeedback", "languageTag is: " + locale);
                if(localeTagMap.containsKey(locale)){
                    locale = localeTagMap.get(locale);
                }
            } else {
                // Before N the tag is built by hand. For example, language zh with no script and
                // country TW gives zh, then zh-Hant, then zh-Hant-TW.
                boolean isLanguageWithSubTag = false;
                if (isoLanguageCodeMap.size() > 0 && isoLanguageCodeMap.containsKey(language)) {
                    language = isoLanguageCodeMap.get(language);
                }
                if(!TextUtils.isEmpty(language)){
                    if (!TextUtils.isEmpty(language)) {
                        for (String isoLanguage : ISO_LANGUAGE_WITH_SUBTAGS) {
                            if (isoLanguage.equals(language)) {
                                isLanguageWithSubTag = true;
                                break;
                            }
                        }
                    }

                    // Languages with script subtags get the script appended, e.g. zh-Hant
                    if (isLanguageWithSubTag) {
                        if (!TextUtils.isEmpty(loc.getScript())) {
                            language += "-" + loc.getScript();
                        } else if (countrySubTagsCodeMap.containsKey(loc.getCountry())) {
                            language += "-" + countrySubTagsCodeMap.get(loc.getCountry());
                        }
                    }
                }
                // Without a country the en-US default stays even when a language is known, so a
                // plain fr locale yields en-US.
                if ((!TextUtils.isEmpty(language) && !TextUtils.isEmpty(loc.getCountry()))) {
                    locale = language + "-" + loc.getCountry();
                }
                Log.d("AdFeedback", "localeWithSubTag is: " + locale +  " for: " + loc.toLanguageTag());
            }
        }
        // The locale macro is filled first, then the device macro. Both use replaceAll, so a URL
        // without the macros passes through unchanged.
        getUrl = AdFeedbackUtils.replaceDeviceTypeMacro(AdFeedbackUtils.replaceLocaleMacro(getUrl, locale), FEEDBACK_DEVICE_SMARTPHONE);
        Log.d("AdFeedback",getUrl);
        final String userAgent = MiscUtils.getUserAgentString(context);
        OkHttpClient client = YOkHttp.newBuilder().build();

        Request request = new Request.Builder().url(getUrl).addHeader(USER_AGENT, userAgent).build();
        Call obj = client.newCall(request);

        obj.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w("AdFeedback", "Ad Feedback config request failed with exception: " + e);
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackRequestError(FeedbackError.FEEDBACK_STATUS_REQUEST_FAILURE);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("ad_id", creativeId);
                params.put("adUnitString", adUnit);
                // Besides notifying the listener, the failure is logged as an analytics event
                // tagged with the creative id and ad unit.
                logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_OPTIONS_ERROR, Config.EventTrigger.UNCATEGORIZED, params);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Cleared first, so a response that fails to parse leaves null rather than the
                    // previous config. In that case the listener gets no callback.
                    feedbackConfig = null;
                    feedbackConfig = AdFeedbackOptions.get(response.body().string());
                    if (feedbackListener != null) {
                        feedbackListener.onFeedbackRequestStatus(FeedbackStatus.FEEDBACK_STATUS_CONFIG_DONE);
                    }
                } catch (Exception e) {
                    Log.w("AdFeedback", "Ad Feedback config response failed with exception: " + e);
                }
            }
        });
    }

    public YahooNativeAdUnit getYahooNativeAdUnit() {
        return yahooNativeAdUnit;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;

    }

}

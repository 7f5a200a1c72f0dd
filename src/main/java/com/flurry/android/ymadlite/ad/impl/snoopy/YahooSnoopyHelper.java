/*
 * Supplies identifiers and cookie values to the snoopy layer and sends some ad view and click
 * actions to OathAnalytics as events. Most getters return a cached field when it is non-empty and
 * otherwise ask a provider. For the A1, A3 and telveVel values that request is asynchronous, so
 * the first call returns an empty string and a later call returns the value once a callback has
 * stored it. The constructor fills these caches early and needs the FlurryAdModuleInternal
 * instance, which it reads the application context from. Of the logAdAction codes, only 1001
 * (viewed) and 1002, 1003, 1006, 1007 (clicked) produce an event.
 */
package com.flurry.android.ymadlite.ad.impl.snoopy;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.bridge.analytics.AnalyticsBridge;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.internal.snoopy.SnoopyHelper;
import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.partner.PartnerManager;
import com.evnolin.mobile.acookieprovider.ACookieCallback;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.apps.ApplicationCore;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.HashMap;
import java.util.Map;

public class YahooSnoopyHelper implements SnoopyHelper {
    private String a1CookieValue;
    private String a3CookieValue;
    private String apiKey;
    private String appId;
    private String telveVel;
    private static final String kLogTag;
    private String partnerCampaignId;
    private String partnerId;
    private String sdkName;
    private String sdkVersion;
    private String userAgent;

    static {
        kLogTag = "com.flurry.android.ymadlite.ad.impl.snoopy.YahooSnoopyHelper";
    }

    /**
     * The getter calls here are for their side effects: each starts a fetch or fills its cache,
     * and the return values are dropped.
     */
    public YahooSnoopyHelper() {
        super();
        this.sdkName = "YmadLite";
        this.sdkVersion = "13.3.3";
        this.apiKey = AnalyticsBridge.getApiKey();
        this.appId = FlurryAdModuleInternal.getInstance().getApplicationContext().getPackageName();
        this.getTelveVel();
        this.initACookies();
        this.getUserAgent();
        this.getPartnerId();
        this.getPartnerCampaignId();
    }

    /**
     * Static entry points that let SnoopyACookieCallback reach the private store methods.
     */
    public static void applyA1Cookie(YahooSnoopyHelper yahooSnoopyHelper, ACookieData aCookieData) {
        yahooSnoopyHelper.storeA1Cookie(aCookieData);
    }

    public static void applyInitCookies(YahooSnoopyHelper yahooSnoopyHelper, ACookieData aCookieData) {
        yahooSnoopyHelper.storeInitCookies(aCookieData);
    }

    /**
     * Looked up again on each call. Callers check for null, so with no provider the cookie getters
     * just return empty strings.
     */
    private ACookieProvider getACookieProvider() {
        return ACookieProvider.getInstance(FlurryAdModuleInternal.getInstance().getApplicationContext());
    }

    /**
     * Returns the cached A1 value when set. Otherwise it asks the provider with a type-1 callback
     * that stores only A1 and returns an empty string at once. Each call made before the cache
     * fills sends another request.
     */
    @Override
    public String getA1Cookie() {
        if(!TextUtils.isEmpty(this.a1CookieValue)) {
            return this.a1CookieValue;
        }

        ACookieProvider aCookieProvider = this.getACookieProvider();
        if(aCookieProvider != null) {
            aCookieProvider.getACookie(new SnoopyACookieCallback(this, 1));
        }

        return "";
    }

    /**
     * Same pattern as getA1Cookie, but the inline callback stores A3 only when the cookie exists
     * and has not expired. A missing or expired A3 leaves the cache empty, so the next call asks
     * again.
     */
    @Override
    public String getA3Cookie() {
        if(!TextUtils.isEmpty(this.a3CookieValue)) {
            return this.a3CookieValue;
        }

        ACookieProvider aCookieProvider = this.getACookieProvider();
        if(aCookieProvider != null) {
            aCookieProvider.getACookie(new ACookieCallback() {
                @Override
                public void onACookieReady(ACookieData aCookieData) {
                    if(aCookieData.getA3CookieHttpCookie() != null && !aCookieData.getA3CookieHttpCookie().hasExpired()) {
                        YahooSnoopyHelper.this.a3CookieValue = aCookieData.getA3CookieHttpCookie().getValue();
                    }
                }
            });
        }

        return "";
    }

    @Override
    public String getApiKey() {
        return this.apiKey;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    /**
     * Refreshes through the default BCookieProvider and returns an empty string until a result is
     * stored. The completion callback passes its work to a pool task, which stores the value only
     * when the error code is 0 and the cookie data holds an unexpired telveVel cookie.
     */
    @Override
    public String getTelveVel() {
        if(!TextUtils.isEmpty(this.telveVel)) {
            return this.telveVel;
        }

        BCookieProviderFactory.getDefault(FlurryAdModuleInternal.getInstance().getApplicationContext()).refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(int error, BCookieProvider telveVelProvider) {
                Flog.d(YahooSnoopyHelper.kLogTag, "BCookieProvider completion callback");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(error == 0) {
                            CookieData cookieData = telveVelProvider.getCookieData();
                            if(cookieData != null && (cookieData.telveVel) != null && !cookieData.telveVel.hasExpired()) {
                                YahooSnoopyHelper.this.telveVel = cookieData.telveVel.getValue();
                            }
                        }

                        // Only report whether the cookie is present, never its value.
                        Flog.v(YahooSnoopyHelper.kLogTag, new StringBuilder("[getBC] c: ").append(TextUtils.isEmpty(YahooSnoopyHelper.this.telveVel) ? "none" : "set").append(". [error]: ").append(error).toString());
                    }
                };
                // The cookie check and the log line run on the shared thread pool, not on the
                // thread that called onCompleted.
                ThreadPoolExecutorSingleton.getInstance().execute(runnable);
            }
        });
        return "";
    }

    /**
     * Unlike the cookie getters, this one is synchronous. A RuntimeException from PartnerManager
     * is logged, leaves the field unchanged and gives an empty string. A null or empty id is
     * returned as is. Both cases make the next call try again, because isEmpty treats null and
     * empty as unset.
     */
    @Override
    public String getPartnerCampaignId() {
        String result;
        if(!TextUtils.isEmpty(this.partnerCampaignId)) {
            return this.partnerCampaignId;
        }

        try {
            this.partnerCampaignId = PartnerManager.getInstance(FlurryAdModuleInternal.getInstance().getApplicationContext(), Config.LogLevel.BASIC).getCampaignId();
            result = this.partnerCampaignId;
        }
        catch(RuntimeException e) {
            Flog.d(YahooSnoopyHelper.kLogTag, new StringBuilder("Error retrieving partnerCampaignId: ").append(e.getMessage()).toString());
            result = "";
        }

        return result;
    }

    /**
     * Same as getPartnerCampaignId, but reads the partner code.
     */
    @Override
    public String getPartnerId() {
        String result;
        if(!TextUtils.isEmpty(this.partnerId)) {
            return this.partnerId;
        }

        try {
            this.partnerId = PartnerManager.getInstance(FlurryAdModuleInternal.getInstance().getApplicationContext(), Config.LogLevel.BASIC).getPartnerCode();
            result = this.partnerId;
        }
        catch(RuntimeException e) {
            Flog.d(YahooSnoopyHelper.kLogTag, new StringBuilder("Error retrieving pid: ").append(e.getMessage()).toString());
            result = "";
        }

        return result;
    }

    @Override
    public String getSDKName() {
        return this.sdkName;
    }

    @Override
    public String getSDKVersion() {
        return this.sdkVersion;
    }

    /**
     * Built once from the application context and cached. An empty result is built again on the
     * next call, and any exception goes to the caller.
     */
    @Override
    public String getUserAgent() {
        Context applicationContext;
        if(TextUtils.isEmpty(this.userAgent)) {
            applicationContext = FlurryAdModuleInternal.getInstance().getApplicationContext();
            this.userAgent = new ApplicationCore.UserAgentContainer(applicationContext).getUserAgent(applicationContext);
        }

        return this.userAgent;
    }

    /**
     * Sends the type-0 request, whose callback stores both A1 and A3, so a single provider answer
     * can fill both caches from the constructor.
     */
    public void initACookies() {
        ACookieProvider aCookieProvider = this.getACookieProvider();
        if(aCookieProvider != null) {
            aCookieProvider.getACookie(new SnoopyACookieCallback(this, 0));
        }
    }

    /**
     * Picks statusValue and url from params and passes them to the six-argument overload. For 1001
     * both are empty strings and params is not needed. For 1003 and 1007 they are the
     * delta-on-click and URL params. For 1009, 1507 and 1703 they are the app id and URL. For 1207
     * it is delta-on-click with no URL. Every code except 1001 is dropped when params is null or
     * empty, as is any code not listed. A missing key turns into the text "null" through
     * String.valueOf.
     */
    @Override
    public void logAdAction(HashMap<String, Object> params, int statusCode) {
        switch(statusCode) {
            case 1001: {
                this.logAdAction(params, 1001, "", "", true, true);
                return;
            }
            case 1003: 
            case 1007: {
                if(params != null && !params.isEmpty()) {
                    this.logAdAction(params, statusCode, String.valueOf(params.get(SnoopyHelper.Params.DELTA_ON_CLICK.value)), String.valueOf(params.get(SnoopyHelper.Params.URL.value)), true, true);
                    return;
                }

                break;
            }
            case 1009: {
                if(params != null && !params.isEmpty()) {
                    this.logAdAction(params, 1009, String.valueOf(params.get(SnoopyHelper.Column.APP_ID.value)), String.valueOf(params.get(SnoopyHelper.Params.URL.value)), true, false);
                    return;
                }

                break;
            }
            case 1207: {
                if(params != null && !params.isEmpty()) {
                    this.logAdAction(params, 1207, String.valueOf(params.get(SnoopyHelper.Params.DELTA_ON_CLICK.value)), "", false, false);
                    return;
                }

                break;
            }
            case 1507: {
                if(params != null && !params.isEmpty()) {
                    this.logAdAction(params, 1507, String.valueOf(params.get(SnoopyHelper.Column.APP_ID.value)), String.valueOf(params.get(SnoopyHelper.Params.URL.value)), true, false);
                    return;
                }

                break;
            }
            case 1703: {
                if(params != null && !params.isEmpty()) {
                    this.logAdAction(params, 1703, String.valueOf(params.get(SnoopyHelper.Column.APP_ID.value)), String.valueOf(params.get(SnoopyHelper.Params.URL.value)), true, false);
                    return;
                }

                break;
            }
        }
    }

    @Override
    public void logAdAction(HashMap<String, Object> params, int statusCode, String statusValue, String url, boolean success, boolean statusOk) {
        if(params == null) {
            params = new HashMap<>();
        }

        params.put(SnoopyHelper.Column.STATUS_CODE.value, Integer.valueOf(statusCode));
        params.put(SnoopyHelper.Column.STATUS_VALUE.value, statusValue != null ? statusValue : "");
        params.put(SnoopyHelper.Column.URL.value, url == null ? "" : url);
        switch(statusCode) {
            case 1001: {
                this.logEventToFlurry("ymad_ad_viewed", statusValue, params);
                return;
            }
            case 1003: 
            case 1007: 
            case 1002: 
            case 1006: {
                this.logEventToFlurry("ymad_ad_clicked", statusValue, params);
                return;
            }
        }
    }

    @Override
    public void logAdAction(YahooNativeAdUnit ad, int actionType, String avgEffectiveRevenue, String selectedAdNetwork, boolean statusOk) {
        this.logAdAction(ad, actionType, avgEffectiveRevenue, selectedAdNetwork, statusOk, false);
    }

    @Override
    public void logAdAction(YahooNativeAdUnit ad, int statusCode, String statusValue, String url, boolean statusOk, boolean success) {
        switch(statusCode) {
            case 1001: {
                this.logEventToFlurry("ymad_ad_viewed", statusValue, ad);
                return;
            }
            case 1003: 
            case 1007: 
            case 1002: 
            case 1006: {
                this.logEventToFlurry("ymad_ad_clicked", statusValue, ad);
                return;
            }
        }
    }

    @Override
    public void logError(HashMap<String, Object> params, int errorCode) {
        if(errorCode == 1030011 && params != null && !params.isEmpty()) {
            this.logErrorEvent(params, errorCode, String.valueOf(params.get(SnoopyHelper.Params.DIALER_URL.value)), true);
        }
    }

    public void logErrorEvent(HashMap<String, Object> params, int errorCode, String clickUrl, boolean statusOk) {
    }

    /**
     * Nothing is logged when customParams is null. The map is copied into a new HashMap before it
     * goes to OathAnalytics, so later changes by the caller do not reach the event.
     */
    public void logEvent(String eventName, Map<String, Object> customParams, boolean userInteraction) {
        if(customParams != null) {
            HashMap<String, Object> paramsCopy = new HashMap<>(customParams);
            OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults().userInteraction(userInteraction).customParams(paramsCopy));
        }
    }

    /**
     * Builds the event from a fixed set of columns. API key, ad id, type, template and request id
     * are copied from params, and a missing key gives null. SDK version is fixed, and the status
     * value comes from the argument. Other entries, including the status code and URL written just
     * before, are not sent.
     */
    private void logEventToFlurry(String eventName, String statusValue, HashMap<String, Object> params) {
        if(params != null) {
            HashMap<String, Object> eventParams = new HashMap<>();
            String key = Column.API_KEY.value;
            eventParams.put(key, params.get(key));
            eventParams.put(Column.SDK_VERSION.value, "13.3.3");
            eventParams.put(Column.STATUS_VALUE.value, statusValue);
            key = Column.AD_ID.value;
            eventParams.put(key, params.get(key));
            key = Column.AD_TYPE.value;
            eventParams.put(key, params.get(key));
            key = Column.AD_TEMPLATE.value;
            eventParams.put(key, params.get(key));
            key = Column.REQUEST_ID.value;
            eventParams.put(key, params.get(key));
            this.logEvent(eventName, eventParams, true);
        }
    }

    /**
     * Same columns as the map version, but the API key comes from AnalyticsBridge and the ad
     * fields from the ad unit. A null ad logs nothing.
     */
    private void logEventToFlurry(String eventName, String statusValue, YahooNativeAdUnit ad) {
        if(ad != null) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put(Column.API_KEY.value, AnalyticsBridge.getApiKey());
            eventParams.put(Column.SDK_VERSION.value, "13.3.3");
            eventParams.put(Column.STATUS_VALUE.value, statusValue);
            eventParams.put(Column.AD_ID.value, ad.getCreativeId());
            eventParams.put(Column.AD_TYPE.value, ad.getInteractionType());
            eventParams.put(Column.AD_TEMPLATE.value, ad.getLayoutType());
            eventParams.put(Column.REQUEST_ID.value, ad.getRequestId());
            this.logEvent(eventName, eventParams, true);
        }
    }

    /**
     * When the A1 cookie has expired, the cached value is kept: an expired cookie never overwrites
     * or clears it.
     */
    private void storeA1Cookie(ACookieData cookieData) {
        if(!cookieData.getA1CookieHttpCookie().hasExpired()) {
            this.a1CookieValue = cookieData.getA1CookieHttpCookie().getValue();
        }
    }

    /**
     * Stores A1 and A3 from one provider result, each only if it has not expired. A3 may be
     * absent, and then its cache is left as it was.
     */
    private void storeInitCookies(ACookieData aCookieData) {
        if(!aCookieData.getA1CookieHttpCookie().hasExpired()) {
            this.a1CookieValue = aCookieData.getA1CookieHttpCookie().getValue();
        }

        if(aCookieData.getA3CookieHttpCookie() != null) {
            if(!aCookieData.getA3CookieHttpCookie().hasExpired()) {
                this.a3CookieValue = aCookieData.getA3CookieHttpCookie().getValue();
            }
        }
    }
}

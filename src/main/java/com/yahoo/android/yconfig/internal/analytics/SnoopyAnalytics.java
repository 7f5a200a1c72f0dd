/*
 * Implements Analytics on top of OathAnalytics. The ID getters read a CookieData cached by
 * getTelvevel. The two fixed log methods send the reason code under mExpCodeKey along with request
 * and error counters, and the batch methods set global parameters. Empty keys, values and bucket
 * sets are skipped rather than sent.
 */
package com.yahoo.android.yconfig.internal.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnoopyAnalytics extends Analytics {
    public final static int CODE_SUCCESS = 0;
    /**
     * Null until getTelvevel first loads it; until then the other getters return empty strings.
     */
    public CookieData mCookieData;

    /**
     * Returns empty until cookie data has been loaded, which only getTelvevel does. An all-zero or
     * empty ID falls back to the Amazon ID under the same rule, else empty.
     */
    public String getAdvertiserID() {
        if (mCookieData==null) return "";
        if (Utils.isEmpty(mCookieData.advertiserId) || "00000000-0000-0000-0000-000000000000".equals(mCookieData.advertiserId)){
            if (!Utils.isEmpty(mCookieData.amazonAdvertiserId)  && !"00000000-0000-0000-0000-000000000000".equals(mCookieData.amazonAdvertiserId)){
                return mCookieData.amazonAdvertiserId;
            } else {
                return "";
            }
        } else {
            return mCookieData.advertiserId;
        }
    }

    public String getAndroidID(){
        if (mCookieData == null) return "";
        return mCookieData.androidId;
    }

    /**
     * Loads cookie data from the default provider on the first call, or whenever the cached data
     * has no telveVel, and caches it for the other ID getters; it is annotated for worker threads.
     */
    @WorkerThread
    public String getTelvevel(Context c){
        if (mCookieData!=null && mCookieData.telveVel != null) {
            return mCookieData.telveVel.getValue();
        }
        mCookieData = BCookieProviderFactory.getDefault(c).getCookieData();
        return mCookieData.telveVel.getValue();
    }

    public String getDeviceID() {
        if (mCookieData==null) return "";
        return mCookieData.deviceId;
    }

    // Bad cache event.
    public void logBadCacheEvent(int reason, Map<String, Object>params) {
        // Caller params are copied after the defaults, so a caller key equal to mExpCodeKey
        // overrides the reason; for example, reason 3 with no params sends "3" plus both counters.
        HashMap<String, Object> customParams = new HashMap<String, Object>();
        customParams.put(mExpCodeKey, String.valueOf(reason));
        customParams.put("_ycreqcnt", ConfigManagerImpl.getNetworkComCounter());
        customParams.put("_ycerrcnt", ConfigManagerImpl.getErrorCounter());
        if (params != null) {
            for (Map.Entry<String, Object> item: params.entrySet()) {
                customParams.put(item.getKey(), item.getValue());
            }
        }
        // Logs the full parameter map only when the log level is at or below 2.
        if (Log.sLogLevel <= 2) {
            Log.v("YCONFIG", String.format("YWA event: %1$s {%2$s}",
                    mEventName, customParams.toString()));
        }
        OathAnalytics.logEvent(mEventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults().userInteraction(false).customParams(customParams));
    }

    // Data received event.
    public void logDataReceivedEvent(int reason, long duration,
                                      Map<String, Object> params) {
        // Same as the bad cache event, plus the duration under mExpMsKey, kept as a long rather
        // than a string.
        HashMap<String, Object> customParams = new HashMap<String, Object>();
        customParams.put(mExpCodeKey, String.valueOf(reason));
        customParams.put(mExpMsKey, duration);
        customParams.put("_ycreqcnt", ConfigManagerImpl.getNetworkComCounter());
        customParams.put("_ycerrcnt", ConfigManagerImpl.getErrorCounter());
        if (params != null) {
            for (Map.Entry<String, Object> item: params.entrySet()) {
                customParams.put(item.getKey(), item.getValue());
            }
        }
        if (Log.sLogLevel <= 2) {
            Log.v("YCONFIG", String.format("YWA event: %1$s {%2$s}",
                    mEventName, customParams.toString()));
        }
        OathAnalytics.logEvent(mEventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults().userInteraction(false).customParams(customParams));
    }

    /**
     * Sends the given map as is, without the counters or reason code that the other two methods
     * add.
     */
    public void logEvent(String eventName, Map<String, Object> customParams) {
        OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults().userInteraction(false).customParams(customParams));
    }

    public void setBatchParams(String key, String value){
        // An empty key or value is not sent.
        if (!Util.isEmpty(key) && !Util.isEmpty(value)) {
            OathAnalytics.setGlobalParameter(key, value);
        }
    }

    public void setTestBatchParams(Set<String> testBuckets){
        // Null or empty input returns early, so the previous test parameter stays; otherwise
        // buckets a and b are sent as a,b, in the set's iteration order.
        if (testBuckets == null || testBuckets.size() == 0) {
            return;
        }
        OathAnalytics.setGlobalParameter(mTestParamKey, TextUtils.join(",", testBuckets));
    }

    public void setTestBatchParams(ExperimentsDataStore dataStore) {
        // The set removes duplicate meta info values before joining; a store with no meta info
        // sets nothing.
        HashSet<String> values = new HashSet<String>();
        if (dataStore != null && dataStore.getExperimentsMetaInfo() != null) {
            values.addAll(dataStore.getExperimentsMetaInfo().values());
        }
        if (values.size()>0) {
            OathAnalytics.setGlobalParameter(mTestParamKey, TextUtils.join(",", values));
        }
    }
}

/*
 * Abstract contract for device identifiers and experiment event logging. The event name and
 * parameter key names are public mutable instance fields that subclasses use when building events.
 */
package com.yahoo.android.yconfig.internal.analytics;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;

import java.util.Map;
import java.util.Set;

public abstract class Analytics {
    public static String PARAM_DETAIL = "exp_det";

    // Event name and event param keys
    public String mTestParamKey = "test";
    public String mEventName = "expsdk_data";
    public String mExpCodeKey = "exp_code";
    public String mExpMsKey = "exp_ms";

    public abstract String getAdvertiserID();
    public abstract String getAndroidID();
    public abstract String getTelvevel(Context c);
    public abstract String getDeviceID();
    public abstract void logBadCacheEvent(int reason, Map<String, Object> params);
    public abstract void logDataReceivedEvent(int reason, long duration, Map<String, Object> params);
    public abstract void logEvent(String event, Map<String, Object> params);
    public abstract void setBatchParams(String key, String value);
    public abstract void setTestBatchParams(ExperimentsDataStore dataStore);
    public abstract void setTestBatchParams(Set<String> testPP);
}

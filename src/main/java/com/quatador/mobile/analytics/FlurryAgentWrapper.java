/*
 * Passes analytics calls to the YI13N instance that YI13NProvider returns, looked up again on each
 * call through yi13n(). Every forwarding method first checks that instance for null. When it is
 * missing, the method drops the call or returns null, and trackWebView reports completion with -1.
 * getInstance returns the shared static INSTANCE, and the wrapper holds no state of its own.
 */
package com.quatador.mobile.analytics;

import android.location.Location;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NCookieData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forwarder that hands Snoopy's events, global parameters, locations, direct events and web
 * view tracking to YI13N, which batches and uploads them.
 */
final class FlurryAgentWrapper implements EventForwarder {

    private static final FlurryAgentWrapper INSTANCE = new FlurryAgentWrapper();

    static FlurryAgentWrapper getInstance() {
        return INSTANCE;
    }

    @Nullable
    private YI13N yi13n() {
        // The result is not cached, so calls made while the provider returns null are dropped and
        // later calls go through.
        return YI13NProvider.getInstance();
    }

    @Override
    public void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                             List<Map<String, String>> linkedViews) {
        YI13N yi13n = yi13n();
        if (yi13n == null) {
            return;
        }
        PageParams pageParams = PageParamsHelper.toPageParams(params);
        // Only SCREENVIEW is logged as a screen view; every other type goes through logEvent, and
        // linkedViews is not used.
        if (type == YSNSnoopy.YSNEventType.SCREENVIEW) {
            yi13n.logScreenview(name, pageParams);
        } else {
            yi13n.logEvent(name, pageParams);
        }
    }

    @Override
    public void setGlobalParameter(String key, Object value) {
        YI13N yi13n = yi13n();
        if (yi13n == null) {
            return;
        }
        // Integer values stay numeric. Anything else, null included, is sent as its String.valueOf
        // text, so 3L becomes "3" and null becomes "null".
        if (value instanceof Integer) {
            yi13n.setBatchParam(key, (Integer) value);
        } else {
            yi13n.setBatchParam(key, String.valueOf(value));
        }
    }

    @Override
    public void removeGlobalParameter(String key) {
        YI13N yi13n = yi13n();
        if (yi13n != null) {
            yi13n.removeBatchParam(key);
        }
    }

    void setOneTrackProperty(@NonNull Integer property) {
        YI13N yi13n = yi13n();
        if (yi13n != null) {
            yi13n.setOneTrackProperty(property);
        }
    }

    void logLocation(@NonNull Location location, @Nullable Map<String, ?> customParams) {
        YI13N yi13n = yi13n();
        if (yi13n == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (customParams != null) {
            for (Map.Entry<String, ?> entry : customParams.entrySet()) {
                // Each custom value is converted with String.valueOf, so a null value becomes the
                // text "null".
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        yi13n.logLocation(location, params);
    }

    void logDirectEvent(String name, PageParams pageParams, int samplingPercentage, @Nullable String hostName) {
        YI13N yi13n = yi13n();
        if (yi13n == null) {
            return;
        }
        // A null host name selects the overload that takes no host.
        if (hostName == null) {
            yi13n.logDirectEvent(name, pageParams, samplingPercentage);
        } else {
            yi13n.logDirectEvent(name, pageParams, samplingPercentage, hostName);
        }
    }

    @Nullable
    YI13NCookieData getCookieData() {
        YI13N yi13n = yi13n();
        return yi13n != null ? yi13n.getCookieData() : null;
    }

    void trackWebView(WebView webView, YI13N.CompletionCallback callback) {
        YI13N yi13n = yi13n();
        if (yi13n != null) {
            yi13n.trackWebView(webView, callback);
        } else if (callback != null) {
            // Without YI13N the callback is still called, with -1, so it gets a completion in both
            // branches.
            callback.onCompleted(-1);
        }
    }

    void flush() {
        YI13N yi13n = yi13n();
        if (yi13n != null) {
            yi13n.flush();
        }
    }
}

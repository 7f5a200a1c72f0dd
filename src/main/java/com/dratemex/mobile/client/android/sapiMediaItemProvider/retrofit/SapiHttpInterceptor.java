package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.XAuthUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The custom interceptor for the {@link okhttp3.OkHttpClient} to be used for
 * all HTTP communication to SAPI: making sure the request contains all necessary headers,
 * and attaching the location when one is set.
 */
public class SapiHttpInterceptor implements Interceptor {
    private static final String TAG = "SapiHttpInterceptor";

    private final SapiMediaItemProviderConfig mConfig;
    private Location location;

    public SapiHttpInterceptor(SapiMediaItemProviderConfig config) {
        this.mConfig = config;
    }

    /**
     * Sets the location that will be attached to the Geo-Position header of SAPI requests
     *
     * @param location Current location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns the last path segment cut at its first dot, so ".../abc123.json" gives "abc123".
     * Returns null when the URL has no path segments.
     */
    private String getUUid(HttpUrl httpUrl) {
        List<String> pathSegments = httpUrl.pathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            return null;
        }
        // the uuid is the last path segment, without any extension
        String uuid = pathSegments.get(pathSegments.size() - 1);
        if (uuid.contains(".")) {
            String[] split = uuid.split("\\.");
            return split[0];
        }
        return uuid;
    }

    private String getUUidW3s(HttpUrl httpUrl) {
        String uuid = null;
        if (httpUrl != null) {
            uuid = httpUrl.queryParameter("videoId");
        }
        return uuid;
    }

    private String getXauthHeader(String uuid) {
        return XAuthUtil.getXAuthHeader(uuid);
    }

    /**
     * X-Auth and Geo-Position are sent only after setLocation has been given a non-null location.
     * Passing null turns them off again.
     */
    private boolean shouldAttachXAuthHeader() {
        return this.location != null;
    }

    /**
     * Watch-together signing applies to any encoded path containing "/sync/", on any SAPI host.
     */
    private boolean shouldAttachXAuthHeaderW3s(HttpUrl url) {
        String path = url.encodedPath();
        if (path.contains("/sync/")) {
            return true;
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // retrieve the current gdpr cookie if set by app on config
        String gdprConsentCookie = mConfig.getGdprConsent();
        // add the user agent from the config
        String userAgent = String.format(mConfig.getNewSapiUserAgent(),
                Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + Build.DEVICE, isSmartPhone(mConfig.getDevType()) ? "Mobile" : "");

        // header() replaces any User-Agent the caller set. Every request gets it, including those
        // to hosts outside SAPI.
        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("User-Agent", userAgent);
        String host = originalRequest.url().host();
        // Hosts outside the SAPI prefix get only the User-Agent. They get no cookie, no auth
        // headers and no Latency header.
        if (!host.startsWith(mConfig.getSapiHostNamePrefix())) {
            return chain.proceed(requestBuilder.build());
        }

        // adds cookie header to request
        if (!TextUtils.isEmpty(gdprConsentCookie)) {
            // if gdpr consent is set in config, use the gdprConsent string to construct the cookie header
            requestBuilder.addHeader("Cookie", mConfig.getCookieHeader() + gdprConsentCookie);
        } else {
            // If gdpr consent is not defined in the config, then use the default cookie header
            requestBuilder.addHeader("Cookie", mConfig.getCookieHeader());
        }

        // adds X-Auth-Header and Geo-Position headers to request
        if (shouldAttachXAuthHeader()) {
            String uuid = getUUid(originalRequest.url());
            if (!TextUtils.isEmpty(uuid)) {
                String xAuthHeader = getXauthHeader(uuid);
                if (!TextUtils.isEmpty(xAuthHeader)) {
                    requestBuilder.header("X-Auth-Header", xAuthHeader);
                    requestBuilder.header("Geo-Position", XAuthUtil.constructGeoPositionValue(location));
                    Log.d(TAG, "uuid " + uuid
                            + " xAuth attached"
                            + " geo " + XAuthUtil.constructGeoPositionValue(location));
                }
            }
        }

        // This block runs after the location block. On a "/sync/" path both may apply; header()
        // then keeps only this X-Auth value, while Geo-Position stays from the first block.
        if (shouldAttachXAuthHeaderW3s(originalRequest.url())) {
            String uuid = getUUidW3s(originalRequest.url());
            if (!TextUtils.isEmpty(uuid)) {
                String xAuthHeader = getXauthHeader(uuid);
                if (!TextUtils.isEmpty(xAuthHeader) && mConfig.watchTogetherAllowAddingToXauthHeader()) {
                    requestBuilder.header("X-Auth-Header", xAuthHeader);
                    Log.d(TAG, "uuid " + uuid + " xAuth w3s attached");
                }
            }
        }

        Request request = requestBuilder.build();

        // elapsedRealtime is monotonic, so changing the wall clock cannot skew the measured
        // latency.
        long startTime = SystemClock.elapsedRealtime();

        // proceed with the request and measure its latency
        Response response = chain.proceed(request);

        long endTime = SystemClock.elapsedRealtime();
        long latencyTime = endTime - startTime;

        // Latency is the time chain.proceed took, in milliseconds, as a decimal string such as
        // "245".
        return response.newBuilder().header("Latency", Long.toString(latencyTime)).build();
    }

    /**
     * deviceType must be non-null. Any value containing "tablet" drops the "Mobile" token from the
     * User-Agent.
     */
    private boolean isSmartPhone(String deviceType) {
        return !deviceType.contains("tablet");
    }
}

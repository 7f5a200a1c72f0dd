/*
 * Sends a configuration request as an HTTPS POST and returns the response stream to the shared
 * read loop in Transport.run, which calls close afterwards to disconnect. The constructor fixes
 * the target URL with an sdk query parameter and builds a static User-Agent. openStream then fills
 * missing identity data in the parameter provider from the cookie provider and picks, and
 * sometimes rewrites, a cookie store. It derives the cookie-presence and cached-ETag headers,
 * writes the JSON body and checks the status. The connection lives in a field between openStream
 * and close, so close only has something to release after openStream has opened it.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.NetworkRequestType;
import com.yahoo.android.yconfig.internal.SdkInfo;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * HTTP Platform for making a request.
 * Must be closed for the underlying connection to be released.
 */
public class HttpTransport extends Transport {
    public Context context;
    public String url;
    public ParameterProvider parameterProvider;
    /**
     * Assigned by openStream and released by close; null until openStream opens it.
     */
    public HttpsURLConnection connection;
    /**
     * Static, so each construction with a non-null context overwrites the value that every
     * instance sends.
     */
    public static String userAgent;

    public HttpTransport(String url, ParameterProvider parameterProvider, Context context) {
        this.context = context;
        // With a null context only the context is stored, and url stays null.
        if (context != null) {
            this.url = url;
            this.parameterProvider = parameterProvider;
            // Gives a string shaped like "<sdk name>/6.9.0 (Android <release>/<build id>)".
            userAgent = context.getString(R.string.YCONFIG_SDK_NAME) + "/" + "6.9.0"
                    + " (Android " + Build.VERSION.RELEASE + "/" + Build.ID + ")";

            this.url = this.url + "?sdk=" + "6.9.0";
        }
    }

    @Override
    public void close() {
        // Transport.run calls close even when openStream throws before the connection is assigned,
        // so the null check is needed.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        URL url = new URL(this.url);
        // Parsed separately so the cookie header below is generated for this exact request URI.
        Uri darkstarUri = Uri.parse(this.url);

        // Timing starts before the connection opens, so mDuration covers connecting, uploading the
        // body and waiting for the status line.
        long start = System.currentTimeMillis();
        connection = (HttpsURLConnection) url.openConnection();
        // Reading may wait up to 10 s and connecting up to 15 s; a timeout surfaces as an
        // IOException, which run records as an IO error.
        connection.setReadTimeout(10000 /* milliseconds */);
        connection.setConnectTimeout(15000 /* milliseconds */);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Content-Type", "application/json");
        // A new UUID is sent on every call; the response's own x-request-id header is read into
        // mRequestId later.
        connection.setRequestProperty("x-request-id", UUID.randomUUID().toString());

        connection.setDoInput(true);
        // Set POST body
        connection.setDoOutput(true);
        // Cached JSON map keyed by Utils.toSHA1(mYUID) or "default". A missing cache becomes an
        // empty map, so lookups return empty strings instead of failing.
        JSONObject cachedETagMap = IOUtils.readYUIDMapping();
        if (cachedETagMap == null) {
            cachedETagMap = new JSONObject();
        }

        BCookieProvider cookieProvider = BCookieProviderFactory.getDefault(context);
        ParameterProvider.ResponseType responseType = parameterProvider.getResponseType();
        NetworkRequestType requestType = parameterProvider.getNetworkRequestType();
        // ALL requests use the provider's cached cookie data and other types fetch current data;
        // either way cookieData must be non-null, because later lines read it without a check.
        CookieData cookieData = ParameterProvider.ResponseType.ALL.equals(responseType) ? cookieProvider.getCachedCookieData() : cookieProvider.getCookieData();
        // A store set on the parameter provider takes precedence over the one in the cookie data.
        CookieStore cookieStore = (parameterProvider.getCookieStore() != null) ? parameterProvider.getCookieStore() : cookieData.cookieStore;

        // mGUID comes from the provider. When it is empty, it falls back to the cookie data's
        // guid, which is also written back to the provider.
        if (Utils.isEmpty(mGUID = parameterProvider.getGuid())) {
            mGUID = cookieData.guid;
            parameterProvider.setGuid(mGUID);
        }
        // Only a provider with no di is rebuilt. The rebuild keeps the sdk list, change index and
        // filter data and adds the device id, advertiser id and android id from the cookie data.
        if (Utils.isEmpty(parameterProvider.getDI())) {
            List<SdkInfo> sdkInfos = parameterProvider.getSdkInfo();
            String latestChangeIndex = parameterProvider.getLatestChangeIndex();
            Hashtable<String, String> filterData = parameterProvider.getFilterData();

            String advertiserId = "";
            // The first advertiser id wins unless it is empty or the all-zero literal, and the
            // second is checked the same way. If both fail, advertiserId stays empty and getBody
            // omits it.
            if (!Utils.isEmpty(cookieData.advertiserId) && !"00000000-0000-0000-0000-000000000000".equals(cookieData.advertiserId)) {
                advertiserId = cookieData.advertiserId;
            } else if (!Utils.isEmpty(cookieData.amazonAdvertiserId) && !"00000000-0000-0000-0000-000000000000".equals(cookieData.amazonAdvertiserId)) {
                advertiserId = cookieData.amazonAdvertiserId;
            }

            // An ALL provider is rebuilt without cookie store, guid or request type. Any other
            // response type goes through the ASSIGNED constructor, which carries the chosen store,
            // mGUID and requestType.
            if (ParameterProvider.ResponseType.ALL.equals(responseType)) {
                parameterProvider = new ParameterProvider(context, sdkInfos, responseType, cookieData.deviceId, latestChangeIndex, filterData, advertiserId, cookieData.androidId);
            } else {
                parameterProvider = new ParameterProvider(context, sdkInfos, cookieData.deviceId, latestChangeIndex, filterData, advertiserId, cookieData.androidId, cookieStore, mGUID, requestType);
            }
        }

        // Keep Y and T as they are, rename BX to B and move other non-yahoo.com cookies to .yahoo.com
        if (requestType.equals(NetworkRequestType.MAIL_FORCE_REFRESH)) {
            // Applies only to MAIL_FORCE_REFRESH, and requestType must be non-null for the equals
            // call above. Cookies are added with a null URI, so they are stored without a URI
            // association.
            CookieStore newCookieStore = new CookieManager().getCookieStore();
            for (HttpCookie cookie : cookieStore.getCookies()) {
                String name = cookie.getName();
                // A null domain becomes empty so endsWith cannot throw; such a cookie reaches the
                // last branch and is moved.
                String domain = cookie.getDomain() == null ? "" : cookie.getDomain();
                // Y and T match in any case, but BX must match exactly, so a cookie named "bx"
                // falls through to the domain checks.
                if ("Y".equalsIgnoreCase(name) ||
                        "T".equalsIgnoreCase(name)) {
                    newCookieStore.add(null, cookie);
                } else if ("BX".equals(name)) {
                    // The renamed copy keeps the value, the secure flag and the max age.
                    newCookieStore.add(null, Utils.generateHTTPCookieObject("B", cookie.getValue(), ".yahoo.com", cookie.getSecure(),
                            cookie.getMaxAge()));
                } else if ("yahoo.com".equalsIgnoreCase(domain) ||
                        domain.endsWith(".yahoo.com")) {
                    newCookieStore.add(null, cookie);
                } else {
                    newCookieStore.add(null, Utils.generateHTTPCookieObject(name, cookie.getValue(), ".yahoo.com", cookie.getSecure(),
                            cookie.getMaxAge()));
                }
            }

            // Empties the original store before the swap, so the store passed in no longer holds
            // these cookies after this request.
            cookieStore.removeAll();
            cookieStore = newCookieStore;
        }

        // Generated after the possible swap, so a force refresh sends the rewritten cookies.
        String cookie = BCookieProviderFactory.generateCookieHeader(cookieStore, darkstarUri);
        boolean isYCookieExists = false;
        boolean isTCookieExists = false;
        String etag = "";
        // If several Y cookies exist, the last one decides mYUID and the ETag lookup.
        for (HttpCookie c : cookieStore.getCookies()) {
            if (c.getName().equalsIgnoreCase("Y")) {
                mYUID = Utils.getYUID(c.getValue());
                etag = cachedETagMap.optString(Utils.toSHA1(mYUID));
                isYCookieExists = true;
            }
            if (c.getName().equalsIgnoreCase("T")) {
                isTCookieExists = true;
            }
        }

        // Encodes the two presence flags: neither gives 0, Y only 1, T only 2 and both 3.
        String XYT = "0";
        if (isYCookieExists && !isTCookieExists) {
            XYT = "1";
        } else if (!isYCookieExists && isTCookieExists) {
            XYT = "2";
        } else if (isYCookieExists && isTCookieExists) {
            XYT = "3";
        }

        // The "default" ETag is used only when both the per-user ETag and mYUID are empty. A Y
        // cookie whose hash has no cached entry sends no If-None-Match.
        if (Utils.isEmpty(etag) && Utils.isEmpty(mYUID)) {
            etag = cachedETagMap.optString("default");
        }
        if (!Utils.isEmpty(etag)) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        connection.setRequestProperty("X-YT", XYT);
        connection.setRequestProperty("Cookie", cookie);
        // Getting the output stream starts the request, so every request header must be set before
        // this line.
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(parameterProvider.getBody());
        // Closing the writer flushes the buffered UTF-8 body before the status is read.
        writer.close();
        os.close();

        // Blocks until the status line arrives. Duration, request id and Etag are captured before
        // the code is checked, so they are recorded for failures too.
        mResponseCode = connection.getResponseCode();
        mDuration = (System.currentTimeMillis() - start);
        mRequestId = connection.getHeaderField("x-request-id");
        mEtag = connection.getHeaderField("Etag");

        // A 304 also returns the stream; HTTP gives a 304 no body, so run stores an empty payload.
        if (mResponseCode == 200 || mResponseCode == 304) {
            return connection.getInputStream();
        } else {
            // Any other status, including other 2xx codes, becomes an IOException that run records
            // as an IO error.
            throw new IOException("Server response code is " + mResponseCode);
        }
    }
}

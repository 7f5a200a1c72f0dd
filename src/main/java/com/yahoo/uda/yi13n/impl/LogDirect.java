package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.Uri;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Class to send a special tracking beacon immediately.
 * To make sure that we capture the event, this class will bypass both memory and
 * disk buffer and upload directly to the server.
 */
public class LogDirect extends Actor implements BCookieProvider.OnCookieChangeObserver {
    /**
     * Also used as this actor's name, so the log tag and the queue name match.
     */
    public static final String TAG = "LogDirect";

    public DeviceDataProvider deviceDataProvider;
    public AppDataProvider appDataProvider;
    public ReachabilityDataProvider reachabilityProvider;
    public BCookieProvider cookieProvider;
    public VNodeDataProvider vNodeDataProvider;
    public CookieData cookieData;
    public Properties properties;

    public long appSpid;
    public String geoHost;
    public String userAgent;
    /**
     * Starts at 1 and goes up by one for each beacon that reaches URL building. It is sent as
     * _gsqno, so events that are sampled out or go to the fallback path leave no gap.
     */
    public long sequenceNumber = 1;
    public boolean initialized = false;
    /**
     * Stays 0 until the first forceRefresh sets it. sendDirect sends only when this is below the
     * event's samplingLimit. For example, a value of 37 sends an event with limit 50 and drops one
     * with limit 30. A limit of 0 never sends.
     */
    public int samplingValue = 0;


    public LogDirect(QueueBase queue,
                     final ReachabilityDataProvider reachabilityProvider,
                     final BCookieProvider cookieProvider,
                     final AppDataProvider appDataProvider,
                     final DeviceDataProvider deviceDataProvider,
                     final VNodeDataProvider vNodeDataProvider,
                     final Properties properties,
                     final Context context) {
        // Fields are assigned on the actor queue, so any work queued after construction sees them.
        // geoHost, userAgent and samplingValue remain unset until forceRefresh runs.
        super(TAG, queue);
        new HashMap<>();
        runAsync(new Runnable() {
            @Override
            public void run() {
                LogDirect.this.reachabilityProvider = reachabilityProvider;
                LogDirect.this.cookieProvider = cookieProvider;
                LogDirect.this.appDataProvider = appDataProvider;
                LogDirect.this.deviceDataProvider = deviceDataProvider;
                LogDirect.this.vNodeDataProvider = vNodeDataProvider;
                LogDirect.this.properties = properties;
                // The "appspid" property must be a decimal long. If it is missing or not numeric,
                // parseLong throws, the assignment is skipped and appSpid keeps its default 0.
                LogDirect.this.appSpid = Long.parseLong(properties.getProperty("appspid"));
            }
        });
    }

    /**
     * Log a tracking beacon to the analytics server. logDirectEvent will bypass memory and disk
     * buffer and upload directly to the server.
     * !!important!!
     * Please NOTE: sending beacon through this logDirectEvent api will increase device traffic.
     * @param eventName       User defined event name string. This is required
     *
     * @param pageParamObj    User defined page parameter, using PageParams
     *
     * @param additionalParam Addition JSON parameter for logging. This should NOT be an JSON wrapper
     *                        for PageParams! In another word do NOT do this:
     *                        {
     *                          id: 5,
     *                          event_descrption: 'abcdefg',
     *                          extra_info:
     *                          {
     *                             additional_field: 'asfdasdf',
     *                             additional_field_2: 'asdfadsf123'
     *                          }
     *                        }
     *                        Please NOTE: we currently support only 1 layer JSON!
     *
     * @param samplingLimit   Set 0 - 100 as any other event, will sample the howmany percent of the
     *                        beacon sent through this method to be send to server. 100 means always
     *                        trigger, while 0 means never trigger.
     *
     * @param timeStamp       A time stamp should be passed in this method to mark when this event
     *                        happen.
     *
     * @param millisecond     A millisecond should be passed in this method to mark when this event
     *                        happen.
     *
     * @param geoHost         Host to send this beacon to. The default host is used when empty.
     */
    public void logDirectEvent(final String eventName,
                               final PageParams pageParamObj,
                               final JSONObject additionalParam,
                               final int samplingLimit,
                               final int timeStamp,
                               final int millisecond,
                               final String geoHost) {
        // Queued behind the constructor's setup. A space id of 0 tells sendDirect to use appSpid
        // as "s". A non-empty geoHost overrides the configured host for this event only.
        runAsync(new Runnable() {
            @Override
            public void run() {
                sendDirect(LogDirect.this,
                        0, //use the app space id
                        appSpid, eventName,
                        pageParamObj,
                        additionalParam,
                        timeStamp,
                        millisecond,
                        samplingLimit,
                        geoHost,
                        false);
            }
        });
    }

    /**
     * Log tracking beacon to the analytics server. logDirectEvent will bypass memory and disk
     * buffer and upload directly to the server.
     * !!important!!
     * Please NOTE: sending beacon through this logDirectEvent api will increase device traffic.
     * @param eventName       User defined event name string. This is required
     *
     * @param pageParamObj    User defined page parameter, using PageParams
     *
     * @param additionalParam Addition JSON parameter for logging. This should NOT be an JSON wrapper
     *                        for PageParams! In another word do NOT do this:
     *                        {
     *                          id: 5,
     *                          event_descrption: 'abcdefg',
     *                          extra_info:
     *                          {
     *                             additional_field: 'asfdasdf',
     *                             additional_field_2: 'asdfadsf123'
     *                          }
     *                        }
     *                        Please NOTE: we currently support only 1 layer JSON!
     *
     * @param samplingLimit   Set 0 - 100 as any other event, will sample the howmany percent of the
     *                        beacon sent through this method to be send to server. 100 means always
     *                        trigger, while 0 means never trigger.
     *
     * @param timeStamp       A time stamp should be passed in this method to mark when this event
     *                        happen.
     *
     * @param millisecond     A millisecond should be passed in this method to mark when this event
     *                        happen.
     */
    public void logDirectEvent(final String eventName,
                               final PageParams pageParamObj,
                               final JSONObject additionalParam,
                               final int samplingLimit,
                               final int timeStamp,
                               final int millisecond) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                sendDirect(LogDirect.this,
                        0, //use the app space id
                        appSpid, eventName,
                        pageParamObj,
                        additionalParam,
                        timeStamp,
                        millisecond,
                        samplingLimit,
                        null,
                        false);
            }
        });
    }

    /**
     * Log tracking beacon to the analytics server. logInternalEvent will bypass memory and disk
     * buffer and upload directly to the server.
     * !!important!!
     * Please NOTE: sending beacon through this logDirectEvent api will increase device traffic.
     * @param eventName       User defined event name string. This is required
     * @param pageParamObj    User defined page parameter, using PageParams
     * @param additionalParam Addition JSON parameter for logging. This should NOT be an JSON wrapper
     *                        for PageParams! In another word do NOT do this:
     *                        {
     *                          id: 5,
     *                          event_descrption: 'abcdefg',
     *                          extra_info:
     *                          {
     *                             additional_field: 'asfdasdf',
     *                             additional_field_2: 'asdfadsf123'
     *                          }
     *                        }
     *                        Please NOTE: we currently support only 1 layer JSON!
     *
     * @param samplingLimit   Set 0 - 100 as any other event, will sample the howmany percent of the
     *                        beacon sent through this method to be send to server. 100 means always
     *                        trigger, while 0 means never trigger.
     *
     * @param timeStamp       A time stamp should be passed in this method to mark when this event
     *                        happen.
     *
     * @param millisecond     A millisecond should be passed in this method to mark when this event
     *                        happen.
     */
    public void logInternalEvent(final String eventName,
                          final PageParams pageParamObj,
                          final JSONObject additionalParam,
                          final int samplingLimit,
                          final int timeStamp,
                          final int millisecond) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Logs under the fixed space id, with appSpid sent as _appsid. isInternal is true,
                // so a failed send is dropped instead of falling back to logEvent.
                sendDirect(LogDirect.this,
                        1197767039L,
                        appSpid, eventName,
                        pageParamObj,
                        additionalParam,
                        timeStamp,
                        millisecond,
                        samplingLimit,
                        null,
                        true);
            }
        });
    }

    /**
     * Log tracking beacon to the analytics server. logInternal will bypass memory and disk
     * buffer and upload directly to the server.
     * !!important!!
     * Please NOTE: sending beacon through this logDirectEvent api will increase device traffic.
     * @param errorMessage    User defined error message string, usually from crash exception
     * @param pageParamObj    User defined page parameter, using PageParams
     * @param additionalParam Addition JSON parameter for logging. This should NOT be an JSON wrapper
     *                        for PageParams! In another word do NOT do this:
     *                        {
     *                          id: 5,
     *                          event_descrption: 'abcdefg',
     *                          extra_info:
     *                          {
     *                             additional_field: 'asfdasdf',
     *                             additional_field_2: 'asdfadsf123'
     *                          }
     *                        }
     *                        Please NOTE: we currently support only 1 layer JSON!
     *
     * @param samplingLimit   Set 0 - 100 as any other event, will sample the howmany percent of the
     *                        beacon sent through this method to be send to server. 100 means always
     *                        trigger, while 0 means never trigger.
     *
     * @param timeStamp       A time stamp should be passed in this method to mark when this event
     *                        happen.
     *
     * @param millisecond     A millisecond should be passed in this method to mark when this event
     *                        happen.
     */
    public void logInternal(final String errorMessage,
                     final PageParams pageParamObj,
                     final JSONObject additionalParam,
                     final int samplingLimit,
                     final int timeStamp,
                     final int millisecond) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // pageParamObj must be non-null when errorMessage is non-empty. The caller's
                // object is changed in place by adding _err_rs.
                if(!Utils.isEmpty(errorMessage)) {
                    pageParamObj.addPair("_err_rs", errorMessage);
                }

                sendDirect(LogDirect.this,
                        1197767039L,
                        appSpid,
                        "YI13NException",
                        pageParamObj,
                        additionalParam,
                        timeStamp,
                        millisecond,
                        samplingLimit,
                        null,
                        true);
            }
        });
    }

    /**
     * This function is run on the logdirect thread to send an actual tracking beacon
     * @param s                 Space id to log under; 0 means the app space id is used
     * @param spid              Space id
     * @param eventName         Event name
     * @param pageParam         Page parameters specified by user
     * @param additionalParam   Additional parameter specified by user
     * @param samplingLimit     Sampling limit, 0 - 100
     */
    public static void sendDirect(LogDirect instance,
                                   long s,
                                   long spid,
                                   String eventName,
                                   PageParams pageParam,
                                   JSONObject additionalParam,
                                   int timeStamp,
                                   int millisecond,
                                   int samplingLimit,
                                   String geoHost,
                                   boolean isInternal) {
        // Check sampling value before sending events out
        if (instance.samplingValue >= samplingLimit) {
            Logger.d(TAG, "Not sampled! Event will not be sent!");
            return;
        }

        // When the network is unreachable, no upload is attempted and the event goes straight to
        // the fallback path.
        ReachabilityData reachabilityData = (ReachabilityData)instance.reachabilityProvider.getData();
        if (!reachabilityData.mIsNetworkReachable) {
            instance.fallbackLogEvent(s, spid, eventName, pageParam, geoHost, isInternal);
            return;
        }

        // A per-call host wins over instance.geoHost. instance.geoHost is set only by
        // forceRefresh.
        Uri.Builder uriBuilder = new Uri.Builder();
        if (!Utils.isEmpty(geoHost)) {
            uriBuilder.scheme("https")
                    .encodedAuthority(geoHost)
                    .appendPath("p");
        }
        else {
            uriBuilder.scheme("https")
                    .encodedAuthority(instance.geoHost)
                    .appendPath("p");
        }

        // With s = 0 and spid = 123 the query gets s=123. With any other s it gets
        // s=<s>&_appsid=123.
        if (s == 0) {
            uriBuilder.appendQueryParameter("s", Long.toString(spid));
        } else {
            uriBuilder.appendQueryParameter("s", Long.toString(s));
            uriBuilder.appendQueryParameter("_appsid", Long.toString(spid));
        }

        // "t" and "_ts" carry the same value.
        uriBuilder.appendQueryParameter("t",
                Integer.toString(timeStamp));
        uriBuilder.appendQueryParameter("_ts",
                Integer.toString(timeStamp));
        uriBuilder.appendQueryParameter("_ms",
                Integer.toString(millisecond));

        // additionalParam must be non-null because keys() is called unconditionally. "outcm" is
        // refused here because it is filled from the page params' _E below. Pairs that fail the
        // ULT key or value checks are dropped without a log.
        for (Iterator<String> i = additionalParam.keys(); i.hasNext(); ) {
            String k = i.next();
            if (k != null && k.equals("outcm")) {
                Logger.e(TAG, "YI13N ERROR: Invalid page parameter key: " + k + ". User should never use the key " + k);
                continue;
            }
            String v = additionalParam.optString(k);
            if (Utils.isValidULTKey(k) && Utils.isValidULTValue(v)) {
                uriBuilder.appendQueryParameter(k, v);
            }
        }

        if (pageParam != null) {
            JSONObject pageParamData = pageParam.toJSONObject();
            for (Iterator<String> i = pageParamData.keys(); i.hasNext(); ) {
                String k = i.next();
                String v = pageParamData.optString(k);
                if (Utils.isValidULTKey(k) && Utils.isValidULTValue(v)) {
                    // _E is sent twice, once as itself and once as outcm.
                    if ("_E".equals(k)) {
                        uriBuilder.appendQueryParameter("outcm", v);
                    }
                    uriBuilder.appendQueryParameter(k, v);
                }
            }
        }


        // Fetched once and then kept current by onCookieChanged. It must be non-null from here on,
        // because cookieStore is read below.
        if (instance.cookieData == null) {
            instance.cookieData = instance.cookieProvider.getCookieData();
        }

        // Common parameters are appended after the user's. Uri.Builder appends and does not
        // replace, so a repeated key appears twice in the query.
        PageParams actualParams = new PageParams();
        Utils.addToPageParams(actualParams, Utils.createTransferParams(instance.cookieData, -1));
        Utils.addToPageParams(actualParams,
                (ReachabilityData) instance.reachabilityProvider.getData(),
                (DeviceData) instance.deviceDataProvider.getData(),
                (AppData) instance.appDataProvider.getData(),
                instance.properties,
                -1);

        actualParams.addPair("_gsqno", instance.sequenceNumber++);
        if (!Utils.isEmpty(eventName)) {
            actualParams.addPair("_E", eventName);
        }

        actualParams.validate();

        // Add the common parameters to the query
        JSONObject actualParamsJson = actualParams.toJSONObject();

        for (Iterator<String> i = actualParamsJson.keys(); i.hasNext(); ) {
            String k = i.next();
            uriBuilder.appendQueryParameter(k, actualParamsJson.optString(k));
        }

        Logger.d(TAG, "URL Preparation done for logDirect");

        // Names are compared ignoring case. The resulting X-YT code is 0 when neither cookie
        // exists, 1 for Y only, 2 for T only and 3 for both.
        CookieStore currentCookieStore = instance.cookieData.cookieStore;
        boolean cookieTExist = false;
        boolean cookieYExist = false;
        for (HttpCookie currentCookie : currentCookieStore.getCookies()) {
            if (currentCookie.getName().equalsIgnoreCase("Y")) {
                cookieYExist = true;
            }

            if (currentCookie.getName().equalsIgnoreCase("T")) {
                cookieTExist = true;
            }
        }

        String cookieExistence;

        // If only cookieY exists
        if (cookieYExist && !cookieTExist) {
            cookieExistence = "1";
        }
        else if (!cookieYExist && cookieTExist){
            cookieExistence = "2";
        }
        else if (cookieYExist && cookieTExist) {
            cookieExistence = "3";
        }
        else {
            cookieExistence = "0";
        }

        // Built only after every query parameter is appended, so the cookies are matched against
        // the same URL that is uploaded.
        String cookieHeader = BCookieProviderFactory.generateCookieHeader(currentCookieStore, Uri.parse(uriBuilder.build().toString()));
        String XYDI = instance.cookieData.deviceId;

        Logger.d(TAG, "Cookies Preparation done for logDirect");

        String url = uriBuilder.build().toString();
        Logger.d(TAG, "LogDirect URL : " + url);

        //doing manual retries.
        //at most 3 attempts
        int retries = instance.uploadToGeo(url, cookieHeader, XYDI, cookieExistence, 3);

        // Any result other than 200 falls back. The fallback does nothing for internal events.
        if (retries != 200) {
            instance.fallbackLogEvent(s, spid, eventName, pageParam, geoHost, isInternal);
        }


    }

    /**
     * Falls back to the normal logEvent when sending directly fails
     */
    public final void fallbackLogEvent(long s,
                                  long spid,
                                  String eventName,
                                  PageParams pageParam,
                                  String geoHost,
                                  boolean isInternal) {
        // Internal events are never re-logged through logEvent.
        if (isInternal) {
            // We will not fallback if this is an internal event
            return;
        }

        PageParams fallbackParams = new PageParams();

        // The per-call host is recorded as logDirectHostName only when one was given.
        if (!Utils.isEmpty(geoHost)) {
            fallbackParams.addPair("logDirectHostName", geoHost);
        }

        // Same space id rule as sendDirect: 0 means the app id becomes the space id, otherwise the
        // app id goes into _appsid.
        if (s == 0) {
            s = spid;
        }
        else {
            fallbackParams.addPair("_appsid", new Long(spid));
        }

        // The same reason text is used both when the network is unreachable and when every upload
        // attempt failed.
        fallbackParams.addPair("_err_rs", "LogDirect network unreachable");
        fallbackParams.addPair("_fallback", 1);
        Utils.addToPageParams(fallbackParams, pageParam);

        Logger.d(TAG, "LogDirect fails due to network reason. Fallback to use normal logEvent");
        try {
            // Failures of the default instance are caught and logged, so the queued task ends
            // normally.
            YI13NFactory.getDefault().logEvent(s, eventName, fallbackParams);
        } catch (Exception e) {
            Logger.e(TAG, "Fallback log event failed");
        }
    }

    /**
     * Recursively upload data to the analytics server and return corresponding HTTP response code
     * @param urlString       The URL string need to be uploaded to server
     * @param cookieHeader    Cookie header value
     * @param XYDI            XYDI value
     * @param cookieExistence Which of the Y and T cookies exist, sent as XYT value
     * @param retryNum        retry number
     * @return                HTTP response code
     */
    public final int uploadToGeo(String urlString, String cookieHeader, String XYDI, String cookieExistence, int retryNum) {
        // retryNum is the number of attempts left and must not be negative, or this base case is
        // never reached. Returning 0 signals that every attempt failed.
        if(retryNum == 0) {
            return 0;
        }

        Logger.d(TAG, "Try " + retryNum + " times to send data to geo");

        HttpsURLConnection conn = null;
        Scanner s = null;
        int status = 0;
        String respContent = "";
        try {
            URL url = new URL(urlString);
            // The cast requires an https URL, which sendDirect always builds. Any exception in
            // this block leaves status at 0 and counts as a failed attempt.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Only the read timeout is set. The connect timeout keeps the platform default.
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("X-GUC", "1");
            conn.setRequestProperty("X-YT", cookieExistence);

            if (!Utils.isEmpty(XYDI)) {
                conn.setRequestProperty("X-YDI", XYDI);
                Logger.d(TAG, "X_YDI is set to " + XYDI);
            }

            if (!Utils.isEmpty(cookieHeader)) {
                conn.setRequestProperty("Cookie", cookieHeader);
                Logger.d(TAG, "Cookie header is set");
            }

            conn.connect();

            status = conn.getResponseCode();
            StringBuilder sb = new StringBuilder();

            if (status == HttpURLConnection.HTTP_OK) {
                s = new Scanner(conn.getInputStream());
            }
            else {
                // getErrorStream can be null when the server sent no body. The Scanner constructor
                // then throws, and the catch below keeps the status already read.
                s = new Scanner(conn.getErrorStream());
            }

            // The body is read only so it can be logged.
            while (s.hasNextLine()) {
                sb.append(s.nextLine());
            }
            respContent = sb.toString();
        }
        catch(Exception e) {
            Logger.e(TAG, "Error happened when uploading to GEO", e);
        }
        finally {
            // Both run in finally, so the connection and the Scanner are released even after an
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
            if (s != null) {
                s.close();
            }
        }

        Logger.d(TAG, "Status code : " + status + " Response : " + respContent);

        //recursive call
        if (status != HttpURLConnection.HTTP_OK) {
            // Each failure recurses with one fewer attempt, and there is no delay between
            // attempts. With retryNum 3 there are at most three requests and a stack depth of
            // three.
            return uploadToGeo(urlString, cookieHeader, XYDI, cookieExistence, retryNum - 1);
        }

        return HttpURLConnection.HTTP_OK;
    }

    @Override
    public void onCookieChanged(BCookieProvider provider, final CookieData data) {
        // Applied on the actor queue so it never interleaves with a running sendDirect. A null
        // update is ignored and the previous cookie data is kept.
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    cookieData = data;
                }
            }
        });
    }

    /**
     * Force refresh of all internal states of the object
     */
    public void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Only the first call initializes. Later calls do not reread the host, the user
                // agent or the sampling value, and only complete the callback.
                if (!LogDirect.this.initialized) {
                    LogDirect.this.userAgent = Utils.getUserAgent(
                            LogDirect.this.properties, null);
                    String geoOverride = LogDirect.this.properties.getProperty(
                            "__overridable_geo_server");

                    // A non-empty override property replaces the built-in host.
                    if (Utils.isEmpty(geoOverride)) {
                        LogDirect.this.geoHost = "geo.tracking.example";
                    } else {
                        LogDirect.this.geoHost = geoOverride;
                    }

                    LogDirect.this.samplingValue = LogDirect.this.vNodeDataProvider
                                                                    .getSamplingValue();

                    Logger.d(TAG, "SamplingValue has been set to " + LogDirect.this.samplingValue);

                    initialized = true;
                }

                if (refreshCallback != null) {
                    // Always reports 0, whether or not this call did any initialization.
                    refreshCallback.onCompleted(0);
                }
            }
        });
    }
}

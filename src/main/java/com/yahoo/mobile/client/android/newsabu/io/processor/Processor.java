package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Base for request handlers. Subclasses build and send their request in doProcess and broadcast
 * their own results; callers use process().
 */
@Deprecated
public abstract class Processor {

    public static final String YQL_LANG = "en-AU";
    public static final String YQL_PUBLISHER = "news-en-AU";
    public static final String YQL_REGION = "AU";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;

    /**
     * Process an action
     * @param context context
     * @param intent intent what action is from
     * @return 0 = success, -1=failure
     * @throws IOException      connection refused/timeout, service unavailable, etc
     * @throws JSONException    JSON parsing error
     */
    public abstract int doProcess(
            Context context,
            Intent intent) throws IOException, JSONException;

    private static final String TAG = Processor.class.getSimpleName();


    /**
     * Shared query parameters. The list is unmodifiable, so callers receive copies through
     * putBasicParams or getBasicParams.
     */
    private static final List<NameValuePair> BASIC_PARAMS = Collections.unmodifiableList(new ArrayList<NameValuePair>(){{
        add(new NameValuePair("lang", YQL_LANG));
        add(new NameValuePair("region", YQL_REGION));
        add(new NameValuePair("device", "android"));
        add(new NameValuePair("version", String.valueOf(Processor.getAPIVersionCode())));
    }});

    /**
     * Returns a new mutable list, so callers can append their own parameters.
     */
    public static List<NameValuePair> getBasicParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.addAll(BASIC_PARAMS);
        return params;
    }

    public static void putBasicParams(List<NameValuePair> params) {
        params.addAll(BASIC_PARAMS);
    }

    /**
     * Wrapping around {@link #doProcess(Context, Intent)}
     *   -1 CODE_FAILURE     invalid parameters, or model parsing error
     *   0  CODE_SUCCESS     process successfully
     *   Any exception thrown by {@link #doProcess(Context, Intent)} is logged,
     *   broadcast as an unknown error and reported as 0.
     */
    public int process(Context context, Intent intent) {
        int code = Processor.CODE_SUCCESS;

        try {
            code = doProcess(context, intent);
        } catch (Exception e) {
            Log.e(TAG, String.format("Unknown error %s.", e.getMessage()));
            e.printStackTrace();
            // This broadcast carries no extras, so receivers cannot tell which request failed.
            Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_ERROR_UNKNOWN");
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            bm.sendBroadcast(i);
        }
        return code;
    }


    public static int getAPIVersionCode() {
        return 356100;
    }
}

/*
 * Builds beacon URLs from an event name and an ordered parameter map and sends them as
 * fire-and-forget GET requests. ParamBuilder collects parameters, and logWarn and
 * pushAdBreakBeaconEvent feed logEvent. logEvent builds the URI on the calling thread and posts
 * the send to the handler, and send enqueues the request on one OkHttp client shared by every
 * manager. Nothing is sent when the config is null or names no host.
 */
package com.yahoo.mobile.client.android.yvideosdk.analytics;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsEvent;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.mobile.client.android.OathVideoAnalyticsConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the video beacons (player events, warnings and ad break beacons) as GET requests to the
 * analytics host of the config, one query parameter per beacon parameter, on a background handler.
 */
public class SnoopyManager {

    private static final String TAG = "SnoopyManager";
    private static final String BEACON_PATH = "p.gif";
    private static final String EVENT_NAME_KEY = "evt";
    private static final String WARN_EVENT = "warn";

    /**
     * Created on the first send by client() and then reused by every instance, so all beacons
     * share one connection pool.
     */
    private static OkHttpClient sharedClient;

    private final OathVideoAnalyticsConfig config;
    private final Handler handler;

    /**
     * Names of the common beacon parameters.
     */
    public enum Params {
        EVENT_TAG_KEY("evt_tag"),
        SITE("site"),
        ERROR_CODE("errcode"),
        ERROR_STRING("errstr");

        private final String key;

        Params(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Collects beacon parameters in the order they are given.
     */
    public static class ParamBuilder {
        /**
         * Insertion order is kept, so query parameters come out in the order they were added. A
         * repeated key replaces the value but keeps its first position.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();

        public static ParamBuilder newInstance() {
            return new ParamBuilder();
        }

        public ParamBuilder withParam(Params param, Object value) {
            return withParam(param.getKey(), value);
        }

        public ParamBuilder withParam(String key, Object value) {
            // Null values are dropped here, so an absent optional field adds no empty parameter.
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Map<String, Object> build() {
            // Returns a copy, so later withParam calls on the same builder leave an already built
            // map unchanged.
            return new LinkedHashMap<>(params);
        }
    }

    /**
     * Gives the parameters every beacon of a player starts with.
     */
    public interface DefaultVideoParamProvider {
        ParamBuilder getDefaultParams();
    }

    public SnoopyManager(OathVideoAnalyticsConfig config) {
        // The one-argument constructor posts sends to the main looper.
        this(config, new Handler(Looper.getMainLooper()));
    }

    public SnoopyManager(OathVideoAnalyticsConfig config, Handler handler) {
        this.config = config;
        this.handler = handler;
    }

    public OathVideoAnalyticsConfig getConfig() {
        return config;
    }

    /**
     * The app's analytics space id, sent with every ad beacon.
     */
    @Nullable
    public static String getSpaceIdStatic() {
        // Any runtime failure in the analytics library yields null instead of propagating to the
        // caller.
        try {
            return OathAnalytics.applicationSpaceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void logWarn(@NonNull ParamBuilder paramBuilder, String errorCode, String errorString) {
        // The error fields are added to the caller's builder itself, so that builder keeps them
        // afterwards. A null code or string is left out.
        Map<String, Object> params = paramBuilder
                .withParam(Params.ERROR_CODE, errorCode)
                .withParam(Params.ERROR_STRING, errorString)
                .build();
        logEvent(WARN_EVENT, params);
    }

    /**
     * Sends an ad break beacon: its name and the parameters the event builds for BATS.
     */
    public void pushAdBreakBeaconEvent(@NonNull BatsEvent batsEvent) {
        logEvent(batsEvent.getBeaconName(), batsEvent.transformForBats());
    }

    public void logEvent(@NonNull final String eventName, @NonNull final Map<String, ?> params) {
        // The URI is built before posting, so a missing host drops the beacon at once without
        // touching the handler.
        final Uri uri = buildBeaconUri(eventName, params);
        if (uri == null) {
            return;
        }
        handler.post(() -> send(uri));
    }

    /**
     * The beacon URL, or null when the config names no host.
     */
    @Nullable
    public Uri buildBeaconUri(@NonNull String eventName, @NonNull Map<String, ?> params) {
        String host = config == null ? null : config.getHostName();
        if (host == null || host.isEmpty()) {
            return null;
        }
        // A host given without a scheme gets https prefixed, while one containing "://" is used as
        // written.
        Uri base = Uri.parse(host.contains("://") ? host : "https://" + host);
        Uri.Builder builder = base.buildUpon().appendEncodedPath(BEACON_PATH)
                .appendQueryParameter(EVENT_NAME_KEY, eventName);
        // The config's app name fills site only when the caller gave none, so an explicit site
        // wins. With event "warn" the query starts evt=warn, then site, then the params in map
        // order.
        if (config.getAppName() != null && !params.containsKey(Params.SITE.getKey())) {
            builder.appendQueryParameter(Params.SITE.getKey(), config.getAppName());
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null map values are skipped, and other values are written with String.valueOf.
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static synchronized OkHttpClient client() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient();
        }
        return sharedClient;
    }

    private void send(Uri uri) {
        Request request = new Request.Builder().url(uri.toString()).get().build();
        // enqueue runs the call on OkHttp's dispatcher, so the handler thread is not blocked.
        // Failures are only logged, never retried.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w(TAG, "beacon failed: " + uri, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body is not read; closing the response frees its connection for reuse.
                response.close();
            }
        });
    }
}

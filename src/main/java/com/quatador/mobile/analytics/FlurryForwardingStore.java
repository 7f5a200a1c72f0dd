/*
 * Connects the app's analytics listener callbacks to the Flurry SDK. The constructor builds the
 * Flurry agent once and then sets the version name and location reporting. After that, each
 * callback turns its input into a string map and makes one FlurryAgent call. onEventCreated picks
 * the Flurry call by event type and trims parameters with EventUtils.limitParams before sending.
 * Without an API key the constructor only reports an error, so the agent is never built and
 * flurryHolder stays null.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.strings.UriBuilders;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryModule;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryForwardingStore implements AnalyticsListener {
    /**
     * Assigned only after the agent is built; it stays null when the constructor took the
     * missing-key path.
     */
    public com.bumptech.glide.load.engine.j_2 flurryHolder;

    public FlurryForwardingStore(Context context,
                          @Nullable String flurryApiKey,
                          YSNSnoopy.YSNLogLevel logLevel,
                          YSNSnoopy.YSNEnvironment environment,
                          @Nullable String versionName,
                          @Nullable List<FlurryModule> flurryModules,
                          boolean sendLocation,
                          boolean includeBackgroundSessionsInMetrics,
                          Consent flurryConsent) {

        if (null == flurryApiKey) {
            EventUtils.reportError(new IllegalArgumentException("Cannot initialize without API key"), environment);
        } else {
            // Logging is enabled when the given level's value is at least that of
            // YSNLogLevelBasic, and uncaught exceptions are always captured.
            FlurryAgent.Builder builder = new FlurryAgent.Builder()
                    .withLogEnabled(logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal())
                    .withIncludeBackgroundSessionsInMetrics(includeBackgroundSessionsInMetrics)
                    .withConsent(flurryConsent).withCaptureUncaughtExceptions(true)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            // At each Flurry session start, the session id is copied into the
                            // YI13N batch parameter _flsess; this is skipped while no YI13N
                            // instance is available.
                            YI13N yi13n = TpaCrumbRetryHandler.getYi13n();
                            if (yi13n != null) {
                                yi13n.setBatchParam("_flsess", FlurryAgent.getSessionId());
                            }
                        }
                    });

            // A null module list adds nothing; modules are registered before build so the built
            // agent includes them.
            if (null != flurryModules) {
                for (FlurryModule module : flurryModules) {
                    builder.withModule(module);
                }
            }
            builder.build(context, flurryApiKey);

            flurryHolder = new com.bumptech.glide.load.engine.j_2();

            // Fall back to the package's own version when none is given
            if (TextUtils.isEmpty(versionName)) {
                try {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                        if (info != null) {
                            versionName = info.versionName;
                            // Worked cases: name "2.4" with code 57 gives "2.4 (57)"; code 0 keeps
                            // the plain name, or null if there is none; a null name with a nonzero
                            // code gives null.
                            if (versionName == null || info.versionCode == 0) {
                                if (info.versionCode != 0) {
                                    versionName = null;
                                }
                            } else {
                                versionName = info.versionName + " (" + info.versionCode + ")";
                            }
                        } else {
                            versionName = null;
                        }
                    } else {
                        versionName = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("YSNFlurryForwardingStore", "Exception while parsing appverion " + e.getMessage());
                    versionName = null;
                } catch (Exception e) {
                    // A DeadObjectException, which Android raises when the remote process has
                    // died, is logged and leaves the version null; any other exception is rethrown
                    // out of the constructor.
                    if (e instanceof DeadObjectException) {
                        Log.e("YSNFlurryForwardingStore", "DeadObjectException " + e.getMessage());
                        versionName = null;
                    } else {
                        throw e;
                    }
                }
            }

            FlurryAgent.setVersionName(versionName);
            FlurryAgent.setReportLocation(sendLocation);
        }
    }

    @Override
    public void onTimedEvent(String key, String value) {
        // The key is not read; every call logs an event named GlobalParam with a map built from
        // value by UriBuilders.singleParamMap, or with a null map when value is null.
        Map<String, String> dummyParams = null;
        if (null != value) {
            dummyParams = UriBuilders.singleParamMap("GlobalParam", value);
        }

        FlurryAgent.logEvent("GlobalParam", dummyParams);
    }

    @Override
    public void onErrorCode(String key, Integer code) {
        // The code is sent as decimal text under the given key, so key "http" with code 404 gives
        // {http=404}; a null code sends a null map.
        Map<String, String> dummyParams = null;
        if (null != code) {
            dummyParams = new HashMap<>();
            dummyParams.put(key, String.valueOf(code));
        }

        FlurryAgent.logEvent("GlobalParam", dummyParams);
    }

    @Override
    public void onEventCreated(YSNEvent event) {
        // Values become text through String.valueOf, but null values are stored as null entries
        // instead of the text "null".
        Map<String, String> fvs = null;
        if (event.params != null) {
            fvs = new HashMap<>();
            for (Map.Entry<String, Object> entryy : event.params.entrySet()) {
                if (entryy.getValue() != null) {
                    fvs.put(entryy.getKey(), String.valueOf(entryy.getValue()));
                } else {
                    fvs.put(entryy.getKey(), null);
                }
            }
        }

        if (null == fvs) {
            fvs = new HashMap<>();
        }

        switch (event.type) {
            case TIMED_START: {
                Map<String, String> filteredParams = EventUtils.limitParams(fvs, event.paramPriority, 10);

                // A TIMED_START event that is not a TimedEvent is not sent at all; otherwise its
                // timed flag is passed through.
                if (event instanceof TimedEvent) {
                    TimedEvent timedEvent = (TimedEvent) event;
                    FlurryAgent.logEvent(
                            event.name,
                            filteredParams,
                            timedEvent.timed
                    );
                }
                break;
            }
            case TIMED_END: {
                Map<String, String> filteredParams = EventUtils.limitParams(fvs, event.paramPriority, 10);

                FlurryAgent.endTimedEvent(
                        event.name,
                        filteredParams
                );
                break;
            }
            case LIFECYCLE: {
                // Limited to 9 so that adding telvevel keeps the total at 10.
                Map<String, String> filteredParams = EventUtils.limitParams(fvs, event.paramPriority, 9);
                // The current telvevel is put after trimming, so it overrides any event parameter
                // that has the same key.
                String telvevel = TelveVelManager.getTelveVel();
                filteredParams.put("telvevel", telvevel);

                FlurryAgent.logEvent(
                        event.name,
                        filteredParams
                );
                break;
            }
            // NOTIFICATION and STANDARD events are sent the same way, under their own name with a
            // limit of 10.
            case NOTIFICATION:
            case STANDARD: {
                Map<String, String> filteredParams = EventUtils.limitParams(fvs, event.paramPriority, 10);

                FlurryAgent.logEvent(
                        event.name,
                        filteredParams
                );
                break;
            }
            case SCREENVIEW: {
                // Screen views all go out under the fixed name ScreenView, and the event name is
                // carried as screen_name, added after trimming.
                Map<String, String> filteredParams = EventUtils.limitParams(fvs, event.paramPriority, 9);
                filteredParams.put("screen_name", event.name);

                FlurryAgent.logEvent(
                        "ScreenView",
                        filteredParams
                );
                break;
            }
            default:
                break;
        }

        // This hint runs after dispatch for every event type, including types that were not
        // forwarded, whenever more than 10 raw parameters arrive without a priority list.
        if (event.params != null && event.params.size() > 10 && event.paramPriority == null) {
            Log.d("Flurry limits the number of parameters;10 parameters were selected alphabetically. Set paramPriority to override.");
        }
    }

    @Override
    public void onMessage(String msg) {
        // no-op
    }

    @Override
    public int getLogLevel() {
        return 1;
    }

}

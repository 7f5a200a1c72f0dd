package com.quatador.mobile.analytics.nps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.browser.customtabs.CustomTabsIntent;

import tracking.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Decides when the survey is shown. The most recent survey uri is kept in shared preferences under the
 * key "surveyuri", together with a history of survey uris already shown. A survey uri that is in the
 * history is not shown again.
 */
@SuppressWarnings("WeakerAccess")
public class OASurveyManager {
    public static OASurveyManager instance = null;

    /**
     * Obtains an instance of the OASurveyManager class.
     *
     * @return OASurveyManager
     */
    public static OASurveyManager getInstance() {
        // Created lazily, once per process.
        if (instance == null) {
            synchronized (OASurveyManager.class) {
                if (instance == null) {
                    instance = new OASurveyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set only once, at the first initialize in this process, so the minimum delay counts from
     * that moment rather than from the last time a survey was checked.
     */
    @VisibleForTesting
    public long lastCheckTime = 0L;
    @VisibleForTesting
    public long installTime = 0L;
    @VisibleForTesting
    public volatile boolean initialized = false;

    public List<String> allowedDomains;
    public boolean toolbarEnabled = true;

    public Uri buildSurveyUri(@NonNull Uri uriToUse, String surveyInstanceId) {
        Uri.Builder builder = uriToUse.buildUpon();

        // The builder is built each time to read the query as it stands so far.
        if (builder.build().getQueryParameter("lang") == null) {
            String language = Locale.getDefault().getLanguage();
            builder.appendQueryParameter("lang", language);
        }

        if (builder.build().getQueryParameter("os") == null) {
            builder.appendQueryParameter("os", "Android");
        }
        builder.appendQueryParameter("asset_id", surveyInstanceId);
        return builder.build();
    }

    /**
     * Runs once per manager instance. Later calls are no-ops.
     */
    @VisibleForTesting
    public synchronized void initialize(@NonNull Context context) {
        if (!initialized) {
            lastCheckTime = System.currentTimeMillis();
            installTime = SurveyPrefs.getInstance().getInstallTime(context);
            if (installTime == 0L) {
                SurveyPrefs prefs = SurveyPrefs.getInstance();
                // if exactly zero then the install time has never been set
                if (prefs.getInstallTime(context) == 0L) {
                    // This records the first run of this code, not the package install time, and
                    // it is never overwritten once non-zero.
                    prefs.putLong(context, "surveyinstalltime", System.currentTimeMillis());
                }
                installTime = SurveyPrefs.getInstance().getInstallTime(context);
            }
            initialized = true;
        }
    }

    /**
     * Enables or disables the toolbar for the survey
     *
     * @param enable boolean
     */
    public void enableToolbar(boolean enable) {
        toolbarEnabled = enable;
    }

    /**
     * Determine whether or not the survey url is on an allowed domain, not yet shown, and past the
     * minimum install and delay times. Also logs a network failure event when offline.
     *
     * @param context from caller, app context or application context
     * @return true if a survey can be shown to the user, false otherwise. In general a survey should only
     * be shown if this returns true.
     */
    public boolean isSurveyAvailable(@NonNull Context context) {
        initialize(context);

        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            connected = activeNetwork != null && activeNetwork.isConnected();
        }

        // Being offline returns false before any other check. The event carries the stored uri,
        // which may be null.
        if (!connected) {
            final Map<String, Object> params = new HashMap<>();
            params.put("nps_survey_url", SurveyPrefs.getInstance().getSurveyUri(context));
            EventTracker.getInstance().track("nps_network_failure", params);
            return false;
        }

        // Both values are the earliest allowed moments. For example, install time 1,000,000 plus a
        // mininstall of 86,400,000 gives 87,400,000, and the survey is allowed only once the
        // current time exceeds that.
        long elapsedTimeSinceInstallMilli = installTime
                + context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE).getLong("mininstall", 0L);
        long elapsedTimeSinceLastCheckMilli = lastCheckTime
                + context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE).getLong("mindelay", 0L);
        long currentTimeMilli = System.currentTimeMillis();
        Uri theSurveyUri = SurveyPrefs.getInstance().getSurveyUri(context);
        String surveyUriHistory = SurveyPrefs.getInstance().getHistory(context);

        // if allowed surveys have been set use them otherwise use the default ones supplied by this SDK
        Set<String> allowedSurveyDomains = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE)
                .getStringSet("allowedsurveydomains", null);
        // A stored set replaces the bundled list entirely, so an empty stored set allows no
        // domain. Clearing it with null restores the bundled list.
        allowedDomains = allowedSurveyDomains == null ? Arrays.asList(context.getResources().getStringArray(R.array.allowed_survey_domains)) : new ArrayList<>(allowedSurveyDomains);

        // The scheme is compared case-insensitively. A uri counts as already shown only when it
        // equals a recorded entry.
        boolean shouldShow =
                theSurveyUri != null && theSurveyUri.getScheme() != null && "https".equals(theSurveyUri.getScheme().toLowerCase())
                        && !(";" + surveyUriHistory).contains(";" + theSurveyUri.toString() + ";")
                        && currentTimeMilli > elapsedTimeSinceInstallMilli
                        && currentTimeMilli > elapsedTimeSinceLastCheckMilli;

        if (!shouldShow) {
            return false;
        }

        // A uri without a host fails every domain here.
        for (String domain : allowedDomains) {
            if (isHostInDomain(theSurveyUri.getHost(), domain)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isHostInDomain(String host, String domain) {
        if (host == null || domain == null || domain.isEmpty()) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Marks the current survey as skipped by adding it to the survey history.
     *
     * @param context from caller, app context or application context
     */
    public void onSurveySkipped(@NonNull Activity context) {
        // Adding to history also clears the stored uri, so nothing is offered until updateConfig
        // stores a new one.
        Context appContext = context.getApplicationContext();
        Uri theSurveyUri = SurveyPrefs.getInstance().getSurveyUri(appContext);
        if (theSurveyUri != null) {
            SurveyPrefs.getInstance().addToHistory(appContext, theSurveyUri);
        }
    }

    /**
     * Sets the list of allowed survey domains. This is useful if your surveys live at hosts outside of
     * those defined in the library.
     *
     * @param context        from caller, app context or application context
     * @param allowedDomains list of domains strings as defined by {@link Uri#getHost()}.
     *                       These strings can be postfixes of the full host name. For example
     *                       "example.com" will match any of "health.example.com" or "news.example.com".
     *                       Send {@code null} to clear.
     */
    public void setAllowedSurveyDomains(@NonNull Context context, List<String> allowedDomains) {
        // The stored set replaces the bundled domains in isSurveyAvailable. Order and duplicates
        // are not kept.
        SurveyPrefs.getInstance().setAllowedDomains(context, allowedDomains);
    }

    /**
     * @param context        from caller, app context or application context
     * @param allowedDomains list of domains strings as defined by {@link Uri#getHost()}.
     *                       These strings can be postfixes of the full host name. For example
     *                       "example.com" will match any of "health.example.com" or "news.example.com".
     *                       Send {@code null} to clear.
     * @deprecated use {@link OASurveyManager#setAllowedSurveyDomains} instead
     */
    @Deprecated
    public void setWhitelistedSurveyDomains(@NonNull Context context, List<String> allowedDomains) {
        SurveyPrefs.getInstance().setAllowedDomains(context, allowedDomains);
    }

    /**
     * Callers should consider overriding the onActivityResult method. This
     * callback is how they will be notified of the closing of the survey activity.
     * <p>
     * This method will *not* show the survey in any one of the following conditions:
     * 1) if the uri is in the survey history
     * 2) if no survey uri has been stored
     * 3) if the device is offline when this method is called
     * 4) if the uri doesn't use https with an allowed domain
     * 5) if the minimum install or delay time has not passed
     *
     * @param context           from caller, app context or application context
     * @param singleTaskRequest requestcode for calling onActivityResult
     * @return true only if a survey will be shown, false otherwise.
     */

    @MainThread
    @Deprecated
    public boolean startSurveyForResult(@NonNull Activity context,
                                        int singleTaskRequest) {
        // This path does not add to history itself. The activity does so when the base page
        // finishes loading.
        Context appContext = context.getApplicationContext();
        Uri theSurveyUri = SurveyPrefs.getInstance().getSurveyUri(appContext);

        if (theSurveyUri == null || !isSurveyAvailable(appContext)) {
            Log.d("NPS_Survey_Debug_Log", "Survey is not available!");
            return false;
        }

        // A fresh id per start. It is sent as asset_id in the url and as "paid" in events.
        String surveyInstanceId = UUID.randomUUID().toString();
        Uri uriToUse = buildSurveyUri(theSurveyUri, surveyInstanceId);
        Map<String, Object> params = new HashMap<>();
        params.put("nps_survey_url", uriToUse);
        EventTracker.getInstance().track("nps_survey_available", params);
        Intent activityIntent = new Intent(context, OASurveyActivity.class);
        activityIntent.putExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.base-url", uriToUse.toString());
        activityIntent.putExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.survey-instance-id", surveyInstanceId);
        activityIntent.putExtra("toolbar_status", toolbarEnabled);
        context.startActivityForResult(activityIntent, singleTaskRequest);
        return true;
    }

    /**
     * <p>Shows the survey in a custom tab when an activity can view the survey uri, otherwise in the
     * embedded webview.
     *
     * @param context           supplied by the caller. Either an application context or an activity context
     * @param builder           builder for the custom tab intent
     * @param singleTaskRequest requestcode for calling onActivityResult
     * @return true only if a survey will be shown
     */

    @MainThread
    public boolean startSurveyForResult(@NonNull Activity context,
                                        @NonNull CustomTabsIntent.Builder builder,
                                        int singleTaskRequest) {
        Context appContext = context.getApplicationContext();
        Uri theSurveyUri = SurveyPrefs.getInstance().getSurveyUri(appContext);

        if (theSurveyUri == null || !isSurveyAvailable(appContext)) {
            Log.d("NPS_Survey_Debug_Log", "Survey is not available!");
            return false;
        }

        String surveyInstanceId = UUID.randomUUID().toString();
        Uri uriToUse = buildSurveyUri(theSurveyUri, surveyInstanceId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriToUse);
        // A null result means no activity can view the uri, so the embedded webview is used.
        ResolveInfo info = appContext.getPackageManager().resolveActivity(intent, 0);
        Map<String, Object> params = new HashMap<>();
        params.put("nps_survey_url", uriToUse);
        EventTracker.getInstance().track("nps_survey_available", params);
        if (info != null) {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setData(uriToUse);
            // setFlags replaces any flags the builder placed on the intent. CLEAR_TOP is then
            // added to that.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivityForResult(customTabsIntent.intent, singleTaskRequest);
        } else { // open the uri in the embedded webview if no activity can view it
            Intent activityIntent = new Intent(context, OASurveyActivity.class);
            activityIntent.putExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.base-url", uriToUse.toString());
            activityIntent.putExtra("toolbar_status", toolbarEnabled);
            context.startActivityForResult(activityIntent, singleTaskRequest);
        }

        // The survey is recorded as shown right after launch, so a survey that is dismissed or
        // abandoned is not offered again.
        SurveyPrefs.getInstance().addToHistory(appContext, theSurveyUri);
        params.put("paid", surveyInstanceId);
        EventTracker.getInstance().track("nps_survey_shown", params);
        return true;
    }

    /**
     * Stores the minimum delay and install times of the config object, and its survey uri unless
     * that uri is already in the survey history.
     *
     * @param context supplied by the caller. Either an application context or an activity context
     * @param config  A config object with the surveyuri, and the delay and install times
     */
    public synchronized void updateConfig(@NonNull Context context, @NonNull OASurveyConfig config) {
        // Initializing first makes sure an install time exists before any thresholds are stored.
        initialize(context);
        SurveyPrefs.getInstance().putLong(context, "mindelay", config.minDelayTime);
        SurveyPrefs.getInstance().putLong(context, "mininstall", config.minInstallTime);
        SurveyPrefs prefs = SurveyPrefs.getInstance();
        Uri surveyUri = config.surveyUri;
        String surveyUriHistory = prefs.getHistory(context);
        // Delay and install times are written regardless. A uri already in history is not stored,
        // so updateConfig cannot re-arm a survey that was already shown.
        if (surveyUriHistory.isEmpty() || !(";" + surveyUriHistory).contains(";" + surveyUri.toString() + ";")) {
            prefs.putString(context, "surveyuri", surveyUri.toString());
        }
    }
}

/*
 * Reads and writes the survey state in the private "survey.shared.prefs" file through one lazily
 * created instance. The history is a single string of URIs, each followed by ";". Membership is
 * tested by prefixing ";" so that only whole entries match. addToHistory keeps at most the four
 * newest entries and clears the current survey uri. Writes use apply, so they reach disk
 * asynchronously, but later reads in the process already see them.
 */
package com.quatador.mobile.analytics.nps;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.strings.StringHelper;

import java.util.HashSet;
import java.util.List;

/**
 * The survey preferences are saved in their own shared preferences file, separate from the
 * preferences of the host application.
 */

public class SurveyPrefs {

    public static SurveyPrefs instance = null;

    /**
     * Uses double-checked creation under the class lock. The instance holds no state, and every
     * call reopens the preferences file by name.
     */
    public static SurveyPrefs getInstance() {
        if (instance == null) {
            synchronized (SurveyPrefs.class) {
                if (instance == null) {
                    instance = new SurveyPrefs();
                }
            }
        }
        return instance;
    }

    public final void putLong(@NonNull Context context, @NonNull String key, @NonNull long value) {
        SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putLong(key, value);
        prefsEdit.apply();
    }

    public final void putString(@NonNull Context context, @NonNull String key, @NonNull String value) {
        SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString(key, value);
        prefsEdit.apply();
    }

    /**
     * Returns an empty string, not null, when nothing has been shown, so callers can prefix and
     * search it directly.
     */
    @VisibleForTesting
    @NonNull
    public String getHistory(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
        return prefs.getString("surveyhistory", "");
    }

    @Nullable
    public Uri getSurveyUri(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
        String uri = prefs.getString("surveyuri", null);
        // Null when no survey uri is stored, including after addToHistory has cleared it.
        return uri != null ? Uri.parse(uri) : null;
    }

    public long getInstallTime(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
        return prefs.getLong("surveyinstalltime", 0L);
    }

    public void addToHistory(@NonNull Context context, @NonNull Uri uri) {
        // currently only checks for equality. Other variations would include
        // host, path or the whole string
        String surveyHistory = getHistory(context);
        // For example, with history "xa;b;" and uri "a", the string ";xa;b;" does not contain
        // ";a;". A URI that is only the tail of an entry is therefore not taken as shown.
        if (!(";" + surveyHistory).contains(";" + uri.toString() + ";")) {

            surveyHistory = StringHelper.newBuilder(surveyHistory).append(uri.toString()).append(";").toString();

            // if more than the most recent 4 have been seen then we drop the oldest
            String[] surveyinstances = surveyHistory.split(";");
            // For example, "a;b;c;d;" plus "e" gives "a;b;c;d;e;". That splits into five parts
            // because the trailing empty part is dropped, so "a;" is removed, leaving "b;c;d;e;".
            if (surveyinstances.length > 4) {
                surveyHistory = surveyHistory.replace(surveyinstances[0] + ";", "");
            }

            putString(context, "surveyhistory", surveyHistory);
            // A null value removes the key, so getSurveyUri returns null until a new uri is
            // stored.
            putString(context, "surveyuri", null);
        }
    }

    public void setAllowedDomains(@NonNull Context context, @Nullable List<String> allowedDomains) {
        if (allowedDomains == null) {
            SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.remove("allowedsurveydomains");
            prefsEdit.apply();
        } else {
            // Stored as a set, so duplicates collapse and the list order is lost.
            HashSet<String> allowedSet = new HashSet<>(allowedDomains);
            SharedPreferences prefs = context.getSharedPreferences("survey.shared.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putStringSet("allowedsurveydomains", allowedSet);
            prefsEdit.apply();
        }
    }
}

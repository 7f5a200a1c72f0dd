package com.quatador.mobile.analytics.nps;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.view.home.HomeListener;

/**
 * <p>The configuration for the survey: the survey uri and the minimum delay and install times before
 * the survey may be shown.
 * <p>Call OASurveyManager#updateConfig with this object to store these configuration settings.
 * Call OASurveyManager#updateConfig again to modify the settings. These configuration settings are
 * kept in shared preferences across application launches.
 */
@SuppressWarnings("WeakerAccess")
public class OASurveyConfig {
    /**
     * All three are in milliseconds when built through the Builder.
     */
    public final Uri surveyUri;
    public final long minDelayTime;
    public final long minInstallTime;

    /**
     * Constructor to build survey configuration.
     *
     * @param surveyUri      The uri to load in a webview
     * @param minDelayTime   the minimum amount of time after the last check to show the survey
     * @param minInstallTime the minimum amount of time after install to show the survey
     */
    public OASurveyConfig(Uri surveyUri, long minDelayTime, long minInstallTime, HomeListener listener) {
        // Values are stored as given. Only the Builder converts seconds, so direct callers must
        // pass milliseconds, because OASurveyManager adds them to currentTimeMillis values.
        this.surveyUri = surveyUri;
        this.minDelayTime = minDelayTime;
        this.minInstallTime = minInstallTime;
    }

    /**
     * A builder class for creating an OASurveyConfig object
     */
    public static class Builder {
        public Uri surveyUri;
        /**
         * Zero means no waiting beyond install time and the first check.
         */
        public long minDelayTime = 0L;
        public long minInstallTime = 0L;

        /**
         * Sets the survey Uri to be displayed by the survey webview.
         *
         * @param uri the uri to display in the webview
         * @return OASurveyConfig.Builder
         */
        public Builder setSurveyUri(@NonNull Uri uri) {
            surveyUri = uri;
            return this;
        }

        /**
         * Sets the minimum delay time in seconds.
         *
         * @param minDelayTime the minimum delay time in seconds
         * @return OASurveyConfig.Builder
         */
        public Builder setMinDelayTime(long minDelayTime) {
            // For example, 86400 seconds becomes 86,400,000 ms. Inputs above Long.MAX_VALUE / 1000
            // seconds overflow.
            this.minDelayTime = minDelayTime * 1000L; // given in seconds, but it's internally tracked in millisec
            return this;
        }

        /**
         * Sets the minimum install time in seconds.
         *
         * @param minInstallTime the minimum install time in seconds
         * @return OASurveyConfig.Builder
         */
        public Builder setMinInstallTime(long minInstallTime) {
            this.minInstallTime = minInstallTime * 1000L; // given in seconds, but it's internally tracked in millisec
            return this;
        }

        /**
         * Returns a built OASurveyConfig object.
         *
         * @return OASurveyConfig the built object
         */
        public OASurveyConfig build() {
            // A null uri or one with an empty string form is rejected here, so updateConfig can
            // call surveyUri.toString() without a null check.
            if (surveyUri == null || TextUtils.isEmpty(surveyUri.toString())) {
                throw new IllegalStateException("Survey URL cannot be empty");
            }

            return new OASurveyConfig(surveyUri, minDelayTime, minInstallTime, null);
        }
    }
}

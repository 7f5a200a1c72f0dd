package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 *  Displays the Terms of Service and Privacy Policy
 *
 *  <h4>Steps to display ToS/Pp:</h4>
 *  <ol>
 *      <li><i>{@code
 *      Intent targetIntent = new LegalInformation.IntentBuilder()
 *          .build(<Context>, <launch type>)
 *      }</i>
 *      </li>
 *      <li><i>{@code startActivity(targetIntent);}</i></li>
 *  </ol>
 *
 */
public class LegalInformation {

    /**
     * Passed through unchanged as the LegalLaunchType int extra. build() does not check that the
     * value is one of these two.
     */
    public static final int LAUNCH_TYPE_TERMS_OF_SERVICE = 100;
    public static final int LAUNCH_TYPE_PRIVACY_POLICY = 101;

    /**
     * Builder for the {@link TermsAndPrivacyActivity}
     *
     * <h4>Steps to instantiate :</h4>
     * <ol>
     * <li>Create an intent using the provided builder class {@link LegalInformation.IntentBuilder}.
     * <br><i>{@code
     *   new IntentBuilder().build(<Context>, LegalInformation.LAUNCH_TYPE_TERMS_OF_SERVICE)
     * }</i></li>
     * </ol>
     *
     * Intent builder to get the intent for the {@link TermsAndPrivacyActivity} activity which will display
     * the terms of service or privacy policy.
     *
     */
    public static class IntentBuilder {

        /**
         * Shared by setUserName and build(), so call order does not matter. Both write into the
         * Intent that build() returns.
         */
        public Intent intent = new Intent();

        /**
         * Sets the username of the account for which the ToS and Pp are shown
         * @param userName username of the account
         * @return this builder
         */
        public IntentBuilder setUserName(@NonNull String userName) {
            // Optional. If it is never called, the intent carries no username extra.
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.UserName", userName);
            return this;
        }

        /**
         * Returns the intent for {@link TermsAndPrivacyActivity}
         * @param context context used to resolve the activity
         * @param aLaunchType {@link #LAUNCH_TYPE_TERMS_OF_SERVICE} or {@link #LAUNCH_TYPE_PRIVACY_POLICY}
         * @return intent for {@link TermsAndPrivacyActivity}
         */
        public Intent build(Context context, int aLaunchType) {
            // The same builder returns the same Intent on each build(). A second build() with
            // another launch type overwrites the first value.
            intent.setClass(context, TermsAndPrivacyActivity.class);
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.LegalLaunchType", aLaunchType);
            return intent;
        }
    }
}

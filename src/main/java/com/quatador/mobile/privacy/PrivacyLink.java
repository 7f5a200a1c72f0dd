/*
 * Builds explicit intents that open PrivacyLinkActivity for one kind of privacy link. Each
 * subclass fixes a numeric linkType in its constructor (1, 2, 3, 4, 7, 8 or 9) and offers
 * chainable setters for account, login hint and brand. BaseIntentBuilder.build writes these into
 * extras under the same keys PrivacyLinkActivity reads. The activity maps each number to a
 * PrivacyManager prepare call, so a number set here must match a case there.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class PrivacyLink {

    /**
     * Holds the fields shared by every link builder. A bare instance leaves linkType at 0, which
     * PrivacyLinkActivity has no case for, so the activity it opens prepares no link.
     */
    public static class BaseIntentBuilder {
        public String loginHint;
        public IPrivacyAccount privacyAccount;
        public String brand;
        public int linkType;


        @NonNull
        public Intent build(@NonNull Context context) {
            // The component is built from the application context, so the result does not depend
            // on which Context the caller passed in.
            context = context.getApplicationContext();
            Intent intent = new Intent(context, PrivacyLinkActivity.class);
            // linkType is always written, even when it is 0, because the activity uses it to
            // choose the prepare call. The other extras are optional.
            intent.putExtra("com.quatador.mobile.privacy.linkType", linkType);

            // Null and empty hints are both omitted, so the activity reads a null loginHint in
            // either case.
            if (!TextUtils.isEmpty(loginHint)) {
                intent.putExtra("com.quatador.mobile.privacy.loginHint", loginHint);
            }

            if (privacyAccount != null) {
                // An empty GUID is dropped as well. The activity later treats an absent or empty
                // guid as null.
                if (!TextUtils.isEmpty(privacyAccount.getGUID())) {
                    intent.putExtra("com.quatador.mobile.privacy.guid", privacyAccount.getGUID());
                }
                if (privacyAccount.getAuthorizationHeaders() != null) {
                    // The cast selects the Serializable overload of putExtra and requires the
                    // account to return a HashMap. Any other Map type throws a ClassCastException
                    // here. The activity reads the map back with getSerializableExtra.
                    intent.putExtra("com.quatador.mobile.privacy.authenticationHeader", (HashMap)privacyAccount.getAuthorizationHeaders());
                }
            }
            // Brand is omitted when null or empty, which lets the activity skip setting it on the
            // request.
            if(!TextUtils.isEmpty(brand)){
                intent.putExtra("com.quatador.mobile.privacy.brand", brand);
            }

            return intent;
        }
    }

    /**
     * Link type 1, which PrivacyLinkActivity routes to PrivacyManager.prepareDashboard.
     */
    public static class PrivacyDashboardIntentBuilder extends BaseIntentBuilder {

        public PrivacyDashboardIntentBuilder() {
            linkType = 1;
        }

        /**
         * Each setter returns this, typed as the subclass, so a chain of calls keeps the concrete
         * builder and ends in the inherited build.
         */
        @NonNull
        public PrivacyDashboardIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.PrivacyDashboardIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.PrivacyDashboardIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }
    }

    /**
     * Link type 2, which the activity routes to prepareDoNotSellLink.
     */
    @Deprecated
    public static class DoNotSellIntentBuilder extends BaseIntentBuilder {

        public DoNotSellIntentBuilder() {
            linkType = 2;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.DoNotSellIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.DoNotSellIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.DoNotSellIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }
    }

    /**
     * Link type 3, which the activity routes to preparePartnerConsentLink.
     */
    public static class PartnerConsentLinkIntentBuilder extends BaseIntentBuilder {

        public PartnerConsentLinkIntentBuilder() {
            linkType = 3;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.PartnerConsentLinkIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.PartnerConsentLinkIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.PartnerConsentLinkIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }
    }

    /**
     * Link type 4, which the activity routes to prepareEECCConsentLink.
     */
    public static class EECCConsentLinkIntentBuilder extends BaseIntentBuilder {

        public EECCConsentLinkIntentBuilder() {
            linkType = 4;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.EECCConsentLinkIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.EECCConsentLinkIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.EECCConsentLinkIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }
    }

    /**
     * Link type 7, which the activity routes to prepareMailConsentsLink. Types 5 and 6 have no
     * builder here and no case in the activity.
     */
    public static class MailConsentsLinkIntentBuilder extends BaseIntentBuilder {

        public MailConsentsLinkIntentBuilder() {
            linkType = 7;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.MailConsentsLinkIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.MailConsentsLinkIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.MailConsentsLinkIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }

    }

    /**
     * Link type 8, which the activity routes to prepareYourPrivacyChoicesLink.
     */
    public static class YourPrivacyChoiceLinkIntentBuilder extends BaseIntentBuilder {

        public YourPrivacyChoiceLinkIntentBuilder() {
            linkType = 8;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.YourPrivacyChoiceLinkIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.YourPrivacyChoiceLinkIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.YourPrivacyChoiceLinkIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }

    }

    /**
     * Link type 9, which the activity routes to prepareCAPrivacyNoticeLink.
     */
    public static class CAPrivacyNoticeLinkIntentBuilder extends BaseIntentBuilder {

        public CAPrivacyNoticeLinkIntentBuilder() {
            linkType = 9;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.CAPrivacyNoticeLinkIntentBuilder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
            this.privacyAccount = privacyAccount;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.CAPrivacyNoticeLinkIntentBuilder loginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        @NonNull
        public com.quatador.mobile.privacy.PrivacyLink.CAPrivacyNoticeLinkIntentBuilder brand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }

    }
}

package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;

/**
 * The OAuth-SDK APIs for sign in and sign up with OAuth
 * <p>
 * {@link Auth.SignIn} - this configures an OAuth flow for signing into your app
 * {@link Auth.SignUp} - this configures an OAuth flow for signing up for your app
 * {@link Auth.SignUpOrAccountPicker} - this configures an OAuth flow that allows the user to either sign in to your app or sign up for a new account
 *
 */
public class Auth {
    /**
     * Sends prompt "login", but build still returns the account picker when accounts exist, unless
     * skipAccountPicker is set or the login hint names an inactive account.
     */
    public static class SignIn extends AuthBuilder {

        public SignIn() {
            prompt = "login";
        }

        /**
         * This config allows the specId of the sign in flow to be customized. Specify which screen on the identity provider to navigate to after opening it in your app.
         */
        @NonNull
        public SignIn setSpecId(@NonNull String specId) {
            this.specId = specId;
            return this;
        }

        /**
         * This config sets the login hint used to pre-fill the username field in the identity provider.
         */
        @NonNull
        public SignIn setLoginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        /**
         * When set to true, the sign in page is shown instead of the account picker.
         * @param skip If flag is set to false then the account picker is shown when there are accounts
         */

        @NonNull
        public SignIn skipAccountPicker(boolean skip) {
            skipAccountPicker = skip;
            return this;
        }

        /**
         * @return Intent for building a sign in request
         */
        @Override
        @NonNull
        public Intent build(@NonNull Context context) {
            return super.build(context);
        }
    }

    /**
     * Sends prompt "create" and never shows the account picker.
     */
    public static class SignUp extends AuthBuilder {
        // use this spec ID to show the usernameregpst page
        public static final String SPEC_ID_GPST = "usernameregpst";
        // use this spec ID to show the phone registration page
        public static final String SPEC_ID_PHONE_REG = "phonereg";
        // use this spec ID to show the programmatic registration with phone page
        public static final String SPEC_ID_PROG_REG_WITH_PHONE = "phoneregwithnodata";

        public SignUp() {
            prompt = "create";
        }

        /**
         * This config allows the specId of the sign up flow to be customized. Specify which screen on the identity provider to navigate to after opening it in your app.
         */
        @NonNull
        public SignUp setSpecId(@NonNull String specId) {
            this.specId = specId;
            return this;
        }

        /**
         * This config allows you to set a phone number for user as the default phone number
         */
        @NonNull
        public SignUp setPhoneNumberHint(@NonNull String phone) {
            phoneNumberHint = phone;
            return this;
        }

        @NonNull
        @Override
        public Intent build(@NonNull Context context) {
            // Goes straight to buildIntent, so this throws IllegalArgumentException when the host,
            // client id or redirect URI is empty.
            return super.buildIntent(context);
        }
    }

    /**
     * Sends prompt "create" but goes through AuthBuilder.build, so the account picker is shown
     * when accounts exist.
     */
    public static class SignUpOrAccountPicker extends AuthBuilder {
        public boolean skipSingleAccount = false;

        public SignUpOrAccountPicker() {
            prompt = "create";
        }

        /**
         * This config allows the specId of the sign up flow to be customized. Specify which screen on the identity provider to navigate to after opening it in your app.
         */
        public SignUpOrAccountPicker setSpecId(@NonNull String specId) {
            this.specId = specId;
            return this;
        }

        /**
         * Makes build return null when only one account exists and it is the only one in the account list.
         */
        public SignUpOrAccountPicker shouldSkipSingleAccount() {
            skipSingleAccount = true;
            return this;
        }

        @Override
        public Intent build(@NonNull Context context) {
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

            // Returns null only when shouldSkipSingleAccount was called and both getAllAccounts
            // and getAccountList hold exactly one entry; callers must handle a null intent.
            if (skipSingleAccount && authManager.getAllAccounts().size() == 1 && authManager.getAccountList().size() == 1)
                return null;
            else
                return super.build(context);
        }
    }

    /**
     * Fields are read when build or buildIntent runs, so setters must be called before building.
     */
    public static class AuthBuilder {
        public String specId;
        public String loginHint;
        public boolean signInFromSettings;
        public String prompt;
        public HashMap<String, String> customQueryParams;
        public boolean skipAccountPicker = false;
        public String phoneNumberHint;

        public AuthBuilder() {
        }

        @NonNull
        public Intent build(@NonNull Context context) {

            Intent intent;
            final AuthManager am = (AuthManager) AuthManager.getInstance(context);
            // A login hint that matches a known inactive account skips both the picker and the
            // skipAccountPicker check.
            if (!TextUtils.isEmpty(loginHint)) {
                IAccount account = am.getAccount(loginHint);
                if (account != null && !account.isActive()) {
                    // An inactive account goes straight to the sign in page
                    intent = buildIntent(context);
                    return intent;
                }
            }
            if (am.getAccountList().isEmpty() || skipAccountPicker) {
                intent = buildIntent(context);
            } else {
                intent = new Intent(context, AccountPickerActivity.class);
                // The picker gets the spec id under "specIdPassThrough" instead of as a query
                // parameter.
                if (!TextUtils.isEmpty(specId)) {
                    intent.putExtra("specIdPassThrough", specId);
                }
            }

            return intent;
        }

        @NonNull
        public Intent buildIntent(@NonNull Context context) {
            // Each check throws IllegalArgumentException on an empty value; the host is empty when
            // no top level domain is configured.
            final AuthConfig authConfig = new AuthConfig(context);
            if (Util.isEmpty(authConfig.host)) {
                throw new IllegalArgumentException("Identity provider is missing");
            }

            if (Util.isEmpty(authConfig.clientId)) {
                throw new IllegalArgumentException("Client Id is missing");
            }

            if (Util.isEmpty(authConfig.getRedirectUri())) {
                throw new IllegalArgumentException("Redirect Uri is missing");
            }

            // The intent is built on the application context, not on the caller's context.
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, AuthActivity.class);
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "app");

            // The map is created once and then written into, so a second build on the same builder
            // keeps login_hint and specId from the first call unless they are set again; prompt is
            // always overwritten.
            if (Util.isEmpty(customQueryParams)) {
                customQueryParams = new HashMap<>();
            }

            if (!TextUtils.isEmpty(loginHint)) {
                customQueryParams.put("login_hint", loginHint);
            }

            if (!TextUtils.isEmpty(specId)) {
                customQueryParams.put("specId", specId);
            }

            // Put even when prompt is null.
            customQueryParams.put("prompt", prompt);

            intent.putExtra("com.quatador.mobile.platform.phoenix.core_CustomQueryParams", customQueryParams);
            intent.putExtra("com.quatador.mobile.platform.phoenix.corelaunched_sign_in_from_setting",signInFromSettings);

            // The phone hint extra is added only when it is non-empty.
            if (phoneNumberHint != null && !phoneNumberHint.isEmpty()) {
                intent.putExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint", phoneNumberHint);
            }

            return intent;
        }
    }
}

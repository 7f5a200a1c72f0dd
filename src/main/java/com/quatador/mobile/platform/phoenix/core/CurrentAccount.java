package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;

import java.net.HttpCookie;

/**
 * CurrentAccount is a convenience class for setting the current Phoenix account that is being used.
 */
public class CurrentAccount {

    /**
     * Filled lazily by set and shared by all callers. syncAccountCookies uses it as it is.
     */
    public static BCookieProvider cookieProvider;

    /**
     * Private constructor for utility class.
     */
    private CurrentAccount() {
    }

    /**
     * Sets the current Phoenix account. A null or empty username clears the current account.
     *
     * @param context  is required, you can use the app or activity context.
     * @param userName is the username of account to set as current.
     */
    public static synchronized void set(@NonNull Context context, @Nullable String userName) {
        IPrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.with(context);

        // A null or empty userName clears the privacy current account. Otherwise the looked-up
        // account is passed to toPrivacyAccount, and that account is null when nothing matches.
        if (TextUtils.isEmpty(userName)) {
            privacyTrapsManager.setCurrentAccount(null);
        } else {
            IAuthManager authManager = AuthManager.getInstance(context);
            IAccount account = authManager.getAccount(userName);
            privacyTrapsManager.setCurrentAccount(((AuthManager) authManager).getPrivacyHelper().toPrivacyAccount(account));
        }

        if (cookieProvider == null) {
            cookieProvider = BCookieProviderFactory.getDefault(context);
        }
        // Clearing removes only the current username and keeps the cached one. The guid and
        // session values are then blanked through the setter for the app's domain type.
        if (userName != null && !userName.isEmpty()) {
            syncAccountCookies(context, userName);
        } else {
            // keep previous username and clear currentAccount info
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove(AuthManager.KEY_USERNAME).apply();
            if (PhoenixUtils.isPrimaryIdpDomain(context)) {
                cookieProvider.setGuidWitheSid("", "", null);
            } else {
                cookieProvider.setGuidWithElsid("", "", null);
            }
        }
    }

    /**
     * Does nothing for an unknown username. Otherwise it stores the current and cached username,
     * stamps the last-active time in milliseconds, and syncs the guid. Only Yahoo domains also get
     * the first cookie named "B".
     */
    public static void syncAccountCookies(Context context, String username) {
        IAccount account = AuthManager.getInstance(context)
                .getAccount(username);
        if (account == null) {
            return;
        }
        //save current and cached user name
        AppLinkChecker.PreferenceHelper.putDefaultString(context, AuthManager.KEY_USERNAME, username);
        AppLinkChecker.PreferenceHelper.putPhoenixString(context, "phnx_cached_username", username);

        //save latest active time stamp
        ((PhoenixAccount) account).putUserData("account_latest_active_timestamp", String.valueOf(System.currentTimeMillis()));

        //sync b cookie and account guid for Yahoo app
        if (PhoenixUtils.isPrimaryIdpDomain(context)) {
            cookieProvider.setGuidWitheSid(account.getGUID(), account.getEsid(), null);
            for (HttpCookie cookie : account.getCookies()) {
                if (cookie.getName().equals("B")) {
                    cookieProvider.setCookie(cookie, null);
                    break;
                }
            }
        }  else {
            cookieProvider.setGuidWithElsid(account.getGUID(), account.getElsid(), null);
        }
    }

    /**
     * Returns current active account username if exists, otherwise returns null.
     */
    @Nullable
    public static synchronized String get(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String storedUsername = sharedPreferences.getString(AuthManager.KEY_USERNAME, null);
        // The stored username counts only while a matching account still exists. Otherwise this
        // returns null, and the preference is left in place.
        return storedUsername == null ? null : (((AuthManager) AuthManager.getInstance(context)).findAccountByUserName(storedUsername) != null ? storedUsername : null);
    }
}

package com.yahoo.mobile.client.android.newsabu.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.lifecycle.LiveData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Account cookie arrive when user logged in successfully, and will expire across time.
 * This is a portal to access the account cookies, and a utility to refresh/renew them.
 *
 */
public interface ICookieManager {

    /**
     * Known account cookies
     */
    String F_COOKIE_KEY = "F";
    String FS_COOKIE_KEY = "FS";
    String SSL_COOKIE_KEY = "SSL";
    String T_COOKIE_KEY = "T";
    String Y_COOKIE_KEY = "Y";

    /**
     * The retention is SOURCE only, so lint limits getAccountCookie arguments to the five keys
     * above. Nothing checks the key at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({F_COOKIE_KEY, FS_COOKIE_KEY, SSL_COOKIE_KEY, T_COOKIE_KEY, Y_COOKIE_KEY})
    @interface AccountCookieKey {}

    /**
     * Interface for getting notification of account cookies processing result.
     */
    interface OnAccountCookiesRefreshedListener {
        /**
         * Called when the account cookies refresh has finished.
         *
         * @param successInSync true if the account cookies are refreshed successfully.
         */
        void onAccountCookiesRefreshed(boolean successInSync);
    }

    /**
     * Makes sure the account cookies in effect are ready (not expired).
     */
    void ensureCookiesValidate();

    /**
     * Force to refresh account cookies, even though they may not be expired.
     */
    void forceRefreshAccountCookies(OnAccountCookiesRefreshedListener listener);

    /**
     * @param cookieKey cookie parameter sent with network request.
     * @return the value of the requested Yahoo account cookie
     */
    @Nullable
    String getAccountCookie(@AccountCookieKey String cookieKey);

    /**
     * @return the value of the TelveVel.
     */
    @Nullable
    String getTelveVel();

    /**
     * Non-null by contract, so callers can iterate the map without a null check.
     */
    @NonNull
    Map<String, String> getCookies();

    /**
     * @return false if account cookies were not fetched yet or are absent (LogOut).
     *
     * true otherwise.
     */
    boolean hasAccountCookies();

    /**
     * A component can listen on the LiveData boolean to know when the currently logged user
     * is still processing (fetching) Account cookies or not.
     *
     * @return true if we still processing cookies for an account, false otherwise.
     */
    @NonNull
    LiveData<Boolean> isProcessingCookiesForAccount();

}

package com.yahoo.mobile.client.android.newsabu.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.webkit.CookieManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.platform.phoenix.core.OnRefreshTokenResponse;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.common.coroutine.CoroutineUtils;
import com.yahoo.mobile.common.coroutine.DefaultCoroutineExceptionHandlerKt;
import com.yahoo.mobile.common.util.NewsLog;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * The cookie manager for Yahoo account, A and B cookies.
 */
class YahooCookieManager implements ICookieManager {
    private static final String TAG = "YahooCookieManager";

    /**
     * Account cookies are refreshed by a delayed task on the main thread handler, posted this long
     * before the account credentials expire. The task is reset when a user logs in or out.
     */
    private static final long COOKIE_REFRESH_THRESHOLD_IN_MILLIS = 30 * DateUtils.MINUTE_IN_MILLIS;
    private static final String COOKIE_DOMAIN_YAHOO = "yahoo.com"; //domain which the cookies will be applied to
    private static final String COOKIE_DOMAIN_YAHOO_LOGIN = "https://login.yahoo.com";
    private static final String COOKIE_EXPIRE_STRING = "Thu, 01-Jan-1970 00:00:01 GMT";
    private static final String COOKIE_SEPARATOR = ";\\s?";
    private final Context context;
    private final HomerunAccountManager accountManager;
    private final BCookieProvider telveVelProvider;
    private final ACookieProvider aCookieProvider;

    private ACookieData aCookieProviderCookies = null;

    private final Map<String, HttpCookie> telveVelProviderCookies = new HashMap<>();

    // Cookies of the logged in account, keyed by cookie name
    private final Map<String, HttpCookie> accountCookies = new HashMap<>();

    private final Handler handler;
    // account GUID and credential expiry time (guid:1234567), used to tell whether a refresh is already
    // scheduled for the same account and expiry time
    private @Nullable volatile String lastCookieRefreshKey;

    /* WebKit cookie store */
    private CookieManager cookieManager;

    //isProcessingYAccount is for keeping track of login progress
    @NonNull
    private final MutableLiveData<Boolean> isProcessingCookiesForYAccount;

    public interface CompletionCallback {
        void onComplete();
    }

    /* Delayed cookie refresh */
    private Runnable cookieRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The account is read when the task runs, not when it was posted; after a logout
            // nothing is refreshed.
            final IAccount account = accountManager.getAccount();
            if (account != null) {
                NewsLog.d(TAG, "start refreshing cookies for " + account.getUserName());
                account.refreshToken(context, cookieRefreshListener);
            }
        }
    };

    /* Refresh cookies reactively */
    private OnRefreshTokenResponse cookieRefreshListener = new CookieRefreshResponse(this);

    public YahooCookieManager(final Context context, final HomerunAccountManager accountManager) {
        // Keeps only the application context, so no Activity passed in is retained.
        this.context = context.getApplicationContext();
        this.accountManager = accountManager;
        this.telveVelProvider = BCookieProviderFactory.getDefault(this.context);
        this.aCookieProvider = ACookieProvider.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        this.isProcessingCookiesForYAccount = new MutableLiveData<>(false);
        this.cookieManager = CookieManager.getInstance();
        // WebKit drops cookies written with setCookie unless cookies are accepted.
        this.cookieManager.setAcceptCookie(true);

        // The cached B cookie load starts before the observer is registered and the refresh is
        // requested, so the cache can fill the map before fresh data arrives.
        initBCookies();
        initACookies();
    }

    /**
     * If there is an account, schedules the refresh of its cookies.
     */
    @Override
    public void ensureCookiesValidate() {
        IAccount account = accountManager.getAccount();
        if(account != null) {
            postAccountCookieRefreshRunnable(account);
        }
    }

    /**
     * Gets a specific cookie with the provided name. If not present, returns null
     *
     * @param key the name of the desired cookie
     * @return a nullable string
     */
    @Override
    @Nullable
    public String getAccountCookie(final String key) {
        final HttpCookie httpCookie = accountCookies.get(key);
        return httpCookie != null ? httpCookie.getValue() : null;
    }

    /**
     * Get the {@link HttpCookie} for B.
     * If the account's B cookie is missing or expired, fallback to BCookieProvider's
     */
    @Nullable
    private HttpCookie getBHttpCookie() {
        // The account's own B cookie is preferred while it is unexpired; otherwise the provider's
        // B cookie is used.
        final HttpCookie httpCookie = accountCookies.get("B");
        if(httpCookie != null && !httpCookie.hasExpired()) {
            return httpCookie;
        } else {
            return telveVelProviderCookies.get("B");
        }
    }


    @MainThread
    public void onLogin(final IAccount account, @Nullable final CompletionCallback callback) {
        /* This indicates that we're processing the cookies to indicate it for the YAHOO Account */
        setIsProcessingCookiesForYAccount(true);
        // The processing flag stays true until the B cookie provider reports it has taken the Y
        // and T cookies.
        setAccountCookies(account, new CompletionCallback() {
            @Override
            public void onComplete() {
                setIsProcessingCookiesForYAccount(false);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        postAccountCookieRefreshRunnable(account);
    }

    @MainThread
    public void onLogout(@Nullable final CompletionCallback callback) {
        /* This indicates that we're processing the cookies to indicate it for the YAHOO Account */
        setIsProcessingCookiesForYAccount(true);
        clearAccountCookies(new CompletionCallback() {
            @Override
            public void onComplete() {
                setIsProcessingCookiesForYAccount(false);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        removeAccountCookieRefreshRunnable();
    }

    /**
     * Fetches a new set of account cookies and posts the result to the listener.
     *
     * @param listener : {@link OnAccountCookiesRefreshedListener} callback to notify after cookies refresh
     */
    @Override
    public void forceRefreshAccountCookies(final OnAccountCookiesRefreshedListener listener) {
        final IAccount account = accountManager.getAccount();
        if (account == null) {
            NewsLog.e(TAG, "force refresh called, but there's no account");
            // With no account the listener is called at once on the calling thread; in the other
            // paths it is called later on the main thread.
            listener.onAccountCookiesRefreshed(false);
            return;
        }
        // Drops the pending refresh and its key so the success path schedules a fresh one for the
        // new expiry.
        removeAccountCookieRefreshRunnable();
        account.refreshToken(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errCode) {
                // The shared listener runs first. On success it posts the cookie update to the
                // same main handler before the caller's callback is posted, so the caller sees the
                // new cookies.
                cookieRefreshListener.onError(errCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccountCookiesRefreshed(false);
                    }
                });
            }

            @Override
            public void onSuccess() {
                cookieRefreshListener.onSuccess();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccountCookiesRefreshed(true);
                    }
                });
            }
        });
    }

    /**
     * Fetch all known cookies in a map [key, value]
     *
     * @return a map
     */
    @Override
    @NonNull
    public Map<String, String> getCookies() {
        final Map<String, String> cookies = new HashMap<>();
        // The B entry is taken only when the provider has delivered a cookie, even if the account
        // has its own B cookie.
        if (!telveVelProviderCookies.isEmpty()) {
            HttpCookie telveVel = getBHttpCookie();
            if (telveVel != null && !telveVel.hasExpired()) {
                cookies.put(telveVel.getName(), telveVel.getValue());
            }
        }

        /* Populate A cookie values */
        setACookies(cookies);
        // Account cookies are written last, so their values replace any A or B entry of the same
        // name.
        if (!accountCookies.isEmpty()) {
            for (Map.Entry<String, HttpCookie> entry : accountCookies.entrySet()) {
                cookies.put(entry.getKey(), entry.getValue().getValue());
            }
        }
        return cookies;
    }

    private void setACookies(@NonNull final Map<String, String> cookies) {
        final ACookieData aCookieData = aCookieProviderCookies;
        if(aCookieData != null) {
            final HttpCookie a1Cookie = aCookieData.getA1CookieHttpCookie();
            final HttpCookie a3Cookie = aCookieData.getA3CookieHttpCookie();
            cookies.put(a1Cookie.getName(), a1Cookie.getValue());
            NewsLog.d(TAG, "aCookieData: " + a1Cookie.getName() + " " + a1Cookie.getValue());
            if(a3Cookie != null) {
                cookies.put(a3Cookie.getName(), a3Cookie.getValue());
                NewsLog.d(TAG, "aCookieData: " + a3Cookie.getName() + " " + a3Cookie.getValue());
            }
        } else {
            NewsLog.e(TAG, "aCookieData null");
        }
    }

    @Override
    @Nullable
    public String getTelveVel() {
        HttpCookie telveVel = getBHttpCookie();
        return telveVel != null && !telveVel.hasExpired() ? telveVel.getValue() : null;
    }

    /** ---------------------------------------------------------------------------------------- **/
    /** -- private helper methods -------------------------------------------------------------- **/
    /** ---------------------------------------------------------------------------------------- **/
    private void initBCookies() {

        // load the cached cookie on a background thread
        new CachedCookieLoader(this).start();

        // The observer may fire off the main thread; posting keeps every write to the B cookie map
        // on the main thread.
        telveVelProvider.addCookieChangeObserver((provider, cookieData) -> {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (setBCookies(cookieData)) {
                        NewsLog.d(TAG, "TelveVel changed");
                    }
                }
            });
        });

        refreshTelveVel();
    }

    private void initACookies() {
        // The initial fetch and every later change both overwrite the same field; the last value
        // delivered wins.
        aCookieProvider.getACookie(aCookieData -> aCookieProviderCookies = aCookieData);
        aCookieProvider.addACookieChangeObserver(aCookieData -> aCookieProviderCookies = aCookieData);
    }

    private void refreshTelveVel() {
        telveVelProvider.refresh(null);
    }

    @MainThread
    private boolean setBCookies(@Nullable final CookieData cookieData) {
        // Null data, a missing B cookie or an expired one leaves the stored B cookie as it is.
        if (cookieData != null && cookieData.telveVel != null && !cookieData.telveVel.hasExpired()) {
            /* We have a valid B Cookie, so prepare to decide if it's necessary to store. */

            final HttpCookie existingCookie = telveVelProviderCookies.get("B");
            if (existingCookie != null) {
                final String originalValue = existingCookie.getValue();
                final String originalDomain = existingCookie.getDomain();
                final String newValue = cookieData.telveVel.getValue();
                final String newDomain = cookieData.telveVel.getDomain();

                // Returns false when value and domain are both unchanged, so the observer logs
                // only real changes.
                if (originalValue.equals(newValue) && originalDomain.equals(newDomain)) {
                    // No change necessary
                    return false;
                }
            }

            telveVelProviderCookies.put("B", cookieData.telveVel);
            return true;
        }
        return false;
    }

    private static class CachedCookieLoader extends Thread {

        final YahooCookieManager manager;

        public CachedCookieLoader(final YahooCookieManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            super.run();

            final BCookieProvider telveVelProvider = manager.telveVelProvider;
            final CookieData cachedCookieData = telveVelProvider.getCachedCookieData();

            NewsLog.e(TAG, "get cachedCookieData");

            // The cached data is read on this worker thread and applied on the main thread, like
            // observer updates.
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    manager.setBCookies(cachedCookieData);
                }
            });
        }
    }

    /**
     *   ----------------------------------------------------------------------------------------------------
     *   YAHOO ACCOUNT METHODS FOR COOKIES
     *   ----------------------------------------------------------------------------------------------------
     */

    @NonNull
    public LiveData<Boolean> isProcessingCookiesForYAccount() {
        return isProcessingCookiesForYAccount;
    }
    /**
     * Clears and stores the account cookies of interest
     * @param account
     * @param callback
     */
    @MainThread
    private void setAccountCookies(@NonNull final IAccount account, @Nullable final CompletionCallback callback) {
        // Clearing first drops cookies missing from the new set; with duplicate names the last
        // cookie wins.
        accountCookies.clear();

        final List<HttpCookie> httpCookies = new ArrayList<>();
        for (final HttpCookie cookie : account.getCookies()) {
            accountCookies.put(cookie.getName(), cookie);
            // Only Y and T, matched case-insensitively, are handed to the B cookie provider.
            if (cookie.getName().equalsIgnoreCase("Y")
                    || cookie.getName().equalsIgnoreCase("T")) {
                httpCookies.add(cookie);
            }
        }
        refreshWebViewAccountCookies(account);
        updateYTCookiesForTelveVelProvider(httpCookies, callback);
    }

    private void clearAccountCookies(@Nullable final CompletionCallback callback) {

        final List<HttpCookie> httpCookies = new ArrayList<>();
        // expire cookies from our internal map
        for (final HttpCookie cookie : accountCookies.values()) {
            if(cookie.getName().equalsIgnoreCase("Y")
                    || cookie.getName().equalsIgnoreCase("T")) { //Get Y, T

                // A max age of 0 marks these cookies expired before they go to the provider.
                cookie.setMaxAge(0);
                httpCookies.add(cookie);
            }
        }
        // After this hasAccountCookies() returns false, even before the provider call completes.
        accountCookies.clear();

        refreshWebViewAccountCookies(null);
        updateYTCookiesForTelveVelProvider(httpCookies, callback);
    }

    /**
     * Check if there are any account cookies stored. Account cookies are cleared when the user
     * logs out.
     *
     * @return true if there are cookies from a logged in account. false otherwise.
     */
    @Override
    public boolean hasAccountCookies() {
        return !accountCookies.isEmpty();
    }

    /**
     * Report whether {@code YahooCookieManager} is already in the middle of processing cookies for a
     * Yahoo account login or logout.
     *
     * @return Boolean value indicating whether {@code YahooCookieManager} is already in the middle of processing cookies.
     */
    @Override
    public LiveData<Boolean> isProcessingCookiesForAccount() {
        return isProcessingCookiesForYAccount;
    }

    private void updateYTCookiesForTelveVelProvider(final List<HttpCookie> httpCookies, @Nullable final CompletionCallback completionCallback) {
        telveVelProvider.setCookies(httpCookies, (responseCode, provider) -> {
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        });
    }

    @MainThread
    private void refreshWebViewAccountCookies(@Nullable final IAccount account) {

        if (account == null) {
            Log.d(TAG, "setYAccountCookies : logout");
            // Logout expires every cookie name WebKit holds for yahoo.com, not only the account's.
            // With no cookies there is nothing to expire and no flush.
            final List<String> yahooCookies = getAllCookieKeys("https://yahoo.com");
            if (yahooCookies == null) {
                return;
            }

            for(final String key : yahooCookies) {
                final String cookie = createExpiredYahooCookieString(key);
                Log.d(TAG, "(To WebKit) logout cookie: " + cookie);
                cookieManager.setCookie("https://yahoo.com", cookie);
            }
            flushInBackground(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "flushed: expires account cookies");
                }
            });
        } else {
            Log.d(TAG, "setYAccountCookies : login");
            for (HttpCookie cookie : account.getCookies()) {
                // The account's B cookie is never written into WebKit.
                if("B".equals(cookie.getName())) { // skip B
                    continue;
                }
                // expire any existing cookie of this name before setting the new one
                final String expireCookieString = createExpiredYahooCookieString(cookie.getName());
                // An older cookie with the same name on yahoo.com is expired before the new one is
                // set on the cookie's own domain.
                cookieManager.setCookie("https://yahoo.com", expireCookieString);
                final String cookieString = cookie.toString();
                Log.d(TAG, "(To WebKit) login cookie: " + cookie.getName());
                cookieManager.setCookie(cookie.getDomain(), cookieString);
            }
            flushInBackground(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "flushed: set account cookies");
                }
            });
        }
    }

    private static String createExpiredYahooCookieString(final String key) {
        // Example: key "Y" gives "Y=; Expires=Thu, 01-Jan-1970 00:00:01 GMT; Path=/;
        // Domain=yahoo.com", a date in the past that makes WebKit drop the cookie.
        return key + "=; Expires=" + COOKIE_EXPIRE_STRING + "; Path=/; Domain=" + COOKIE_DOMAIN_YAHOO;
    }

    @Nullable
    private List<String> getAllCookieKeys(final String url) {
        if (url != null) {

            final String cookieString = cookieManager.getCookie(url);
            if (cookieString != null) {
                // collect the name of each cookie
                final String[] cookies = cookieString.split(COOKIE_SEPARATOR);
                final List<String> keys = new ArrayList<>();
                for(final String cookie : cookies) {
                    final String[] keyvalue = cookie.split("=");
                    // A piece that is only "=" splits into an empty array and is skipped. A piece
                    // with no "=" is kept whole as its own key.
                    if (keyvalue.length > 0) {
                        keys.add(keyvalue[0]);
                    }
                }
                return keys;
            }
        }
        return null;
    }

    private void flushInBackground(@Nullable final Runnable runnable) {
        // flush() writes to disk, so it runs on the IO dispatcher; the callback runs on the main
        // dispatcher.
        CoroutineUtils.launch(GlobalScope.INSTANCE, Dispatchers.getIO(),
                (coroutineScope, continuation) -> {
                    cookieManager.flush();
                    return true;
                },
                Dispatchers.getMain().plus(DefaultCoroutineExceptionHandlerKt.defaultCoroutineExceptionHandler(TAG)),
                result -> {
                    if(runnable != null) {
                        runnable.run();
                    }
                });
    }

    private static class CookieRefreshResponse implements OnRefreshTokenResponse {

        final YahooCookieManager manager;

        CookieRefreshResponse(final YahooCookieManager manager) {
            this.manager = manager;
        }

        @Override
        public void onError(int errCode) {
            NewsLog.e(TAG, "Cookies refresh error: " + errCode);
            // Clearing the key lets the next ensureCookiesValidate() schedule a refresh again for
            // the same expiry instead of being skipped.
            manager.lastCookieRefreshKey = null;
        }

        @Override
        public void onSuccess() {
            // Cookie state is only touched on the main thread, so the success result is handed to
            // the handler before the account cookies are rebuilt.
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    final IAccount account = manager.accountManager.getAccount();
                    if (account != null) {
                        manager.setAccountCookies(account, null);
                        NewsLog.d(TAG, "Cookies refresh success");

                        // schedule the next refresh for the new credential expiry time
                        manager.postAccountCookieRefreshRunnable(account);
                    }
                }
            });
        }
    }

    private void removeAccountCookieRefreshRunnable() {
        lastCookieRefreshKey = null;
        handler.removeCallbacks(cookieRefreshRunnable);
    }

    /**
     * Adds cookie refresh to handler looper so that it's run at the appropriate time (30mins prior to expiry)
     *
     * @param account : account object needed to check expiry time
     */
    private void postAccountCookieRefreshRunnable(@NonNull final IAccount account) {
        // The account reports expiry in seconds; it is turned into milliseconds so it can be
        // compared with System.currentTimeMillis().
        final long expiryTimeMs = account.getCredentialsExpiryTimeInSeconds() * DateUtils.SECOND_IN_MILLIS;
        final String currentRefreshKey = account.getGUID() + ":" + expiryTimeMs;
        // Repeated calls for the same GUID and expiry do not reschedule. The key is cleared on
        // logout, on a forced refresh and on a refresh error, so the next call posts again.
        if (currentRefreshKey.equals(lastCookieRefreshKey)) { // a refresh is already scheduled for this account and expiry time
            return;
        }

        lastCookieRefreshKey = currentRefreshKey;

        // The delay aims 30 minutes before credential expiry and is clamped at zero. Example:
        // expiry 2 hours from now gives a 90 minute delay; expiry 10 minutes from now, or already
        // past, runs the refresh at once.
        final long timeout = Math.max(expiryTimeMs - COOKIE_REFRESH_THRESHOLD_IN_MILLIS - System.currentTimeMillis(), 0L);
        // Only one refresh can be pending at a time; a new schedule replaces any older one.
        handler.removeCallbacks(cookieRefreshRunnable);
        handler.postDelayed(cookieRefreshRunnable, timeout);
    }


    private  
    void setIsProcessingCookiesForYAccount(final boolean isProcessing) {
        // setValue is allowed only on the main thread; other threads must use postValue, which
        // applies the value later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            isProcessingCookiesForYAccount.setValue(isProcessing);
        } else {
            isProcessingCookiesForYAccount.postValue(isProcessing);
        }
    }

}

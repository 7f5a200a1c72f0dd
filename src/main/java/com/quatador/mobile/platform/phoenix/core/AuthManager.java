/*
 * Manages the app's sign-in accounts stored in the Android AccountManager under one account type,
 * as a single process-wide instance built from the application context. The constructor sets the
 * per-package key names, starts a background migration of the lock settings, starts tracking
 * activities and the app lifecycle, and picks one notification manager. addAccount parses the ID
 * token, checks the nonce, finds or creates the system account, writes its user data, then runs
 * finishAccountSetup and applyAccountSettings. Every lookup goes through getFilteredAccounts and
 * wraps each result in a new PhoenixAccount. Lock settings read the accounts first and fall back
 * to the "phoenix_preferences" file. The rest builds trap intents, manages an app instance account
 * over DCR, and shares the "fsc" cookie with other apps through an ordered broadcast.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.wrappers.InstantApps;
import com.quatador.mobile.platform.phoenix.core.AppLinkChecker.PreferenceHelper;
import com.quatador.mobile.privacy.GDPRStatusCallback;
import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpCookie;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IAuthManager. Most of its state sits in public fields and in static fields that the
 * constructor writes, so build it once through getInstance before anything reads PhoenixAccount
 * keys.
 */
public class AuthManager implements IAuthManager {
    /**
     * System account store. Every account read and write in this class goes through it.
     */
    @VisibleForTesting
    public AccountManager accountManager;
    /**
     * Read from the account_type string resource. getFilteredAccounts asks the store only for this
     * type, so it decides which accounts the class can see.
     */
    public final String accountType;
    /**
     * Last value passed to setPushToken, kept even when null or empty. It is null until the first
     * call.
     */
    public String pushToken;
    /**
     * Chosen once in the constructor. It is null when no manager could be built, so callers must
     * check it before use.
     */
    public INotificationManager notificationManager;
    @VisibleForTesting()
    public Context context;

    public static final String NOTIFICATION_MANAGER_MSDK_CLASS = "com.quatador.mobile.platform.phoenix.core.NotificationManagerMSDK";
    public static final String NOTIFICATION_MANAGER_SHADOWFAX_CLASS = "com.quatador.mobile.platform.phoenix.core.NotificationManagerShadowfax";
    public static final String NOTIFICATION_MANAGER_PHOENIXCUSTOM_CLASS = "com.quatador.mobile.platform.phoenix.core.PhoenixCustomNotificationManager";
    public static final Random secureRandom = new SecureRandom();
    public static final char[] alphanumericChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    /**
     * Nonce expected in the next non-SSO ID token. addAccount reads it and clears it, so each
     * value is used for at most one comparison.
     */
    public String nonce;

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to an object that is only half built.
     */
    public static volatile IAuthManager instance = null;

    /**
     * Its isResumed flag decides whether getTrapIntent may show the FIDO upsell dialog.
     */
    public final AppLifecycleObserver lifecycleObserver;
    /**
     * Fed by ActivityHolderCallbacks, which the constructor registers on the Application.
     * getTopActivity reads from it.
     */
    public ActivityHolder activityTracker;

    /**
     * Created on first use by getPrivacyHelper. Read it through that method, never directly.
     */
    public TrapHelper privacyHelper;
    /**
     * Static, and set only at the end of the constructor from the cached cookie data, so it stays
     * false until an instance has been built.
     */
    public static boolean cookieExpired = false;

    /**
     * Double-checked lock: only the first call builds the instance, and later calls ignore their
     * context. Passing getApplicationContext keeps the instance from holding an activity and
     * satisfies the Application cast in the constructor. If the constructor throws, instance stays
     * null and the next call tries again.
     */
    @NonNull
    public static IAuthManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs the setup steps in order. Static key names come first, because PhoenixAccount reads
     * them and they are process-wide.
     */
    public AuthManager(Context context) {

        // Thrown before any field or static key is set, so an instant app leaves no partial state
        // behind.
        if (InstantApps.isInstantApp(context)) {
            throw new UnsupportedOperationException("AuthManager is not supported in instant app context");
        }

        /* Performance marker for AuthManager init */
        long timeBeforeAuthManger = SystemClock.elapsedRealtime();

        // The integration checks run only in debuggable builds, and only when the
        // use_phoenix_integration_exception resource flag is true.
        if (PhoenixUtils.AppInstallInfo.isDebuggable(context) &&
                context.getResources().getBoolean(R.bool.use_phoenix_integration_exception)) {
            PhoenixPreconditions.INSTANCE.checkConditions(context);
        }

        this.context = context;

        accountManager = AccountManager.get(context);
        accountType = context.getString(R.string.account_type);
        // A missing account type is only logged. Construction goes on with the value it got.
        if (accountType == null || TextUtils.isEmpty(accountType)) {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_account_type_not_found", "account_type not found with id: " + R.string.account_type);
        }

        // Each key is the package name plus "_" plus a suffix. For a package "com.example.app",
        // tokenKey becomes "com.example.app_access_token". Two apps sharing one account type
        // therefore keep their tokens under separate keys on the same account.
        String keyPrefix = context.getApplicationContext().getPackageName() + "_";

        PhoenixAccount.tokenKey = keyPrefix + "access_token";
        PhoenixAccount.refreshTokenKey = keyPrefix + "refresh_token";
        PhoenixAccount.cookiesKey = keyPrefix + "app_cookies";
        PhoenixAccount.credentialsExpiryEpochKey = keyPrefix + "credentials_expiry_time_epoch";
        PhoenixAccount.credentialsTtlKey = keyPrefix + "credentials_expiry_time_duration";
        // This key also gets a "v2_" prefix in front of the package prefix, so it becomes
        // "v2_com.example.app_enabled".
        PhoenixAccount.notificationsEnabledKey = "v2_" + keyPrefix + "enabled";
        PhoenixAccount.reauthorizeUserKey = keyPrefix + "reauthorize_user";
        PhoenixAccount.migrationDoneKey = keyPrefix + "reauthorize_user_migrate_flag";
        PhoenixAccount.legacyTokenKey = keyPrefix + "app_protected";
        PhoenixAccount.recoveryChannelKeyPrefix = keyPrefix + "enable_delight_for_type_";
        PhoenixAccount.sessionActiveFlagKey = keyPrefix + "is_account_lock_enabled";
        PhoenixAccount.sessionPrimaryFlagKey = keyPrefix + "is_app_lock_enabled";
        PhoenixAccount.lastRefreshTimeKey = keyPrefix + "app_lock_time_interval";
        PhoenixAccount.lastUpdateTimeKey = keyPrefix + "app_lock_background_time";
        PhoenixAccount.signedInFlagKey = keyPrefix + "is_security_parameter_backedup";
        PhoenixAccount.verifiedEmailsKey = keyPrefix + "verified_emails";
        PhoenixAccount.verifiedPhoneNumbersKey = keyPrefix + "verified_phone_numbers";

        String packageName = context.getPackageName();
        // The migration thread below reads these legacy key names. They are set before t.start(),
        // and starting a thread makes earlier writes visible to it.
        PreferenceHelper.loginHint = "v2_" + packageName + "_acpr";
        PreferenceHelper.accountToken = "v2_" + packageName + "_acde";
        PreferenceHelper.refreshCookie = "v2_" + packageName + "_appr";

        // Migrates the legacy lock settings into the phoenix preferences
        Thread t = new Thread() {
            @Override
            public void run() {
                Context c = AuthManager.this.context;
                // On a secure device that lacks device-credential support, both locks are switched
                // off and the interval is set to one minute. No legacy value is read in that case.
                if (AppLockManager.getInstance().isDeviceSecure(c) && !AppLockManager.getInstance().isDeviceCredentialSupported(c)) {
                    PreferenceHelper.putPhoenixBoolean(c, "account_lock", false);
                    PreferenceHelper.putPhoenixBoolean(c, "app_lock", false);
                    PreferenceHelper.putPhoenixLong(c, "app_lock_interval", TimeoutIntervals.ONE_MINUTE.value());
                } else {
                    // Runs only when the legacy key exists in the package-named preferences. The
                    // account lock is on if either legacy flag is true, and each flag defaults to
                    // true when absent.
                    if (c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).contains(PreferenceHelper.loginHint)) {
                        boolean totpExist = PreferenceHelper.getDefaultBoolean(c, PreferenceHelper.loginHint, true);
                        boolean tftotpExist = PreferenceHelper.getDefaultBoolean(c, PreferenceHelper.accountToken, true);
                        PreferenceHelper.putPhoenixBoolean(c, "account_lock", totpExist || tftotpExist);
                    }

                    // Copied only when the legacy key exists, with false as the default.
                    if (c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).contains(PreferenceHelper.refreshCookie)) {
                        PreferenceHelper.putPhoenixBoolean(c, "app_lock", PreferenceHelper.getDefaultBoolean(c, PreferenceHelper.refreshCookie, false));
                    }
                    long currentInterval = TimeoutIntervals.ONE_MINUTE.value();

                    // A missing "lt" writes one minute. A stored value of exactly 200 is replaced
                    // by PreferenceHelper.timeoutMillis. Any other value is copied as it is.
                    long interval = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).getLong("lt", currentInterval);
                    if (interval == 200L) {
                        PreferenceHelper.putPhoenixLong(c, "app_lock_interval", PreferenceHelper.timeoutMillis);
                    } else {
                        PreferenceHelper.putPhoenixLong(c, "app_lock_interval", interval);
                    }

                    // Background time is copied only when "allts" is present. Otherwise the
                    // phoenix value is left untouched.
                    if (c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).contains("allts")) {
                        long allts = TimeoutIntervals.ONE_MINUTE.value();
                        allts = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).getLong("allts", allts);

                        PreferenceHelper.putPhoenixLong(c, "app_background_time", allts);
                    }
                }
            }
        };
        // The constructor does not wait for this thread, so the lock getters called right after
        // construction can still see values from before the migration.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        // The callbacks are registered on the context cast to Application. This holds for the
        // application context that getInstance passes in.
        activityTracker = new ActivityHolder();
        ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityHolderCallbacks(activityTracker));
        lifecycleObserver = new AppLifecycleObserver(context);
        // registerLifecycleObserver has to run on the main thread. Off the main thread it is
        // posted instead, so registration happens later and not before the constructor returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            lifecycleObserver.registerLifecycleObserver();
        } else {
            new Handler(Looper.getMainLooper()).post(new DeferredActionRunnable(lifecycleObserver, 0));
        }
        long timeBeforNotificationManagerMS = SystemClock.elapsedRealtime();

        /*
         * Use the Messaging SDK notification manager if present, otherwise the Shadowfax one,
         * otherwise the custom Phoenix implementation.
         */
        INotificationManager msdkManager = null;
        INotificationManager shadowfaxManager = null;
        INotificationManager phoenixCustomManager = null;
        // Loaded by class name. Any failure, including a missing class, is swallowed and leaves
        // msdkManager null.
        try {
            msdkManager = (INotificationManager)
                    Class.forName(NOTIFICATION_MANAGER_MSDK_CLASS)
                            .getConstructor(Context.class)
                            .newInstance(this.context);
        } catch (Exception noOp) {}

        // Any failure to construct it is swallowed and leaves shadowfaxManager null.
        try {
            shadowfaxManager = NotificationManagerShadowfax.class
                    .getConstructor(Context.class)
                    .newInstance(this.context);
        } catch (Exception noOp) {}

        // Finding both managers aborts construction. getInstance then stores nothing, and every
        // later getInstance call throws the same way.
        if (msdkManager != null && shadowfaxManager != null) {
            throw new IllegalStateException("Messaging SDK and Shadowfax SDK should not coexist in your app,"
                            +" please check your app dependencies tree");
        } else if (msdkManager != null) {
            notificationManager = msdkManager;
        } else if (shadowfaxManager != null) {
            notificationManager = shadowfaxManager;
            ((NotificationManagerShadowfax) shadowfaxManager).initPushService();
            // initPushService has already run. The listener registration is looked up by
            // reflection, so if the method is missing or fails, one of the three caught exceptions
            // is ignored. Other exceptions still propagate.
            try {
                NotificationManagerShadowfax.class
                        .getMethod("registerPushTokenChangeListener", AuthManager.class)
                        .invoke(notificationManager, this);
            }
            catch (IllegalAccessException | NoSuchMethodException |
                    InvocationTargetException ignored) {
            }
        } else {
            try {
                // Last resort. The constructor is reached through setAccessible. If it fails,
                // notificationManager ends up null, and getPhoenixCustomPushNotificationManager
                // will then throw.
                Constructor<PhoenixCustomNotificationManager> constructor =
                        PhoenixCustomNotificationManager.class.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                phoenixCustomManager = constructor.newInstance(this.context);
            } catch (Exception noOp) {}
            notificationManager = phoenixCustomManager;
        }

        // Measures only the manager selection. totalTimeInit below covers the whole constructor
        // from its first timestamp.
        long timeElapsedNotificationManagerInit = SystemClock.elapsedRealtime() - timeBeforNotificationManagerMS;

        BCookieProviderFactory.getDefault(context).refresh(null);

        long totalTimeInit = SystemClock.elapsedRealtime() - timeBeforeAuthManger;
        logTimeToInitialiseSDKSpans(timeElapsedNotificationManagerInit, totalTimeInit);

        // cookieExpired is true only when a cached telveVel cookie exists and has expired. A
        // missing cookie leaves it false.
        HttpCookie telvevel = BCookieProviderFactory.getDefault(this.context).getCachedCookieData().telveVel;
        cookieExpired = telvevel != null && telvevel.hasExpired();

    }

    /**
     * Runs once an account's user data has been written. cacheAccounts comes first, so the cached
     * list already contains this account's guid, id_token and device_secret. Then come the
     * notification subscription and the optional attestation and SMS steps, and last the same
     * deferred pool task that onAccountRemoved schedules.
     */
    @VisibleForTesting
    public void finishAccountSetup(IdTokenClaims idTokenClaims, PhoenixAccount phoenixAccount) {
        // Cache the accounts, this updates the cached list of accounts
        cacheAccounts();

        // Register notifications
        if (notificationManager != null) {
            notificationManager.subscribe(phoenixAccount);
        }

        if (!TextUtils.isEmpty(idTokenClaims.attestationNonce)
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            DeviceAttestation.invoke(context, null);
        }

        // The username and account type are passed so SmsVerificationService can tell which
        // account to verify.
        if (idTokenClaims.verifyPhone) {
            AnalyticsTracker.getInstance().logEvent("phnx_sms_verification_start", null);
            SmsVerificationService.startActionSendCode(context, phoenixAccount.getUserName(), phoenixAccount.account.type);
        }

        ThreadPoolExecutorSingleton.getInstance().execute(new DeferredActionRunnable(this, 3));
    }

    /**
     * Copies the current app-wide lock values into this account and marks it signed in. The
     * getters scan every account, this one included, so its own values can change the result. For
     * example, isAccountLockEnabled returns false if any account stores "false".
     */
    public void applyAccountSettings(PhoenixAccount phoenixAccount) {

        phoenixAccount.setSessionActive(isAccountLockEnabled(context));
        phoenixAccount.setSessionPrimary(isAppLockEnabled(context));
        phoenixAccount.setLastRefreshTime(getAppLockInterval(context));
        phoenixAccount.setLastUpdateTime(getAppBackgroundTime(context));
        phoenixAccount.setSignedIn(true);

    }
    /**
     * Caches all the accounts to a shared preference when the store_account_in_cache flag is set.
     * Only runs on API 26 and above, outside the authenticator app and outside instant apps.
     */
    public synchronized void cacheAccounts() {
        // synchronized on this, so two concurrent calls can't interleave their preference writes.
        // The whole step is skipped below API 26 or inside the authenticator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AccountRecoveryManager.isAuthenticator()) {
            boolean cacheAccounts = context.getResources().getBoolean(R.bool.store_account_in_cache) && !(context.getPackageManager().isInstantApp());
            if (cacheAccounts) {
                Account[] accounts = getFilteredAccounts();
                ArrayList<CachedAccount> cachedAccountsList = new ArrayList<>();

                for (Account account : accounts) {
                    String guid = accountManager.getUserData(account, "guid");
                    String idToken = accountManager.getUserData(account, "id_token");
                    String deviceSecret = accountManager.getUserData(account, "device_secret");
                    String notificationsEnabled = accountManager.getUserData(account, PhoenixAccount.notificationsEnabledKey);
                    String deviceSessionValid = accountManager.getUserData(account, "device_session_valid");

                    // An account missing guid, id_token or device_secret is left out of the cache,
                    // though it stays in the AccountManager.
                    if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(idToken) || TextUtils.isEmpty(deviceSecret)) {
                        // Don't count this account, since it is faulty
                        continue;
                    }

                    // An empty flag counts as true, and otherwise Boolean.parseBoolean decides. So
                    // null gives true, "TRUE" gives true, and "no" gives false.
                    CachedAccount cachedAccount = new CachedAccount(guid, idToken, deviceSecret,
                            (TextUtils.isEmpty(deviceSessionValid) || Boolean.parseBoolean(deviceSessionValid)),
                            (TextUtils.isEmpty(notificationsEnabled) || Boolean.parseBoolean(notificationsEnabled)));

                    cachedAccountsList.add(cachedAccount);
                }

                // An empty list is still serialized and written, so the earlier cache gets
                // overwritten even when no account qualifies.
                String cachedAccountsListString = CachedAccountListUtils.serialize(cachedAccountsList);

                PreferenceHelper.putPhoenixString(context, "phnx_cached_accounts_list", cachedAccountsListString);
            }
        }
    }

    /**
     * Display names go through UiUtils.fromHtml, and the other claims are stored raw. "guid" comes
     * from sub and "username" from alias, and these are the keys the lookups below match on.
     */
    @VisibleForTesting
    public void populateAccountFields(@NonNull PhoenixAccount phoenixAccount, IdTokenClaims token) {
        phoenixAccount.putUserData("first_name", UiUtils.fromHtml(token.givenName));
        phoenixAccount.putUserData("last_name", UiUtils.fromHtml(token.familyName));
        phoenixAccount.putUserData("nickname", UiUtils.fromHtml(token.nickname));
        phoenixAccount.putUserData("guid", token.sub);
        phoenixAccount.putUserData("issuer", token.iss);
        phoenixAccount.putUserData("full_name", UiUtils.fromHtml(token.name));
        phoenixAccount.putUserData("email", token.email);
        phoenixAccount.putUserData("elsid", token.elsid);
        phoenixAccount.putUserData("esid", token.esid);
        phoenixAccount.putUserData("username", token.alias);
        phoenixAccount.putUserData("brand", token.brand);
        phoenixAccount.putUserData("yid", token.yid);
        phoenixAccount.putUserData("image_uri", token.profileImageUrl);
        phoenixAccount.putUserData("registration_time_epoch", token.reg);
    }

    /**
     * The device secret that setDeviceSecretForAll shares among the accounts: the first account's
     * that holds one, or "" when no account does (a first sign-in sends it as a token parameter).
     */
    public String getDeviceSecret() {
        for (IAccount account : getAccountList()) {
            String deviceSecret = ((PhoenixAccount) account).getDeviceSecret();
            if (!TextUtils.isEmpty(deviceSecret)) {
                return deviceSecret;
            }
        }
        return "";
    }

    /**
     * The lock on PhoenixAccount.class keeps this loop from running at the same time as other code
     * holding that lock. In addAccount the account being added already exists here, so it receives
     * the secret too.
     */
    public void setDeviceSecretForAll(String deviceSecret) {
        synchronized (PhoenixAccount.class) {
            for (IAccount account : getAccountList()) {
                ((PhoenixAccount) account).putUserData("device_secret", deviceSecret);
            }
        }
    }

    /**
     * Returns null when the token can't be parsed, when the nonce check fails, or when the system
     * refuses to add a new account. A SecurityException from the store is rethrown wrapped in
     * AuthenticatorSecurityException.
     */
    @Nullable
    public IAccount addAccount(String authorizationCode, final String accessToken, final String refreshToken,
                                  Map<String, String> info) {

        IdTokenClaims idTokenClaims;
        try {
            // authorizationCode is parsed as the ID token and stored later as "id_token".
            idTokenClaims = IdTokenClaims.parseIdToken(authorizationCode);
        } catch (JSONException e) {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_account_manager_add_account_failure", "error parsing jwt: " + e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_account_manager_add_account_failure", "invalid argument: " + e.getMessage());
            return null;
        }

        // The SSO flow skips the nonce check. Every other flow clears the stored nonce even when
        // the check passes, so a second token can't reuse it.
        if (!"add_account_by_sso".equals(info.get("add_account_flow"))) {
            Uri issuerUri = Uri.parse(idTokenClaims.iss);
            String expectedNonce = nonce;
            nonce = null;
            boolean mismatchedNonce = issuerUri != null && issuerUri.getAuthority() != null && expectedNonce != null
                    && !expectedNonce.equals(idTokenClaims.nonce);
            if (mismatchedNonce) {
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_account_manager_add_account_failure", "performTokenRequest: failed to verify nonce");
                return null;
            }
        }
        final Account[] savedAccounts = getFilteredAccounts();
        Account acct = null;

        // An existing account is found by guid when the token has a sub, and by alias against
        // "username" otherwise. The first match wins.
        if (!Util.isEmpty(savedAccounts)) {
            if (!Util.isEmpty(idTokenClaims.sub)) {
                for (final Account account : savedAccounts) {
                    if (idTokenClaims.sub.equals(accountManager.getUserData(account, "guid"))) {
                        acct = account;
                        break;
                    }
                }
            } else {
                for (final Account account : savedAccounts) {
                    if (idTokenClaims.alias.equals(accountManager.getUserData(account, "username"))) {
                        acct = account;
                        break;
                    }
                }
            }
        }

        PhoenixAccount phoenixAccount;
        String deviceSecret = info.get("device_secret");
        String cookies = info.get("cookies");
        String ttl = info.get("expires_in");
        // An existing account is updated in place. Its user data is overwritten, but its name is
        // not changed to the new alias.
        if (acct != null) {
            // Adding the user data begins
            phoenixAccount = new PhoenixAccount(accountManager, acct);
            populateAccountFields(phoenixAccount, idTokenClaims);
            setDeviceSecretForAll(deviceSecret);
            phoenixAccount.putUserData("id_token", authorizationCode);
            phoenixAccount.putUserData(PhoenixAccount.tokenKey, accessToken);
            phoenixAccount.putUserData(PhoenixAccount.refreshTokenKey, refreshToken);
            phoenixAccount.putUserData(PhoenixAccount.cookiesKey, cookies);
            // The raw TTL and the expiry epoch that AccountHelper derives from it are both stored.
            phoenixAccount.putUserData(PhoenixAccount.credentialsExpiryEpochKey, AccountHelper.toExpiryEpoch(ttl));
            phoenixAccount.putUserData(PhoenixAccount.credentialsTtlKey, ttl);
            //Adding the user data done
            finishAccountSetup(idTokenClaims, phoenixAccount);
            applyAccountSettings(phoenixAccount);
        } else {
            // A new account is named by the alias under this class's account type.
            Account account = new Account(idTokenClaims.alias, this.accountType);

            boolean added;
            try {
                added = accountManager.addAccountExplicitly(account, null, null);
            } catch (SecurityException securityException) {
                throw new AuthenticatorSecurityException(securityException, accountManager);
            }
            // addAccountExplicitly returns false when the system refuses, for example because an
            // account with the same name and type already exists.
            if (added) {
                // Adding the user data begins
                phoenixAccount = new PhoenixAccount(accountManager, account);
                populateAccountFields(phoenixAccount, idTokenClaims);
                setDeviceSecretForAll(deviceSecret);
                phoenixAccount.putUserData("id_token", authorizationCode);
                phoenixAccount.putUserData(PhoenixAccount.tokenKey, accessToken);
                phoenixAccount.putUserData(PhoenixAccount.refreshTokenKey, refreshToken);
                phoenixAccount.putUserData(PhoenixAccount.cookiesKey, cookies);
                phoenixAccount.putUserData(PhoenixAccount.credentialsExpiryEpochKey, AccountHelper.toExpiryEpoch(ttl));
                phoenixAccount.putUserData(PhoenixAccount.credentialsTtlKey, ttl);
                //Adding the user data done

                finishAccountSetup(idTokenClaims, phoenixAccount);
                applyAccountSettings(phoenixAccount);
            } else {
                // The failure message is set only when sub is empty. Otherwise the event is logged
                // with a null message.
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_account_manager_add_account_failure", Util.isEmpty(idTokenClaims.sub) ? "sub(guid) is null or empty" : null);
                return null;
            }
        }

        return phoenixAccount;
    }

    /**
     * Only accounts holding a non-empty access token can match. An empty guid returns null without
     * a scan.
     */
    public IAccount getAccountByGuid(@NonNull final String guid) {
        final Account[] savedAccounts = getFilteredAccounts();
        if (!Util.isEmpty(savedAccounts) && !TextUtils.isEmpty(guid)) {
            for (final Account a : savedAccounts) {
                final String accountGuid = accountManager.getUserData(a, "guid");
                if (!TextUtils.isEmpty(accountManager.getUserData(a, PhoenixAccount.tokenKey)) && guid.equals(accountGuid)) {
                    return new PhoenixAccount(accountManager, a);
                }
            }
        }
        return null;
    }

    /**
     * Unlike getAccount, this matches on username alone, so it also returns accounts that have no
     * access token.
     */
    public IAccount findAccountByUserName(@NonNull final String userName) {
        final Account[] savedAccounts = getFilteredAccounts();
        if (!Util.isEmpty(savedAccounts) && !TextUtils.isEmpty(userName)) {
            for (final Account a : savedAccounts) {
                if (userName.equals(accountManager.getUserData(a, "username"))) {
                    return new PhoenixAccount(accountManager, a);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first account whose username matches and which holds a non-empty access token,
     * or null.
     */
    @Override
    @Nullable
    public IAccount getAccount(@NonNull final String userName) {
        final Account[] savedAccounts = getFilteredAccounts();
        if (!Util.isEmpty(savedAccounts) && !TextUtils.isEmpty(userName)) {
            for (final Account a : savedAccounts) {
                final String un = accountManager.getUserData(a, "username");
                if (!TextUtils.isEmpty(accountManager.getUserData(a, PhoenixAccount.tokenKey)) && userName.equals(un)) {
                    return new PhoenixAccount(accountManager, a);
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getAccount, but on the stored "yid" value.
     */
    @Override
    @Nullable
    public IAccount getAccountByYid(@NonNull final String yid) {
        final Account[] savedAccounts = getFilteredAccounts();
        if (!Util.isEmpty(savedAccounts) && !TextUtils.isEmpty(yid)) {
            for (final Account a : savedAccounts) {
                final String un = accountManager.getUserData(a, "yid");
                if (!TextUtils.isEmpty(accountManager.getUserData(a, PhoenixAccount.tokenKey)) && yid.equals(un)) {
                    return new PhoenixAccount(accountManager, a);
                }
            }
        }
        return null;
    }

    /**
     * Only accounts whose hasToken is true are returned. The empty case returns the immutable
     * Collections.emptySet, so callers must not add to the result.
     */
    @Override
    @NonNull
    public Set<IAccount> getAllAccounts() {
        final Account[] savedAccounts = getFilteredAccounts();
        if (!Util.isEmpty(savedAccounts)) {
            final Set<IAccount> accountList = new HashSet<>();
            for (final Account account : savedAccounts) {
                PhoenixAccount phoenixAccount = new PhoenixAccount(accountManager, account);
                if (phoenixAccount.hasToken()) {
                    accountList.add(phoenixAccount);
                }
            }
            return accountList;
        }
        return Collections.emptySet();
    }

    /**
     * Keeps only accounts whose type fully matches the combined precondition regex. matches()
     * tests the whole string, not a substring.
     */
    @VisibleForTesting
    @NonNull
    public Account[] getFilteredAccounts() {
        try {
            Account[] accounts = accountManager.getAccountsByType(accountType);
            List<Account> filteredAccounts = new ArrayList<>();

            Pattern pattern = Pattern.compile(PhoenixPreconditions.INSTANCE.getAllRegexPatterns());

            for (Account account : accounts) {
                PhoenixPreconditions.INSTANCE.getAllRegexPatterns();

                if (pattern.matcher(account.type).matches()) {
                    filteredAccounts.add(account);
                }
            }

            return filteredAccounts.toArray(new Account[0]);
        } catch (RuntimeException e) {
            // A DeadObjectException anywhere in the cause chain, meaning the account service
            // process died, gives an empty array and a log entry. Every other runtime exception is
            // rethrown.
            if (UiUtils.isCausedBy(e, DeadObjectException.class)) {
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_dead_object_exception", "DeadObjectException in getAccountsByType");
                return new Account[]{};
            } else {
                throw e;
            }
        }
    }

    /**
     * Unlike getAllAccounts, this keeps accounts that have no token. The empty result is
     * immutable.
     */
    public List<IAccount> getAccountList() {
        final Account[] accounts = getFilteredAccounts();

        if (!Util.isEmpty(accounts)) {
            final List<IAccount> accountList = new ArrayList<>();
            for (final Account account : accounts) {
                accountList.add(new PhoenixAccount(accountManager, account));
            }
            return accountList;
        }
        return Collections.emptyList();
    }

    /**
     * The first account with a parsable non-zero value wins. Missing values make Long.parseLong
     * throw NumberFormatException, which counts as 0. With stored values "abc", "0" and "1500",
     * the result is 1500. With none, the preference value is used, defaulting to 0.
     */
    public long getAppBackgroundTime(@NonNull Context context) {
        List<IAccount> accounts = getAccountList();
        for (IAccount acc : accounts) {
            PhoenixAccount account = (PhoenixAccount) acc;
            long backgroundTime = 0L;
            try {
                backgroundTime = Long.parseLong(account.getStoredValue(PhoenixAccount.lastUpdateTimeKey));
            } catch (NumberFormatException ignored) {
            }
            if (backgroundTime != 0L) {
                return backgroundTime;
            }
        }
        return context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).getLong("app_background_time", 0L);
    }

    /**
     * Same scan as getAppBackgroundTime. When no account has a value, it falls back to
     * "app_lock_interval", defaulting to one minute.
     */
    public long getAppLockInterval(@NonNull Context context) {
        List<IAccount> accounts = getAccountList();
        for (IAccount acc : accounts) {
            PhoenixAccount account = (PhoenixAccount) acc;
            long lockInterval = 0L;
            try {
                lockInterval = Long.parseLong(account.getStoredValue(PhoenixAccount.lastRefreshTimeKey));
            } catch (NumberFormatException ignored) {
            }
            if (lockInterval != 0L) {
                return lockInterval;
            }
        }
        return context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).getLong("app_lock_interval", TimeoutIntervals.ONE_MINUTE.value());
    }

    /**
     * True only when accountType equals this fixed string. setFsc does nothing otherwise.
     */
    public boolean isYahooAccountType() {
        return "com.yahoo.mobile.client.share.account".equals(accountType);
    }

    /**
     * One account storing a value other than empty or "true" turns the result false. With values
     * "true", null and "false", the result is false. If no account disables it, the preference
     * decides, defaulting to true.
     */
    public boolean isAccountLockEnabled(@NonNull Context context) {
        List<IAccount> accounts = getAccountList();
        for (IAccount acc : accounts) {
            PhoenixAccount account = (PhoenixAccount) acc;
            String value = account.getStoredValue(PhoenixAccount.sessionActiveFlagKey);
            if (!(TextUtils.isEmpty(value) || Boolean.parseBoolean(value))) {
                return false;
            }
        }
        return context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).getBoolean("account_lock", true);
    }

    /**
     * The reverse rule: one account storing "true" is enough. Otherwise the preference decides,
     * defaulting to false.
     */
    public boolean isAppLockEnabled(@NonNull Context context) {
        List<IAccount> accounts = getAccountList();
        for (IAccount acc : accounts) {
            PhoenixAccount account = (PhoenixAccount) acc;
            if (Boolean.parseBoolean(account.getStoredValue(PhoenixAccount.sessionPrimaryFlagKey))) {
                return true;
            }
        }
        return context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).getBoolean("app_lock", false);
    }

    /**
     * Only logs null or empty values. The stored field is returned unchanged.
     */
    public String getPushToken() {
        if (TextUtils.isEmpty(pushToken)) {
            if (pushToken == null) {
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_get_with_null", this.pushToken);
            } else if (pushToken.length() == 0) {
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_get_with_empty", this.pushToken);
            }
        }
        return pushToken;
    }

    /**
     * The field is always updated, even to null. Subscriptions are refreshed only when the token
     * is non-null and differs from the saved "last_received_push_token". Nothing saved reads as
     * "", so an empty token returns early and a first token "t1" goes on.
     */
    public void setPushToken(String pushToken) {
        if (pushToken == null) {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_set_to_null", pushToken);
        } else if (pushToken.length() == 0) {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_set_to_empty", pushToken);
        } else {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_set_to_valid", pushToken);
        }
        this.pushToken = pushToken;
        String lastReceivedToken = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("last_received_push_token", "");
        // we need to call oneauth to watch notifications, only when push token updates
        if (this.pushToken == null || this.pushToken.equals(lastReceivedToken)) {
            return;
        }
        // The token is saved before subscribing, so a repeat call with the same token stops at the
        // check above.
        PreferenceHelper.putDefaultString(context, "last_received_push_token", this.pushToken);
        // Only tokened accounts that are active get a fetch task and a subscription. Nothing
        // happens without a notification manager.
        if (notificationManager != null) {
            Set<IAccount> accounts = getAllAccounts();
            for (IAccount account : accounts) {
                if (account.isActive()) {
                    if (TextUtils.isEmpty(getPushToken())) {
                        AnalyticsTracker.getInstance().logEventWithMessage("phnx_push_token_get_with_null_or_empty_AuthManager_watchNotificationsForLoggedInAccounts", getPushToken());
                    }
                    startTaskForAccount(account, true);
                    notificationManager.subscribe(account);
                }
            }
        }
    }

    /**
     * Runs on AsyncTask.THREAD_POOL_EXECUTOR and receives context, username, passthrough flag and
     * account type. The cast means account must be a PhoenixAccount.
     */
    public void startTaskForAccount(IAccount account, boolean passthruEnabled) {
        FetchDBNotificationAccountsTask fetchDBNotificationAccountsTask = new FetchDBNotificationAccountsTask();
        fetchDBNotificationAccountsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context,
                account.getUserName(), passthruEnabled, ((PhoenixAccount) account).account.type);
    }

    @Override
    public void startAppLockIfRequired() {
        if (AppLockManager.getInstance().isAnyAccountLocked(context)) {
            AppLockManager.getInstance().launchAppLock(context);
        }
    }

    /**
     * Throws unless the fallback custom manager was chosen in the constructor. That covers the
     * MSDK and Shadowfax managers and a null manager.
     */
    @Override
    public INotificationManager getPhoenixCustomPushNotificationManager() {
        if (!(notificationManager instanceof PhoenixCustomNotificationManager)) {
            throw new PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.YAK_MISUSING,
                    PhoenixIntegrationException.ReadMeDocSections.YAK_MODULE_SECTION);
        }
        return notificationManager;
    }

    /**
     * An inactive account is treated as no account. A cached privacy trap is returned at once.
     * Otherwise a privacy fetch starts, and its result reaches TrapFetchCallback rather than this
     * return value. Then stored account traps are checked. Most paths return null.
     */
    @Nullable
    @Override
    public Intent getTrapIntent(@NonNull final Context context, @Nullable IAccount account) {
        final Map<String, Object> analyticsExtraData = AnalyticsTracker.createEventParams(null);

        IAccount authenticatedAccount = (account != null && !account.isActive()) ? null : account;

        IPrivacyAccount traplessAccount = getPrivacyHelper().toPrivacyAccount(authenticatedAccount);
        Uri privacyTrapUri = PrivacyTrapsManager.with(context).getCachedTrap(traplessAccount);

        final Context appContext = context.getApplicationContext();
        if (!Util.isEmpty(privacyTrapUri)) {
            AnalyticsTracker.getInstance().logEvent("phnx_trap_retrieval_privacy_cache_hit", analyticsExtraData);
            return createTrapIntent(context, "privacy", privacyTrapUri, authenticatedAccount);
        }

        final TrapHelper trapHelper = getPrivacyHelper();
        Map<String, Object> fetchExtraData = AnalyticsTracker.createEventParams(null);
        TrapFetchCallback trapFetchCallback = new TrapFetchCallback(trapHelper, authenticatedAccount, fetchExtraData, appContext);
        Map<String, String> trapParams = trapHelper.getTrapParams(appContext);
        PrivacyTrapsManager.with(appContext).fetchTrap(traplessAccount, trapParams, trapFetchCallback);

        if (authenticatedAccount == null) {
            return null;
        }
        final PhoenixAccount ourAccount = (PhoenixAccount) authenticatedAccount;
        if (!ourAccount.hasToken()) {
            return null;
        }

        // Account traps are kept as JSON in the "account_traps" user data. Unparsable JSON is
        // cleared so later calls stop failing on it, and only the first trap is used.
        String trapsJson = ourAccount.accountManager.getUserData(ourAccount.account, "account_traps");
        AccountTrapsResponse traps;
        if (trapsJson != null && !trapsJson.isEmpty()) {
            try {
                traps = new AccountTrapsResponse(new JSONObject(trapsJson));
            } catch (JSONException e) {
                ourAccount.clearAccountTraps();
                traps = null;
            }
        } else {
            traps = null;
        }
        AccountTrapsResponse.Trap phoenixAccountTrap = traps != null ? traps.traps.get(0) : null;

        // With no usable trap, a fetch is posted to the helper's handler and null is returned. A
        // later call can then find the trap.
        if ((phoenixAccountTrap == null) || Util.isEmpty(phoenixAccountTrap.handlerUrl)) {
            trapHelper.handler.post(() -> trapHelper.fetchAccountTraps(ourAccount, appContext));
            return null;
        }

        // Any trap type other than the FIDO upsell is returned as a TrapActivity intent with the
        // handler URL decorated by AuthUrlBuilder.
        if (!"fidoFirstFactorUpsellTrap".equals(phoenixAccountTrap.type)) {
            Uri decoratedAccountTrapUri = new AuthUrlBuilder(Uri.parse(phoenixAccountTrap.handlerUrl).buildUpon()).buildBaseUrl(context).build();
            return createTrapIntent(context, "account", decoratedAccountTrapUri, authenticatedAccount);
        }

        // Handle FIDO first factor upsell using FloatingNotificationDialog
        Activity act = getTopActivity();

        // The FIDO upsell needs a resumed AppCompatActivity on top, because it is shown as a
        // dialog there. This path always returns null. The intent travels with the dialog's second
        // button instead.
        if (act == null || !lifecycleObserver.isResumed || !(act instanceof AppCompatActivity)) {
            return null;
        }

        Uri decoratedAccountTrapUri = new AuthUrlBuilder(Uri.parse(phoenixAccountTrap.handlerUrl).buildUpon()).buildBaseUrl(act).build();

        final FloatingNotification floatingNotification =
                CustomDialogHelper.generateTwoButtonFloatingNotificationDialog(phoenixAccountTrap.title, phoenixAccountTrap.subtitle,
                        phoenixAccountTrap.imageLink, R.drawable.phoenix_fido_biometric_icon,
                        R.drawable.phoenix_fido_biometrics_dialog_left_background, false, true, phoenixAccountTrap.skipText,
                        null, phoenixAccountTrap.actionText, null);

        final Intent intent = createTrapIntent(act, "account", decoratedAccountTrapUri, authenticatedAccount);
        floatingNotification.setOnClickListener1(new ClickHandler(floatingNotification, 5));
        floatingNotification.setOnClickListener2(new DialogButtonClickListener(trapHelper, floatingNotification, intent, 2));

        // Showing a fragment dialog after the state is saved would throw. The traps are cleared
        // only after show succeeds, so a failed attempt keeps the trap for the next call.
        if (!((AppCompatActivity) act).getSupportFragmentManager().isStateSaved()) {
            try {
                floatingNotification.show(((AppCompatActivity) act).getSupportFragmentManager(), "FidoUpsellDialog");
                // Clear the account traps if upsell is displayed successfully
                ((PhoenixAccount) authenticatedAccount).clearAccountTraps();
            } catch (UnsupportedOperationException ex) {
                // The log records the activity class and its resolved phoenixTheme attribute,
                // sanitized.
                String theme = UiUtils.ThemeAttributes.resolveAttr(act, R.attr.phoenixTheme).string.toString();
                AnalyticsTracker.getInstance().logEventWithMessage("phnx_fido_upsell_unsupported_operation_exception",
                        "top_activity: " + act.getClass().getCanonicalName() + ", " + "theme" + ": " + AnalyticsTracker.AnalyticsEventNames.sanitize(theme));
            }
        } else {
            AnalyticsTracker.getInstance().logEventWithMessage("phnx_fido_upsell_not_shown", "phnx_app_is_in_background");
        }
        return null;
    }

    /**
     * Maps the privacy library's GDPR callback directly onto the account callback. The account is
     * first converted by the privacy helper.
     */
    @Override
    public void isGDPR(@Nullable IAccount account, @NonNull final AccountGDPRStatusCallback callback) {
        IPrivacyAccount privacyAccount = getPrivacyHelper().toPrivacyAccount(account);
        PrivacyTrapsManager.with(context).isGDPR(privacyAccount, new GDPRStatusCallback() {
            @Override
            public void success(boolean isGDPR) {
                callback.success(isGDPR);
            }

            @Override
            public void failure(Exception e) {
                callback.failure(e);
            }
        });
    }

    /**
     * Failure codes: 6000 when the feature is off in remote config, 4000 when DCR params are
     * unavailable, 5000 when posting throws HttpConnectionException. A stored guid succeeds at
     * once without network. A new account is reported later through AppInstanceAccountCallback.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getAppInstanceAccount(@NonNull Context context, @NonNull final GetAppInstanceAccountResponseListener listener) {
        if (PhoenixRemoteConfigManager.getInstance(context).isAppInstanceAccountEnabled()) {

            AtomicBoolean isEncrypted = new AtomicBoolean(false);
            List<String> keyList = new ArrayList<>();
            JSONObject userObject;

            try {
                // The record is stored encrypted under "app_instance". An empty decryption or
                // invalid JSON both count as no account.
                String encryptedCreds = PreferenceHelper.getPhoenixString(context, "app_instance");
                String decryptedCreds = EncryptionService.INSTANCE.decryptStringWithDCRKey(context, encryptedCreds);
                userObject = decryptedCreds.isEmpty() ? new JSONObject() : new JSONObject(decryptedCreds);

            } catch (JSONException e) {
                userObject = new JSONObject();
            }

            if (!TextUtils.isEmpty(userObject.optString("guid", ""))) {
                listener.onSuccess(new AppInstanceAccount(context));
            } else {
                // Create an instance of AuthHelper
                AuthHelper authHelper = new AuthHelper(context, new HashMap<>());
                AuthConfig authConfig = new AuthConfig(context);

                Map<String, String> cookieHeader = PhoenixUtils.CookieHeaders.buildCookieHeader(context, null);
                String clientId = authConfig.clientId;
                Map<String, String> clientAssertionQueryParameters = new HashMap<>();
                boolean isDCRAvailable = false;
                if (AuthHelper.isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String dcrClientId = AuthHelper.getDcrClientId(context);
                    clientAssertionQueryParameters = AuthHelper.getClientAssertionParams(context, authConfig, dcrClientId);
                    isDCRAvailable = !clientAssertionQueryParameters.isEmpty();
                    // The DCR client ID replaces the configured one only when assertion params
                    // were actually obtained.
                    if (isDCRAvailable) {
                        clientId = dcrClientId;
                    }
                }
                if (isDCRAvailable) {
                    HashMap<String, String> queryParams = new HashMap<>();
                    AuthUrlBuilder.addDeviceParams(context, queryParams);
                    AuthUrlBuilder.addDeviceParams(context, queryParams);
                    String encodedQueryParams = AuthUrlBuilder.encodeQuery(queryParams);

                    // Build JSON request body for POST request
                    Map<String, String> jsonBodyMap = new HashMap<>(clientAssertionQueryParameters);
                    jsonBodyMap.put("client_id", clientId);
                    jsonBodyMap.put("appId", context.getPackageName());
                    AuthHelper.addDeviceParams(context, jsonBodyMap);
                    JSONObject postRequestBody = new JSONObject(jsonBodyMap);

                    // Build the complete endpoint URL
                    String registrationEndpoint = new Uri.Builder().scheme("https")
                            .authority(authConfig.host)
                            .path("/api/v3/appInstances")
                            .build()
                            .buildUpon()
                            .encodedQuery(encodedQueryParams)
                            .build()
                            .toString();


                    try {
                        AccountNetworkAPI.getInstance(context).postJsonAsync(context, registrationEndpoint, cookieHeader,
                                postRequestBody.toString(), new AppInstanceAccountCallback(authHelper, context, listener));
                    } catch (HttpConnectionException httpConnectionException) {
                        listener.onFailure(5000, httpConnectionException.getMessage());
                    }
                } else {
                    listener.onFailure(4000, "DCR not supported");
                }
            }
        } else {
            listener.onFailure(6000, "App Instance Accounts Feature not enabled");
        }
    }

    /**
     * A purely local check: true when the decrypted "app_instance" record has a non-empty guid. No
     * network is used.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isAppInstanceAccountPresent(@NonNull Context context) {
        JSONObject userObject;
        AtomicBoolean isEncrypted = new AtomicBoolean(false);
        List<String> keyList = new ArrayList<>();

        try {
            String encryptedCreds = PreferenceHelper.getPhoenixString(context, "app_instance");
            String dcrCredentials = EncryptionService.INSTANCE.decryptStringWithDCRKey(context, encryptedCreds);
            userObject = dcrCredentials.isEmpty() ? new JSONObject() : new JSONObject(dcrCredentials);
        } catch (JSONException e) {
            userObject = new JSONObject();
        }

        return !TextUtils.isEmpty(userObject.optString("guid", ""));
    }

    /**
     * Failure codes: 6000 when no stored guid, 4000 when DCR is unavailable, 7000 when sending the
     * DELETE throws. Once the request is sent, the local record is removed and onSuccess is called
     * right away, without waiting for DeleteAppInstanceCallback.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void deleteAppInstanceAccount(@NonNull Context context, @NonNull final DeleteAppInstanceAccountResponseListener listener) {
        JSONObject userObject;
        AtomicBoolean isEncrypted = new AtomicBoolean(false);
        List<String> keyList = new ArrayList<>();


        try {

            String encryptedCreds = PreferenceHelper.getPhoenixString(context, "app_instance");
            String decryptedCreds = EncryptionService.INSTANCE.decryptStringWithDCRKey(context, encryptedCreds);
            userObject = decryptedCreds.isEmpty() ? new JSONObject() : new JSONObject(decryptedCreds);

        } catch (JSONException e) {
            userObject = new JSONObject();
        }

        if (!TextUtils.isEmpty(userObject.optString("guid", ""))) {
            // Create an instance of AuthHelper
            AuthHelper authHelper = new AuthHelper(context, new HashMap<>());
            AuthConfig authConfig = new AuthConfig(context);
            String guid = userObject.optString("guid", "");
            Objects.requireNonNull(guid);
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            boolean isDCRAvailable = false;
            Map<String, String> clientAssertionQueryParameters = new HashMap<>();
            if (AuthHelper.isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String clientId = AuthHelper.getDcrClientId(context);
                clientAssertionQueryParameters = AuthHelper.getClientAssertionParams(context, authConfig, clientId);
                isDCRAvailable = !clientAssertionQueryParameters.isEmpty();
            }
            if (isDCRAvailable) {
                // Build the complete endpoint URL
                HashMap<String, String> deleteParams = new HashMap<>();
                deleteParams.putAll(clientAssertionQueryParameters);
                AuthHelper.addDeviceParams(context, deleteParams);

                Map<String, String> cookieHeader = PhoenixUtils.CookieHeaders.buildCookieHeader(context, null);
                AuthUrlBuilder.addDeviceParams(context, deleteParams);
                AuthUrlBuilder.addDeviceParams(context, deleteParams);
                String encodedQueryParams = AuthUrlBuilder.encodeQuery(deleteParams);
                // The URI path comes from authConfig for this guid, and the query carries the
                // assertion and device params.
                String deletionEndpoint = authConfig.buildAppInstanceUri(guid).buildUpon().encodedQuery(encodedQueryParams).build().toString();
                try {
                    AccountNetworkAPI.getInstance(context).delete(context, deletionEndpoint, cookieHeader,
                            new DeleteAppInstanceCallback(authHelper, listener));

                } catch (Exception ex) {
                    analyticsTracker.logErrorEventWithCode("phnx_delete_app_instance_failure", 12, ex.getMessage());
                    listener.onFailure(7000, ex.getMessage());
                    return;
                }

            } else {
                listener.onFailure(4000, "DCR Not supported");
                return;
            }
            // apply writes the removal to disk in the background. The in-memory preferences change
            // at once.
            context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).edit().remove("app_instance").apply();
            listener.onSuccess();
        } else {
            listener.onFailure(6000, "Account Not found on device");
        }
    }

    /**
     * Builds an explicit TrapActivity intent. The "url", "userName" and "trapType" extras are
     * added only when non-empty. trapUri must not be null, since toString is called on it.
     */
    @Nullable
    public final Intent createTrapIntent(Context context, String trapType, Uri trapUri, IAccount account) {
        String trapUrl = trapUri.toString();
        String userName = account != null ? account.getUserName() : null;
        Intent trapIntent = new Intent(context, TrapActivity.class);
        if (!Util.isEmpty(trapUrl)) {
            trapIntent.putExtra("url", trapUrl);
        }
        if (!Util.isEmpty(userName)) {
            trapIntent.putExtra("userName", userName);
        }

        if (!Util.isEmpty(trapType)) {
            trapIntent.putExtra("trapType", trapType);
        }
        return trapIntent;
    }

    /**
     * Debuggable builds log every timing. Other builds go through logSampledEvent with a sampling
     * argument of 5.
     */
    private void logTimeToInitialiseSDKSpans(long timeElapsedNotificationManagerInit, long totalTimeInit) {
        HashMap<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("p_notify_init_ms", timeElapsedNotificationManagerInit);
        analyticsMap.put("p_dur", totalTimeInit);

        if (PhoenixUtils.AppInstallInfo.isDebuggable(context)) {
            AnalyticsTracker.getInstance().logEvent("phnx_auth_manager_init_time", analyticsMap);
        } else {
            AnalyticsTracker.getInstance().logSampledEvent("phnx_auth_manager_init_time", analyticsMap, 5);
        }
    }

    /**
     * Returns the identity access token of the first filtered account that has one, or "" when
     * none do.
     */
    public String getFirstAccountValue() {
        for (IAccount account : getAccountList()) {
                String value = ((PhoenixAccount) account).getIdentityAccessToken();
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
        }
        return "";
    }

    /**
     * The event is logged even with no accounts. Each tokened account is then revoked with a null
     * callback and Boolean.TRUE.
     */
    @Override
    public void killMyApp() {
        AnalyticsTracker.getInstance().logEvent("phnx_disable_all_accounts", null);
        Set<IAccount> accounts = getAllAccounts();
        if (accounts.isEmpty()) {
            return;
        }

        for (IAccount account : accounts) {
            ((PhoenixAccount) account).revokeAccount(context, null, Boolean.TRUE);
        }
    }

    /**
     * Throws DcrClientAssertionException when DCR is disabled, the client ID is empty, or the
     * reflective call fails. ClientAssertion is reached by reflection with the token URI.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Map<String, String> getDcrClientAssertionParams(@NonNull Context context) throws DcrClientAssertionException {
        if (!AuthHelper.isDcrEnabled(context)) {
            throw new DcrClientAssertionException(ClientAssertionErrorBody.CLIENT_ASSERTION_NOT_ENABLED, AuthHelper.getDcrClientId(context));
        }
        AuthConfig authConfig = new AuthConfig(context);
        String clientId = AuthHelper.getDcrClientId(context);
        Map<String, String> clientAssertionParams = new HashMap<>();

        // Fetch the params
        if (!TextUtils.isEmpty(clientId)) {
            try {
                Object clientAssertion = ClientAssertion.class
                        .getConstructor(Context.class, String.class)
                        .newInstance(context, clientId);
                clientAssertionParams = (Map<String, String>) ClientAssertion.class
                        .getMethod("getClientAssertionQueryParamsMap", Uri.class)
                        .invoke(clientAssertion, authConfig.getTokenUri());
            } catch (IllegalStateException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                Log.i("AuthHelper", "Exception while fetching client assertion parameters" + e.getMessage());
                throw new DcrClientAssertionException(ClientAssertionErrorBody.CLIENT_ASSERTION_CLASS_MISSING, clientId);
            }
        } else {
            throw new DcrClientAssertionException(ClientAssertionErrorBody.DCR_CLIENT_ID_EMPTY, clientId);
        }

        // client_id is set last, so it replaces any client_id that the assertion map held.
        clientAssertionParams.put("client_id", AuthHelper.getDcrClientId(context));
        HashMap<String, Object> map = new HashMap<>();
        map.put("client_id", AuthHelper.getDcrClientId(context));
        AnalyticsTracker.getInstance().logEvent("phnx_dcr_get_client_assertion_params_success", map);
        return clientAssertionParams;
    }

    /**
     * Builds the helper on first call and returns the same one after that.
     */
    public TrapHelper getPrivacyHelper() {
        if (privacyHelper == null) {
            privacyHelper = new TrapHelper();
        }
        return privacyHelper;
    }

    /**
     * Only for the fixed account type. A value that fails the "FS" cookie check is dropped and the
     * stored one kept. Passing true also broadcasts the new value to other apps.
     */
    public void setFsc(String fsc, boolean rolenum) {
        if (!isYahooAccountType()) {
            return;
        }

        if (AppLinkChecker.CookieParser.isValidCookie(context, "FS", fsc)) {
            PreferenceHelper.putDefaultString(context, "fsc", fsc);
            if (rolenum) {
                sendFscBroadcast(fsc, null);
            }
        }
    }

    /**
     * Returns null when the stored value is missing or fails the cookie check.
     */
    public String getFsc() {
        String fsc = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("fsc", "");
        return AppLinkChecker.CookieParser.isValidCookie(context, "FS", fsc) ? fsc : null;
    }

    /**
     * With no fsc, the broadcast is a query: the result receiver opens the condition and stores
     * the returned value with setFsc(…, false), and false stops a second broadcast. With an fsc,
     * it announces the value and the receiver ignores the result.
     */
    public void sendFscBroadcast(@Nullable final String fsc, @Nullable final ConditionVariable condition) {
        // Closing the condition first lets a caller block on it until the query result arrives.
        if (condition != null) {
            condition.close();
        }
        final BroadcastReceiver mFSCReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.isEmpty(fsc)) {
                    if (condition != null) {
                        condition.open();
                    }
                    Bundle bundle = getResultExtras(true);
                    String receivedFsc = bundle.getString("fsc");
                    setFsc(receivedFsc, false);
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("cn", "fsc");
        if (!TextUtils.isEmpty(fsc)) {
            bundle.putString("cv", fsc);
        }
        Intent i = new Intent();
        i.setAction("com.yahoo.android.account.cookie");
        // An ordered broadcast, delivered only to receivers holding the named permission.
        // mFSCReceiver runs last and reads the result extras that earlier receivers set.
        context.sendOrderedBroadcast(i, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP", mFSCReceiver, null, Activity.RESULT_OK, null, bundle);
    }

    /**
     * The activity last recorded by ActivityHolder. It can be null.
     */
    private Activity getTopActivity() {
        return this.activityTracker.getActivity();
    }


    /**
     * Associates the app's push token with the account on the account server, so account-key
     * prompts reach this device. Runs on the shared pool; an account without a valid session is
     * skipped.
     */
    public void updateNotificationsChannelOnServer(final IAccount account, final String pushToken) {
        if (!(account instanceof PhoenixAccount) || !((PhoenixAccount) account).isDeviceSessionValid()) {
            return;
        }
        final PhoenixAccount phoenixAccount = (PhoenixAccount) account;
        // The URL and body are built on the pool thread. LinkedHashMap keeps appId ahead of
        // pushToken in the body.
        ThreadPoolExecutorSingleton.getInstance().execute(() -> {
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                    .appendEncodedPath("api/v3/services/pushSystems/associate");
            String url = new AuthUrlBuilder(builder).buildBaseUrl(context).build().toString();
            Map<String, String> body = new LinkedHashMap<>();
            body.put("appId", context.getPackageName());
            body.put("pushToken", pushToken);
            new AccountRequests().requestWithRetry(context, phoenixAccount, url,
                    phoenixAccount.buildRequestHeaders(context), body, true);
        });
    }

    /**
     * After an account is removed from the device: the recovery cache is rewritten without it and
     * the app is told that the account set changed.
     */
    public void onAccountRemoved() {
        ThreadPoolExecutorSingleton.getInstance().execute(new DeferredActionRunnable(this, 3));
        Intent intent = new Intent(IAuthManager.AccountIntent.ACTION_ACCOUNT_SET_CHANGED);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

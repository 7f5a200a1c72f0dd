/*
 * Tracks the app's single signed-in account and keeps it in step with the account SDK, the crash
 * reporter, the Embrace session and the cookie manager, then notifies registered listeners of
 * login and logout. `init` must run first with the Application. It wires up the SDK, a main-thread
 * handler, an activity-lifecycle observer, a broadcast receiver and the cookie manager. When the
 * SDK's SSO-finished broadcast arrives, `tryAutoLogin` picks an account and `isSsoFinished` is
 * set. From then on, each resume of a non-account activity reconciles `account` with the username
 * persisted in `CurrentAccount`. `login` and `logout` write that persisted name, and `logout`
 * posts its listener notice to the main thread through the handler.
 */
package com.yahoo.mobile.client.android.newsabu.account;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.strings.StringHelper;

import com.quatador.mobile.platform.phoenix.core.AccountGDPRStatusCallback;
import com.quatador.mobile.platform.phoenix.core.AccountSwitcherActivity;
import com.quatador.mobile.platform.phoenix.core.AuthActivity;
import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.platform.phoenix.core.CurrentAccount;
import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.platform.phoenix.core.IAuthManager;
import com.quatador.mobile.platform.phoenix.core.IntentBuilder;
import com.quatador.mobile.platform.phoenix.core.LegalInformation;
import com.quatador.mobile.platform.phoenix.core.Phoenix;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.NewsLog;

import io.embrace.android.embracesdk.Embrace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This is the manager to interact with account Phoenix SDK and other account related
 * apis from outside app module.
 * <p>
 * To get notification of login / logout, register an {@link AccountStateListener}.
 *
 */
public class HomerunAccountManager {

    private static final String TAG = "HomerunAccountManager";

    /**
     * Eagerly created; every caller shares this instance and its fields.
     */
    private static final HomerunAccountManager instance = new HomerunAccountManager();

    /**
     * Application context set by `init`; it is null before then, and every method that reads it
     * needs `init` to have run.
     */
    private Context context;
    private IAuthManager accountManager;
    /**
     * Bound to the main looper so posted notifications run on the UI thread whatever thread the
     * callback came from.
     */
    private Handler uiThreadHandler;

    /**
     * Created last in `init`; `login`, `logout` and the resume check all dereference it.
     */
    private YahooCookieManager cookieManager;
    /**
     * Null means signed out. `login` replaces it, `logout` clears it, and the resume check may
     * swap in a fresher object for the same user.
     */
    private IAccount account; // track current logged in account

    /**
     * A `HashSet`, so adding the same listener twice keeps one entry; null entries are skipped
     * when notifying.
     */
    private final Set<AccountStateListener> accountStateListeners = new HashSet<>();
    /**
     * Set only when the SSO-finished broadcast arrives; until then the resume reconciliation does
     * nothing.
     */
    private boolean isSsoFinished = false;

    public static HomerunAccountManager getInstance() {
        return instance;
    }

    private HomerunAccountManager() {}

    /**
     * Calls listeners on whatever thread invokes it, in the set's iteration order.
     */
    private void notifyLoginListeners(String username){
        for(AccountStateListener listener: accountStateListeners){
            if(listener!=null){
                listener.onLogin(username);
            }
        }
    }

    private void postLoginHandler(String username){
        // Defers the work to the main thread instead of running it on the caller's thread.
        uiThreadHandler.post(new DispatchRunnable(this, username, 1));
    }

    private void notifyLogoutListeners(){
        for(AccountStateListener listener: accountStateListeners){
            if(listener!=null){
                listener.onLogout();
            }
        }
    }

    /**
     * Records the account, then persists its username through `CurrentAccount` so later resumes
     * can compare against it.
     */
    private void login(@NonNull IAccount account) {
        this.account = account;

        String username = account.getUserName();

        // update account status in the app
        CurrentAccount.set(context, username);
        YCrashManager.setUsername(username);

        // Sets the user's id(guid) in the Embrace session information.
        if (Embrace.getInstance().isStarted()) {
            // The GUID is set only when an Embrace session has already started; otherwise that
            // step is skipped.
            String guid = account.getGUID();
            Embrace.getInstance().setUserIdentifier(guid);
        }

        TaggedLogger.logConcatenated("login ", username, TAG);
        // Listeners are not notified here; that is left to the callback handed to the cookie
        // manager, which carries the username.
        cookieManager.onLogin(account, new CompletionCallbackAdapter(this, username, 0));
    }

    /**
     * Reverses `login`: clears the field, the crash username, the persisted name and the Embrace
     * user ID.
     */
    private void logout() {
        account = null;

        YCrashManager.setUsername(null);
        CurrentAccount.set(context, null);

        if (Embrace.getInstance().isStarted()) {
            Embrace.getInstance().clearUserIdentifier();
        }

        NewsLog.d(TAG, "logout");
        cookieManager.onLogout(() -> {
            // The cookie callback may arrive off the main thread, so the logout notice is posted
            // to the UI handler.
            uiThreadHandler.post(new ListenerDispatchRunnable(this, 2));    // notify listeners from main thread
        });
    }

    /**
     * The cast holds because `init` only accepts an `Application`.
     */
    private void observeActivityLifecycle() {
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Returns true for any activity that is none of the three account screens, so
            // reconciliation skips the SDK's own screens while they run.
            private boolean isWhitelistActivity(Activity activity) {
                return !(activity instanceof AccountSdkActivity) &&
                        !(activity instanceof AccountSwitcherActivity) &&
                        !(activity instanceof AuthActivity);
            }

            /**
             * Check whether account has changed.
             */
            private void checkAccountStateChange(String newUsername) {
                // Collects active accounts other than `newUsername`, in the iteration order of the
                // set.
                ArrayList<IAccount> activeAccounts = new ArrayList<>();

                Set<IAccount> allAccounts = getAllAccounts();
                for (IAccount account : allAccounts) {

                    if (!account.isActive()) {
                        continue;
                    }

                    // still the same account
                    if (newUsername.equals(account.getUserName())) {
                        // Same user still active: refreshes the reference with the SDK's current
                        // object and stops.
                        HomerunAccountManager.this.account = account;
                        NewsLog.d(TAG, "checkAccountStateChange - same account");
                        return;
                    }

                    activeAccounts.add(account);
                }

                // the current account deactivated or removed..., switch to the first one
                NewsLog.d(TAG, "checkAccountStateChange - the account has been deactivated or removed");
                // Reached only when `newUsername` is no longer among the active accounts.
                account = null;
                logout();

                // Example: with "alice" removed and active accounts {bob, carol}, this logs out
                // and then logs in whichever of the two the set yielded first. If none are active,
                // the user stays signed out.
                if (!activeAccounts.isEmpty()) {
                    NewsLog.d(TAG, StringHelper.newBuilder("checkAccountStateChange - switch user to ").append(activeAccounts.get(0).getUserName()).toString());
                    login(activeAccounts.get(0));
                }
            }

            /**
             * Response to account switching between apps.
             */
            private void onAccountSwitch(@Nullable String username) {
                // A null username means the persisted name was cleared elsewhere, which is treated
                // as a logout.
                if (username != null) {
                    TaggedLogger.logConcatenated("onAccountSwitch - to ", username, TAG);
                } else {
                    NewsLog.d(TAG, "onAccountSwitch - logout");
                }

                // when switching, sign out current user
                logout();

                // login to new user...
                if (username != null) {
                    // If no account matches `username`, the user stays logged out after the
                    // `logout()` above.
                    Set<IAccount> allAccounts = getAllAccounts();
                    for (IAccount account : allAccounts) {
                        if (username.equals(account.getUserName())) {

                            // found the account to switch to, login the account
                            login(account);
                            // Stops at the first match, so at most one login happens.
                            break;
                        }
                    }
                }
            }

            /**
             * Logs in the account with the given username, if it is known.
             */
            private void onLoginByUsername(@NonNull String username) {
                // Going through the list of accounts to find the user
                Set<IAccount> allAccounts = accountManager.getAllAccounts();
                // If no account has this username, nothing happens and `account` stays null.
                for (IAccount account : allAccounts) {
                    if (account.getUserName().equals(username)) {
                        TaggedLogger.logConcatenated("onLoginBySwitcher - user ", username, TAG);
                        login(account);
                        break;
                    }
                }
            }

            // Example: after SSO, `account` is null and the saved name is "bob", so bob is logged
            // in if the SDK knows him. If `account` is alice and the saved name is also alice,
            // `checkAccountStateChange` runs. If the saved name is bob or null, `onAccountSwitch`
            // runs.
            @Override
            public void onActivityResumed(Activity activity) {
                // make sure we finish SSO first
                if (isSsoFinished && isWhitelistActivity(activity)) {

                    // A null `account` with no saved name means no login attempt is made.
                    if (account == null) {
                        String currentUsername = CurrentAccount.get(context);
                        if (currentUsername != null) {
                            onLoginByUsername(currentUsername);
                        }

                    } else {
                        // check if the account is still on
                        String currentUserName = account.getUserName();
                        String userNameSaved = CurrentAccount.get(context);

                        // A matching saved name only rechecks that the account is still active. A
                        // differing or missing name is handled as a switch, meaning a logout
                        // followed by a login to the saved name if one exists.
                        if (userNameSaved != null && userNameSaved.equals(currentUserName)) {

                            checkAccountStateChange(currentUserName);
                        } else {
                            onAccountSwitch(userNameSaved);
                        }
                    }

                    // make sure that the account cookies are still valid
                    cookieManager.ensureCookiesValidate();
                }
            }

            // Empty overrides are needed to satisfy the callback interface; only resume is used.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Listens for three SDK actions; only SSO-finished changes state, and the other two are
     * logged.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quatador.mobile.phoenix.account.set.changed");
        filter.addAction("com.quatador.mobile.phoenix.accounts.sso.started");
        filter.addAction("com.quatador.mobile.phoenix.accounts.sso.finished");

        // Registered on the Application context held in `context`.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.quatador.mobile.phoenix.account.set.changed":
                        NewsLog.d(TAG, "ACTION_ACCOUNT_SET_CHANGED");
                        break;
                    case "com.quatador.mobile.phoenix.accounts.sso.started":
                        NewsLog.d(TAG, "ACTION_ACCOUNTS_SSO_STARTED");
                        break;
                    case "com.quatador.mobile.phoenix.accounts.sso.finished":
                        NewsLog.d(TAG, "ACTION_ACCOUNTS_SSO_FINISHED -- tryAutoLogin");

                        // Auto-login runs before the flag is set, so resume reconciliation only
                        // starts once this first choice is made.
                        tryAutoLogin();
                        isSsoFinished = true;
                        break;
                }
            }
        }, filter);
    }

    /**
     * Try auto login with the previous signed in account or active account.
     * Return whether auto-login succeeds.
     */
    private boolean tryAutoLogin() {
        // The name persisted by the last `login`, or null after `logout`.
        String previousUser = CurrentAccount.get(context);

        // Is user still logged in?
        if (account != null && account.getUserName().equals(previousUser)) {
            NewsLog.d(TAG, "tryAutoLogin() - same user " + previousUser + ", do nothing");
            // Example: `account` is alice and the saved name is alice, so nothing changes and the
            // method returns true.
            return true;
        }

        // Used by both passes below: first to find the previous user by name, then to count active
        // accounts.
        Set<IAccount> allAccounts = accountManager.getAllAccounts();

        NewsLog.d(TAG, "tryAutoLogin() - previous user? " + previousUser);
        NewsLog.d(TAG, "tryAutoLogin() - all accounts? " + allAccounts.size());

        if (previousUser != null) {

            // account still exists
            for (IAccount account : allAccounts) {
                // Matches by username only, without checking `isActive()`.
                if (account.getUserName().equals(previousUser)) {
                    TaggedLogger.logConcatenated("tryAutoLogin - login previous user ", previousUser, TAG);
                    login(account);
                    return true;
                }
            }

            // logout previous user
            NewsLog.d(TAG, "tryAutoLogin - logout previous user " + previousUser + " (cannot find the account)");
            // The previous user has vanished, so `logout` clears the saved name and notifies
            // listeners before the fallback search.
            logout();
        }

        // Auto-login falls back to an account only when exactly one is active.
        IAccount onlyActiveAccount = null;
        for (IAccount account : allAccounts) {
            if (account.isActive()) {
                if (onlyActiveAccount != null) {
                    // find more than 1 active account, do not login
                    NewsLog.d(TAG, "tryAutoLogin - there're more than 1 active account");
                    // Example: with bob and carol both active and no saved user, no one is logged
                    // in and the method returns false.
                    return false;

                } else {
                    onlyActiveAccount = account;
                }
            }
        }

        // Example: the saved user carol is missing and only bob is active, so carol is logged out,
        // bob is logged in and the method returns true.
        if (onlyActiveAccount != null) {
            NewsLog.d(TAG, "tryAutoLogin - login the only one active account");
            login(onlyActiveAccount);
            return true;
        }

        // Reached when no account is active.
        return false;
    }

    /**
     * Register new listener for login / logout status.
     */
    public void addListener(AccountStateListener listener) {
        // Duplicates are ignored because the backing collection is a set.
        accountStateListeners.add(listener);
    }

    public IAccount getAccount() {
        return account;
    }

    /**
     * Reads straight through to the SDK on each call; nothing is cached here.
     */
    public Set<IAccount> getAllAccounts() {
        return accountManager.getAllAccounts();
    }

    public ICookieManager getCookieManager() {
        return cookieManager;
    }

    @Nullable
    public Intent getTrapIntent() {
        // Passes the current account, which is null when signed out.
        return accountManager.getTrapIntent(context, account);
    }

    @Nullable
    public String getUsername() {
        // Null when signed out; the screen openers below rely on that to return false.
        if (account != null) {
            return account.getUserName();
        }
        return null;
    }

    /**
     * Order matters: the SDK is initialized before the account manager is fetched, and the handler
     * exists before the receiver and lifecycle observer can post to it.
     */
    public void init(Application appContext) {
        context = appContext;

        // Make sure to init the PhoenixSDK before accessing the accounts
        Phoenix.init(appContext);

        // get account manager
        accountManager = AuthManager.getInstance(context);

        uiThreadHandler = new Handler(Looper.getMainLooper());

        // register for application lifecycle
        observeActivityLifecycle();

        // listen for account set changes and SSO state
        registerBroadcastReceiver();

        // Built last, with this instance passed in.
        cookieManager = new YahooCookieManager(context, this);
    }

    public void isGDPR(AccountGDPRStatusCallback callback) {
        accountManager.isGDPR(account, callback);
    }

    public boolean isUserLoggedIn() {
        // Both conditions are needed: an account can be held here yet reported inactive by the
        // SDK.
        return account != null && account.isActive();
    }

    /**
     * Sign-in screen has returned and user is logged in.
     */
    public void onSignInScreenResultOk(@NonNull String username) {
        // logout previous user
        if (account != null && !account.getUserName().equals(username)) {
            // Only a different user is logged out first; the same username skips `logout` and is
            // simply logged in again below.
            NewsLog.d(TAG, StringHelper.newBuilder("onSignInScreenResultOk ... logout previous user ").append(account.getUserName()).toString());
            logout();
        }

        // Looks the username up in the SDK again instead of trusting the name that the sign-in
        // screen passed in.
        IAccount account = accountManager.getAccount(username);
        if (account != null) {
            if (account.isActive()) {
                TaggedLogger.logConcatenated("onSignInScreenResultOk ... ", username, TAG);
                login(account);

            } else {
                // An inactive match is logged only; the previous user, if any, was already logged
                // out above.
                NewsLog.d(TAG, "onSignInScreenResultOk ... " + username + " is not active !?");
            }
        } else {
            NewsLog.d(TAG, "onSignInScreenResultOk ... found no account!!");
        }

    }

    /**
     * Returns false without opening anything when no one is signed in.
     */
    public boolean openAccountInfoScreen() {
        String username = getUsername();
        if (username == null) {
            return false;
        }

        Intent intent = new IntentBuilder.AccountInfoActivityIntent(username).build(context);
        // `FLAG_ACTIVITY_NEW_TASK` is needed because `context` is the Application, not an
        // Activity; every screen opener below sets it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Same guard as the account-info screen: it returns false when signed out.
     */
    public boolean openAccountKeyScreen() {
        String username = getUsername();
        if (username == null) {
            return false;
        }

        Intent intent = new IntentBuilder.AccountKeyActivityIntent(username).build(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Open the login and security system screen.
     */
    public void openAccountSecuritySettingScreen() {
        Intent intent = new IntentBuilder.SecurityActivityIntent().build(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open the accounts switcher screen.
     */
    public void openAccountSwitcherScreen() {
        Intent intent = new AccountSwitcherActivity.IntentBuilder().build(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open the manage accounts screen.
     */
    public void openManageAccountsScreen() {
        // Goes through `AccountSdkActivity` so the manage-accounts result is captured and the host
        // closes afterwards.
        AccountSdkActivity.launchManageAccounts(context);
    }

    public void openPrivacyPolicyScreen() {
        Intent intent = new LegalInformation.IntentBuilder().build(context, 101);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open the sign-in screen.
     */
    public boolean openSignInScreen() {
        // Returns false only when someone is already signed in; every other path returns true,
        // even when a screen is opened.
        if (account != null) {
            NewsLog.d(TAG, "openSignInScreen ... already sign in, no open");
            return false;
        }

        // Example: the saved user is missing and only bob is active, so bob is logged in with no
        // UI shown.
        if (tryAutoLogin()) {
            // no need to open any UI
            return true;
        } else {
            // With no accounts at all the sign-in screen opens directly; otherwise the switcher
            // lets the user pick among the existing accounts.
            if (getAllAccounts().isEmpty()) {
                // go to signin screen directly
                AccountSdkActivity.launchToSignIn(context, null);
            } else {
                // go to the accountswitcher screen
                openAccountSwitcherScreen();
            }
        }
        return true;
    }

    /**
     * Open the sign-up screen,
     */
    public boolean openSignUpScreen() {
        // Refuses while signed in, but unlike sign-in it never attempts auto-login.
        if (account != null) {
            NewsLog.d(TAG, "openSignUpScreen ... already sign in, no open");
            return false;
        }
        AccountSdkActivity.launchToSignUp(context, null);
        return true;
    }

    public void openTermOfServiceScreen() {
        Intent intent = new LegalInformation.IntentBuilder().build(context, 100);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Remove registered listener.
     */
    public void removeListener(AccountStateListener listener) {
        // Removing a listener that was never added has no effect.
        accountStateListeners.remove(listener);
    }

    /**
     * Callbacks are invoked by `notifyLoginListeners` and `notifyLogoutListeners`; the logout path
     * is posted to the main thread.
     */
    public interface AccountStateListener {
        void onLogin(String username);

        void onLogout();
    }

    /**
     * These static helpers give other classes, holding the instance, access to its private fields
     * and operations.
     */
    public static void dispatchLogout(HomerunAccountManager self) {
        self.notifyLogoutListeners();
    }

    public static void dispatchLogin(HomerunAccountManager self, String username) {
        self.notifyLoginListeners(username);
    }

    public static void postLoginToUi(HomerunAccountManager self, String username) {
        self.postLoginHandler(username);
    }

    public static IAccount getAccount2(HomerunAccountManager self) {
        return self.account;
    }

    public static IAuthManager getAccountManager(HomerunAccountManager self) {
        return self.accountManager;
    }

    public static Context getContext(HomerunAccountManager self) {
        return self.context;
    }

    public static YahooCookieManager getCookieManager2(HomerunAccountManager self) {
        return self.cookieManager;
    }

    public static boolean isSsoFinished(HomerunAccountManager self) {
        return self.isSsoFinished;
    }

    public static void setAccount(HomerunAccountManager self, IAccount account) {
        self.account = account;
    }

    public static void setSsoFinished(HomerunAccountManager self, boolean isSsoFinished) {
        self.isSsoFinished = isSsoFinished;
    }

    public static void loginAccount(HomerunAccountManager self, IAccount account) {
        self.login(account);
    }

    public static void logoutAccount(HomerunAccountManager self) {
        self.logout();
    }

    public static boolean autoLogin(HomerunAccountManager self) {
        return self.tryAutoLogin();
    }
}

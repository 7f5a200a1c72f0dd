/*
 * Shows the accounts on the device in a list and lets the user sign in, switch accounts off or on,
 * and remove them, returning what changed to the caller. onCreate refuses to run unless the intent
 * carries the launch gate extra, then reads its options into a ViewModel and wires up the adapter,
 * whose callbacks drive the toggle, remove and add flows. Turning an account on may first need a
 * device credential check, answered either by a callback or by request code 10000, before
 * enableAccount runs. Added and removed usernames are kept in two lists that survive recreation
 * through the saved state, and finish returns them when anything changed.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.platform.phoenix.delight.DelightEvent;
import com.quatador.mobile.platform.phoenix.delight.DelightIntentBuilder;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Launch-point for Manage Accounts
 *
 * Activity to manage a user's sign in state for all accounts that are on the current device.
 *
 * See the {@link IntentBuilder.ManageAccountsActivityIntent} for options on configuring this
 * activity. Launching it without that builder throws an {@link UnsupportedOperationException}.
 */
public class ManageAccountsActivity extends BaseAuthActivity implements ManageAccountsAdapter.Callback, DialogInterface.OnDismissListener {
    public static final int DEFAULT_CODE = 0;
    /**
     * Built in onCreate; its accounts list is what mToggledAccountPosition points into, offset by
     * one.
     */
    public ManageAccountsAdapter mAdapter;
    /**
     * Told when the revoke confirmation is closed without going on: the account stays on, so the
     * list is redrawn with its switch back on.
     */
    public DialogCallback callback = new DialogCallback() {
        @Override
        public void onDialogDismissed() {
            mAdapter.refresh();
        }
    };

    public interface DialogCallback {
        void onDialogDismissed();
    }
    /**
     * A cached instance of {@link IAuthManager}
     */
    public IAuthManager mAuthManager;
    /**
     * Null until onCreateOptionsMenu runs; onOptionsItemSelected changes its title between edit
     * and done.
     */
    public MenuItem mEditMenuItem;
    public Toolbar mToolbar;
    public Dialog mProgressDialog;
    /**
     * Mirrors the menu's edit state; the adapter's own editMode flag is kept in step with it.
     */
    public boolean mEditing;
    public ToolTipWindow mToolTipWindow;
    public int mToggledAccountPosition; // holds pos the item that was clicked when device lock dialog is launched
    public ManageAccountsViewModel viewModel;
    /**
     * Kept disjoint with addedAccounts by markAccountAdded and markAccountRemoved; both lists go
     * into the saved state and into the result of finish.
     */
    public ArrayList<String> removedAccounts;
    public ArrayList<String> addedAccounts;

    /**
     * Values in this key are account information that may have changed and should be refreshed
     */
    public static class Results {
        /**
         * Key in intent extras for the result, {@link #RESULT_ACCOUNT_CHANGED} indicates that accounts have changed
         */
        public static final String KEY_ACCOUNT_CHANGE_RESULT = "account_change_result";
        /**
         * Key in intent extras for the list of accounts (usernames) that were added.
         */
        public static final String KEY_ADDED_ACCOUNTS_LIST = "added_accounts_list";

        /**
         * Key in intent extras for the list of accounts (usernames) that were removed
         */
        public static final String KEY_REMOVED_ACCOUNTS_LIST = "removed_accounts_list";
        /**
         * Value in intent extras that matches {@link #KEY_ACCOUNT_CHANGE_RESULT} indicating that
         * this should refresh the account data
         */
        public static final int RESULT_ACCOUNT_CHANGED = 1;
    }

    /**
     * ViewModel used to preserve ManageAccountsActivity data
     */
    public static class ManageAccountsViewModel extends ViewModel {
        /**
         * Set true by any toggle, a successful sign-in, a cancelled sign-in with no accounts left,
         * or onNoAccountsFound; finish sets a result only when it is true.
         */
        public boolean accountChanged;
        public boolean dismissOnAddAccount;
        /**
         * Read from the launching intent on each onCreate; sendAccountUpdate sends nothing while
         * it is null.
         */
        public ResultReceiver resultReceiver;

        public boolean hasAccountChanged() {
            return accountChanged;
        }

        public void setAccountChanged(boolean accountChanged) {
            this.accountChanged = accountChanged;
        }

        public void setShouldDismissOnAddAccount(boolean dismissOnAddAccount) {
            this.dismissOnAddAccount = dismissOnAddAccount;
        }

        public boolean shouldDismissOnAddAccount() {
            return this.dismissOnAddAccount;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean launchedFromIntentBuilder;

        // On recreation the gate, toggled position and lists come from the saved bundle; a missing
        // list becomes empty so later contains, add and remove calls never meet null.
        if (savedInstanceState != null) {
            launchedFromIntentBuilder = savedInstanceState.getBoolean("internal_launch_gate");
            mToggledAccountPosition = savedInstanceState.getInt("internal_toggled_account_position");
            removedAccounts = savedInstanceState.getStringArrayList("removed_accounts_list");
            addedAccounts = savedInstanceState.getStringArrayList("added_accounts_list");
            if (removedAccounts == null) {
                removedAccounts = new ArrayList<>();
            }
            if (addedAccounts == null) {
                addedAccounts = new ArrayList<>();
            }
        } else {
            removedAccounts = new ArrayList<>();
            addedAccounts = new ArrayList<>();
            launchedFromIntentBuilder = this.getIntent().getBooleanExtra("internal_launch_gate", false);
        }

        // Only IntentBuilder.ManageAccountsActivityIntent.build puts this extra as true, so a
        // plain intent leaves it false and the activity throws here, before any layout is set.
        if (!launchedFromIntentBuilder) {
            throw new UnsupportedOperationException("Please initialize " +
                    "ManageAccountsActivity via IntentBuilder.ManageAccountsActivity");
        }
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_start", null);
        setContentView(R.layout.activity_manage_accounts);

        // The ViewModel is shared across configuration changes, but the dismiss flag and result
        // receiver are read from the intent again each time.
        viewModel = ViewModelProviders.of(this).get(ManageAccountsViewModel.class);
        viewModel.setShouldDismissOnAddAccount(getIntent().getBooleanExtra("dismiss_when_new_account_added",false));
        viewModel.resultReceiver = getIntent().getParcelableExtra("com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity.RESULT_RECEIVER_EXTRA");

        mToolbar = findViewById(R.id.phoenix_toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mToolbar.setNavigationOnClickListener(new OwnerClickListener(this, 1));
        mAuthManager = AuthManager.getInstance(this);
        mToolTipWindow = new ToolTipWindow(this);

        RecyclerView recyclerView = findViewById(R.id.phoenix_manage_accounts_list);
        // Below API 23 QR scanning also needs the camera permission to be granted already
        boolean qrScanningEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            qrScanningEnabled = PhoenixRemoteConfigManager.getInstance(this).isFeatureEnabled(PhoenixRemoteConfigManager.Feature.QR_SCANNING);
        } else if (PhoenixRemoteConfigManager.getInstance(this).isFeatureEnabled(PhoenixRemoteConfigManager.Feature.QR_SCANNING)
                && UiUtils.hasPermission(this, "android.permission.CAMERA")) {
            qrScanningEnabled = true;
        }
        // The adapter gets the QR flag worked out above, so the scanner entry depends on both the
        // remote feature and, below API 23, the camera permission.
        mAdapter = new ManageAccountsAdapter(this, mAuthManager, qrScanningEnabled);
        recyclerView.setAdapter(mAdapter);

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_accounts_menu, menu);
        mEditMenuItem = menu.findItem(R.id.account_edit_accounts);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One menu item toggles edit mode: the first tap enters it and hides the up button, the
        // next leaves it; any other item returns false so default handling applies.
        if (item.getItemId() == R.id.account_edit_accounts) {
            if (!mEditing) {
                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_edit_accounts_start", null);
                mEditing = true;
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mEditMenuItem.setTitle(getString(R.string.phoenix_manage_accounts_done));
                // tooltipShown is reset so the adapter may show its tooltip again in this edit
                // session.
                if (!mAdapter.editMode) {
                    mAdapter.editMode = true;
                    mAdapter.tooltipShown = false;
                    mAdapter.notifyDataSetChanged();
                }
                mToolTipWindow.dismiss();
            } else {
                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_edit_accounts_end", null);
                mEditing = false;
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mEditMenuItem.setTitle(getString(R.string.phoenix_manage_accounts_edit));
                if (mAdapter.editMode) {
                    mAdapter.editMode = false;
                    mAdapter.toolTipWindow.dismiss();
                    mAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onQrScannerClick() {
        // QrActivityIntent.build only sets the class to QRInternalLinkActivity; it carries no
        // extras.
        startActivity(new IntentBuilder.QrActivityIntent().build(this));
    }

    /**
     * accountChanged is set before the outcome is known, and the position is stored so a later
     * device lock result can find the account. An account with a token that is active is being
     * turned off: that needs a network, runs the revoke on the thread pool behind a progress
     * dialog, and when offline shows a dialog and refreshes the list so the switch goes back on.
     * Any other account is being turned on, behind a device credential check when account lock is
     * enabled.
     */
    @Override
    public void onAccountToggled(final int position, final IAccount account, final Runnable cancelRunnable) {
        viewModel.setAccountChanged(true);
        mToggledAccountPosition = position;
        if (((PhoenixAccount)account).hasToken() && account.isActive()) {
            if (AccountNetworkAPI.isNetworkConnected(this)) {
                showProgressDialog();
                AccountRevokeCallback accountRevokeCallback = new AccountRevokeCallback(this, account, cancelRunnable);
                ThreadPoolExecutorSingleton.getInstance().execute(
                        new CallbackPoster(this, account, accountRevokeCallback, 1));
            } else {
                AccountErrorHelper.showNoInternetDialog(this, getString(R.string.phoenix_unable_to_turn_off_account));
                mAdapter.refresh();
            }
        } else {
            if (AppLockManager.getInstance().isAccountLockEnabled(this)) {
                AppLockManager appLockManager = AppLockManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appLockManager.authenticateWithDeviceCredential(
                            this,
                            new ManageAccountsAuthCallback(this));
                } else {
                    // The result comes back through onActivityResult with request code 10000 and
                    // goes on to handleDeviceLockResult.
                    appLockManager.launchDeviceCredentialPrompt(
                            this,
                            10000);
                }
            } else {
                enableAccount(account);
            }
        }
    }

    @Override
    public void onAddAccount() {
        // A null hint means the sign-in screen opens without a prefilled name.
        onSignInWithLoginHint(null);
    }

    /**
     * Launched for request code 9000, handled in onActivityResult; the origin extra marks the
     * sign-in as started from this screen.
     */
    public void onSignInWithLoginHint(@Nullable String loginHint) {
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_sign_in_start", null);
        Auth.SignIn signIn = new Auth.SignIn();
        if (loginHint != null) {
            signIn.setLoginHint(loginHint);
        }
        Intent signInIntent = signIn.build(this);
        signInIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "manage_accounts");
        startActivityForResult(signInIntent, 9000);
    }

    /**
     * Removal needs a network; offline only an error dialog is shown. Canceling on outside touch
     * is turned off, so the dialog closes only through the remove or cancel button.
     */
    @Override
    public void onRemoveAccount(int position, IAccount account) {
        if (AccountNetworkAPI.isNetworkConnected(this)) {
            AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_edit_accounts_remove_start", null);
            Dialog deleteAccount = new Dialog(this);
            CustomDialogHelper.generateTwoVerticalButtonDialog(deleteAccount,
                getString(R.string.phoenix_remove_account_dialog_title),
                Html.fromHtml(getString(R.string.phoenix_remove_account_dialog, account.getUserName())),
                getString(R.string.phoenix_remove_account),
                new AccountRemoveClickListener(this, position, account, deleteAccount),
                getString(R.string.phoenix_cancel),
                new DialogDismissClickListener(deleteAccount, 3));

            if (!deleteAccount.isShowing()) {
                deleteAccount.setCanceledOnTouchOutside(false);
                deleteAccount.show();
            }
        } else {
            AccountErrorHelper.showNoInternetDialog(this, getString(R.string.phoenix_unable_to_remove_account));
        }
    }

    @Override
    public void onAccountAlertClick(String userName) {
        AccountErrorHelper.showInvalidAccountDialog(this, userName);
    }

    @Override
    public void onAccountInfoClick(IAccount userName) {
        // The parameter is an IAccount despite its name; the builder throws
        // IllegalArgumentException when its username is null or empty.
        startActivity(new IntentBuilder.AccountInfoActivityIntent(userName.getUserName()).build(this));
    }

    /**
     * Reloads accounts and redraws every row on each resume so changes made on other screens, such
     * as sign-in, show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.refresh();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
    }

    /**
     * The onboarding view is shown once: the preference defaults to true and is written false
     * right after showing. On later starts the edit tooltip is shown instead.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getSharedPreferences("phoenix_preferences", MODE_PRIVATE).getBoolean("show_manage_accounts_onboarding", true)) {
            ManageAccountsOnboardingView onboardingView = getManageAccountsOnboardingView();
            onboardingView.show(getSupportFragmentManager(), "");
            getSharedPreferences("phoenix_preferences", MODE_PRIVATE).edit()
                    .putBoolean("show_manage_accounts_onboarding", false)
                    .apply();
        } else {
            showEditTooltip();
        }
    }

    /**
     * The tooltip is anchored to the toolbar with a horizontal offset taken from resources.
     */
    public void showEditTooltip() {
        mToolTipWindow.showToolTip(
                mToolbar,
                "Edit",
                Html.fromHtml(getResources().getString(R.string.phoenix_manage_accounts_edit_tooltip)),
                getResources().getInteger(R.integer.phoenix_manage_account_edit_tooltip_offset)
        );
    }

    /**
     * Returns a new onboarding view on each call.
     */
    public ManageAccountsOnboardingView getManageAccountsOnboardingView() {
        return new ManageAccountsOnboardingView();
    }

    /**
     * Closes the progress dialog and tooltip so no window is left attached while the activity is
     * hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        safeDismissProgressDialog();
        mToolTipWindow.dismiss();
    }

    public void safeDismissProgressDialog() {
        // Dismisses only if the dialog exists and is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused on later calls; nothing is shown while the activity is
     * finishing.
     */
    public void showProgressDialog() {
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = CustomDialogHelper.generateProgressDialog(this);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            } else {
                mProgressDialog.show();
            }
        }
    }

    public Intent buildDelightIntent() {
        return new DelightIntentBuilder().build(this, DelightEvent.ACCOUNT_TOGGLE_ON);
    }

    /**
     * For sign-in (9000), a successful result reads the new username from data, records it as
     * added, refreshes the list, tells the result receiver with code 9002 and makes it the current
     * account, then finishes if dismiss on add was requested. A cancel finishes only when the
     * adapter has no accounts, since an empty screen has nothing to manage; code 9001 is only
     * tracked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.setAccountChanged(true);
                String username = data.getStringExtra("username");
                if (username != null) {
                    markAccountAdded(username);

                    mAdapter.refresh();
                    // Reads the same extra again, so it passes the same value as username.
                    sendAccountUpdate(9002, data.getStringExtra("username"));
                    CurrentAccount.set(getApplicationContext(), username);
                }

                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_sign_in_success", null);

                if (viewModel.shouldDismissOnAddAccount()) {
                    finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_sign_in_cancel", null);
                int accountsSize = 0;
                // Util.isEmpty is checked first, so a null account list counts as zero accounts.
                if (!Util.isEmpty(mAdapter.accounts)) {
                    accountsSize = mAdapter.accounts.size();
                }
                if (accountsSize == 0) {
                    viewModel.setAccountChanged(true);
                    finish();
                }
            } else if (resultCode == 9001) {
                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_sign_in_error", null);
            }
        } else if (requestCode == 10000) {
            handleDeviceLockResult(resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The listener of one account toggle; the posted error handling reaches this screen through it. */
    public abstract class ToggleCallback implements AccountEnableListener {
        public final ManageAccountsActivity owner = ManageAccountsActivity.this;
    }

    /**
     * Exchanges the ID token using the account's stored device secret; the response handler
     * reports back to the listener. On error the handling is posted to the UI thread; on success
     * the name is recorded as added, account info is refreshed, the receiver gets 9002 and UI work
     * is posted to the UI thread.
     */
    @VisibleForTesting
    public void enableAccount(final IAccount account) {
        showProgressDialog();
        final PhoenixAccount phoenixAccount = (PhoenixAccount)account;
        final AccountEnableListener accountEnableListener = new ToggleCallback() {
            @Override
            public void onError(AccountEnableError error) {
                Activity accountEnableActivity = ManageAccountsActivity.this;
                accountEnableActivity.runOnUiThread(new CallbackPoster(this, error, account, 2));
            }

            @Override
            public void onSuccess() {
                markAccountAdded(account.getUserName());
                ((PhoenixAccount)account).refreshAccountInfo(ManageAccountsActivity.this, new ManageAccountsCallback(ManageAccountsActivity.this));
                sendAccountUpdate(9002, account.getUserName());
                runOnUiThread(new androidx.constraintlayout.motion.widget.PhoenixUiRunnable(this, account, 17));
            }
        };

        final AuthConfig myAuthConfig = new AuthConfig(ManageAccountsActivity.this);
        AccountEnableResponseHandler enableHandler = new AccountEnableResponseHandler(phoenixAccount, this, accountEnableListener);
        String oldDeviceSecret = phoenixAccount.getDeviceSecret();
        AuthHelper.exchangeIdToken(this, phoenixAccount, myAuthConfig, oldDeviceSecret, enableHandler);
    }

    /**
     * Both sign-in and enable send code 9002 with the username under the key "username".
     */
    public void sendAccountUpdate(int resolutionCode, String username) {
        if (viewModel.resultReceiver != null) {
            Bundle data = new Bundle();
            data.putString("username", username);
            viewModel.resultReceiver.send(resolutionCode, data);
        }
    }

    /**
     * Keeps each name in at most one list, once. Example: removing "a" gives removed [a]; adding
     * "a" again then gives removed [] and added [a].
     */
    public void markAccountAdded(String username) {
        if (removedAccounts.contains(username)) {
            removedAccounts.remove(username);
        }
        if (!addedAccounts.contains(username)) {
            addedAccounts.add(username);
        }
    }

    public void markAccountRemoved(String username) {
        if (addedAccounts.contains(username)) {
            addedAccounts.remove(username);
        }
        if (!removedAccounts.contains(username)) {
            removedAccounts.add(username);
        }
    }

    /**
     * The stored position is one past the account's index, so position 3 enables accounts.get(2).
     * On a non-OK result nothing is enabled and only the event is tracked; accountChanged was
     * already set in onAccountToggled.
     */
    @VisibleForTesting
    public void handleDeviceLockResult(int resultCode) {
        String analyticsEvent;
        if (resultCode == RESULT_OK) {
            viewModel.setAccountChanged(true);
            enableAccount(mAdapter.accounts.get(mToggledAccountPosition - 1));
            analyticsEvent = "phnx_manage_accounts_device_lock_result_ok";
        } else {
            analyticsEvent = "phnx_manage_accounts_device_lock_result_not_ok";
        }
        AnalyticsTracker.getInstance().trackEvent(analyticsEvent, null);
    }

    /**
     * The gate is written true so that onCreate, which reads the bundle instead of the intent on
     * recreation, lets the activity start again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("internal_toggled_account_position", mToggledAccountPosition);
        savedInstanceState.putStringArrayList("removed_accounts_list", removedAccounts);
        savedInstanceState.putStringArrayList("added_accounts_list", addedAccounts);
        savedInstanceState.putBoolean("internal_launch_gate", true);
    }

    /**
     * Without a change no result is set, so the caller gets the activity's default canceled
     * result; the two lists are attached only with the change flag.
     */
    @Override
    public void finish() {
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_end", null);
        if (viewModel.hasAccountChanged()) {
            Intent result = new Intent();
            result.putExtra(Results.KEY_ACCOUNT_CHANGE_RESULT, Results.RESULT_ACCOUNT_CHANGED);
            result.putStringArrayListExtra(Results.KEY_REMOVED_ACCOUNTS_LIST, removedAccounts);
            result.putStringArrayListExtra(Results.KEY_ADDED_ACCOUNTS_LIST, addedAccounts);
            setResult(RESULT_OK, result);
        }

        super.finish();
    }

    /**
     * Runs only when the delight builder class is on the classpath and the account's recovery
     * channel flag for the toggle event is set; the flag is cleared before launching, so it is
     * shown once per flag.
     */
    public void presentDelight(PhoenixAccount activeAccountAfterRemove) {
        if (PhoenixUtils.ClassUtils.isClassAvailable("com.quatador.mobile.platform.phoenix.delight.DelightIntentBuilder")) {
            Intent delightIntent = buildDelightIntent();

            if(delightIntent != null &&
                    activeAccountAfterRemove.isRecoveryChannelEnabled(DelightEvent.ACCOUNT_TOGGLE_ON.toString())) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("p_delight_type", DelightEvent.ACCOUNT_TOGGLE_ON.toString());
                AnalyticsTracker.getInstance().trackEvent("phnx_delight_present", params);
                activeAccountAfterRemove.setRecoveryChannelFlag(DelightEvent.ACCOUNT_TOGGLE_ON.toString(), false);
                startActivity(delightIntent);
            }
        }
    }

    /**
     * Marks a change before finishing so the caller sees the result with the current added and
     * removed lists.
     */
    @Override
    public void onNoAccountsFound() {
        viewModel.setAccountChanged(true);
        finish();
    }

    /**
     * Any dialog reporting to this listener brings the edit tooltip back when it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        showEditTooltip();
    }
}

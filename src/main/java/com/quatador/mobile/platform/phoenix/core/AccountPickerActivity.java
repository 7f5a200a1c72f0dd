/*
 * Lets the user pick one of the stored accounts or sign in a new one, and makes the picked account
 * the current one. Taps arrive from AccountPickerAdapter through its Callback. When account lock
 * is on, a choice first passes a device-credential check, and the tapped user name is held in
 * userName, and in saved state, until that check returns. selectAccount shows a progress dialog
 * and runs EnableAccountTask off the main thread. The task's listener tracks analytics, sets the
 * current account, and switches back to the UI thread to dismiss the dialog or show an error
 * toast. Sign-in results come back through onActivityResult under request code 9001.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public class AccountPickerActivity extends BaseAuthActivity implements AccountPickerAdapter.Callback {
    /**
     * Set in onCreate and handed to the adapter, which reads accounts from it.
     */
    public IAuthManager authManager;
    /**
     * Used by onActivityResult and onResume, so both assume onCreate has already run.
     */
    public AccountPickerAdapter adapter;
    public Toolbar toolbar;
    /**
     * User name of the last tapped account, read back after the device-credential prompt returns;
     * saved and restored with instance state so it survives re-creation while the prompt is on
     * screen.
     */
    public String userName;
    /**
     * Null until the first selection; showProgressDialog then creates it once and reuses it for
     * later selections.
     */
    public Dialog progressDialog;
    public static final int DEFAULT_VALUE = 0;

    @VisibleForTesting
    public void selectAccount(final IAccount account) {
        // A null account does nothing: no dialog is shown and no task is started.
        if (account == null) {
            return;
        }
        showProgressDialog();
        AnalyticsTracker.getInstance().track("phnx_account_picker_select_account_start", null);
        // The three arguments must stay in this order (activity, account, listener) because
        // EnableAccountTask casts them by position.
        new EnableAccountTask().execute(AccountPickerActivity.this, account,
                new AccountEnableListener() {
                    @Override
                    public void onError(AccountEnableListener.AccountEnableError errorType) {
                        // GENERAL_ERROR maps to error code 2 and any other error type maps to 5
                        // before the details are tracked.
                        int errorCode = errorType == AccountEnableListener.AccountEnableError
                                .GENERAL_ERROR ? 2 : 5;
                        Map<String, Object> error = ErrorCodeMapper.putErrorDetails(
                                null, errorCode);
                        AnalyticsTracker.getInstance().track(
                                "phnx_account_picker_select_account_error", error);
                        // The listener can be called from the background task, so the dialog and
                        // the toast are touched only on the UI thread.
                        runOnUiThread(() -> {
                            safeDismissProgressDialog();
                            Toast.makeText(AccountPickerActivity.this,
                                    String.format(getString(R.string.phoenix_add_account_error),
                                            account.getUserName()), Toast.LENGTH_SHORT).show();
                        });

                    }

                    @Override
                    public void onSuccess() {
                        AnalyticsTracker.getInstance().track(
                                "phnx_account_picker_select_account_success", null);
                        // Once SSO is successful, fetch/update userProfile
                        PhoenixAccount mAccount = (PhoenixAccount) account;
                        AnalyticsTracker.getInstance().track(
                                "phnx_account_picker_fetch_user_info_start", null);
                        // The profile fetch is started and the current account is recorded without
                        // waiting for the fetch; AccountPickerFetchListener receives its outcome.
                        mAccount.fetchUserProfile(AccountPickerActivity.this,
                                new AccountPickerFetchListener(AccountPickerActivity.this));
                        CurrentAccount.set(AccountPickerActivity.this.getApplicationContext(), account.getUserName());

                        runOnUiThread(() -> {
                            safeDismissProgressDialog();
                        });
                    }
                });
    }

    @Override
    public void onAccountSelected(final int position, final IAccount account) {
        userName = account.getUserName();
        // With account lock on, selection waits for the device credential. On Android 10 (Q) and
        // later, BiometricAuthCallback receives the outcome. Older versions launch a prompt whose
        // result returns to onActivityResult as request code 10000.
        if (AppLockManager.getInstance().isAccountLockEnabled(this)) {
            AppLockManager lockManager = AppLockManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                lockManager.authenticateWithDeviceCredential(this, new BiometricAuthCallback(this, this));
            } else {
                lockManager.launchDeviceCredentialPrompt(this, 10000);
            }
        } else {
            selectAccount(account);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9001 is the sign-in started by onAddAccount or onSignInWithLoginHint.
        if (requestCode == 9001) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    AnalyticsTracker.getInstance().track("phnx_account_picker_sign_in_success",
                            null);
                    // A successful sign-in ends the picker at once and passes the sign-in result
                    // data back to the caller.
                    setResultAndFinish(Activity.RESULT_OK, data);
                    break;
                case Activity.RESULT_CANCELED:
                    AnalyticsTracker.getInstance().track("phnx_account_picker_sign_in_cancel",
                            null);
                    // A cancelled sign-in leaves the picker open while accounts remain to choose
                    // from; with zero accounts there is nothing to pick, so it closes with the
                    // cancel code.
                    if (adapter.getAccountCount() == 0) {
                        setResultAndFinish(resultCode, null);
                    }
                    break;
                // A result code of 9001 is treated as a sign-in error and follows the same
                // zero-account rule as a cancel.
                case 9001:
                    AnalyticsTracker.getInstance().track("phnx_account_picker_sign_in_error",
                            null);
                    if (adapter.getAccountCount() == 0) {
                        setResultAndFinish(resultCode, null);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 10000
                && resultCode == Activity.RESULT_OK) {
            // After a successful credential prompt, the account is looked up again by the saved
            // userName, because the account object from the tap is not kept.
            AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
            selectAccount(authManager.findAccountByUserName(userName));
        }
    }

    @Override
    public void onAddAccount() {
        AnalyticsTracker.getInstance().track("phnx_account_picker_sign_in_start", null);
        // A spec id passed to this activity is forwarded to the sign-in flow; without one, a plain
        // builder is used.
        String specIdPassThrough = getIntent().getStringExtra("specIdPassThrough");
        Auth.SignIn signInBuilder;
        if (specIdPassThrough != null) {
            signInBuilder = new Auth.SignIn().setSpecId(specIdPassThrough);
        } else {
            signInBuilder = new Auth.SignIn();
        }
        Intent signIntent = signInBuilder.buildIntent(this);
        // Marks the sign-in as started from the account picker.
        signIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "account_picker");
        startActivityForResult(signIntent, 9001);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_accounts);
        toolbar = findViewById(R.id.phoenix_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Account picker activity has no back action of any kind
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.phoenix_account_picker));
        // authManager must be set before the adapter is built. The adapter loads accounts in its
        // constructor and, when there are none, calls onNoAccountsFound, which finishes the
        // activity.
        authManager = AuthManager.getInstance(this);
        RecyclerView recyclerView = findViewById(R.id.phoenix_manage_accounts_list);
        adapter = new AccountPickerAdapter(this, authManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AnalyticsTracker.getInstance().track("phnx_account_picker_start", null);
        int accountCount = authManager.getAllAccounts().size();
    }

    @Override
    public void onNoAccountsFound() {
        // Called by the adapter whenever its account list is empty, both at creation and on every
        // resume.
        finish();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Brings back the name stored by onSaveInstanceState; it is null if no account had been
        // tapped.
        userName = savedInstanceState.getString("saved_user_name");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads and re-sorts the accounts each time the activity returns to the foreground, and
        // closes the picker if none are left.
        adapter.notifyAccountSetChanged();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("saved_user_name", userName);
        super.onSaveInstanceState(outState);
    }

    public void onSignInWithLoginHint(final String loginHint) {
        AnalyticsTracker.getInstance().track("phnx_account_picker_sign_in_start", null);
        Auth.SignIn signInBuilder = new Auth.SignIn();
        Intent signIntent = signInBuilder.setLoginHint(loginHint).buildIntent(this);
        signIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "account_picker");
        startActivityForResult(signIntent, 9001);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress dialog when the activity leaves view. A task that is still running
        // may later call safeDismissProgressDialog again, and its isShowing check turns that into
        // a no-op.
        safeDismissProgressDialog();
    }

    public void safeDismissProgressDialog() {
        // Guard against dismissing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every exit through this method tracks the end event first. The first parameter is the result
     * code, passed unchanged to setResult whatever its value.
     */
    public final void setResultAndFinish(int resultOk, Intent data) {
        AnalyticsTracker.getInstance().track("phnx_account_picker_end", null);
        setResult(resultOk, data);
        finish();
    }

    public void showProgressDialog() {
        // No dialog is shown once the activity is finishing. The dialog is built once and reused,
        // and outside touches do not cancel it, so it stays up until a listener or onStop
        // dismisses it.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity, account and
     * listener arrive as the three execute arguments. All work happens in doInBackground, and
     * results are reported only through the listener.
     */
    @VisibleForTesting
    public static class EnableAccountTask extends AsyncTask<Object, Void, Void> {

        @Override
        public Void doInBackground(Object... objects) {
            AccountPickerActivity activity = (AccountPickerActivity) objects[0];
            IAccount account = (IAccount) objects[1];
            AccountEnableListener callback = (AccountEnableListener) objects[2];

            Context context = activity.getApplicationContext();
            // Assumes the account is a PhoenixAccount; any other IAccount implementation fails
            // this cast.
            PhoenixAccount phxAcct = (PhoenixAccount) account;

            // An account without a refresh token gets one SSO attempt first; the device-session
            // check below runs in either case.
            if (TextUtils.isEmpty(phxAcct.getRefreshToken())) {
                SSOManager ssoManager = new SSOManager();
                ssoManager.performSSO(context, account, false);
            }

            // An invalid device session reports GENERAL_ERROR. A valid session with a token
            // succeeds directly. A valid session without a token exchanges the ID token using the
            // device secret, and the response handler reports through the wrapped listener.
            if (!phxAcct.isDeviceSessionValid()) {
                callback.onError(AccountEnableListener.AccountEnableError
                        .GENERAL_ERROR);
            } else {
                if (phxAcct.hasToken()) {
                    callback.onSuccess();
                } else {
                    AccountEnableListener wrappedCallback =
                            new ForwardingAccountEnableListener(activity, callback);
                    AuthHelper.exchangeIdToken(context, phxAcct, new AuthConfig(context),
                            phxAcct.getDeviceSecret(),
                            new AccountEnableResponseHandler(phxAcct, context, wrappedCallback));
                }
            }

            return null;
        }
    }
}

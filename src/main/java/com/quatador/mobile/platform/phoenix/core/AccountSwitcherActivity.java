/*
 * Shows the stored accounts through an AccountSwitcherAdapter and responds to taps by finishing or
 * by opening the account info, account key, manage-accounts or sign-in screens. The accounts list
 * is created in onCreate and refilled in place by refreshAccounts on every resume. It is also
 * refilled whenever an SSO-finished broadcast arrives while the activity is resumed, since the
 * receiver exists only between onResume and onPause. refreshAccounts also clears the current
 * account when it no longer exists and closes the screen when no accounts remain.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountSwitcherActivity extends BaseAuthActivity implements AccountListCallbacks {
    public ArrayList<IAccount> accounts;
    public IAuthManager authManager;
    public RecyclerView recyclerView;
    public BroadcastReceiver receiver;
    public AccountSwitcherAdapter adapter;
    public Toolbar toolbar;
    public Dialog progressDialog;

    @Override
    public void dismissProgressDialog() {
        // Skipped while finishing, when no dialog was ever created, or when it is already hidden.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @VisibleForTesting
    public void refreshAccounts() {
        // Refills the same list object the adapter was built with, then hands it over again
        // through setAccounts.
        accounts.clear();
        accounts.addAll(authManager.getAllAccounts());
        // This local AuthManager shadows the field and is used only for the lookup by name.
        AuthManager authManager = (AuthManager) AuthManager.getInstance(getApplicationContext());
        String userName = CurrentAccount.get(getApplicationContext());
        // Example: with two accounts and a stored current name that matches neither, the current
        // account is cleared but the screen stays open. With zero accounts it is cleared and the
        // activity finishes. A null current name with accounts present changes nothing.
        if (accounts.size() == 0 || (userName != null && !accounts.contains(authManager.getAccount(userName)))) {
            CurrentAccount.set(getApplicationContext(), null);
            if (accounts.size() == 0) {
                finish();
            }

        }
        adapter.setAccounts(accounts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 9000 comes from onTapSignIn, and a successful sign-in closes the switcher. Every
        // other result, including the manage-accounts request 4321, only reaches super.
        if (requestCode == 9000 && resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.getInstance().track("phnx_account_switcher_cancelled", null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quatador.mobile.switcher.R.layout.phoenix_switcher_activity);
        toolbar = findViewById(com.quatador.mobile.switcher.R.id.phoenix_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
        recyclerView = findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        authManager = AuthManager.getInstance(this);
        accounts = new ArrayList<>(authManager.getAllAccounts());
        adapter = new AccountSwitcherAdapter(accounts, AccountSwitcherAdapter.AdapterType.ACCOUNT_SWITCHER);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the activity only weakly for its callbacks.
        adapter.listener = new WeakReference<>(this);
        AnalyticsTracker.getInstance().track("phnx_account_switcher_shown", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume. The field is set to null so a fresh
        // receiver is made on the next resume.
        unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes first, so changes made while paused appear before broadcasts are listened for.
        refreshAccounts();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action. The isFinishing check avoids
                // refreshing a screen that refreshAccounts or a tap has already closed.
                if (intent.getAction().equals("com.quatador.mobile.phoenix.accounts.sso.finished")) {
                    if (!isFinishing()) {
                        refreshAccounts();
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("com.quatador.mobile.phoenix.accounts.sso.finished"));
    }

    @Override
    public void onTapAccount(IAccount account) {
        // Tapping an account only closes the switcher here.
        finish();
    }

    @Override
    public void onTapAccountInfo(IAccount account) {
        startActivity(new com.quatador.mobile.platform.phoenix.core.IntentBuilder.AccountInfoActivityIntent(account.getUserName())
                .build(this));
    }

    @Override
    public void onTapAccountKey(IAccount account) {
        startActivity(new com.quatador.mobile.platform.phoenix.core.IntentBuilder.AccountKeyActivityIntent(account.getUserName())
                .build(this));
    }

    @Override
    public void onTapInvalidAccount(String username) {
        AccountErrorHelper.showInvalidAccountDialog(this, username);
    }

    @Override
    public void onTapManageAccount() {
        AnalyticsTracker.getInstance().track("phnx_account_switcher_manage_accounts_selected", null);
        Intent intent = new com.quatador.mobile.platform.phoenix.core.IntentBuilder.ManageAccountsActivityIntent()
                .enableDismissOnAddAccount()
                .build(this);
        // Manage accounts is built to dismiss itself when an account is added; its result under
        // 4321 gets no special handling.
        startActivityForResult(intent, 4321);
    }

    @Override
    public void onTapSignIn() {
        Intent intent = new Auth.SignIn().build(this);
        startActivityForResult(intent, 9000);
    }

    @Override
    public void showProgressDialog() {
        // Same lazily created, reused dialog as in the picker: built once, not cancelled by
        // outside touches, and never shown while finishing.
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

    public static class IntentBuilder {
        public Intent intent;

        public IntentBuilder() {
            intent = new Intent();
        }

        /**
         * Reuses the single Intent made in the constructor and only sets its target class, so
         * extras put on intent before build are kept.
         */
        public Intent build(Context context) {
            intent.setClass(context, AccountSwitcherActivity.class);
            return intent;
        }
    }
}

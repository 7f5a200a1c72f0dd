/*
 * Shows the device's accounts in a RecyclerView switcher and turns taps on its rows into
 * navigation. The list comes from an AccountModel scoped to the host activity. onStart builds the
 * adapter from a fresh model snapshot and registers a broadcast receiver. onResume and each
 * broadcast rebuild the list through accountsListChanged. onStop unregisters the receiver and
 * drops the model, so refreshes stop until the next onStart, and after each refresh a stale
 * current account is cleared.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.switcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountListFragment extends Fragment implements AccountListCallbacks {

    public RecyclerView recyclerView;
    public AccountSwitcherAdapter adapter;
    public AccountModel accountModel;
    public ArrayList<IAccount> accounts;
    public BroadcastReceiver accountsReceiver;
    @Nullable
    public AccountSwitcherListener accountSwitcherListener;
    /**
     * Request codes for results that reach the host activity's onActivityResult, because sign-in
     * and manage-accounts are started through the activity rather than the fragment.
     */
    public static final int ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE = 9000;
    public static final int ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE = 4321;
    /**
     * Built on the first showProgressDialog call and reused after that.
     */
    public Dialog progressDialog;

    /**
     * Clears the stored current account when the list is empty, or when a username is stored but
     * the account AuthManager returns for it is not in the list. For example, a stored name whose
     * account was removed yields a list without it, so the current account becomes null. A null
     * stored username with a non-empty list leaves it unchanged.
     */
    public final void clearStaleCurrentAccount() {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(getActivity());
        String username = CurrentAccount.get(getActivity());
        if (accounts.size() == 0 || (username != null && !accounts.contains(
                authManager.getAccount(username)))) {
            CurrentAccount.set(getActivity(),null);
        }
    }

    public void accountsListChanged() {
        //If the activity is not attached, or the accountModel was recycled,
        // then no need to update.
        if (getActivity() == null || accountModel == null) {
            // accountModel is null between onStop and the next onStart, so broadcasts or taps that
            // arrive then change nothing.
            return;
        }
        // Re-reads all accounts from the auth manager into the model's LiveData before they are
        // copied.
        accountModel.refreshModel();
        synchronized (accounts) {
            accounts.clear();
            accounts.addAll(accountModel.accounts.getValue());
        }
        adapter.setAccounts(accounts);
        // Runs after the list is refilled, since it tests membership in the refreshed list.
        clearStaleCurrentAccount();
    }

    @Override
    public void dismissProgressDialog() {
        // Nothing is dismissed while the fragment isn't visible, so a dialog shown earlier stays
        // up in that case.
        if (isVisible() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity-scoped, so fragments of the same activity share this model.
        accountModel = ViewModelProviders.of(getActivity()).get(AccountModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fall back to the default DayNight theme when no theme has been set.
        if (ThemeManager.getThemeResId() == 0) {
            getContext().getTheme().applyStyle(R.style.Theme_Phoenix_DayNight_Default, false);
        } else {
            getContext().getTheme().applyStyle(ThemeManager.getThemeResId(), false);
        }

        TypedValue result = UiUtils.ThemeAttributes.resolveAttr(getContext(),
                R.attr.phoenixTheme);
        // The name of the active theme, read from the phoenixTheme attribute of the theme just
        // applied, selects the analytics event name.
        String theme = result.string.toString();

        AnalyticsTracker.getInstance().logEvent(AnalyticsTracker.AnalyticsEventNames.themeEventName(theme), null);

        return inflater.inflate(R.layout.phoenix_account_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        accountsListChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getView is non-null here because onCreateView has already returned the inflated layout.
        recyclerView = getView().findViewById(R.id.phnx_account_inset_recycler);

        accountModel = ViewModelProviders.of(getActivity())
                .get(AccountModel.class);
        accountModel.refreshModel();
        accounts = new ArrayList<>(accountModel.accounts.getValue());

        adapter = new AccountSwitcherAdapter(accounts,
                AccountSwitcherAdapter.AdapterType.ACCOUNT_SIDEBAR_FRAGMENT);
        // Held weakly, so the adapter's reference alone doesn't keep the fragment reachable.
        adapter.listener = new WeakReference<>(this);

        recyclerView.setAdapter(adapter);

        //Reset the current account if it is no longer among the accounts on the device.
        clearStaleCurrentAccount();
        //this is used to refresh recycler on modifying the accounts.
        accountsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                accountsListChanged();
            }
        };
        // Each onStart registers a new receiver, and onStop unregisters and clears it.
        getActivity().registerReceiver(accountsReceiver,
                new IntentFilter("com.quatador.mobile.phoenix.accounts.sso.finished"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (accountsReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(accountsReceiver);
            accountsReceiver = null;
        }
        //if listener is deregistered then model can be dereferenced.
        if (accountModel != null && accountModel.accounts != null) {
            // Once the receiver is gone, accountsListChanged returns early until onStart fetches
            // the model again.
            accountModel = null;
        }
    }

    @Override
    public void onTapAccount(IAccount account) {
        // Refreshes before notifying the listener so the list reflects any account change caused
        // by the tap.
        accountsListChanged();
        if (accountSwitcherListener != null) {
            accountSwitcherListener.onTapAccount();
            accountSwitcherListener.hideView();
        }
    }

    @Override
    public void onTapAccountInfo(IAccount account) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (accountSwitcherListener != null) {
            accountSwitcherListener.hideView();
        }
        Intent intent = new IntentBuilder.AccountInfoActivityIntent(account.getUserName()).build(context);
        startActivity(intent);
    }

    @Override
    public void onTapAccountKey(IAccount account) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (accountSwitcherListener != null) {
            accountSwitcherListener.hideView();
        }
        Intent intent = new IntentBuilder.AccountKeyActivityIntent(account.getUserName()).build(context);
        startActivity(intent);
    }

    @Override
    public void onTapInvalidAccount(String username) {
        Context context = getContext();
        Activity activity = getActivity();
        if (context == null || activity == null) {
            return;
        }
        AccountErrorHelper.showInvalidAccountDialog(activity, username);
    }

    @Override
    public void onTapManageAccount() {
        // Logged before the attachment checks, so the event is recorded even when the tap is then
        // ignored.
        AnalyticsTracker.getInstance().logEvent( "phnx_account_switcher_manage_accounts_selected", null);
        Context context = getContext();
        if (context == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (accountSwitcherListener != null) {
            accountSwitcherListener.hideView();
        }
        Intent intent = new IntentBuilder.ManageAccountsActivityIntent().enableDismissOnAddAccount().build(context);
        // Started from the activity, so the result arrives in the activity's onActivityResult
        // under this request code.
        activity.startActivityForResult(intent, ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void onTapSignIn() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (accountSwitcherListener != null) {
            accountSwitcherListener.hideView();
        }
        Intent intent = new Auth.SignIn().build(context);
        // As with manage accounts, the sign-in result goes to the host activity under
        // ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE.
        activity.startActivityForResult(intent, ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE);
    }

    public void setAccountSwitcherListener(AccountSwitcherListener listener) {
        this.accountSwitcherListener = listener;
    }

    @Override
    public void showProgressDialog() {
        // Does nothing while the fragment isn't visible. Otherwise the first call builds a dialog
        // that a tap outside can't cancel, and later calls re-show that same dialog.
        if (isVisible()) {
            if (progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(getContext());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
    }
}

/*
 * Handles a tap on an inactive account in the switcher. It logs an analytics event, makes the
 * tapped account current, reapplies the adapter's list and tells the adapter's listener, if that
 * listener is still reachable.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.view.View;

/** Process the click event that attempts to perform account picking */
public final class AccountPickRunnable implements Runnable {
    public final AccountSwitcherAdapter.InactiveAccountViewHolder holder;

    public final View view;

    public final int position;

    public final IAccount account;


    public AccountPickRunnable(AccountSwitcherAdapter.InactiveAccountViewHolder holder, View view, int position,
                               IAccount account) {
        this.holder = holder;
        this.view = view;
        this.position = position;
        this.account = account;
    }

    @Override
    public final void run() {

        AnalyticsTracker.getInstance().trackEvent("phnx_account_switcher_account_picked", null);
        Context context = view.getContext();
        // The name comes from the adapter's list at position, not from the account field, so both
        // must refer to the same entry.
        CurrentAccount.set(context, holder.getAdapter().accounts.get(position).getUserName());
        // Passing the adapter its own list applies it again, with the new current account in
        // effect.
        holder.getAdapter().setAccounts(holder.getAdapter().accounts);
        // Both the listener reference and what its get() returns are checked, so a listener that
        // is gone is skipped.
        if (holder.getAdapter().listener != null && holder.getAdapter().listener.get() != null) {
            holder.getAdapter().listener.get().onTapAccount(account);
        }
    }
}

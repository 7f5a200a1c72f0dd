package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An account list that AccountComparator orders in its other mode: by name only when sortByName
 * is set, otherwise with the current account first.
 */
public abstract class AccountListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public Context context;
    public boolean sortByName;

    public String getCurrentAccountName() {
        return CurrentAccount.get(context);
    }

    /** Whether the account is the current one; user names match ignoring case. */
    public boolean isCurrentAccount(IAccount account) {
        String current = getCurrentAccountName();
        return current != null && current.equalsIgnoreCase(account.getUserName());
    }
}

package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of the names of the accounts on the device, taken at start-up.
 */
public final class AccountIdsBackup {

    static final String KEY_ACCOUNT_IDS = "phnx_account_ids_backup";

    private AccountIdsBackup() {
    }

    /** The account names of the library's type, joined; empty when there are none. */
    @NonNull
    public static String getAccountIds(@NonNull Context context) {
        List<String> names = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type))) {
            names.add(account.name);
        }
        return AppLinkChecker.StringListHelper.joinList(names);
    }

    public static void saveAccountIds(@NonNull Context context, @NonNull String accountIds) {
        AppLinkChecker.PreferenceHelper.putPhoenixString(context, KEY_ACCOUNT_IDS, accountIds);
    }
}

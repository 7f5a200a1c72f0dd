package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ties accounts to the privacy library's traps and fetches account traps: one fetch per account
 * at a time, and none before the account's next check time.
 */
public class TrapHelper {

    /** Where trap fetches are started and their results delivered. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Usernames whose account trap fetch is in flight. */
    public final Set<String> checks = Collections.synchronizedSet(new HashSet<>());

    /** The account as the privacy library sees it; null for no account. */
    @Nullable
    public IPrivacyAccount toPrivacyAccount(@Nullable IAccount account) {
        return account instanceof IPrivacyAccount ? (IPrivacyAccount) account : null;
    }

    @Nullable
    public IPrivacyAccount getPrivacyAccount(@Nullable IAccount account) {
        return toPrivacyAccount(account);
    }

    /** The device parameters sent with a privacy trap fetch. */
    @NonNull
    public Map<String, String> getTrapParams(@NonNull Context context) {
        Map<String, String> params = new HashMap<>();
        AuthUrlBuilder.addDeviceParams(context, params);
        return params;
    }

    /**
     * Starts a fetch of the account's traps unless one is in flight or the stored next check
     * time is still ahead.
     */
    public void fetchAccountTraps(@NonNull PhoenixAccount account, @NonNull Context context) {
        String username = account.getUserName();
        String checkTs = account.accountManager.getUserData(account.account, "account_traps_check_ts");
        if (checkTs != null) {
            try {
                if (System.currentTimeMillis() < Long.parseLong(checkTs)) {
                    return;
                }
            } catch (NumberFormatException ignored) {
                // an unreadable check time does not hold the fetch back
            }
        }
        if (!checks.add(username)) {
            return;
        }
        new TrapFetchTask(new AccountsHolder(this, account))
                .execute(context.getApplicationContext(), username, new AuthConfig(context).host);
    }

    /** Refreshes the account's consent record with the privacy library. */
    public void applyPrivacy(@NonNull Context context, @Nullable IAccount account) {
        PrivacyTrapsManager.with(context).fetchConsentRecord(toPrivacyAccount(account), false);
    }

    /** Fetches the account's consent record again (null: the signed-out record). */
    public void refreshConsent(@NonNull Context context, @Nullable IAccount account) {
        PrivacyTrapsManager.with(context).fetchConsentRecord(toPrivacyAccount(account), true);
    }

    public void updateAccount(@NonNull Context context, @NonNull PhoenixAccount account) {
        applyPrivacy(context, account);
    }
}

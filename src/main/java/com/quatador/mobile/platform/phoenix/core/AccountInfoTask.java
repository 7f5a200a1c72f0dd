package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Refreshes a signed-in account's profile for the account info screen. The params are a
 * Context, the username and the account type; an account no longer on the device reports
 * error 3.
 */
public class AccountInfoTask extends AsyncTask<Object, Void, Void> {

    public final ProfileResultCallback callback;

    public AccountInfoTask(ProfileResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Context context = (Context) params[0];
        String username = (String) params[1];
        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(username);
        if (account == null) {
            callback.onError(3, "Account is not logged in");
        } else {
            account.fetchUserProfile(context, callback);
        }
        return null;
    }
}

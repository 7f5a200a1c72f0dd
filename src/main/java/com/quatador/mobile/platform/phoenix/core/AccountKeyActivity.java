/*
 * Web view screen that loads the account authorization page for the account named by userName.
 * onCreate clears that account's pending notification, and onStart closes the screen unless the
 * account exists, holds a token and is active. getUrl builds an https URL on the login host from
 * mAuthPath, which defaults to ACCOUNT_AUTHORIZATION_PATH. The URL carries the embed flag, the
 * dismiss URL to return to and the account's tcrumb.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import com.yahoo.mobile.client.share.util.Util;

public class AccountKeyActivity extends BaseWebViewActivity {
    public static final String ACCOUNT_AUTHORIZATION_PATH = "account/module/authorize";

    public IAccount mIAccount;
    public String mAuthPath;

    @Override
    public String getUrl() {

        // The account is looked up fresh on each call rather than taken from mIAccount.
        final PhoenixAccount account = (PhoenixAccount)AuthManager.getInstance(this).getAccount(userName);
        if (account != null) {
            // Only an empty path is replaced, so a path set before this call is kept.
            if (Util.isEmpty(mAuthPath)) {
                mAuthPath = ACCOUNT_AUTHORIZATION_PATH;
            }
            return new AuthUrlBuilder(new Uri.Builder())
                    .buildThemedUrl(this)
                    .scheme("https")
                    .authority(AuthConfig.buildLoginHost(this))
                    .appendEncodedPath(mAuthPath)
                    .appendQueryParameter("aembed", "1")
                    .appendQueryParameter("done", getDismissUrl(this))
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build().toString();
        }
        // An empty URL is returned when no account matches userName.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get an Account instance.
        mIAccount = AuthManager.getInstance(this).getAccount(userName);

        // Clear pending notification
        if (null != mIAccount) {
            ((PhoenixAccount)mIAccount).clearPendingNotification();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get Account instance again.
        mIAccount = AuthManager.getInstance(this).getAccount(userName);
        // If mIAccount is null, has no token or is not active, the right thing to do is cancel the action.
        if (null == mIAccount ||
                !((PhoenixAccount)mIAccount).hasToken() ||
                !mIAccount.isActive()) {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "AccountKeyActivity";
    }
}

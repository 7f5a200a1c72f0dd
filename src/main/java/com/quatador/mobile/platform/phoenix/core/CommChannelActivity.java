/*
 * Opens a themed page on the identity host for the account named by userName, at the path taken
 * from the comm_channel_path intent extra. onCreate reads that extra before calling
 * super.onCreate. The page URL carries a done address for dismissal and the account's tcrumb, and
 * getUrl returns an empty string when the account is not found.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Web view activity that opens a communication channel page for the signed-in account.
 */
public class CommChannelActivity extends BaseWebViewActivity {
    @VisibleForTesting
    public String commChannelPath;

    @Override
    public String getUrl() {
        IAuthManager authManager = AuthManager.getInstance(this);
        PhoenixAccount account = (PhoenixAccount) authManager.getAccount(userName);
        if (account != null) {
            return new AuthUrlBuilder(new Uri.Builder())      //NOSONAR
                    .buildThemedUrl(this)
                    .scheme("https")
                    .authority(AuthConfig.buildIdpHost(this))
                    .appendEncodedPath(commChannelPath)
                    .appendQueryParameter("done", getDismissUrl(this))
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build().toString();
        }
        return "";
    }

    @Override
    public String getScreenName() {
        return "comm_channel_webview";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        commChannelPath = getIntent().getStringExtra("comm_channel_path");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and closes the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}

/*
 * Web view screen that opens a member-center page on the login host for the account named by
 * userName. href and clientAuth come from the launching intent, or from saved state after
 * recreation, and getUrl turns them into an embedded, themed https URL that also carries the
 * account's tcrumb.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

/**
 * Activity for member center content.
 */

public class MemberCenterActivity extends BaseWebViewActivity {
    public String href;
    public String clientAuth;

    @Override
    public String getUrl() {
        // A leading slash is dropped before appendEncodedPath, so "/account/info" becomes
        // "account/info".
        final String hrefValue = href.startsWith("/") ? href.substring(1) : href;
        AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
        PhoenixAccount phoenixAccount = (PhoenixAccount) authManager.getAccount(userName);
        Uri.Builder uriBuilder = new AuthUrlBuilder(new Uri.Builder()).
            buildThemedUrl(this).
            scheme("https").
            authority(AuthConfig.buildLoginHost(this)).
            appendEncodedPath(hrefValue).
            appendQueryParameter("aembed", "1").
            appendQueryParameter("done", getDismissUrl(this)).
            appendQueryParameter("tcrumb", phoenixAccount.getTcrumb());

        // clientAuth is optional and is added only when the intent or saved state supplied it.
        if (clientAuth != null) {
            uriBuilder.appendQueryParameter("clientAuth", clientAuth);
        }
        return uriBuilder.build().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are filled before super.onCreate is called, from saved state on recreation
        // and from intent extras otherwise.
        if (savedInstanceState != null) {
            this.href = savedInstanceState.getString("saved_href");
            this.clientAuth = savedInstanceState.getString("saved_clientAuth");
        } else {
            this.href = getIntent().getStringExtra("href");
            this.clientAuth = getIntent().getStringExtra("clientAuth");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_href", this.href);
        outState.putString("saved_clientAuth", this.clientAuth);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getScreenName() {
        return "member_center";
    }
}

/*
 * Resumes a web view page load after a credential refresh. Both outcomes open the shared page load
 * lock. Success first copies the account's cookies into the web view and logs the page start with
 * the URL's tcrumb replaced by the account's current one. Failure posts a try-again message.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;

public class CredentialRefreshCallback implements OnRefreshTokenResponse {
    public final BaseWebViewActivity activity;
    public final PhoenixAccount account;
    public final String url;

    public CredentialRefreshCallback(BaseWebViewActivity activity, PhoenixAccount account, String url) {
        this.activity = activity;
        this.account = account;
        this.url = url;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.OnRefreshTokenResponse
    public void onSuccess() {
        this.activity.setBcookiesFromAccount(this.account);
        BaseWebViewActivity.pageLoadLock.open();
        Uri uri = PhoenixUtils.UriUtils.replaceQueryParameter(Uri.parse(this.url), "tcrumb", this.account.getTcrumb()).build();
        this.activity.logPageStart(uri.toString());
    }

    @Override // com.quatador.mobile.platform.phoenix.core.OnRefreshTokenResponse
    public void onError(int errorCode) {
        BaseWebViewActivity.pageLoadLock.open();
        BaseWebViewActivity.postToUiThread(this.activity, R.string.phoenix_try_again_error);
    }
}

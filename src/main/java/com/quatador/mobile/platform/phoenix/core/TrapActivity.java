/*
 * Shows a web page for a trap flow chosen by trapType, where "account" and "privacy" get special
 * handling. The url and trapType come from saved state on recreation, or else from intent extras.
 * For account traps, onCreate clears the account's traps and getUrl appends "done" and "tcrumb"
 * query parameters. Web actions "signIn" and "dismiss", and a back press with no web history, go
 * through dismissTrap, which acts only for privacy traps.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  Trap activity for flows such as account traps and privacy traps 
 */
public class TrapActivity extends BaseWebViewActivity {

    private static final String SAVED_URL = "saved_url";
    private static final String SAVED_TRAP_TYPE = "saved_trap_type";

    public String url;
    public String trapType;

    @Override
    public String getScreenName() {
        return "trap";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(SAVED_URL);
            trapType = savedInstanceState.getString(SAVED_TRAP_TYPE);
        } else {
            url = getIntent().getStringExtra("url");
            trapType = getIntent().getStringExtra("trapType");
        }

        // If URL is null, then there is no trap to display
        if (url == null) {
            // super.onCreate must run even when the activity finishes at once, because Android
            // requires it to be called from onCreate.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        IAccount account = AuthManager.getInstance(this).getAccount(userName);
        // The cast to PhoenixAccount assumes that every account AuthManager returns is of that
        // type.
        if (account != null && isAccountFlow()) {
            ((PhoenixAccount) account).clearAccountTraps();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Both values are saved so that a recreated activity reloads the same trap instead of
        // reading the intent again.
        bundle.putString(SAVED_URL, url);
        bundle.putString(SAVED_TRAP_TYPE, trapType);
        super.onSaveInstanceState(bundle);
    }

    public final boolean isAccountFlow() {
        return "account".equals(trapType);
    }

    @Override
    public Map<String, Object> getBaseParams() {
        Map<String, Object> baseParams = AnalyticsTracker.createEventParams(null);
        // Trap types other than "privacy" and "account" get no p_flow_type entry.
        if ("privacy".equals(trapType)) {
            baseParams.put("p_flow_type", "privacy");
        } else if (isAccountFlow()) {
            baseParams.put("p_flow_type", "account");
        }

        return baseParams;
    }

    public void startLoginActivity(HashMap<String, String> customParams) {
        // Pass any custom query params on to the sign-in flow
        Intent intent;
        // Non-empty params from the web page are passed to sign-in as custom query parameters;
        // otherwise a plain sign-in intent is built.
        if (!Util.isEmpty(customParams)) {
            Auth.SignIn signIn = new Auth.SignIn();
            signIn.customQueryParams = customParams;
            intent = signIn.buildIntent(this);
        } else {
            intent = new Auth.SignIn().buildIntent(this);
        }
        intent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "trap");
        // The sign-in result comes back to this activity under request code 9002.
        startActivityForResult(intent, 9002);
    }

    @Override
    public void onMobileExchangeWithAction(final Context context, final String action, final HashMap<String, String> result) {
        String analyticsEvent = null;
        if ("signIn".equals(action)) {
            // For "signIn", the trap is dismissed before sign-in starts, and this activity then
            // finishes.
            dismissTrap(context, result);
            startLoginActivity(result);
            finish();
            analyticsEvent = "phnx_trap_sign_in_start";
        } else if ("dismiss".equals(action)) {
            dismissTrap(context, result);
            analyticsEvent = "phnx_trap_user_acted";
        }

        // analyticsEvent stays null for any other action, so nothing is tracked, but the base
        // class still handles the action below.
        if (!Util.isEmpty(analyticsEvent)) {
            AnalyticsTracker.getInstance().track(analyticsEvent, getBaseParams());
        }

        super.onMobileExchangeWithAction(context, action, result);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and only leaves the trap (tracked as
        // canceled) when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Track pressing back button
            AnalyticsTracker.getInstance().track("phnx_trap_canceled", getBaseParams());

            // A back press passes no query parameters to dismissTrap.
            dismissTrap(this, Collections.emptyMap());
            super.onBackPressed();
        }
    }

    public final void dismissTrap(final Context context, final Map<String, String> queryParams) {
        // Account traps and any other type do nothing here.
        if ("privacy".equals(trapType)) {
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            TrapHelper privacyHelper = authManager.getPrivacyHelper();
            IAccount account = AuthManager.getInstance(this).getAccount(userName);
            PrivacyTrapsManager.with(this).onDismissTrap(privacyHelper.getPrivacyAccount(account), queryParams);
        }
    }

    @Override
    public String getUrl() {
        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(this).getAccount(userName);
        if (account != null && isAccountFlow()) {
            // Given a trap url with a signed-in account, the result is that url followed by
            // done=<dismiss url> and tcrumb=<account tcrumb>, and Uri.Builder encodes both values.
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter("done", BaseWebViewActivity.getDismissUrl(this))
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build().toString();
        } else {
            return url;
        }
    }
}

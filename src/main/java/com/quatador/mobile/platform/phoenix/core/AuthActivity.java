/*
 * Runs one OAuth sign-in. It merges the caller's query params with a spec id resource and launches
 * AuthWebViewActivity with the authorization URL. The redirect comes back through onActivityResult
 * or onNewIntent into handleAuthResponse. That method either reports an error or exchanges the
 * authorization code for tokens through AppAuth, and the outcome reaches handleSignInResult by way
 * of ActivityResultBridge. handleSignInResult logs analytics and sets the activity result. The
 * request, origin, regType and flags are saved in onSaveInstanceState and restored in onCreate so
 * a recreated activity can still finish the exchange.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;

import org.json.JSONException;

/**
 * This activity is responsible for processing returning auth response and retrieving tokens
 */
public class AuthActivity extends BaseAuthActivity {
    /**
     * onActivityResult does not compare request codes, so any result reaching this activity is
     * handled as the web view's.
     */
    public static final int AUTH_WEBVIEW_REQUEST_CODE = 3333;
    /**
     * Holds the pending authorization request and the AppAuth service; rebuilt from saved state on
     * recreation and disposed in onDestroy.
     */
    public AuthHelper authHelper;
    public String originData;
    public String flowType;
    /**
     * Set when a redirect is handled; success reports the time since then as p_dur.
     */
    public long startTimeMillis;
    @VisibleForTesting
    public String regType;
    /**
     * Becomes true once a redirect arrives and is carried across recreation.
     */
    public boolean isRedirected;
    public boolean isFederatedIdp = false;

    /**
     * Only ever set to true in this class, from onPause and onStop, and restored from saved state.
     */
    public boolean isActivityStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        // On recreation the web view is not relaunched; the restored request waits for the
        // redirect to arrive.
        if (savedInstanceState != null) {
            // If we were already in the middle of authorization, restore it
            originData = savedInstanceState.getString("com.quatador.mobile.platform.phoenix.core.OriginData");
            isRedirected = savedInstanceState.getBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.Redirected");
            regType = savedInstanceState.getString("com.quatador.mobile.platform.phoenix.core.AuthActivity.RegType");
            isActivityStopped = savedInstanceState.getBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.AuthActivityStopped");
            try {
                // Rebuilds the pending request from the bundle written by onSaveInstanceState; bad
                // JSON fails the sign-in with error code 15.
                authHelper = new AuthHelper(savedInstanceState);
                authHelper.initAuthorizationService(this);
            } catch (JSONException e) {
                e.toString();
                SignInException authException = new SignInException(15, "AuthHelper init failed because of JSON Exception", false);
                handleSignInResult(9001, null, authException);
            }
            return;
        }

        Intent intent = getIntent();
        originData = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core.OriginData");
        // Map built by AuthBuilder.buildIntent, holding prompt and optionally login_hint and
        // specId.
        HashMap<String, String> customQueryParams = (HashMap<String, String>) intent.getSerializableExtra("com.quatador.mobile.platform.phoenix.core_CustomQueryParams");
        Map<String, Object> customParams = AnalyticsTracker.buildEventParams(null, originData);
        String regTypeParams = null;
        HashMap<String, String> queryParams = new HashMap<>();
        if (!Util.isEmpty(customQueryParams)) {
            // The prompt, for example "login" or "create", becomes the flow type added to every
            // analytics event this activity logs.
            String prompt = customQueryParams.get("prompt");
            if (!TextUtils.isEmpty(prompt)) {
                flowType = prompt;
                customParams.put("p_flow_type", prompt);
            }
            regTypeParams = customQueryParams.get("specId");
            queryParams.putAll(customQueryParams);
        }

        // The spec id resource is only a fallback. If the caller sent no specId and the resource
        // is non-empty, the resource value becomes both the specId query param and regType.
        if (!TextUtils.isEmpty(getString(R.string.spec_id)) && !queryParams.containsKey("specId")) {
            regTypeParams = getString(R.string.spec_id);
            queryParams.put("specId", regTypeParams);
        }
        if (AppLinkChecker.shouldUseAppLink(this)) {
            customParams.put("pl1", "useAppLink");
        }
        // Analytics
        AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_start", customParams);
        // The helper takes the final query params, so they must be complete before its request
        // builder produces the URL below.
        authHelper = new AuthHelper(this, queryParams);
        authHelper.initAuthorizationService(this);
        regType = regTypeParams;

        String userName = null;
        Intent authWebViewIntent = new Intent(this, AuthWebViewActivity.class);
        if (!Util.isEmpty(customQueryParams)) {
            userName = customQueryParams.get("login_hint");
        }

        if (!TextUtils.isEmpty(regType)) {
            authWebViewIntent.putExtra("regType", regType);
        }
        if (!TextUtils.isEmpty(userName)) {
            authWebViewIntent.putExtra("userName", userName);
        }

        String phoneNumberHint = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint");
        // Copied even when null.
        authWebViewIntent.putExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint", phoneNumberHint);

        // Authorization URL with all query params; the web view loads it and returns the redirect
        // in its result data.
        Uri url = authHelper.requestBuilder.build().toUri();
        authWebViewIntent.putExtra("url", url.toString());

        authWebViewIntent.setAction("phoenix_sign_in");
        startActivityForResult(authWebViewIntent, AUTH_WEBVIEW_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result that is neither OK with data nor cancelled is ignored and the activity stays
        // open.
        if (resultCode == RESULT_OK && data != null) {
            handleAuthResponse(data);
        } else if (resultCode == RESULT_CANCELED) {
            handleSignInResult(RESULT_CANCELED, null, null/*null exception*/);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs authHelper and its request to exist; the serialized request is what onCreate reads
        // back after recreation.
        outState.putString("SAVED_AUTH_REQUEST_KEY", authHelper.request.jsonSerializeString());
        outState.putString("com.quatador.mobile.platform.phoenix.core.OriginData", originData);
        outState.putBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.Redirected", isRedirected);
        outState.putBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.AuthActivityStopped", isActivityStopped);
        outState.putString("com.quatador.mobile.platform.phoenix.core.AuthActivity.RegType", regType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A redirect delivered as a new intent to this running activity goes through the same
        // handling as a web view result.
        handleAuthResponse(intent);
        super.onNewIntent(intent);
    }

    /**
     * There are four outcomes. A missing authHelper fails with code 14 and a missing URI with code
     * 12. An error query parameter fails with the OAuth error. Otherwise the code is exchanged for
     * tokens asynchronously and the result comes back through the bridge.
     */
    public void handleAuthResponse(Intent data) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        isRedirected = true;
        Uri uri = data.getData();
        isFederatedIdp = data.getBooleanExtra("com.quatador.mobile.platform.phoenix.core.AuthActivity.federatedIdp", false);
        if (authHelper != null) {
            // Start of the token exchange timing reported on success.
            startTimeMillis = System.currentTimeMillis();
            Map<String, Object> customParams = AnalyticsTracker.buildEventParams(null, originData);
            if (!TextUtils.isEmpty(flowType)) {
                customParams.put("p_flow_type", flowType);
            }
            if (AppLinkChecker.shouldUseAppLink(this)) {
                customParams.put("pl1", "useAppLink");
            }
            AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_redirect", customParams);
            ActivityResultBridge authResultCallback = new ActivityResultBridge(this);
            if (uri == null) {
                authResultCallback.onResult(9001, null, new SignInException(12, "AuthHelper handleAuthResponse error: Uri is null", false));
            } else if (uri.getQueryParameterNames().contains("error")) {
                // The redirect carries an OAuth error instead of an authorization code
                String error = uri.getQueryParameter("error");
                // AppAuth maps the error string to its known error type, and fromOAuthTemplate
                // keeps the server's description and URI. The exception passed on is flagged as an
                // AppAuth error, so handleSignInResult remaps its code.
                AuthorizationException generalException = AuthorizationException.AuthorizationRequestErrors.byString(error);
                String errorDescription = uri.getQueryParameter("error_description");
                String errorUri = uri.getQueryParameter("error_uri");
                AuthorizationException authorizationException = AuthorizationException.fromOAuthTemplate(generalException, error, errorDescription,
                        errorUri == null ? null : Uri.parse(errorUri));
                int code = authorizationException.code;
                authResultCallback.onResult(9001, null, new SignInException(authorizationException.code, authorizationException.errorDescription, true));
            } else {
                // Parses the redirect URI against the stored request.
                AuthorizationResponse response = new AuthorizationResponse.Builder(authHelper.request).fromUri(uri).build();
                // A redirect with neither an error nor a code throws here instead of going through
                // handleSignInResult.
                if (response.authorizationCode == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
                HashMap<String, String> tokenParams = new HashMap<>();
                // Client assertion params are added only when DCR is enabled, the API level is 23
                // or higher, and the request used the DCR client id.
                if (AuthHelper.isDcrEnabled(this) && Build.VERSION.SDK_INT >= 23) {
                    String alternateClientId = AuthHelper.getDcrClientId(this);
                    if (response.request.clientId.equals(alternateClientId)) {
                        tokenParams.putAll(AuthHelper.getClientAssertionParams(this, new AuthConfig(this), alternateClientId));
                    }
                }
                // Extra token request params: requested token type, device secret, and device
                // params from both helpers.
                tokenParams.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
                tokenParams.put("device_secret", authManager.getDeviceSecret());
                AuthHelper.addDeviceParams(this, tokenParams);
                AuthUrlBuilder.addDeviceParams(this, tokenParams);
                // Exchange the authorization code for tokens
                TokenRequest tokenRequest = response.createTokenExchangeRequest(tokenParams);
                AuthHelper.DeviceClientAuthentication clientAuthentication = new AuthHelper.DeviceClientAuthentication(this);
                // The exchange runs asynchronously, and TokenExchangeCallback reports the outcome
                // through the bridge later.
                authHelper.authorizationService.performTokenRequest(tokenRequest, clientAuthentication,
                        new TokenExchangeCallback(authHelper, authResultCallback, this));
            }
        } else {
            SignInException authException = new SignInException(14, "AuthHelper empty error: AuthHelper is null", false);
            handleSignInResult(9001, null, authException);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityStopped = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityStopped = true;
    }

    @Override
    public void onDestroy() {
        // Releases the AppAuth service; skipped when onCreate never created it.
        if (authHelper != null && authHelper.authorizationService != null) {
            authHelper.authorizationService.dispose();
        }
        super.onDestroy();
    }

    /**
     * Each outcome logs one analytics event with shared params. RESULT_OK also logs the exchange
     * duration and finishes. 9001 maps the error and hands it to SignInErrorRunnable without
     * finishing here. RESULT_CANCELED and any other code log and finish.
     */
    public void handleSignInResult(int resultCode, Intent data, SignInException authException) {
        Map<String, Object> customParams = AnalyticsTracker.buildEventParams(null, originData);
        if (AppLinkChecker.shouldUseAppLink(this)) {
            customParams.put("pl1", "useAppLink");
        }
        if (!TextUtils.isEmpty(flowType)) {
            customParams.put("p_flow_type", flowType);
        }
        if (!TextUtils.isEmpty(regType)) {
            customParams.put("regType", regType);
        }
        if (resultCode == RESULT_OK) {
            // The success path needs non-null data; expn is optional.
            String expn = data.getStringExtra("expn");
            if (!TextUtils.isEmpty(expn)) {
                customParams.put("expn", expn);
            }

            // If everything happen successfully
            AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_success", customParams);
            // also log the token exchange as event for duration
            customParams.put("p_dur", System.currentTimeMillis() - startTimeMillis);
            // Duration runs from startTimeMillis, set in handleAuthResponse, to now.
            AnalyticsTracker.getInstance().logTelemetryEvent("phnx_exchange_code_for_token_time", customParams, 5);

            setResultAndFinish(resultCode, data);
        } else if (resultCode == 9001) {
            // For AppAuth Error, invoke callback when it finishes
            if (authException != null) {
                int errorCode;
                String errorMsg;
                // AppAuth errors get codes 1 to 8 for the listed OAuth errors. Any other AppAuth
                // code becomes 9 with the raw values in the message, so code 1234 and description
                // "x" give "code: 1234, desc: x". Non-AppAuth errors such as 12, 14 or 15 pass
                // through unchanged.
                if (authException.isAppAuthError()) {
                    if (AuthorizationException.AuthorizationRequestErrors.INVALID_REQUEST.code == authException.getErrorCode()) {
                        errorCode = 1;
                        errorMsg = "Invalid request";
                    } else if (AuthorizationException.AuthorizationRequestErrors.UNAUTHORIZED_CLIENT.code == authException.getErrorCode()) {
                        errorCode = 2;
                        errorMsg = "Unauthorized client";
                    } else if (AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.code == authException.getErrorCode()) {
                        errorCode = 3;
                        errorMsg = "Access denied";
                    } else if (AuthorizationException.AuthorizationRequestErrors.UNSUPPORTED_RESPONSE_TYPE.code == authException.getErrorCode()) {
                        errorCode = 4;
                        errorMsg = "Unsupported response type";
                    } else if (AuthorizationException.AuthorizationRequestErrors.INVALID_SCOPE.code == authException.getErrorCode()) {
                        errorCode = 5;
                        errorMsg = "Invalid scope";
                    } else if (AuthorizationException.AuthorizationRequestErrors.SERVER_ERROR.code == authException.getErrorCode()) {
                        errorCode = 6;
                        errorMsg = "Server error";
                    } else if (AuthorizationException.AuthorizationRequestErrors.TEMPORARILY_UNAVAILABLE.code == authException.getErrorCode()) {
                        errorCode = 7;
                        errorMsg = "Temporarily unavailable";
                    } else if (AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR.code == authException.getErrorCode()) {
                        errorCode = 8;
                        errorMsg = "Client error";
                    } else {
                        errorCode = 9;
                        errorMsg = String.format("code: %s, desc: %s", authException.getErrorCode(), authException.getErrorMsg());
                    }
                } else {
                    errorCode = authException.getErrorCode();
                    errorMsg = authException.getErrorMsg();
                }
                customParams.put("error_code", errorCode);
                customParams.put("p_e_msg", errorMsg);
            }
            // Sets the same key and value already added at the top, so the map does not change.
            if (AppLinkChecker.shouldUseAppLink(this)) {
                customParams.put("pl1", "useAppLink");
            }
            AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_failure", customParams);
            AuthActivityResult authActivityResult = new AuthActivityResult(this, 9001, data);
            // Finishing is not done here; the runnable gets the exception and the 9001 result to
            // deliver.
            runOnUiThread(new SignInErrorRunnable(this, authException, authActivityResult));
        } else if (resultCode == RESULT_CANCELED) {
            AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_user_canceled", customParams);
            setResultAndFinish(resultCode, data);
        } else {
            AnalyticsTracker.getInstance().logUserEvent("phnx_sign_in_failure", customParams);
            setResultAndFinish(resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every finish uses the fade transition that is also used when the redirect arrives.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * When data carries a username, the account under a different previously saved username is
     * disassociated before the new username is saved. federatedIdp is added to any non-null data.
     */
    public final void setResultAndFinish(int resultCode, Intent data) {
        if (data != null) {
            String username = data.getStringExtra("username");
            if (!TextUtils.isEmpty(username)) {
                String signOutUsername = AccountHelper.getSavedUsername(getApplicationContext());
                // Switching usernames disassociates the previously saved account first. With saved
                // "a" and new "b", account "a" is disassociated and then "b" is saved. The same
                // username removes nothing.
                if (!TextUtils.isEmpty(signOutUsername) && !signOutUsername.equals(username)) {
                    PhoenixAccount signOutAccount = (PhoenixAccount) AuthManager.getInstance(getApplicationContext()).getAccount(signOutUsername);
                    if (signOutAccount != null) {
                        signOutAccount.disassociate(getApplicationContext(), null);
                    }
                }
                AccountHelper.saveUsername(getApplicationContext(), username);
            }
            // Tells the caller whether the redirect was flagged as coming from a federated
            // identity provider.
            data.putExtra("federatedIdp", isFederatedIdp);
        }
        setResult(resultCode, data);
        finish();
    }

    public interface ErrorDialogListener {

    }

    /**
     * One-button dialog that cannot be cancelled by back or an outside touch; it is not shown once
     * the activity is finishing.
     */
    public static void showErrorDialog(AuthActivity authActivity, String errorMsg, ErrorDialogListener listener) {
        final Dialog dialog = new Dialog(authActivity);
        CustomDialogHelper.generateOneButtonDialog(dialog, errorMsg, authActivity.getString(R.string.phoenix_ok),
                new ads.ui.clicks.DialogActionClickListener(dialog, listener, 6));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!authActivity.isFinishing()) {
            dialog.show();
        }
    }
}

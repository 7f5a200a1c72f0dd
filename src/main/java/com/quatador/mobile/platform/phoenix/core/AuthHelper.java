/*
 * Builds and sends the OAuth requests of the sign-in flow: an AppAuth authorization request with
 * nonce, scopes and custom parameters, an AppAuth client-credentials token request, and hand-built
 * form posts for refresh, ID-token exchange, refresh-token exchange and revocation. Each
 * token-endpoint call picks its client id the same way: the configured id, replaced by a stored
 * registered id when a remote feature flag is on, the device runs API 23 or later, and reflection
 * returns client assertion parameters. The form posts share buildHeaders, the device-parameter
 * helpers and handleTokenError, which turns failures into listener codes and analytics events. An
 * instance holds the authorization request, and initAuthorizationService must run before
 * requestClientCredentials uses the service.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.BrowserBlacklist;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is the authorization request, its builder and the AppAuth service; the refresh,
 * exchange and revoke calls are static and take their configuration as arguments.
 */
public class AuthHelper {

    /**
     * Token type URNs sent as subject_token_type or requested_token_type in the token-endpoint
     * forms below.
     */
    private static final String TOKEN_TYPE_REFRESH_TOKEN = "urn:ietf:params:oauth:token-type:refresh_token";
    private static final String TOKEN_TYPE_ID_TOKEN = "urn:ietf:params:oauth:token-type:id_token";
    private static final String TOKEN_TYPE_OATH_TOKENS = "urn:ietf:params:oauth:token-type:oath-tokens";

    /**
     * Client authentication handed to AppAuth for the client-credentials token request: cookie
     * headers go in the request headers and the client id goes in the form body.
     */
    public static class DeviceClientAuthentication implements ClientAuthentication {
        public Map<String, String> requestHeaders;

        /**
         * Cookie headers are built once here with a null guid, and the same map is then returned
         * for every request made with this instance.
         */
        public DeviceClientAuthentication(@NonNull Context context) {
            requestHeaders = PhoenixUtils.CookieHeaders.buildCookieHeader(context, null);
        }

        /**
         * Ignores clientId and returns the map built in the constructor, which callers can also
         * replace through the public field.
         */
        @Override
        public final Map<String, String> getRequestHeaders(@NonNull String clientId) {
            return requestHeaders;
        }

        /**
         * Sends the client id as a body parameter instead of placing any credentials in an
         * Authorization header.
         */
        @Override
        public final Map<String, String> getRequestParameters(@NonNull String clientId) {
            return Collections.singletonMap("client_id", clientId);
        }
    }


    /**
     * Created by initAuthorizationService; it stays null until then, including after the Bundle
     * constructor.
     */
    public AuthorizationService authorizationService;
    /**
     * Set by either constructor; requestClientCredentials reads its configuration, redirect URI
     * and code verifier.
     */
    public AuthorizationRequest request;
    /**
     * Set only by the Map constructor; the Bundle constructor leaves it null.
     */
    public AuthorizationRequest.Builder requestBuilder;

    public interface NetworkCallback {
        void onSuccess(String response);

        void onError(int errorCode);
    }

    /**
     * Receives the outcome of refreshToken, exchangeIdToken and exchangeToken: onSuccess with a
     * parsed result whose fields may still be missing, or onFailure with a negative code from the
     * early input checks or from handleTokenError.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public interface GetTokenAPIResponseListener {
        void onSuccess(@NonNull AuthTokenResult authTokenResult);
        void onFailure(int errorCode);
    }

    public interface RevokeTokenResponseListener {

        /**
         * Chosen in revokeToken: NETWORK_ERROR for failure code -24, PRECONDITION_REQUIRED for
         * HTTP 428, GENERAL_ERROR for every other failure.
         */
        enum RevokeTokenError {
            NETWORK_ERROR,
            GENERAL_ERROR,
            PRECONDITION_REQUIRED
        }

        void onSuccess();
        void onError(RevokeTokenError error);
    }

    /**
     * Builds the authorization request against the themed auth URL and the configured token URI.
     * prompt and login_hint are removed from the caller's map, so the caller sees them gone
     * afterwards; they are set through the builder instead, because AppAuth rejects its built-in
     * parameters inside the additional-parameters map.
     */
    public AuthHelper(@NonNull Context context,
               @NonNull Map<String, String> customParameters) {
        // Default prompt when the caller's map has no prompt key; a prompt key with a null value
        // replaces it with null.
        String prompt = "login";

        if (customParameters.containsKey("prompt")) {
            prompt = customParameters.get("prompt");
            customParameters.remove("prompt");
        }
        String loginHint = null;
        if (customParameters.containsKey("login_hint")) {
            loginHint = customParameters.get("login_hint");
            customParameters.remove("login_hint");
        }
        // The auth URI is https plus the configured host and auth path, with theme query
        // parameters added by AuthUrlBuilder; the discovery document is passed as null, so both
        // endpoints come from this config.
        AuthConfig authConfig = new AuthConfig(context);
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(authConfig.host)
                .path(authConfig.authPath);
        Uri authUri = new AuthUrlBuilder(builder)
                .buildThemedUrl(context)
                .build();
        Uri tokenUri = authConfig.getTokenUri();
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(authUri, tokenUri, null);
        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        // The registered client id is used only when the flag is on, the device runs API 23 or
        // later and the assertion map comes back non-empty; an empty stored id yields an empty
        // map, so the configured id stays.
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the stored id with an empty-string default, where getDcrClientId defaults to
            // null; getClientAssertionParams treats both the same, returning an empty map.
            String dcrClientId = context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE)
                    .getString("dcr_client_id", "");
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }
        Uri redirectUri = authConfig.getRedirectUri();
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(serviceConfig, clientId,
                        "code", redirectUri);
        List<String> scopes = authConfig.scopes;
        // Copies the configured scopes so that appending openid and device_sso does not change the
        // list held by AuthConfig.
        ArrayList<String> scopesList = new ArrayList<>(scopes);
        scopesList.add("openid");
        scopesList.add("device_sso");
        authRequestBuilder.setScopes(scopesList);
        // The cast requires getInstance to return an AuthManager, or it throws ClassCastException.
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        Map<String, String> additionalParameters = new HashMap<>();
        // Random 32 character nonce, also kept on the auth manager
        char[] nonceChars = new char[32];
        for (int i = 0; i < 32; i++) {
            char[] characters = AuthManager.alphanumericChars;
            // nextInt(length) returns an index from 0 to length minus 1, so every nonce character
            // is drawn from alphanumericChars.
            nonceChars[i] = characters[AuthManager.secureRandom.nextInt(characters.length)];
        }
        // The assignment inside setNonce makes the sent nonce (AppAuth's own, which it checks in
        // the ID token too) and the stored one the same string.
        // Building another AuthHelper replaces the stored nonce.
        authRequestBuilder.setNonce(authManager.nonce = new String(nonceChars));
        // Order matters: custom parameters are added after the assertion parameters, so a custom
        // parameter with the same key replaces one.
        additionalParameters.putAll(clientAssertionParams);
        // Pairs with a blank key or value are dropped and logged; a pair with both blank logs two
        // errors, and a blank value is logged with its key.
        if (!customParameters.isEmpty()) {
            for (Map.Entry<String, String> pair: customParameters.entrySet()) {
                boolean isEmptyKey = Util.isEmpty(pair.getKey());
                boolean isEmptyValue = Util.isEmpty(pair.getValue());
                if (!isEmptyKey &&  !isEmptyValue) {
                    additionalParameters.put(pair.getKey(), pair.getValue());
                } else {
                    if (isEmptyKey) {
                        AnalyticsTracker.getInstance().logError("phnx_sign_in_empty_custom_param_key_error", "Empty key in key value pair");
                    }
                    if (isEmptyValue) {
                        AnalyticsTracker.getInstance().logError("phnx_sign_in_empty_custom_param_value_error", "Empty value for key: " + pair.getKey());
                    }
                }
            }
        }
        // The map holds assertion parameters plus the valid custom pairs; prompt and login_hint
        // were taken out earlier, so they are not in it.
        authRequestBuilder.setAdditionalParameters(additionalParameters);
        requestBuilder = authRequestBuilder;
        // A null or empty hint leaves the builder without a login hint.
        if (!TextUtils.isEmpty(loginHint)) {
            requestBuilder.setLoginHint(loginHint);
        }
        requestBuilder.setPrompt(prompt);
        // The request is built once here; later changes through requestBuilder do not reach
        // request until it is built again.
        request = requestBuilder.build();
    }

    /**
     * Must run before requestClientCredentials. One browser, matched by package name and
     * signing-certificate hash at any version, is excluded from hosting the authorization flow;
     * connections use AppAuth's default connection builder.
     */
    public void initAuthorizationService(@NonNull Context applicationContext) {
        AppAuthConfiguration appAuthConfig = new AppAuthConfiguration.Builder()
                .setBrowserMatcher(new BrowserBlacklist(
                        new VersionedBrowserMatcher(
                                "com.UCMobile.intl",
                                "qKZyscMGGsrgs9NlOC9kvsNrYysxJc0i1qIiYZ76uORW67l3sJmKzidQD_fR3VUDhPqMc9pbgDsZEw6lLNdJiA==",
                                false,
                                VersionRange.ANY_VERSION)))
                .setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
                .build();
        authorizationService = new AuthorizationService(applicationContext, appAuthConfig);
    }

    /**
     * Rebuilds an AuthorizationResponse from JSON fields so AppAuth can reuse the stored request's
     * configuration, redirect URI and code verifier, then posts a client_credentials grant asking
     * for the oath-tokens token type. Keys absent from the JSON become null builder values. The
     * response is handled by AppInstanceTokenResponseCallback, which is given the callback and the
     * account.
     */
    public void requestClientCredentials(@NonNull Context context, final AppInstanceAccount account, JSONObject object, @NonNull final SignInCallback callback) {
        AuthorizationResponse authResponse =  new AuthorizationResponse.Builder(request).setState((String) getOptionalValue(object, "state"))
                .setTokenType((String) getOptionalValue(object, "token_type"))
                .setAccessToken((String) getOptionalValue(object, "access_token"))
                .setIdToken((String) getOptionalValue(object, "id_token"))
                .setScope((String) getOptionalValue(object, "scope"))
                .build();

        AuthConfig authConfig = new AuthConfig(context);
        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        Map<String, String> additionalParameters = new HashMap<>();
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dcrClientId = getDcrClientId(context);
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }
        // Put before the assertion parameters, so an assertion parameter with the same key would
        // replace it.
        additionalParameters.put("requested_token_type", TOKEN_TYPE_OATH_TOKENS);
        additionalParameters.putAll(clientAssertionParams);
        // Both device-parameter helpers write into one map; for a key both set, the value from
        // AuthHelper.addDeviceParams, called second, remains. refreshToken and the exchange
        // methods call them in the opposite order.
        AuthUrlBuilder.addDeviceParams(context, additionalParameters);
        AuthHelper.addDeviceParams(context, additionalParameters);
        TokenRequest.Builder builder = new TokenRequest.Builder(authResponse.request.configuration,
                clientId)
                .setGrantType("client_credentials")
                .setRedirectUri(authResponse.request.redirectUri)
                .setCodeVerifier(authResponse.request.codeVerifier)
                .setAdditionalParameters(additionalParameters);
        TokenRequest tokenRequest = builder.build();
        // Adds cookie headers and a client_id body parameter to the token request.
        DeviceClientAuthentication clientAuthentication = new DeviceClientAuthentication(context);

        // Needs initAuthorizationService to have run first, since authorizationService is
        // otherwise null.
        authorizationService.performTokenRequest(
                tokenRequest,
                clientAuthentication,
                new com.google.firebase.database.android.AppInstanceTokenResponseCallback(callback, account));
    }

    /**
     * Returns null for a missing key instead of throwing as get would; a present key returns opt's
     * value unchanged.
     */
    public static Object getOptionalValue(JSONObject json, String key) {
        return json.has(key) ? json.opt(key) : null;
    }

    /**
     * Reads the remote feature flag that gates client-assertion use in every request builder of
     * this class.
     */
    public static boolean isDcrEnabled(Context context) {
        return PhoenixRemoteConfigManager.getInstance(context).isFeatureEnabled(PhoenixRemoteConfigManager.Feature.DCR_CLIENT_ASSERTION);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getClientAssertionParams(Context context, AuthConfig authConfig, String dcrClientId) {
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (TextUtils.isEmpty(dcrClientId)) {
            return clientAssertionParams;
        }
        try {
            Class<?> clientAssertionClass = ClientAssertion.class;
            Constructor<?> constructor = clientAssertionClass.getConstructor(Context.class, String.class);
            Object clientAssertion = constructor.newInstance(context, dcrClientId);
            Method method = clientAssertionClass.getMethod("getClientAssertionQueryParamsMap", Uri.class);
            // Assigned only after invoke returns, so any caught failure leaves the empty map from
            // above.
            clientAssertionParams = (Map<String, String>) method.invoke(clientAssertion, authConfig.getTokenUri());

        } catch (IllegalStateException | NoSuchMethodException | InvocationTargetException
                | InstantiationException | IllegalAccessException e) {
            Log.i("AuthHelper", "Exception while fetching client assertion parameters" + e.getMessage());
        }

        return clientAssertionParams;
    }

    /**
     * Restores a request that was saved as JSON under SAVED_AUTH_REQUEST_KEY; requestBuilder and
     * authorizationService stay null, so initAuthorizationService is still needed before
     * requestClientCredentials.
     */
    public AuthHelper(@NonNull Bundle authRequestBundle) throws JSONException {
        request = AuthorizationRequest.jsonDeserialize(authRequestBundle.getString("SAVED_AUTH_REQUEST_KEY"));
    }

    /**
     * Posts a refresh_token grant as a form to the token URI through AccountNetworkAPI and reports
     * to the listener asynchronously. An empty stored refresh token fails at once with -21, before
     * any network call.
     */
    public static void refreshToken(@NonNull Context context,
                                       @NonNull IAuthHelperInfo authHelperInfo,
                                       @NonNull AuthConfig authConfig,
                                       String deviceSecret,
                                       GetTokenAPIResponseListener getTokenAPIResponseListener) {
        String refreshToken = authHelperInfo.getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            getTokenAPIResponseListener.onFailure(-21);
            return;
        }

        // Headers carry JSON accept, form content type and cookies for the account's guid.
        Map<String, String> requestHeaders = buildHeaders(context, authHelperInfo);

        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dcrClientId = context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE)
                    .getString("dcr_client_id", "");
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }
        // Fixed fields go in first, then assertion parameters, then device parameters from this
        // class and then from AuthUrlBuilder; each later put overrides an earlier one with the
        // same key.
        Map<String,String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("grant_type", "refresh_token");
        params.put("requested_token_type", TOKEN_TYPE_OATH_TOKENS);
        params.put("refresh_token", refreshToken);
        params.put("device_secret", deviceSecret);
        params.putAll(clientAssertionParams);
        addDeviceParams(context, params);
        AuthUrlBuilder.addDeviceParams(context, params);
        String encodedQuery = AuthUrlBuilder.encodeQuery(params);

        AccountNetworkAPI.getInstance(context)
                .postForm(context, authConfig.getTokenUri().toString(),
                        requestHeaders,
                        encodedQuery,
                        new AccountNetworkAPI.FormResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, @Nullable HttpConnectionException httpException) {
                                handleTokenError(errorCode, httpException, getTokenAPIResponseListener);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // A parsed response counts as success even with fields missing;
                                // the gap is only logged. A missing access token adds 1 and
                                // missing cookies add 1000, so both missing gives error_code 1001.
                                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                                try {
                                    AuthTokenResult authTokenResult = AuthTokenResult.parse(response);
                                    boolean isAccessTokenMissing = TextUtils.isEmpty(authTokenResult.accessToken);
                                    boolean areCookiesMissing = TextUtils.isEmpty(authTokenResult.cookies);
                                    long errorCode = 0L;
                                    String errorMsg = "";
                                    if (isAccessTokenMissing) {
                                        errorCode = 1L;
                                        errorMsg = "access_token";
                                    }
                                    if (areCookiesMissing) {
                                        errorCode += 1_000L;
                                        errorMsg += "cookies";
                                    }
                                    if (isAccessTokenMissing || areCookiesMissing) {
                                        HashMap<String, Object> extras = new HashMap<>();
                                        extras.put("error_code", String.valueOf(errorCode));
                                        extras.put("p_e_msg", errorMsg);
                                        analyticsTracker.logEvent("phnx_refresh_token_server_error", extras);
                                    }
                                    getTokenAPIResponseListener.onSuccess(authTokenResult);
                                } catch (JSONException e) {
                                    // A body that fails to parse is logged with code 2 and
                                    // reported as -21.
                                    analyticsTracker.logErrorCode("phnx_refresh_token_server_error", 2, "response_parse_failure: " + e.getMessage());
                                    getTokenAPIResponseListener.onFailure(-21);
                                }
                            }
                        });
    }

    @VisibleForTesting
    public static void handleTokenError(int errorCode, @Nullable HttpConnectionException httpConnectionException, GetTokenAPIResponseListener getTokenAPIResponseListener) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();

        switch(errorCode) {
            case -40:
                if (httpConnectionException == null) {
                    analyticsTracker.logErrorCode("phnx_refresh_token_client_error", 4, "An error from the server was encountered but no exception information was captured");
                    getTokenAPIResponseListener.onFailure(-50);

                } else {
                    // The body is cut to its first 1000 characters for the log messages only; a
                    // 2500-character body logs characters 0 to 999, while parsing below still uses
                    // the full body.
                    final String stringErrorBody = httpConnectionException.getRespBody() != null ? 
                            httpConnectionException.getRespBody().substring(0, Math.min(httpConnectionException.getRespBody().length(), 1000)): null;
                    // A 400 response carries an OAuth error code in its body
                    if (httpConnectionException.getRespCode() == 400) {
                        AnalyticsTracker phnxAnalyticsTracker = AnalyticsTracker.getInstance();
                        try {
                            // Mapping of the error field: invalid_request gives -20;
                            // invalid_client and unsupported_grant_type give -50; invalid_grant,
                            // INVALID_DEVICE_SECRET and unknown values give -21;
                            // unauthorized_client gives -22; invalid_scope gives -23. The match is
                            // case-sensitive.
                            JSONObject response = new JSONObject(httpConnectionException.getRespBody());
                            String errorVal = response.getString("error");
                            if ("invalid_request".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 7, "Invalid request error");
                                getTokenAPIResponseListener.onFailure(-20);
                            } else if ("invalid_client".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_client_error", 5, "Invalid client error");
                                getTokenAPIResponseListener.onFailure(-50);
                            } else if ("invalid_grant".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 8, "Invalid grant error");
                                getTokenAPIResponseListener.onFailure(-21);
                            } else if ("unauthorized_client".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 9, "Unauthorized client error");
                                getTokenAPIResponseListener.onFailure(-22);
                            } else if ("unsupported_grant_type".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_client_error", 6, "Unsupported grant type error");
                                getTokenAPIResponseListener.onFailure(-50);
                            } else if ("invalid_scope".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 10, "Invalid scope error");
                                getTokenAPIResponseListener.onFailure(-23);
                            } else if ("INVALID_DEVICE_SECRET".equals(errorVal)) {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 12, "Invalid device secret");
                                getTokenAPIResponseListener.onFailure(-21);
                            }
                            else {
                                phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 4, "Unrecognized error. Http status: " + httpConnectionException.getRespCode() + " Response Body: " + stringErrorBody);
                                getTokenAPIResponseListener.onFailure(-21);

                            }
                        } catch (JSONException ignore) {
                            // A body that is not JSON, or has no string error field, ends here and
                            // is reported as -50.
                            phnxAnalyticsTracker.logErrorCode("phnx_refresh_token_server_error", 5,
                                    "No error field. Http status: " + httpConnectionException.getRespCode() + " " + "Response Body:" + " " + stringErrorBody);
                            getTokenAPIResponseListener.onFailure(-50);
                        }
                      
                    } else if (httpConnectionException.getRespCode() >= 500 && httpConnectionException.getRespCode() < 600) {
                        // For example 503 maps to -25, a code distinct from the -50 given to other
                        // statuses such as 401 or 404.
                        analyticsTracker.logErrorCode("phnx_refresh_token_server_error", 11,
                                "Http 5xx code (retry later) encountered. Http status: " + httpConnectionException.getRespCode() + " " + "Response Body:" + " " + stringErrorBody);
                        getTokenAPIResponseListener.onFailure(-25);
                    } else {
                        analyticsTracker.logErrorCode("phnx_refresh_token_server_error", 6,
                                "Unrecognized http status code. Http status: " + httpConnectionException.getRespCode() + " " + "Response Body:" + " " + stringErrorBody);
                        getTokenAPIResponseListener.onFailure(-50);
                    }
                }
                break;
            default:
                // Codes other than -40, including network failures, pass through to the listener
                // unchanged.
                getTokenAPIResponseListener.onFailure(errorCode);
                break;
        }   
    }

    /**
     * Trades the account's ID token, with the device secret as actor token, for new tokens through
     * a token-exchange grant. authHelperInfo must be a PhoenixAccount, or the cast throws
     * ClassCastException. An empty device secret or ID token fails at once with -21.
     */
    public static void exchangeIdToken(@NonNull Context context,
                                @NonNull IAuthHelperInfo authHelperInfo,
                                @NonNull AuthConfig authConfig,
                                String deviceSecret,
                                GetTokenAPIResponseListener getTokenAPIResponseListener) {
        String idToken = ((PhoenixAccount)authHelperInfo).getIdToken();
        if (TextUtils.isEmpty(deviceSecret) || TextUtils.isEmpty(idToken)) {
            getTokenAPIResponseListener.onFailure(-21);
            return;
        }

        Map<String, String> requestHeaders = buildHeaders(context, authHelperInfo);

        // The audience is just https plus the identity-provider host, with no path.
        String phoenixHost = AuthConfig.buildIdpHost(context);
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(phoenixHost);
        Uri audience = builder.build();

        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dcrClientId = getDcrClientId(context);
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }

        // Assertion parameters are added after the fixed fields and device parameters after those,
        // so each later source wins on a shared key.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        params.put("requested_token_type", TOKEN_TYPE_OATH_TOKENS);
        params.put("audience", audience.toString());
        params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        params.put("actor_token", deviceSecret);
        params.put("subject_token_type", TOKEN_TYPE_ID_TOKEN);
        params.put("subject_token", idToken);
        params.putAll(clientAssertionParams);
        addDeviceParams(context, params);
        AuthUrlBuilder.addDeviceParams(context, params);
        String encodedQuery = AuthUrlBuilder.encodeQuery(params);

        AccountNetworkAPI.getInstance(context)
                .postForm(context, authConfig.getTokenUri().toString(),
                        requestHeaders,
                        encodedQuery,
                        new AccountNetworkAPI.FormResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, @Nullable HttpConnectionException httpException) {
                                handleTokenError(errorCode, httpException, getTokenAPIResponseListener);
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    AuthTokenResult authTokenResult = AuthTokenResult.parse(response);
                                    boolean isAccessTokenMissing = TextUtils.isEmpty(authTokenResult.accessToken);
                                    boolean isRefreshTokenMissing = TextUtils.isEmpty(authTokenResult.refreshToken);
                                    boolean isDeviceSecretMissing = TextUtils.isEmpty(authTokenResult.deviceSecret);
                                    boolean areCookiesMissing = TextUtils.isEmpty(authTokenResult.cookies);
                                    long errorCode = 0L;
                                    String errorMsg = "";
                                    if (isAccessTokenMissing) {
                                        errorCode = 1L;
                                        errorMsg = "access_token";
                                    }
                                    if (isRefreshTokenMissing) {
                                        errorCode += 10L;
                                        errorMsg += " & refresh_token";
                                    }
                                    if (isDeviceSecretMissing) {
                                        errorCode += 100L;
                                        errorMsg += " & device_secret";
                                    }
                                    if (areCookiesMissing) {
                                        errorCode += 1_000L;
                                        errorMsg += " & cookies";
                                    }
                                    if (isAccessTokenMissing || isRefreshTokenMissing || isDeviceSecretMissing || areCookiesMissing) {
                                        HashMap<String, Object> extras = new HashMap<>();
                                        extras.put("error_code", String.valueOf(errorCode));
                                        extras.put("p_e_msg", errorMsg);
                                        AnalyticsTracker.getInstance().logEvent("phnx_to_phnx_sso_server_response_error", extras);
                                    }
                                    getTokenAPIResponseListener.onSuccess(authTokenResult);
                                } catch (JSONException e) {
                                    // A parse failure is logged with code 2 and reported as -21.
                                    AnalyticsTracker.getInstance().logErrorCode("phnx_to_phnx_sso_server_response_error", 2, "response_parse_failure: " + e.getMessage());
                                    getTokenAPIResponseListener.onFailure(-21);
                                }
                            }
                        });
    }

    /**
     * Swaps a refresh token, with the device secret as actor token, through the token-exchange
     * grant; unlike the other two form posts it sends no requested_token_type. An empty refresh
     * token or device secret fails with -21 before any request.
     */
    @VisibleForTesting
    public static void exchangeToken(@NonNull Context context,
                              String refreshToken,
                              String deviceSecret,
                              IAuthHelperInfo authHelperInfo,
                              @NonNull AuthConfig authConfig,
                              GetTokenAPIResponseListener getTokenAPIResponseListener) {

        if (TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(deviceSecret)) {
            getTokenAPIResponseListener.onFailure(-21);
            return;
        }

        // authHelperInfo may be null here; buildHeaders then builds the cookie header without a
        // guid.
        Map<String, String> requestHeaders = buildHeaders(context, authHelperInfo);

        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dcrClientId = getDcrClientId(context);
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }
        String query = null;

        // Assertion parameters override the fixed fields on a shared key, and device parameters
        // are written last.
        Map<String,String> tokenExchangeParam = new HashMap<>();
        tokenExchangeParam.put("client_id", clientId);
        tokenExchangeParam.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        tokenExchangeParam.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        tokenExchangeParam.put("actor_token", deviceSecret);
        tokenExchangeParam.put("subject_token_type", TOKEN_TYPE_REFRESH_TOKEN);
        tokenExchangeParam.put("subject_token",refreshToken);
        tokenExchangeParam.putAll(clientAssertionParams);
        addDeviceParams(context, tokenExchangeParam);
        AuthUrlBuilder.addDeviceParams(context,tokenExchangeParam);
        query = AuthUrlBuilder.encodeQuery(tokenExchangeParam);

        AccountNetworkAPI.getInstance(context)
                .postForm(context, authConfig.getTokenUri().toString(),
                        requestHeaders,
                        query,
                        new AccountNetworkAPI.FormResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, @Nullable HttpConnectionException httpException) {
                                handleTokenError(errorCode, httpException, getTokenAPIResponseListener);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // Refresh token presence is not checked here, and the crumb adds
                                // 100000; a missing device secret and crumb give 100100.
                                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                                try {
                                    AuthTokenResult authTokenResult = AuthTokenResult.parse(response);
                                    boolean isAccessTokenMissing = TextUtils.isEmpty(authTokenResult.accessToken);
                                    boolean isDeviceSecretMissing = TextUtils.isEmpty(authTokenResult.deviceSecret);
                                    boolean areCookiesMissing = TextUtils.isEmpty(authTokenResult.cookies);
                                    boolean isCrumbMissing = TextUtils.isEmpty(authTokenResult.tcrumb);
                                    long errorCode = 0L;
                                    String errorMsg = "";
                                    if (isAccessTokenMissing) {
                                        errorCode = 1L;
                                        errorMsg = "access_token";
                                    }
                                    if (isDeviceSecretMissing) {
                                        errorCode += 100L;
                                        errorMsg += " & device_secret";
                                    }
                                    if (areCookiesMissing) {
                                        errorCode += 1_000L;
                                        errorMsg += " & cookies";
                                    }
                                    if (isCrumbMissing) {
                                        errorCode += 100_000L;
                                        errorMsg += " & t_crumb";
                                    }
                                    if (isAccessTokenMissing || isDeviceSecretMissing || areCookiesMissing || isCrumbMissing) {
                                        HashMap<String, Object> extras = new HashMap<>();
                                        extras.put("error_code", String.valueOf(errorCode));
                                        extras.put("p_e_msg", errorMsg);
                                        analyticsTracker.logEvent("phnx_exchange_identity_credentials_server_error", extras);
                                    }
                                    getTokenAPIResponseListener.onSuccess(authTokenResult);
                                } catch (JSONException e) {
                                    // A parse failure is logged with code 2 and reported as -21.
                                    analyticsTracker.logErrorCode("phnx_exchange_identity_credentials_server_error", 2, "response_parse_failure: " + e.getMessage());
                                    getTokenAPIResponseListener.onFailure(-21);
                                }
                            }
                        });

    }
    
    /**
     * Returns null, not an empty string, when no registered id is stored.
     */
    public static String getDcrClientId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE);
        String defaultValue = null;
        return sharedPref.getString("dcr_client_id", defaultValue);
    }

    /**
     * Overwrites any device_id, device_name or device_type already in the map.
     */
    public static void addDeviceParams(Context context, @NonNull Map<String, String> params) {
        params.put("device_id", PhoenixUtils.DeviceInfo.getDeviceId(context));
        params.put("device_name", PhoenixUtils.DeviceInfo.getDeviceName(context));
        params.put("device_type", PhoenixUtils.DeviceInfo.buildDefaultDeviceName());
    }

    /**
     * A null authHelperInfo is allowed and gives a null guid. Cookie headers are added last, so a
     * cookie map holding Accept or Content-Type keys would override the values set before it.
     */
    public static Map<String, String> buildHeaders(Context context, IAuthHelperInfo authHelperInfo) {
        String guid = authHelperInfo != null ? authHelperInfo.getGUID() : null;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Accept", "application/json");
        requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        requestHeaders.putAll(PhoenixUtils.CookieHeaders.buildCookieHeader(context, guid));
        return requestHeaders;
    }

    /**
     * Posts a revocation form to /oauth2/revoke on the configured host, sending no extra headers.
     * The actor token pair is sent when deviceSecret is non-null, including when it is an empty
     * string; forceRevoke is sent as the text true or false.
     */
    public static void revokeToken(@NonNull Context context,
                            @NonNull AuthConfig authConfig,
                            @NonNull String refreshToken,
                            @Nullable String deviceSecret,
                            @NonNull RevokeTokenResponseListener revokeTokenResponseListener,
                            @NonNull Boolean forceRevoke,
                            @NonNull Boolean retryRevokeTokenOn503) {
        Uri revokeUrl = new Uri.Builder().scheme("https")
                .authority(authConfig.host)
                .path("/oauth2/revoke")
                .build();

        HashMap<String, String> params = new HashMap<>();
        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dcrClientId = getDcrClientId(context);
            clientAssertionParams = getClientAssertionParams(context, authConfig, dcrClientId);
            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }
        params.put("token", refreshToken);
        params.put("token_type_hint", "urn:ietf:params:oauth:token-type:refresh_token");
        params.put("client_id", clientId);
        if (deviceSecret != null) {
            params.put("actor_token", deviceSecret);
            params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        }
        params.put("forceRevoke", forceRevoke.toString());
        // Assertion parameters go in after the fixed fields, then device parameters from
        // AuthUrlBuilder; this method does not call AuthHelper.addDeviceParams.
        params.putAll(clientAssertionParams);
        AuthUrlBuilder.addDeviceParams(context, params);
        String encodedParams = AuthUrlBuilder.encodeQuery(params);
        AccountNetworkAPI.getInstance(context).postForm(context, revokeUrl.toString(), null, encodedParams,  new AccountNetworkAPI.FormResponseCallback(){
            @Override
            public void onSuccess(String s) {
                revokeTokenResponseListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException httpException) {
                // Checks run in order: network code -24, then HTTP 428, then 503 with retry
                // allowed; everything else, including a 503 on the retried call, gives
                // GENERAL_ERROR.
                if (errorCode == -24){
                    revokeTokenResponseListener.onError(RevokeTokenResponseListener.RevokeTokenError.NETWORK_ERROR);
                } else if ( httpException != null && httpException.getRespCode() == 428) {
                    revokeTokenResponseListener.onError(RevokeTokenResponseListener.RevokeTokenError.PRECONDITION_REQUIRED);
                } else if (httpException != null && httpException.getRespCode() == 503 && retryRevokeTokenOn503) {
                    // Retry once, without any further retry
                    revokeToken(context, authConfig, refreshToken, deviceSecret, revokeTokenResponseListener, forceRevoke, Boolean.FALSE);
                } else {
                    revokeTokenResponseListener.onError(RevokeTokenResponseListener.RevokeTokenError.GENERAL_ERROR);
                }
            }
        });
    }

    /**
     * Calls revokeToken with one retry allowed on a 503 response; a second 503 then reaches the
     * listener as GENERAL_ERROR.
     */
    public static void revokeTokenWithRetry(@NonNull Context context,
                                     @NonNull AuthConfig authConfig,
                                     @NonNull String refreshToken,
                                     @Nullable String deviceSecret,
                                     @NonNull RevokeTokenResponseListener revokeTokenResponseListener,
                                     @NonNull Boolean forceRevoke) {
        revokeToken(context, authConfig, refreshToken, deviceSecret, revokeTokenResponseListener, forceRevoke, Boolean.TRUE);
    }

    /**
     * Passed to requestClientCredentials and handed on to the token response callback with the
     * account.
     */
    public interface SignInCallback {
        void onResult(int resultCode, Intent data, SignInException exception);
    }
}

/*
 * Background worker for phone verification by SMS. Two static starters queue intents on the same
 * JobIntentService, and onHandleWork dispatches by action. Sending starts an SMS retriever for the
 * user and posts a send_code request; verifying posts the entered code with a stored reference id
 * to verify_code. Both build their URL from the account provider's host via buildRequestUrl and
 * send JSON through AccountRequests, handing results to a callback. Missing input is logged as an
 * analytics event and dropped.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.JobIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JobIntentService} subclass that sends and verifies SMS codes
 * on a background thread.
 */
public class SmsVerificationService extends JobIntentService {

    /**
     * Intent actions and extra keys; the starters and onHandleWork must use the same constants, or
     * the work is ignored.
     */
    private static final String ACTION_SEND_CODE = "com.quatador.mobile.platform.phoenix.core.action.ACTION_SEND_CODE";
    private static final String ACTION_VERIFY_CODE = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.ACTION_VERIFY_CODE";

    private static final String USERNAME = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.userName";
    private static final String ACCOUNT_TYPE = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.accountType";
    private static final String INPUT_CODE = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.code";

    /**
     * Starts this service to perform action sendCode with the given parameters. If
     * the service is already performing a task this action will be queued.
     */
    public static void startActionSendCode(Context context, String userName, String accountType) {
        Intent intent = new Intent(context, SmsVerificationService.class);
        intent.setAction(ACTION_SEND_CODE);
        intent.putExtra(USERNAME, userName);
        intent.putExtra(ACCOUNT_TYPE, accountType);
        // Both starters use job id 1001, since JobIntentService needs the same id for every
        // enqueue of one service class. Work is processed one intent at a time in queue order.
        enqueueWork(context, SmsVerificationService.class, 1001, intent);
    }

    /**
     * Starts this service to perform action verifyCode with the given parameters. If
     * the service is already performing a task this action will be queued.
     */
    public static void startActionVerifyCode(@NonNull Context context, String userName, @NonNull String code, String accountType) {
        Intent intent = new Intent(context, SmsVerificationService.class);
        intent.setAction(ACTION_VERIFY_CODE);
        intent.putExtra(USERNAME, userName);
        intent.putExtra(ACCOUNT_TYPE, accountType);
        intent.putExtra(INPUT_CODE, code);
        enqueueWork(context, SmsVerificationService.class, 1001, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // An intent whose action matches neither constant is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_CODE.equals(action)) {
                final String userName = intent.getStringExtra(USERNAME);
                // Without a username there is no phone number to send to, so an event is logged
                // and no request is made.
                if (TextUtils.isEmpty(userName)) {
                    AnalyticsTracker.getInstance().trackEvent("phnx_sms_action_send_code_no_username", null);
                    return;
                }
                final String accountType = intent.getStringExtra(ACCOUNT_TYPE);
                SmsRetrieverHelper smsRetrieverHelper = new SmsRetrieverHelper(userName);
                // The retriever starts before the request so it is already listening when the code
                // arrives.
                smsRetrieverHelper.startListening(getApplicationContext());
                final Context context = getApplicationContext();

                // Send OTP
                AuthConfig authConfig = AccountConnectors.INSTANCE.obtainAccountProvider(getApplicationContext(), accountType);
                String requestUrl = buildRequestUrl(context, authConfig, "api/v3/users/@me/services/send_code");
                JSONObject params;
                try {
                    params = buildSendCodeParams(userName);
                } catch (JSONException e) {
                    return;
                }
                SendCodeCallback sendCodeCallback = new SendCodeCallback(this, context);
                new AccountRequests().postJson(context, userName, requestUrl, params, sendCodeCallback);

            } else if (ACTION_VERIFY_CODE.equals(action)) {
                final String userName = intent.getStringExtra(USERNAME);
                final String code = intent.getStringExtra(INPUT_CODE);
                // Both code and username are required; if either is empty, an event is logged and
                // the method returns.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(userName)) {
                    AnalyticsTracker.getInstance().trackEvent("phnx_sms_action_verify_code_missing_info", null);
                    return;
                }
                final Context context = getApplicationContext();
                final String accountType = intent.getStringExtra(ACCOUNT_TYPE);
                AuthConfig authConfig = AccountConnectors.INSTANCE.obtainAccountProvider(getApplicationContext(), accountType);
                JSONObject params;
                try {
                    params = buildVerifyCodeParams(code);
                } catch (JSONException e) {
                    return;
                }
                String requestUrl = buildRequestUrl(context, authConfig, "api/v3/users/@me/services/verify_code");
                SmsVerifyCallback verifyCodeCallback = new SmsVerifyCallback(this);
                new AccountRequests().postJson(context, userName, requestUrl, params, verifyCodeCallback);
            }
        }

    }

    public final String buildRequestUrl(Context context, AuthConfig authConfig, String urlPath) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority(authConfig.host).appendEncodedPath(Uri.parse(urlPath).getEncodedPath());
        AuthUrlBuilder builder = new AuthUrlBuilder(uriBuilder);
        builder.uriBuilder = builder.buildBaseUrl(context);
        return builder.uriBuilder.build().toString();
    }

    /**
     * The username is treated as a phone number without its plus sign; e.g. "15551234567" becomes
     * "+15551234567". The email is empty and appId is the app package name.
     */
    public JSONObject buildSendCodeParams(String userName) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("phoneNumber", "+" + userName);
        params.put("email", "");
        Context context = getApplicationContext();
        final String appPackageIdentifier = context.getPackageName();
        params.put("appId", appPackageIdentifier);
        return params;
    }

    @VisibleForTesting
    public JSONObject buildVerifyCodeParams(String code) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("code", code.trim());
        Context context = getApplicationContext();
        String preferenceFile = AppLinkChecker.PreferenceHelper.PREFERENCE_KEY;
        SharedPreferences preferences = context.getSharedPreferences("phoenix_preferences", MODE_PRIVATE);
        String referenceId = preferences.getString("com.quatador.mobile.platform.phoenix.core.referenceId", "");
        AppLinkChecker.PreferenceHelper.putPhoenixString(context, "com.quatador.mobile.platform.phoenix.core.referenceId", "");
        params.put("referenceId", referenceId);
        return params;
    }


}

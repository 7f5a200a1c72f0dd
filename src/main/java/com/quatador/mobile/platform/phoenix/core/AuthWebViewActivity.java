/*
 * Hosts an authentication web page and intercepts three kinds of requests from it: an OTP fetch
 * answered by an SMS listener, an account lookup answered by signInWithGoogleHandler, and a phone
 * number lookup answered by phoneRegHandler. onCreate reads url and regType from the saved state,
 * or from the launching intent on first start, and finishes at once when there is no url. getUrl,
 * getAdditionalHeaders and getBaseParams all build the page request from those two fields. Each
 * handler is created on its first intercepted request and later receives activity results by
 * request code. isSiwgXhrTriggered is saved so the sign-in handler can be rebuilt after
 * recreation, before its result arrives.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the authentication web view and answers its native XHR requests.
 */
public class AuthWebViewActivity extends BaseWebViewActivity {

    /**
     * Address of the page to load, restored from saved state or read from the "url" intent extra;
     * onCreate finishes the activity when it is null.
     */
    public String url;
    /**
     * Registration type: usernameregpst, phonereg and phoneregwithnodata turn on the device
     * headers, usernameregpst also makes back finish, and getBaseParams sends any non-empty value.
     */
    public String regType;
    /**
     * Created on the first getOTP request and reused after that; onStop unregisters its receiver
     * and sets its status to not listening.
     */
    public SmsRetrieverHelper smsRetriever;
    /**
     * Created on the first phone number request; once it is non-null, back finishes the activity
     * instead of stepping back through the web history.
     */
    public PhoneRegXHRRequestHandler phoneRegHandler;
    /**
     * Set on the first account lookup request, or in onCreate when the saved flag says a lookup
     * had started, so a result with request code 4778 has a handler after recreation.
     */
    @VisibleForTesting
    public SignInWithGoogleXHRRequestHandler signInWithGoogleHandler;

    /**
     * Saved across recreation: set to true when the sign-in handler is created from a request and
     * set back to false when the phone handler is created.
     */
    public boolean isSiwgXhrTriggered = false;

    /**
     * Returns the device id and secret headers for the registration flows.
     *
     * @return additional headers
     */
    @Override
    public Map<String, String> getAdditionalHeaders() {
        // Only these three types get the device headers, and any other value, including null,
        // falls through to the superclass. equals is called on the constant, so a null regType is
        // handled.
        if ("usernameregpst".equals(regType) || "phonereg".equals(regType) || "phoneregwithnodata".equals(regType)) {
            Map<String, String> additionalHeaders = new HashMap<>();
            AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
            PhoenixUtils.DeviceInfo deviceIdProvider = new PhoenixUtils.DeviceInfo();
            String deviceIdString = deviceIdProvider.getDeviceId(getApplicationContext());
            // The device id is Base64 encoded on one line without '=' padding before it is sent.
            additionalHeaders.put("sdk-device-id", new String(Base64.encode(deviceIdString.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING)));
            additionalHeaders.put("sdk-device-secret", authManager.getFirstAccountValue());
            return additionalHeaders;
        }

        return super.getAdditionalHeaders();
    }

    @Override
    public String getUrl() {
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("webview", "1");
            VerizonAuthManager authManager = new VerizonAuthManager(getApplication());
            String idToken = authManager.queryVerizonIdentityDirect();
            if (idToken != null) {
                builder.appendQueryParameter("vzAppToken", idToken);
            }
            return builder.build().toString();
        }
        return null;
    }

    @Override
    public String getScreenName() {
        return "auth_webview";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On recreation the saved values are used in place of the intent extras.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("saved_url");
            regType = savedInstanceState.getString("saved_regType");

            isSiwgXhrTriggered = savedInstanceState.getBoolean("saved_is_siwg_XHR_triggered", false);
            // Rebuilt here with false as the second argument, while a handler created from a
            // request gets true.
            if (isSiwgXhrTriggered && signInWithGoogleHandler == null) {
                signInWithGoogleHandler = new SignInWithGoogleXHRRequestHandler(this, false);
            }

        } else {
            url = getIntent().getStringExtra("url");
            regType = getIntent().getStringExtra("regType");
        }

        // super.onCreate still runs before finish, even when there is nothing to load.
        if (url == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_url", url);
        outState.putString("saved_regType", regType);
        outState.putBoolean("saved_is_siwg_XHR_triggered", isSiwgXhrTriggered);
        super.onSaveInstanceState(outState);
    }

    public WebResourceResponse getXhrResponse() {
        SmsRetrieverHelper.StatusResult statusResult;
        // Waits up to 15 seconds on the listener's latch, then checks the status once a second
        // while it still reads listening, at most 20 more times, so the worst case is about 35
        // seconds. An interrupt ends the polling at once.
        smsRetriever.listenLatch.block(1000 * 15);
        int retries = 20;
        while (smsRetriever.status.message.equals("listening") && retries > 0) {
            try {
                Thread.sleep(1000);
                retries--;
            } catch (InterruptedException e) {
                retries = 0;
            }
        }
        statusResult = smsRetriever.status;
        // If building the JSON fails, this empty string is returned as the body.
        String result = "";
        JSONObject resultJson = new JSONObject();
        try {
            // The body is a one-field object keyed by the status key, for example {"status":"not
            // listening"} after onStop has reset it.
            resultJson.put(statusResult.key, statusResult.message);
            result = resultJson.toString();
        } catch (JSONException e) {
            Log.e("AccountSmsRetriever", e);
        }
        return XHRRequestBaseHandler.getXHRResponseFromJsonString(result);
    }

    @Override
    public Map<String, Object> getBaseParams() {
        // Returns null rather than an empty map when regType is null or empty.
        Map<String, Object> params = null;
        if (!TextUtils.isEmpty(regType)) {
            params = new HashMap<>();
            params.put("regType", regType);
        }
        return params;
    }

    @Override
    public void onStop() {
        if (smsRetriever != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only recorded as an analytics event.
            if (smsRetriever.receiver != null) {
                try {
                    unregisterReceiver(smsRetriever.receiver);
                } catch (IllegalArgumentException e) {
                    AnalyticsTracker.getInstance().logBasicEvent("phnx_sms_retriever_stop", null);
                }
            }
            // After this reset, a later getXhrResponse skips the once-a-second polling and answers
            // not listening.
            smsRetriever.status = new SmsRetrieverHelper.StatusResult("status", "not listening");
        }
        super.onStop();
    }

    @Override
    public WebResourceResponse onWebResourceRequest(final String url) {
        // Handle get otp xhr call
        String baseUrl = "https://" + AuthConfig.buildIdpHost(this) + "/phoenix/v1/getOTP";
        // URLs are matched by prefix, so query strings after the path still match. The checks run
        // in order, the first match wins, and any other url goes to the superclass.
        if (url.startsWith(baseUrl)) {
            // The listener starts only on the first OTP request; later requests reuse it and read
            // its current status.
            if (smsRetriever == null) {
                smsRetriever = new SmsRetrieverHelper();
                smsRetriever.startListening(this);
            }
            return getXhrResponse();
        }

        // Handle native XHR call to retrieve google account
        String siwgBaseUrl = XHRRequestBaseHandler.getXHRRequestUrl(this, "/phoenix/getgoogleaccount");
        if (url.startsWith(siwgBaseUrl)) {
            if (signInWithGoogleHandler == null) {
                signInWithGoogleHandler = new SignInWithGoogleXHRRequestHandler(this, true);
                // Set only when the handler comes from a request, so onCreate can rebuild it after
                // recreation.
                isSiwgXhrTriggered = true;
            }
            return signInWithGoogleHandler.handleXHRRequestAndReturnResponse(this, url);
        }

        final String phoneRegBaseUrl = XHRRequestBaseHandler.getXHRRequestUrl(this, "/phoenix/v1/getphonenumber");
        if (url.startsWith(phoneRegBaseUrl)) {
            if (phoneRegHandler == null) {
                // The phone number hint comes from the launching intent, not from saved state.
                String phoneNumberHint = getIntent().getStringExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint");
                phoneRegHandler = new PhoneRegXHRRequestHandler(phoneNumberHint);

                isSiwgXhrTriggered = false;
            }

            return phoneRegHandler.handleXHRRequestAndReturnResponse(this, url);
        }

        return super.onWebResourceRequest(url);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, @Nullable Intent data) {
        // Code 4778 is routed only when data is non-null, while code 2777 is routed even with null
        // data. Every result still reaches the superclass afterwards.
        if (requestCode == 4778 && data != null) {
            if (signInWithGoogleHandler != null) {
                signInWithGoogleHandler.handleActivityResult(requestCode, responseCode, data, this);
            } else {
                AnalyticsTracker.getInstance().logErrorInfoEvent("xhr_request_handler_is_null", "SIWG handler is null");
            }
        } else if (requestCode == 2777) {
            if (phoneRegHandler != null) {
                phoneRegHandler.handleActivityResult(requestCode, responseCode, data, this);
            } else {
                AnalyticsTracker.getInstance().logErrorInfoEvent("xhr_request_handler_is_null", "Phone reg handler is null");
            }
        }

        super.onActivityResult(requestCode, responseCode, data);
    }

    public boolean shouldFinishOnBack() {
        // True for usernameregpst, or once phone registration has started; in those cases back
        // closes the activity instead of navigating the web history.
        return "usernameregpst".equals(regType) || phoneRegHandler != null;
    }

    @Override
    public void onBackPressed() {
        if (shouldFinishOnBack()) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}

package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;

/**
 * Registers this install as an OAuth client (dynamic client registration) once: the issued client
 * id is kept as "dcr_client_id" in the library's preferences, where the token requests read it.
 */
public class DynamicClientRegistrationTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        Context context = contexts[0];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !TextUtils.isEmpty(AuthHelper.getDcrClientId(context))) {
            return null;
        }
        boolean requireAttestation = PhoenixRemoteConfigManager.getInstance(context)
                .isFeatureEnabled(PhoenixRemoteConfigManager.Feature.APP_ATTESTATION_NONCE_ENABLED);
        try {
            ClientRegistrationResponse response = new ClientRegistration(context)
                    .register(Collections.singletonList(new AuthConfig(context).getRedirectUri()), requireAttestation);
            if (response != null && !TextUtils.isEmpty(response.clientId)) {
                AppLinkChecker.PreferenceHelper.putPhoenixString(context, "dcr_client_id", response.clientId);
                AnalyticsTracker.getInstance().logEvent("phnx_dcr_register_success", null);
            }
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_dcr_register_failure", e.getMessage());
        }
        return null;
    }
}

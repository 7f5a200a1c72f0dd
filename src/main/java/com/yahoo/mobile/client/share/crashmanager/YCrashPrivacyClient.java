/*
 * Supplies the privacy dashboard with the crash reporter's installation id for the application it
 * wraps.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;
import android.content.Context;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.crashmanager.collectors.InstallationCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the crash reporter's installation id to the privacy dashboard.
 */
class YCrashPrivacyClient implements PrivacyClient {
    private final Application application;

    YCrashPrivacyClient(Application application) {
        this.application = application;
    }

    @Override
    public Map<String, String> getIdentifiers() {
        // The map is empty when no installation id is known; otherwise it holds the id under the
        // single key ycm_installation_id.
        Map<String, String> identifiers = new HashMap<>(1);
        String installationId = InstallationCollector.installationId(application);
        if (installationId != null) {
            identifiers.put("ycm_installation_id", installationId);
        }
        return identifiers;
    }

    public Context getContext() {
        return application;
    }
}

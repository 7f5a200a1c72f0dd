/*
 * Gives the privacy library the application's context, fetched from HomerunApplication on each
 * call, and an identifier map that is empty.
 */
package com.yahoo.mobile.common.http;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;

import java.util.HashMap;
import java.util.Map;

public class HomerunPrivacyClient implements PrivacyClient {

    public static final String TAG = "HomerunPrivacyClient";

    @Override
    public Map<String, String> getIdentifiers() {
        // A new empty map is returned on every call.
        return new HashMap<>();
    }

    @Override
    public Context getContext() {
        return HomerunApplication.getAppContext();
    }
}

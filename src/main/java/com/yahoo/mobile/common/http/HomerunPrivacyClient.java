package com.yahoo.mobile.common.http;

import com.quatador.mobile.privacy.PrivacyClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies no identifiers: each call returns a new, empty, mutable map.
 */
public class HomerunPrivacyClient implements PrivacyClient {

    public static final String TAG = "HomerunPrivacyClient";

    @Override
    public Map<String, String> getIdentifiers() {
        return new HashMap<>();
    }
}

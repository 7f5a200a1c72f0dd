/*
 * Maps string keys to non-negative Long values; unlike the queue config, zero is accepted, and a
 * repeated key overwrites the earlier value.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import android.text.TextUtils;

import java.util.HashMap;

public class SMAdUnitThrottlingConfig {
    public HashMap<String, Long> adUnitThrottlingMap;

    public SMAdUnitThrottlingConfig() {
        adUnitThrottlingMap = new HashMap<>();
    }

    public void add(String key, Long value) throws IllegalArgumentException {
        // The key check runs first, so an empty key throws IllegalArgumentException even when the
        // value is null. A null value with a valid key throws NullPointerException when it is
        // unboxed for the comparison.
        if (TextUtils.isEmpty(key) || value < 0) {
            throw new IllegalArgumentException();
        }
        adUnitThrottlingMap.put(key, value);
    }

    public HashMap<String, Long> getAdUnitThrottlingConfigMap() {
        return adUnitThrottlingMap;
    }
}

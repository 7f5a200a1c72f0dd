/*
 * Maps string keys to positive integers. add throws IllegalArgumentException for a null or empty
 * key or for a value of zero or less, and a repeated key overwrites the earlier value.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import android.text.TextUtils;

import java.util.HashMap;

public class SMAdUnitQueueConfig {
    public HashMap<String, Integer> adUnitQueueMap;

    public SMAdUnitQueueConfig() {
        adUnitQueueMap = new HashMap<>();
    }

    public void add(String key, int value) throws IllegalArgumentException {
        if (TextUtils.isEmpty(key) || value <= 0) {
            throw new IllegalArgumentException();
        }
        adUnitQueueMap.put(key, value);
    }

    public HashMap<String, Integer> getAdUnitQueueConfigMap() {
        return adUnitQueueMap;
    }
}

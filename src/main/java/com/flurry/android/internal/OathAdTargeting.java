/*
 * Holds two string maps for an ad request. The setters and the copy constructor each take a fresh
 * copy, so later changes to the caller's map do not reach this object.
 */
package com.flurry.android.internal;

import java.util.HashMap;
import java.util.Map;

/** Targeting sent with an ad request: keywords and Oath cookies. */
public class OathAdTargeting {
    private Map<String, String> keywords = new HashMap<>();
    private Map<String, String> oathCookies = new HashMap<>();

    public OathAdTargeting() {
    }

    public OathAdTargeting(OathAdTargeting other) {
        this.keywords = new HashMap<>(other.keywords);
        this.oathCookies = new HashMap<>(other.oathCookies);
    }

    /**
     * Returns the held map itself, so puts on it change this targeting directly.
     */
    public Map<String, String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Map<String, String> keywords) {
        this.keywords = keywords == null ? new HashMap<>() : new HashMap<>(keywords);
    }

    public Map<String, String> getOathCookies() {
        return oathCookies;
    }

    public void setOathCookies(Map<String, String> oathCookies) {
        this.oathCookies = oathCookies == null ? new HashMap<>() : new HashMap<>(oathCookies);
    }
}

/*
 * Holds one form field's name and value, which JsonHttpClient reads to build a POST form body.
 */
package com.yahoo.mobile.common.http;

@Deprecated
public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

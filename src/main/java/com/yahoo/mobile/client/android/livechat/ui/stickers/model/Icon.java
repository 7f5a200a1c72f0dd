/*
 * Models a sticker image stored under a prefix and a name relative to a base URL, and builds one
 * PNG URL per size up front. Instances come from three raw strings, from a JSON object with prefix
 * and name, or from the semicolon form that toString writes, so a string saved from toString can
 * be passed back to createFromString.
 */
package com.yahoo.mobile.client.android.livechat.ui.stickers.model;

import app.strings.StringHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Icon {
    public static final int SMALL = 0;
    public static final int MEDIUM = 1;
    public static final int LARGE = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Size {}

    private List<String> prefix;
    private List<String> name;
    private String baseUrl = "";
    private List<String> urlList = new ArrayList<>(3);

    /**
     * Expects three non-empty fields separated by semicolons; StringUtils.split drops empty
     * tokens, so a missing field shifts the rest and fewer than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Icon createFromString(String str) {
        String[] parts = StringUtils.split(str, ";");
        return new Icon(parts[0], parts[1], parts[2]);
    }

    public Icon(String prefix, String name, String baseUrl) {
        // Splitting on slashes and rejoining drops empty segments, so a prefix of "a//b/" becomes
        // "a/b".
        this.prefix = Arrays.asList(StringUtils.split(prefix, "/"));
        this.name = Arrays.asList(StringUtils.split(name, "/"));
        this.baseUrl = baseUrl;

        String prefixString = StringUtils.join(this.prefix, "/");
        String nameString = StringUtils.join(this.name, "/").concat(".png");
        // Adding at 0, 1 and 2 in order makes each list index equal its size constant; base B,
        // prefix p and name n give B/p/s/n.png here.
        this.urlList.add(SMALL, StringHelper.concat5(baseUrl, "/", prefixString, "/s/", nameString));
        this.urlList.add(MEDIUM, StringHelper.concat5(baseUrl, "/", prefixString, "/m/", nameString));
        this.urlList.add(LARGE, StringHelper.concat5(baseUrl, "/", prefixString, "/l/", nameString));
    }

    public Icon(JSONObject jsonObject, String baseUrl) throws JSONException {
        this(jsonObject.getString("prefix"), jsonObject.getString("name"), baseUrl);
    }

    public String getUrl(@Size int size) {
        return urlList.get(size);
    }

    @Override
    public String toString() {
        return StringUtils.join(new String[]{StringUtils.join(prefix, "/"), ";", StringUtils.join(name, "/"), ";", baseUrl});
    }
}

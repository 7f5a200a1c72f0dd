/*
 * Turns an icon description, a prefix path plus a name path, into three image URLs for the small,
 * medium and large sizes. The description arrives either as a "prefix;name" string or as a JSON
 * object with "prefix" and "name" fields. Both constructors keep the "/"-separated parts so
 * toString can rebuild the "prefix;name" form, which StickerHistory uses as its cache key and
 * stored value.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class for Icon in Sticker
 */
public class Icon {
    public static final int SMALL = 0;
    public static final int MEDIUM = 1;
    public static final int LARGE = 2;
    /**
     * Three slots in order: prefix path, size letter "s", "m" or "l", then name path.
     */
    private static final String url = "https://s.yimg.com/cv/ae/%s/%s/%s.png";
    /**
     * Kept in source only; marks int parameters meant to hold SMALL, MEDIUM or LARGE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Size {}

    /**
     * Each constructor fills this at SMALL, MEDIUM, LARGE in that order, so every add(index, ...)
     * appends to the end.
     */
    private List<String> urlList = new ArrayList<>(3);
    private List<String> prefix = new ArrayList<>();
    private List<String> name = new ArrayList<>();


    /**
     * Expects "prefix;name" with both parts non-empty. StringUtils.split drops empty tokens, so
     * ";x" yields one element and splitString[1] throws. For "a/b;c" the small URL is formatted
     * from "a/b", "s", "c".
     */
    public Icon(String jsonString) {
        String[] splitString = StringUtils.split(jsonString, ";");
        prefix = Arrays.asList(StringUtils.split(splitString[0], "/"));
        name = Arrays.asList(StringUtils.split(splitString[1], "/"));
        urlList.add(SMALL, String.format(url, splitString[0], "s", splitString[1]));
        urlList.add(MEDIUM, String.format(url, splitString[0], "m", splitString[1]));
        urlList.add(LARGE, String.format(url, splitString[0], "l", splitString[1]));

    }

    /**
     * size must be 0 to 2; any other value throws IndexOutOfBoundsException.
     */
    public String getUrl(@Size int size) {
        return urlList.get(size);
    }

    @Override
    public String toString() {
        // The outer join adds no separator, so prefix [a, b] and name [c] give "a/b;c".
        return StringUtils.join(new String[] { StringUtils.join(prefix, "/"), ";", StringUtils.join(name, "/")});
    }

    public Icon(JSONObject jsonObject) throws JSONException {
        String prefixString = jsonObject.getString("prefix");
        String nameString = jsonObject.getString("name");
        prefix = Arrays.asList(StringUtils.split(prefixString, "/"));
        name = Arrays.asList(StringUtils.split(nameString, "/"));
        // Splitting and rejoining normalizes slashes: "/a//b/" becomes "a/b" in the URLs and in
        // toString.
        prefixString = StringUtils.join(prefix, "/");
        nameString = StringUtils.join(name, "/");
        urlList.add(SMALL, String.format(url, prefixString, "s", nameString));
        urlList.add(MEDIUM, String.format(url, prefixString, "m", nameString));
        urlList.add(LARGE, String.format(url, prefixString, "l", nameString));
    }

}

/*
 * Queries the PackageManager for this app's own package info and installer name. On API 26 and
 * later it also returns the current WebView package as a one-element JSON array. Missing data
 * gives null or an empty array; only building the JSON can throw.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's package info and installer, and the WebView package in use.
 */
public final class PackageManagerCollector {

    private PackageManagerCollector() {}

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must check for null, which comes back when the app's own package name is not
            // found.
            return null;
        }
    }

    public static String getInstallerPackageName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static JSONArray getWebViewPackageJson(Context context) throws JSONException {
        JSONArray array = new JSONArray();
        // getCurrentWebViewPackage exists from API 26; below that, or when no WebView package is
        // set, the array stays empty.
        if (Build.VERSION.SDK_INT >= 26) {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info != null) {
                JSONObject json = new JSONObject();
                json.put("packageName", info.packageName);
                json.put("versionName", info.versionName);
                json.put("versionCode", info.versionCode);
                array.put(json);
            }
        }
        return array;
    }
}

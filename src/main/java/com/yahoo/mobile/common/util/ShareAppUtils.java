/*
 * Builds one plain-text share intent, with the title as subject and a body of title, optional
 * description and url, and sends it to a resolved share target, a package or mail apps; it can
 * also open a store page. Each launcher adds FLAG_ACTIVITY_NEW_TASK so any Context, not only an
 * Activity, can start it.
 */
package com.yahoo.mobile.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Shares a title and link through a chosen app (by its share target or package), by mail, or
 * opens an app's store page.
 */
public class ShareAppUtils {

    private static Intent shareIntent(String title, String description, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The lines are joined by newlines: title "T" and url "U" give "T\nU", and with
        // description "D" the body is "T\nD\nU".
        String text = TextUtils.isEmpty(description) ? title + "\n" + url : title + "\n" + description + "\n" + url;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** The share target whose label is appLabel, or null when no such app is installed. */
    public static ResolveInfo getShareAppInfo(String appLabel, Context context) {
        PackageManager pm = context.getPackageManager();
        // A blank probe intent lists every activity that accepts text/plain ACTION_SEND; the first
        // whose label equals appLabel, ignoring case, is returned.
        List<ResolveInfo> targets = pm.queryIntentActivities(shareIntent("", null, ""), 0);
        for (ResolveInfo info : targets) {
            CharSequence label = info.loadLabel(pm);
            if (label != null && label.toString().equalsIgnoreCase(appLabel)) {
                return info;
            }
        }
        return null;
    }

    public static void launchShareApp(ResolveInfo info, String title, String url, Context context) {
        launchShareApp(info, title, null, url, context);
    }

    public static void launchShareApp(ResolveInfo info, String title, String description, String url, Context context) {
        Intent intent = shareIntent(title, description, url);
        // The explicit component skips the chooser and goes straight to that activity.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Throws ActivityNotFoundException when the package is not installed. */
    public static void launchShareApp(String packageName, String title, String url, Context context) {
        launchShareApp(packageName, title, null, url, context);
    }

    public static void launchShareApp(String packageName, String title, String description, String url, Context context) {
        Intent intent = shareIntent(title, description, url);
        // setPackage limits resolution to that package's share activities.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchShareMail(String title, String url, Context context) {
        launchShareMail(title, null, url, context);
    }

    public static void launchShareMail(String title, String description, String url, Context context) {
        Intent intent = shareIntent(title, description, url);
        // ACTION_SENDTO with a mailto: data Uri is matched only by mail apps; setData also clears
        // the text/plain type set earlier.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchAppStore(String packageName, Context context) {
        // startActivity throws ActivityNotFoundException when no app handles the market: scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

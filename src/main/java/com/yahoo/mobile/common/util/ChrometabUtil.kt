/*
 * Opens a URL in a custom tab, picking the browser package once and caching it in a file-level
 * variable for later calls. The candidates are packages that handle a plain http view and also
 * expose the custom tabs service. If there is only one candidate, it wins. Otherwise the default
 * handler wins when it qualifies, then a fixed preference list, then the first candidate. If
 * launching in the chosen package throws, the cache is cleared and, when allowed, a plain view
 * intent is started instead.
 */
package com.yahoo.mobile.common.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsIntent

// Cached package name of the browser used for custom tabs
private var chromePackageName: String? = null

@JvmOverloads
fun Activity.openUriWithChromeTab(
    url: String,
    failbackLaunch: Boolean = true,
    intentModifier: ((Intent, isFallback: Boolean) -> Unit)? = null
): Boolean {
    val uri = Uri.parse(url)
    val customTabsIntent = CustomTabsIntent.Builder().setShowTitle(true)
        .enableUrlBarHiding()
        .build().apply {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) intent.putExtra(
                Intent.EXTRA_REFERRER,
                Uri.parse("android-app://" + packageName)
            )
        }
    // The lookup runs only while the cache is null, so it repeats on every call when no package
    // qualifies.
    if (chromePackageName == null) {
        val pm = packageManager
        // A generic http view intent, used to list every installed browser-like handler.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        val defaultViewHandlerPackageName: String? = defaultViewHandlerInfo?.let { it.activityInfo.packageName }
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs: ArrayList<String> = ArrayList()
        for (info in resolvedActivityList) {
            // A handler counts as a candidate only if a service answering the custom tabs action
            // exists in its own package.
            val serviceIntent = Intent().apply {
                action = CHECK_CHROME_ACTION
                `package` = info.activityInfo.packageName
            }
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }
        when {
            packagesSupportingCustomTabs.isEmpty() -> chromePackageName = null
            packagesSupportingCustomTabs.size == 1 -> chromePackageName =
                packagesSupportingCustomTabs[0]
            // With several candidates, the default handler is picked only if it is itself a
            // candidate and no resolved handler filter has both data authorities and data paths.
            // If the query throws, the flag stays false.
            !TextUtils.isEmpty(defaultViewHandlerPackageName) -> {
                var hasSpecializedHandlerIntents = false
                try {
                    val handlers = pm.queryIntentActivities(activityIntent, PackageManager.GET_RESOLVED_FILTER)
                    handlers.forEach {
                        val resolveInfo = it
                        val filter = resolveInfo.filter
                        if (null == filter) {
                        } else if (0 == filter.countDataAuthorities() || 0 == filter.countDataPaths()) {
                        } else if (null != resolveInfo.activityInfo) {
                            hasSpecializedHandlerIntents = true
                            return@forEach
                        }
                    }
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
                if (!hasSpecializedHandlerIntents && defaultViewHandlerPackageName != null && packagesSupportingCustomTabs.contains(
                        defaultViewHandlerPackageName
                    )
                ) {
                    chromePackageName = defaultViewHandlerPackageName
                }
            }
        }
        // Preference order when the default handler did not decide: stable Chrome, beta, dev, the
        // alternate Chrome package, then Firefox.
        if (null == chromePackageName) {
            if (packagesSupportingCustomTabs.contains(CHROME)) {
                chromePackageName = CHROME
            } else if (packagesSupportingCustomTabs.contains(
                    CHROME_BETA
                )
            ) {
                chromePackageName = CHROME_BETA
            } else if (packagesSupportingCustomTabs.contains(
                    CHROME_DEV
                )
            ) {
                chromePackageName = CHROME_DEV
            } else if (packagesSupportingCustomTabs.contains(
                    CHROME_GOOGLE
                )
            ) {
                chromePackageName = CHROME_GOOGLE
            } else if (packagesSupportingCustomTabs.contains(FIREFOX)) {
                chromePackageName = FIREFOX
            }
        }
        // Any candidate beats none; the first is taken in queryIntentActivities order.
        if (null == chromePackageName && packagesSupportingCustomTabs.isNotEmpty()) chromePackageName = packagesSupportingCustomTabs[0]
    }
    if (null != chromePackageName) {
        try {
            // The modifier runs after the package is set, so it can still change the target.
            customTabsIntent.intent.`package` = chromePackageName
            intentModifier?.invoke(customTabsIntent.intent, false)
            customTabsIntent.launchUrl(this, uri)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the cache makes the next call redo the lookup instead of reusing the
            // package that just failed.
            chromePackageName = null
        }
    }
    return if (failbackLaunch) {
        Intent(Intent.ACTION_VIEW, uri).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intentModifier?.invoke(this, true)
        }.also { startActivity(it) }
        true
    } else {
        false
    }
}

/**
 * Action that a package's service must answer for the package to count as supporting custom tabs.
 */
private const val CHECK_CHROME_ACTION = "android.support.customtabs.action.CustomTabsService"
private const val CHROME = "com.android.chrome"
private const val CHROME_GOOGLE = "com.google.android.apps.chrome"
private const val CHROME_DEV = "com.chrome.dev"
private const val CHROME_BETA = "com.chrome.beta"
private const val FIREFOX = "org.mozilla.firefox"

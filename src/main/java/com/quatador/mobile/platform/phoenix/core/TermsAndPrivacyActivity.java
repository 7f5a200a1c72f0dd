/*
 * Shows the terms or the privacy link for a user in a browser custom tab. On first creation it
 * logs a start event and runs LegalLinksTask, whose LegalLinksCallback receives this activity and
 * the link type. openLegalUrl validates the URL, picks a browser package and launches the tab. It
 * also sets isLaunched, so onResume finishes the activity when the user comes back. isLaunched
 * survives recreation through the saved state, and every finish logs phnx_legal_end.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.common.wrappers.InstantApps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the terms of service or privacy policy link in a custom tab.
 */
public class TermsAndPrivacyActivity extends BaseAuthActivity {
    public static final int REQUEST_NONE = 0;
    /**
     * Set just before the tab is started; once true, the next onResume closes this activity.
     */
    public boolean isLaunched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos_privacy_activity);

        // A restored instance reuses the saved flag and does not fetch the links again.
        if (savedInstanceState != null) {
            isLaunched = savedInstanceState.getBoolean("saved_is_launched");
        } else {
            final int linkType = getIntent().getIntExtra(
                    "com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.LegalLaunchType", 100);
            final String username = getIntent().getStringExtra(
                    "com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.UserName");

            // The link type defaults to 100, which selects the terms event; any other value
            // selects the privacy event.
            String name = linkType == 100
                    ? "phnx_legal_terms_start"
                    : "phnx_legal_privacy_start";

            AnalyticsTracker.getInstance().trackEvent(name, null);
            new LegalLinksTask(new LegalLinksCallback(this, linkType)).execute(this, username);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLaunched) {
            finish();
        }
    }

    public void openLegalUrl(String legalUrl) {
        // A URL that fails Patterns.WEB_URL shows a retry dialog and logs a failure with
        // error_code 6. Nothing is launched and isLaunched stays false.
        if (!Patterns.WEB_URL.matcher(legalUrl).matches()) {
            AccountErrorHelper.showMessageDialog(this, getString(R.string.phoenix_try_again_error), true);
            HashMap<String, Object> map = new HashMap<>();
            map.put("error_code", 6);
            map.put("p_e_msg", "We received an invalid url for the tos or privacy link");
            AnalyticsTracker.getInstance().trackEvent("phnx_legal_link_retrieval_failure", map);
            return;
        } else {
            AnalyticsTracker.getInstance().trackEvent("phnx_legal_link_retrieval_success", null);
        }

        final Uri uri = Uri.parse(legalUrl);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.phoenixToolbarColor, typedValue, true);
        int phoenixToolbarColor = typedValue.data;
        // The custom tab toolbar takes its color from the phoenixToolbarColor theme attribute.
        CustomTabsIntent.Builder customTabIntent = new CustomTabsIntent.Builder().setToolbarColor(phoenixToolbarColor);
        isLaunched = true;
        PackageManager pm = getPackageManager();
        // The loop stops at the hard-coded preferred browser package if that browser can view the
        // link. Handlers seen before it that expose a custom tabs service are collected. The first
        // of those is used when the preferred package is absent; with no candidate, packageName
        // stays null.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                Intent.ACTION_VIEW, Uri.parse(legalUrl)), 0);
        List<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
        String packageName = null;
        // Check for browser support
        for (ResolveInfo info : activities) {
            // Prefer Chrome when it can handle the link.
            if ("com.android.chrome".equals(info.activityInfo.packageName)) {
                packageName = "com.android.chrome";
                break;
            }
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }

        if (packageName == null && !packagesSupportingCustomTabs.isEmpty()) {
            packageName = packagesSupportingCustomTabs.get(0).activityInfo.packageName;
        }

        Intent intent = customTabIntent.build().intent;
        // Instant apps skip the package restriction. A null packageName leaves the intent
        // unrestricted, so the system resolves it.
        if (!InstantApps.isInstantApp(this)) {
            intent.setPackage(packageName);
        }
        intent.setData(uri);
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
        // NO_HISTORY keeps the browser activity from staying in the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        }
        // IllegalArgumentException thrown here because there are no browsers available on the device.
        catch (IllegalArgumentException | ActivityNotFoundException e) {
            Log.e("TermsAndPrivacyActivity", "Exception because there are no browser on the device" + e);
            Toast.makeText(this, getString(R.string.phoenix_no_browser_available), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving isLaunched lets a recreated activity finish on resume instead of opening the link
        // again.
        outState.putBoolean("saved_is_launched", isLaunched);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Logged on every finish, including the one in onResume and the no-browser path.
        AnalyticsTracker.getInstance().trackEvent("phnx_legal_end", null);
        super.finish();
    }

}

/*
 * Handles http and https links by letting DeepLinkUtils derive a content type, alias and URL from
 * the URI, then launching by type. Its TargetTab is always NONE with no arguments.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.deeplink;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.common.util.DeepLinkUtils;

import java.util.Objects;

/**
 * Handle http(s) universal links.
 */
public class UniversalDeeplinkProcessor extends DeeplinkProcessor {
    private static final String TAG = "UniversalDeeplinkProcessor";

    private TargetTab targetTab;

    public UniversalDeeplinkProcessor(Intent intent) {
        super(intent);
        targetTab = new TargetTab(NONE, null);
    }

    @Override
    public TargetTab getTargetTab() {
        return targetTab;
    }

    /**
     * Returns false without data, without a type, or when a content page is needed and the
     * activity is not a MainActivityController.
     */
    @Override
    public boolean goToTargetPage(FragmentActivity activity) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        String contentType = DeepLinkUtils.getType(uri);
        String linkId = DeepLinkUtils.getAlias(uri);
        String url = DeepLinkUtils.getUrl(uri);

        // A link for which DeepLinkUtils yields no type is not handled here.
        if (contentType == null) {
            return false;
        }
        switch (Objects.requireNonNull(contentType)) {
            case CustomSchemeProcessor.HOST_YOUCARD:
                // Card links take their id from the second path segment and return the launcher's
                // result.
                return launchYoucard(activity, getFromIntentData(DEEP_LINK_INDEX_UUID));
            case CustomSchemeProcessor.HOST_SLIDESHOW:
                // Slideshows open their own activity and report success.
                PhotoSlideshowActivity.launchActivity(activity, linkId, url, contentType);
                break;
            default:
                if (!(activity instanceof MainActivityController)) {
                    return false;
                }
                // No content id or league is passed, so the alias and URL carry the target; the
                // flag marks notification-triggered links.
                ContentControlFragment.launchForDeepLink(
                    null,
                    url,
                    linkId,
                    contentType,
                    null,
                    activity.getSupportFragmentManager(),
                    (MainActivityController) activity,
                    triggerBy == TRIGGER_BY_NOTIFICATION);
        }
        return true;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}

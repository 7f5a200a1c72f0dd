/*
 * Parses a universal link's path into a content type and an id, and starts the YouCard screens for
 * a card or a channel. getType reads only the first path segment and getAlias only the last, each
 * on its own. The launchers report false when they start nothing.
 */
package com.yahoo.mobile.common.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.activity.YouCardActivity;
import com.yahoo.mobile.client.android.newsabu.activity.YouCardListActivity;

import java.util.List;

/**
 * Reads universal links (https://host/&lt;type&gt;/&lt;id&gt;..., or a story page) and opens
 * the YouCard screens they point at.
 */
public class DeepLinkUtils {
    public static final String TYPE_STORY = "story";
    public static final String TYPE_VIDEO = "cavideo";
    public static final String TYPE_SLIDESHOW = "slideshow";
    public static final String TYPE_YOUCARD = "youcard";

    /** The content type named by the first path segment; a story for any other page. */
    public static String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        switch (first) {
            case TYPE_YOUCARD:
            case TYPE_SLIDESHOW:
                return first;
            // Both "video" and "cavideo" map to TYPE_VIDEO, so /video/abc and /cavideo/abc give
            // the same type.
            case "video":
            case TYPE_VIDEO:
                return TYPE_VIDEO;
            default:
                return TYPE_STORY;
        }
    }

    /** The link's id: its last path segment without ".html". */
    public static String getAlias(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null) {
            return "";
        }
        // 5 is the length of ".html", so "/story/foo.html" gives "foo" while "/youcard/abc" stays
        // "abc".
        return last.endsWith(".html") ? last.substring(0, last.length() - 5) : last;
    }

    public static String getUrl(Uri uri) {
        return uri.toString();
    }

    public static boolean launchYoucard(FragmentActivity activity, String youcardId) {
        // With no activity or no id it starts nothing and returns false; true only means the
        // intent was sent.
        if (activity == null || TextUtils.isEmpty(youcardId)) {
            return false;
        }
        Intent intent = new Intent(activity, YouCardActivity.class);
        intent.putExtra("KEY_UUID", youcardId);
        activity.startActivity(intent);
        return true;
    }

    public static boolean launchYoucardList(FragmentActivity activity, String channelId) {
        if (activity == null) {
            return false;
        }
        // A null channel is passed on as an empty string, and the result is whatever
        // launchCategory reports.
        return YouCardListActivity.launchCategory(activity, channelId == null ? "" : channelId);
    }
}

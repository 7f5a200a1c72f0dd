/*
 * Turns a custom-scheme deep link into navigation. The constructor reads the URI host once to fix
 * a TargetTab, which callers read through getTargetTab. goToTargetPage later switches on the same
 * host: card, card-list, channel, weather and live-calendar hosts go to the helper launchers in
 * DeeplinkProcessor, and any other host goes to a content page built from the first two path
 * segments. The intent must carry data with a non-null host, because both steps read it without a
 * null check.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.deeplink;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;

import java.util.List;
import java.util.Objects;

/**
 * Handle yaunews://story/<link>/<UUID>
 */
public class CustomSchemeProcessor extends DeeplinkProcessor {
    private static final String TAG = "CustomSchemeProcessor";

    /**
     * Host names recognised in the URI; DeeplinkProcessorFactory.isCustomLink switches on most of
     * these too.
     */
    public static final String HOST_STORY = "story";
    public static final String HOST_VIDEO = "cavideo";
    public static final String HOST_SLIDESHOW = "slideshow";
    public static final String HOST_INDEX = "index";
    public static final String HOST_TV_CHANNEL = "tvchannelcontent";
    public static final String HOST_LIVECALENDAR = "livecalendar";
    public static final String HOST_CATEGORY = "category";
    public static final String HOST_WEATHER = "weather";
    public static final String HOST_YOUCARD = "youcard";
    public static final String HOST_YOUCARD_LIST = "youcardlist";

    /**
     * Templates filled with the region code and the first path segment to build the URL passed
     * along with the launch.
     */
    private static final String DEEP_LINK_URL = "https://%s.news.yahoo.com/%s.html";
    private static final String DEEP_LINK_VIDEO_URL = "https://%s.news.yahoo.com/video/%s.html";
    private static final String DEEP_LINK_SLIDESHOW_URL = "https://%s.news.yahoo.com/photos/%s/";

    private TargetTab targetTab;

    public CustomSchemeProcessor(Intent intent) {
        super(intent);
        initTargetTab();
    }

    /**
     * Maps the host to a tab id. category and youcard give 1, tvchannelcontent and livecalendar
     * give 2, and index gives DEFAULT. weather gives 0 with a Bundle holding the int 1 under the
     * key Intent.ACTION_VIEW. Every other host gives NONE with no arguments.
     */
    private void initTargetTab() {
        String host = intent.getData().getHost();

        if (HOST_CATEGORY.equals(host)) {
            targetTab = new TargetTab(1, null);
        } else if (HOST_INDEX.equals(host)) {
            targetTab = new TargetTab(DEFAULT, null);
        } else if (HOST_TV_CHANNEL.equals(host) || HOST_LIVECALENDAR.equals(host)) {
            targetTab = new TargetTab(2, null);
        } else if (HOST_YOUCARD.equals(host)) {
            targetTab = new TargetTab(1, null);
        } else if (HOST_WEATHER.equals(host)) {
            Bundle args = new Bundle();
            args.putInt(Intent.ACTION_VIEW, 1);
            targetTab = new TargetTab(0, args);
        } else {
            targetTab = new TargetTab(NONE, null);
        }
    }

    @Override
    public TargetTab getTargetTab() {
        return targetTab;
    }

    @Override
    public boolean goToTargetPage(FragmentActivity activity) {
        Uri uri = intent.getData();
        boolean jumpSuccessed = true;
        // requireNonNull throws NullPointerException when the host is missing, so the switch never
        // sees null.
        switch (Objects.requireNonNull(uri.getHost())) {
            case HOST_YOUCARD:
                jumpSuccessed = launchYoucard(activity, getFromIntentData(DEEP_LINK_INDEX_LINK));
                break;
            case HOST_YOUCARD_LIST:
                jumpSuccessed = launchYoucardList(activity, getFromIntentData(DEEP_LINK_INDEX_LINK));
                break;
            case HOST_TV_CHANNEL:
                // The channel id comes from the second path segment. When that segment is absent,
                // getFromIntentData yields an empty string and the first segment is used instead.
                String channelId = getFromIntentData(DEEP_LINK_INDEX_UUID);
                if ("".equals(channelId)) {
                    channelId = getFromIntentData(DEEP_LINK_INDEX_LINK);
                }
                jumpSuccessed = launchChannelPage(activity, channelId);
                break;
            case HOST_WEATHER:
                jumpSuccessed = launchWeatherDetail();
                break;
            case HOST_LIVECALENDAR:
                // The collection id is the first path segment, and the page title is a fixed
                // string resource.
                String collectionId = getFromIntentData(DEEP_LINK_INDEX_LINK);
                Resources res = activity.getResources();
                String title = res.getString(R.string.tv_category_live_preview);
                jumpSuccessed = launchLiveSchedulePage(activity, collectionId, title);
                break;
            default:
                // Every other host, including story, cavideo, slideshow and index, needs at least
                // two path segments: the first is the link id and the second the content id. With
                // fewer segments the jump fails.
                List<String> segments = uri.getPathSegments();
                if(segments == null || segments.size() < 2) {
                    jumpSuccessed = false;
                    break;
                }

                // The optional ch query parameter is forwarded as the league and is null when
                // absent.
                String league = uri.getQueryParameter("ch");
                String videoId = segments.get(1);
                String url;
                String linkId;
                String contentType;

                // For example, a story URI with path /some-title/abc gives linkId some-title,
                // videoId abc, contentType story, and a URL from DEEP_LINK_URL filled with au and
                // some-title. cavideo and slideshow differ only in template and contentType.
                if (HOST_VIDEO.equals(uri.getHost())) {
                    url = String.format(DEEP_LINK_VIDEO_URL, "au", segments.get(0));
                    linkId = segments.get(0);
                    contentType = HOST_VIDEO;
                } else if (HOST_SLIDESHOW.equals(uri.getHost())) {
                    url = String.format(DEEP_LINK_SLIDESHOW_URL, "au", segments.get(0));
                    linkId = segments.get(0);
                    contentType = HOST_SLIDESHOW;
                } else {
                    url = String.format(DEEP_LINK_URL, "au", segments.get(0));
                    linkId = segments.get(0);
                    contentType = HOST_STORY;
                }

                if (!videoId.isEmpty()) {
                    if (HOST_SLIDESHOW.equals(contentType)) {
                        // Slideshows open their own activity and work with any FragmentActivity,
                        // leaving the result true. Other types need a MainActivityController to
                        // push ContentControlFragment, and the last argument says whether the link
                        // came from a notification or reminder action.
                        PhotoSlideshowActivity.launchActivity(activity, videoId, url, contentType, linkId, league);
                        break;
                    } else if (activity instanceof MainActivityController) {
                        ContentControlFragment.launchForDeepLink(
                            videoId,
                            url,
                            linkId,
                            contentType,
                            league,
                            activity.getSupportFragmentManager(),
                            (MainActivityController) activity,
                            triggerBy == TRIGGER_BY_NOTIFICATION);
                    } else {
                        jumpSuccessed = false;
                    }
                } else {
                    jumpSuccessed = false;
                }
        }

        return jumpSuccessed;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}

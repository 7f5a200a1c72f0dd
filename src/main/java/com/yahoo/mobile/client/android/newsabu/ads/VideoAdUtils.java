/*
 * Each public method builds a params map with params(), adds its own fields, and logs one fixed
 * event name through Yi13nUtils. Every event except replay passes false as the second argument;
 * replay passes userInteraction. content must be non-null.
 */
package com.yahoo.mobile.client.android.newsabu.ads;

import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of a video ad's playback in the stream: viewed, started, played, each quartile
 * reached, replayed. Each carries the ad's creative id and the player's size.
 */
public final class VideoAdUtils {
    private VideoAdUtils() {}

    /**
     * No container size is passed, so this event carries no player_size; start_sec holds the start
     * time in seconds.
     */
    public static void logVideoAdViewd(Content content, int startTimeSecond) {
        Map<String, Object> params = params(content, null);
        params.put("start_sec", startTimeSecond);
        Yi13nUtils.logEvent("video_ad_viewed", false, params);
    }

    public static void logVideoAdStarted(Content content, int[] containerSize, long videoDuration) {
        Map<String, Object> params = params(content, containerSize);
        params.put("duration", videoDuration);
        Yi13nUtils.logEvent("video_ad_start", false, params);
    }

    public static void logVideoAdPlay(Content content, int[] containerSize, boolean isUserPaused, long videoLength, long playedMillis) {
        Map<String, Object> params = params(content, containerSize);
        params.put("user_paused", isUserPaused);
        params.put("duration", videoLength);
        params.put("played_ms", playedMillis);
        Yi13nUtils.logEvent("video_ad_play", false, params);
    }

    /**
     * quartileType is logged unchanged as quartile, together with the duration.
     */
    public static void logVideoAdQuqrtile(Content content, int[] containerSize, int quartileType, long videoDuration) {
        Map<String, Object> params = params(content, containerSize);
        params.put("quartile", quartileType);
        params.put("duration", videoDuration);
        Yi13nUtils.logEvent("video_ad_quartile", false, params);
    }

    /**
     * Unlike the other events, the flag argument here is the caller's userInteraction.
     */
    public static void logVideoAdRePlay(Content content, int[] containerSize, boolean userInteraction, long videoDuration) {
        Map<String, Object> params = params(content, containerSize);
        params.put("duration", videoDuration);
        Yi13nUtils.logEvent("video_ad_replay", userInteraction, params);
    }

    /**
     * creative_id is added only when the content has an ad. player_size is added only for an array
     * of exactly two numbers: {640, 360} gives "640x360", while a null array or any other length
     * is left out.
     */
    private static Map<String, Object> params(Content content, int[] containerSize) {
        Map<String, Object> params = new HashMap<>();
        if (content.getAd() != null) {
            params.put("creative_id", content.getAd().getCreativeId());
        }
        if (containerSize != null && containerSize.length == 2) {
            params.put("player_size", containerSize[0] + "x" + containerSize[1]);
        }
        return params;
    }
}

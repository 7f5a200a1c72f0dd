package com.flurry.android.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The parameters that go with a reported ad event (position in the stream, video state, ...). */
public final class AdParams {
    public static final AdParams EMPTY = new AdParams(Collections.<String, String>emptyMap());

    private final Map<String, String> params;

    private AdParams(Map<String, String> params) {
        this.params = params;
    }

    private static AdParams of(Object... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return new AdParams(Collections.unmodifiableMap(map));
    }

    public static AdParams buildStreamImpression(int position) {
        return of("pos", position);
    }

    /** A stream impression with extra key/values, such as the AD_POSN macro of a collection item. */
    public static AdParams buildStreamImpression(int position, Map<String, String> extras) {
        Map<String, String> map = new HashMap<>(extras);
        map.put("pos", String.valueOf(position));
        return new AdParams(Collections.unmodifiableMap(map));
    }

    public static AdParams buildCarouselImpression(int position, int cardIndex) {
        return of("pos", position, "card", cardIndex);
    }

    /** Marks a click that is only to be reported: the ad must not open its landing page. */
    public static AdParams buildDoNotPresentParams() {
        return of("present", false);
    }

    public static AdParams buildVideoViewParam(boolean clicked, boolean autoPlay, int height, int width, boolean muted,
                                               boolean playbackStarted, boolean fullScreen, long position, long duration) {
        return of("clicked", clicked, "autoplay", autoPlay, "h", height, "w", width, "muted", muted,
                "started", playbackStarted, "fullscreen", fullScreen, "position", position, "duration", duration);
    }

    /** The given params with the quartile reached added. */
    public static AdParams buildQuartileParams(int quartile, AdParams params) {
        Map<String, String> map = new HashMap<>(params == null ? EMPTY.params : params.params);
        map.put("quartile", String.valueOf(quartile));
        return new AdParams(Collections.unmodifiableMap(map));
    }

    public String get(String key) {
        return params.get(key);
    }

    public Map<String, String> toMap() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

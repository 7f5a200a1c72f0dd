/*
 * Keeps beacon URLs keyed by video action name and returns the one matching a VideoActions
 * constant, whose action string equals its own name. The constructor copies the given map's
 * entries, but the map itself stays public and open to change.
 */
package com.quatador.mobile.ads.sponsoredmoments.beacons;

import java.util.HashMap;
import java.util.Map;

public class QuartileVideoBeacon {
    public Map<String, String> beaconUrls = new HashMap<>();

    public QuartileVideoBeacon(final Map<String, String> beacons) {
        beaconUrls.putAll(beacons);
    }

    public Map<String, String> get() {
        return this.beaconUrls;
    }

    public String getBeaconUrl(final VideoActions videoAction) {
        // Returns null when no URL was supplied for that action.
        return beaconUrls.get(videoAction.getAction());
    }

    public enum VideoActions {
        VIDEO_ACTION_START("VIDEO_ACTION_START"),
        VIDEO_QUARTILE_25("VIDEO_QUARTILE_25"),
        VIDEO_QUARTILE_50("VIDEO_QUARTILE_50"),
        VIDEO_QUARTILE_75("VIDEO_QUARTILE_75"),
        VIDEO_QUARTILE_100("VIDEO_QUARTILE_100"),
        VIDEO_VIEW("VIDEO_VIEW");

        private final String mName;

        VideoActions(String name) {
            this.mName = name;
        }

        public String getAction() { return mName; }
    }
}

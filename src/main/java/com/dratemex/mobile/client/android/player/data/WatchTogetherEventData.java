package com.dratemex.mobile.client.android.player.data;

/**
 * What a watch-together event message of a live stream carries (parsed from its JSON): the program
 * date-time and segment time stamp it marks, and the extra offset in seconds.
 */
public class WatchTogetherEventData {
    public double programDataTime;
    public double segmentTs;
    public double extra;
}

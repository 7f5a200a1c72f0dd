package com.yahoo.android.yconfig.internal;

/**
 * What the config server last said about the experiments: its change index, which the next
 * request sends so the server can tell what changed.
 */
public class Experiments {
    public volatile String latestChangeIndex = "0";

    public String getLatestChangeIndex() {
        return latestChangeIndex;
    }

    public void setLatestChangeIndex(String changeIndex) {
        latestChangeIndex = changeIndex == null ? "0" : changeIndex;
    }
}

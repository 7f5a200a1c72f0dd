package com.dratemex.android.exoplayer2.abr;

/** Told by the switch manager of each track choice it makes, with the figures behind it. */
public interface YSwitchManagerListener {
    void onSelectedTrackUpdated(AbrAnalytics abrAnalytics);
}

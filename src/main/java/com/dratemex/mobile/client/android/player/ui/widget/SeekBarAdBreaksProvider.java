/*
 * Gives a seek bar fixed ad break times of 30, 60 and 90, and marks a break as watched once the
 * bar's progress has passed it.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import java.util.Arrays;
import java.util.List;

public class SeekBarAdBreaksProvider implements MarkedSeekBar.AdBreaksProvider {

    public final MarkedSeekBar seekBar;

    public SeekBarAdBreaksProvider(MarkedSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public List<Integer> getAdBreaksTime() {
        return Arrays.asList(30, 60, 90);
    }

    @Override
    public boolean hasWatchedAdBreak(Integer integer) {
        // The check is strict, so a break at 30 counts as watched only from progress 31, not at
        // exactly 30.
        return integer < seekBar.getProgress();
    }
}

package com.dratemex.mobile.client.android.player.extensions;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** The track selector used with the custom bitrate adaptation: it keeps the engine's latest selections. */
public class CustomAbrTrackSelector extends DefaultTrackSelector {
    @Nullable
    public TrackSelectionArray selectionArray;

    public CustomAbrTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        super(adaptiveTrackSelectionFactory);
    }

    public void setSelectionArray(TrackSelectionArray selectionArray) {
        this.selectionArray = selectionArray;
    }
}

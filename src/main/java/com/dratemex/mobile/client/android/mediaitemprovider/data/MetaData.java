package com.dratemex.mobile.client.android.mediaitemprovider.data;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;

import java.util.List;

/**
 * Descriptive data of a media item.
 */
public interface MetaData {
    String getTitle();

    float getDuration();

    String getPosterUrl();

    String getDescription();

    List<Cue> getCues();

    /**
     * A copy of this metadata holding the given cues.
     */
    MetaData copyWithCues(List<Cue> cues);

    default boolean is360() { return false; }
}

/*
 * An immutable value describing one track. The renderer, group and track indexes give its place;
 * id, language, bitrate and size come from its format, plus whether it is selected. The class does
 * not override equals or hashCode, so two tracks with the same values are still distinct as map
 * keys.
 */
package com.dratemex.mobile.client.android.player;

import androidx.annotation.Nullable;

/**
 * One track of the playing stream, by its place in the renderer's track groups, with what its
 * format says about it. A track index of -1 stands for the automatic choice within the group.
 */
public class MediaTrack {
    private final int trackIndex;
    private final int groupIndex;
    private final int rendererIndex;
    @Nullable private final String id;
    @Nullable private final String language;
    private final int bitrate;
    private final int width;
    private final int height;
    private final boolean selected;

    public MediaTrack(int trackIndex, int groupIndex, int rendererIndex, @Nullable String id,
                      @Nullable String language, int bitrate, int width, int height, boolean selected) {
        this.trackIndex = trackIndex;
        this.groupIndex = groupIndex;
        this.rendererIndex = rendererIndex;
        this.id = id;
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.selected = selected;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getRendererIndex() {
        return rendererIndex;
    }

    @Nullable
    public String getid() {
        return id;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Prints renderer/group/track first. For example, renderer 1, group 0, track 2 of a selected
     * 640x360 track with id v2, no language and bitrate 800000 reads MediaTrack(1/0/2, v2, null,
     * 800000, 640x360, selected).
     */
    @Override
    public String toString() {
        return "MediaTrack(" + rendererIndex + "/" + groupIndex + "/" + trackIndex + ", " + id + ", " + language
                + ", " + bitrate + ", " + width + "x" + height + (selected ? ", selected)" : ")");
    }
}

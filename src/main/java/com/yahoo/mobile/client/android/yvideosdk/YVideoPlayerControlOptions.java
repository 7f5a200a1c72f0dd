/*
 * An immutable set of seven flags for the player chrome, filled only through the nested Builder.
 * Each builder setter stores one flag and returns the builder, and build copies all of them into
 * final fields. Flags left unset keep the builder's defaults: seeking, fullscreen toggle,
 * play/pause, seek bar and time remaining are on; cast and mute icon are off. YVideoPlayerBuilder
 * starts from builder().build(), so a player built without options gets exactly these defaults.
 */
package com.yahoo.mobile.client.android.yvideosdk;

/**
 * Which chrome controls a player shows and whether seeking is allowed. The getters carry the same
 * names as the builder's setters.
 */
public class YVideoPlayerControlOptions {

    private final boolean seekingEnabled;
    private final boolean fullScreenToggleVisible;
    private final boolean castVisible;
    private final boolean muteIconVisible;
    private final boolean playPauseButtonVisible;
    private final boolean seekBarVisible;
    private final boolean timeRemainingVisible;

    /**
     * Copies each flag once, so changing the same builder later does not affect options already
     * built.
     */
    private YVideoPlayerControlOptions(Builder b) {
        seekingEnabled = b.seekingEnabled;
        fullScreenToggleVisible = b.fullScreenToggleVisible;
        castVisible = b.castVisible;
        muteIconVisible = b.muteIconVisible;
        playPauseButtonVisible = b.playPauseButtonVisible;
        seekBarVisible = b.seekBarVisible;
        timeRemainingVisible = b.timeRemainingVisible;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each getter has its builder setter's name but takes no argument and only reports the flag.
     */
    public boolean withSeekingEnabled() {
        return seekingEnabled;
    }

    public boolean withFullScreenToggleVisible() {
        return fullScreenToggleVisible;
    }

    public boolean withCastVisible() {
        return castVisible;
    }

    public boolean withMuteIconVisible() {
        return muteIconVisible;
    }

    public boolean withPlayPauseButtonVisible() {
        return playPauseButtonVisible;
    }

    public boolean withSeekBarVisible() {
        return seekBarVisible;
    }

    public boolean withTimeRemainingVisible() {
        return timeRemainingVisible;
    }

    /**
     * One builder can be reused: each build call creates a new options object from the flags it
     * holds at that moment.
     */
    public static class Builder {
        private boolean seekingEnabled = true;
        private boolean fullScreenToggleVisible = true;
        private boolean castVisible = false;
        private boolean muteIconVisible = false;
        private boolean playPauseButtonVisible = true;
        private boolean seekBarVisible = true;
        private boolean timeRemainingVisible = true;

        public Builder withSeekingEnabled(boolean v) {
            seekingEnabled = v;
            return this;
        }

        public Builder withFullScreenToggleVisible(boolean v) {
            fullScreenToggleVisible = v;
            return this;
        }

        public Builder withCastVisible(boolean v) {
            castVisible = v;
            return this;
        }

        public Builder withMuteIconVisible(boolean v) {
            muteIconVisible = v;
            return this;
        }

        public Builder withPlayPauseButtonVisible(boolean v) {
            playPauseButtonVisible = v;
            return this;
        }

        public Builder withSeekBarVisible(boolean v) {
            seekBarVisible = v;
            return this;
        }

        public Builder withTimeRemainingVisible(boolean v) {
            timeRemainingVisible = v;
            return this;
        }

        public YVideoPlayerControlOptions build() {
            return new YVideoPlayerControlOptions(this);
        }
    }
}

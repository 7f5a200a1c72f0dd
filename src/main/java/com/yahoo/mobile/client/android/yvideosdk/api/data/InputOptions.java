/*
 * Immutable description of one playback request, filled through the Builder and read back by
 * getters. The builder checks nothing: a UUID, a URL, both or neither may be set, and any int is
 * accepted as mime type.
 */
package com.yahoo.mobile.client.android.yvideosdk.api.data;

/**
 * What to play: a video UUID (resolved through the metadata service) or a plain URL, with its mime
 * type (0 mp4, 1 HLS), the experience name and whether to repeat.
 */
public class InputOptions {

    public static final int MIME_TYPE_MP4 = 0;
    public static final int MIME_TYPE_HLS = 1;

    private final String videoUUid;
    private final String videoUrl;
    private final int mimeType;
    private final String experienceName;
    private final boolean repeatMode;

    /**
     * Copies the builder's fields, so changing the builder after build does not affect this
     * instance.
     */
    private InputOptions(Builder builder) {
        videoUUid = builder.videoUUid;
        videoUrl = builder.videoUrl;
        mimeType = builder.mimeType;
        experienceName = builder.experienceName;
        repeatMode = builder.repeatMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getVideoUUid() {
        return videoUUid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getExperienceName() {
        return experienceName;
    }

    public boolean getRepeatMode() {
        return repeatMode;
    }

    public static class Builder {
        private String videoUUid;
        private String videoUrl;
        /**
         * Mime type defaults to HLS (1) when mimeType is never called. Repeat mode defaults to
         * false and the strings to null.
         */
        private int mimeType = MIME_TYPE_HLS;
        private String experienceName;
        private boolean repeatMode;

        public Builder videoUUid(String uuid) {
            videoUUid = uuid;
            return this;
        }

        public Builder videoUrl(String url) {
            videoUrl = url;
            return this;
        }

        public Builder mimeType(int type) {
            mimeType = type;
            return this;
        }

        public Builder experienceName(String name) {
            experienceName = name;
            return this;
        }

        public Builder repeatMode(boolean repeat) {
            repeatMode = repeat;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several options objects.
         */
        public InputOptions build() {
            return new InputOptions(this);
        }
    }
}

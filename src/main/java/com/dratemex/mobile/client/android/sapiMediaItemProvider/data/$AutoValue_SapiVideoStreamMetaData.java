/*
 * Holds the width, height and bitrate of a video stream as final ints and supplies the accessors,
 * toString, value equality and hash that SapiVideoStreamMetaData leaves abstract. Its Builder
 * collects the three values one call at a time. build() first checks that all three were set, then
 * passes them to the AutoValue_SapiVideoStreamMetaData constructor.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData;
import java.util.Arrays;

/**
 * Generated-style value half of {@link SapiVideoStreamMetaData} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiVideoStreamMetaData extends SapiVideoStreamMetaData implements android.os.Parcelable {

    private final int width;
    private final int height;
    private final int bitrate;

    /**
     * Package-private, so instances come from Builder.build() or a subclass; there are no range
     * checks, so zero or negative sizes are kept as given.
     */
    $AutoValue_SapiVideoStreamMetaData(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        return "SapiVideoStreamMetaData{"
                + "width=" + width
                + ", height=" + height
                + ", bitrate=" + bitrate
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters of any SapiVideoStreamMetaData, not only this class, so two
        // objects with the same three ints are equal whatever their concrete class.
        if (o instanceof SapiVideoStreamMetaData) {
            SapiVideoStreamMetaData that = (SapiVideoStreamMetaData) o;
            return this.width == that.getWidth()
                    && this.height == that.getHeight()
                    && this.bitrate == that.getBitrate();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies, then XORs in each field in turn, so field order changes the result, and int
        // overflow wraps silently; equal objects have equal fields and so equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= width;
        h *= 1000003;
        h ^= height;
        h *= 1000003;
        h ^= bitrate;
        return h;
    }

    static final class Builder extends SapiVideoStreamMetaData.Builder {
        /**
         * Boxed so that null marks a property that was never set; the int setters box each value
         * they store.
         */
        private Integer width;
        private Integer height;
        private Integer bitrate;

        Builder() {
        }

        /**
         * Copies all three values from an existing instance, so build() after this never reports
         * missing properties.
         */
        Builder(SapiVideoStreamMetaData source) {
            this.width = source.getWidth();
            this.height = source.getHeight();
            this.bitrate = source.getBitrate();
        }

        @Override
        public SapiVideoStreamMetaData.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public SapiVideoStreamMetaData.Builder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public SapiVideoStreamMetaData.Builder bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        @Override
        public SapiVideoStreamMetaData build() {
            // Gathers the name of each unset property; with only width set, for example, the
            // message reads "Missing required properties: height bitrate".
            String missing = "";
            if (this.width == null) {
                missing += " width";
            }
            if (this.height == null) {
                missing += " height";
            }
            if (this.bitrate == null) {
                missing += " bitrate";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SapiVideoStreamMetaData(this.width, this.height, this.bitrate);
        }
    }
}

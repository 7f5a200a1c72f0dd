/*
 * Describes one playable stream: its URL, MIME type and manifest, plus video and audio metadata
 * objects. All five fields are references, any of which may be null, and each is set once in the
 * constructor. equals and hashCode cover all five, so two streams are equal only if their metadata
 * objects are also equal under their own equals. The Builder sets each field through chaining
 * setters, and build performs no checks, so any field left unset stays null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.AudioStreamMetaData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData;
import java.util.Arrays;

/**
 * Generated-style value half of {@link SapiStream} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiStream extends SapiStream {

    /**
     * None of the three strings are checked; null or empty values pass straight through to the
     * getters and toString.
     */
    private final String streamUrl;
    private final String mimeType;
    private final String manifest;
    /**
     * The metadata objects are stored by reference, and their equals and hashCode feed directly
     * into this object's equality and hash.
     */
    private final VideoStreamMetaData videoStreamMetaData;
    private final AudioStreamMetaData audioStreamMetaData;

    /**
     * Stores the arguments as given; SapiStream.Builder.build in this file is one caller.
     */
    $AutoValue_SapiStream(String streamUrl, String mimeType, String manifest, VideoStreamMetaData videoStreamMetaData, AudioStreamMetaData audioStreamMetaData) {
        this.streamUrl = streamUrl;
        this.mimeType = mimeType;
        this.manifest = manifest;
        this.videoStreamMetaData = videoStreamMetaData;
        this.audioStreamMetaData = audioStreamMetaData;
    }

    @Override
    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getManifest() {
        return manifest;
    }

    @Override
    public VideoStreamMetaData getVideoStreamMetaData() {
        return videoStreamMetaData;
    }

    @Override
    public AudioStreamMetaData getAudioStreamMetaData() {
        return audioStreamMetaData;
    }

    @Override
    public String toString() {
        // The metadata objects appear through their own toString, or as "null" when absent.
        return "SapiStream{"
                + "streamUrl=" + streamUrl
                + ", mimeType=" + mimeType
                + ", manifest=" + manifest
                + ", videoStreamMetaData=" + videoStreamMetaData
                + ", audioStreamMetaData=" + audioStreamMetaData
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any SapiStream is accepted, and the other side is read through its getters, so streams
        // of different subclasses can be equal.
        if (o instanceof SapiStream) {
            SapiStream that = (SapiStream) o;
            // Fields are compared in declaration order and stop at the first mismatch; a null
            // field matches only a null getter result.
            return (this.streamUrl == null ? that.getStreamUrl() == null : this.streamUrl.equals(that.getStreamUrl()))
                    && (this.mimeType == null ? that.getMimeType() == null : this.mimeType.equals(that.getMimeType()))
                    && (this.manifest == null ? that.getManifest() == null : this.manifest.equals(that.getManifest()))
                    && (this.videoStreamMetaData == null ? that.getVideoStreamMetaData() == null : this.videoStreamMetaData.equals(that.getVideoStreamMetaData()))
                    && (this.audioStreamMetaData == null ? that.getAudioStreamMetaData() == null : this.audioStreamMetaData.equals(that.getAudioStreamMetaData()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme as the other value types, over the
        // same five fields that equals compares. A null field contributes 0, and overflow wraps.
        int h = 1;
        h *= 1000003;
        h ^= (streamUrl == null) ? 0 : streamUrl.hashCode();
        h *= 1000003;
        h ^= (mimeType == null) ? 0 : mimeType.hashCode();
        h *= 1000003;
        h ^= (manifest == null) ? 0 : manifest.hashCode();
        h *= 1000003;
        h ^= (videoStreamMetaData == null) ? 0 : videoStreamMetaData.hashCode();
        h *= 1000003;
        h ^= (audioStreamMetaData == null) ? 0 : audioStreamMetaData.hashCode();
        return h;
    }

    /**
     * Fields start null and may stay null; reuse after build is allowed, and later builds share
     * the same metadata references.
     */
    static final class Builder extends SapiStream.Builder {
        private String streamUrl;
        private String mimeType;
        private String manifest;
        private VideoStreamMetaData videoStreamMetaData;
        private AudioStreamMetaData audioStreamMetaData;

        Builder() {
        }

        /**
         * Copies the five references from source, so toBuilder-style copies share the metadata
         * objects.
         */
        Builder(SapiStream source) {
            this.streamUrl = source.getStreamUrl();
            this.mimeType = source.getMimeType();
            this.manifest = source.getManifest();
            this.videoStreamMetaData = source.getVideoStreamMetaData();
            this.audioStreamMetaData = source.getAudioStreamMetaData();
        }

        @Override
        public SapiStream.Builder streamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
            return this;
        }

        @Override
        public SapiStream.Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        @Override
        public SapiStream.Builder manifest(String manifest) {
            this.manifest = manifest;
            return this;
        }

        /**
         * null is accepted, and it leaves the built stream with no video metadata.
         */
        @Override
        public SapiStream.Builder videoStreamMetaData(VideoStreamMetaData videoStreamMetaData) {
            this.videoStreamMetaData = videoStreamMetaData;
            return this;
        }

        @Override
        public SapiStream.Builder audioStreamMetaData(AudioStreamMetaData audioStreamMetaData) {
            this.audioStreamMetaData = audioStreamMetaData;
            return this;
        }

        /**
         * Never throws; every value goes to the constructor in declaration order, whether or not
         * it was set.
         */
        @Override
        public SapiStream build() {
            return new AutoValue_SapiStream(this.streamUrl, this.mimeType, this.manifest, this.videoStreamMetaData, this.audioStreamMetaData);
        }
    }
}

/*
 * Immutable Parcelable description of one stream, made through the builder. The properties without
 * @Nullable, the URL and the manifest, must be set before build().
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.AudioStreamMetaData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData;
import com.google.auto.value.AutoValue;

/**
 * One stream (rendition) of a SAPI video: its URL, MIME type, manifest and video or audio facts.
 */
@AutoValue
public abstract class SapiStream implements Parcelable {

    /**
     * Required; build() throws if the URL was never set.
     */
    public abstract String getStreamUrl();

    @Nullable
    public abstract String getMimeType();

    public abstract String getManifest();

    @Nullable
    public abstract VideoStreamMetaData getVideoStreamMetaData();

    @Nullable
    public abstract AudioStreamMetaData getAudioStreamMetaData();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder streamUrl(String streamUrl);

        public abstract Builder mimeType(String mimeType);

        public abstract Builder manifest(String manifest);

        public abstract Builder videoStreamMetaData(VideoStreamMetaData videoStreamMetaData);

        public abstract Builder audioStreamMetaData(AudioStreamMetaData audioStreamMetaData);

        public abstract SapiStream build();
    }

    public static Builder builder() {
        // The builder presets the manifest, so build() succeeds when only the stream URL is given.
        return new $AutoValue_SapiStream.Builder().manifest("");
    }
}

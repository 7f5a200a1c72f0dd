/*
 * Abstract value type for a video stream's width, height and bitrate. The builder stores the
 * values, and build() returns an instance with value equality on all three.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData;
import com.google.auto.value.AutoValue;

/**
 * Size and bitrate of a SAPI video stream.
 */
@AutoValue
public abstract class SapiVideoStreamMetaData implements VideoStreamMetaData {

    @Override
    public abstract int getWidth();

    @Override
    public abstract int getHeight();

    @Override
    public abstract int getBitrate();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder width(int width);

        public abstract Builder height(int height);

        public abstract Builder bitrate(int bitrate);

        public abstract SapiVideoStreamMetaData build();
    }

    /**
     * The builder starts empty, so all three setters must be called before build(), or it throws
     * IllegalStateException.
     */
    public static Builder builder() {
        return new $AutoValue_SapiVideoStreamMetaData.Builder();
    }
}

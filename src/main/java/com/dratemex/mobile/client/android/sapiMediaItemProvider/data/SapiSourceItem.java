/*
 * Immutable Parcelable list of the streams of one source item, made through its builder.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * The streams of one source item of a SAPI video.
 */
@AutoValue
public abstract class SapiSourceItem implements Parcelable {

    /**
     * Nullable, so build() succeeds without streams, and callers must handle null.
     */
    @Nullable
    public abstract List<SapiStream> getStreams();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder streams(List<SapiStream> streams);

        public abstract SapiSourceItem build();
    }

    public static Builder builder() {
        return new $AutoValue_SapiSourceItem.Builder();
    }
}

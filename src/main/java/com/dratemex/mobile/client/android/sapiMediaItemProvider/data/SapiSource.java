/*
 * Immutable AutoValue playback source holding a manifest, content type, source items and a
 * streaming URL. All of these are nullable, so builder() sets no defaults and build() needs
 * nothing set. updateSourceUrl uses toBuilder to make a new source with only the streaming URL
 * replaced.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;

import java.util.List;

@AutoValue
public abstract class SapiSource implements Source<SapiSourceItem> {
    @Override
    @Nullable
    public abstract String getManifest();

    @Nullable
    @Override
    public abstract List<SapiSourceItem> getSourceItemList();

    @Override
    @Nullable
    public abstract String getContentType();

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder manifest(String manifest);

        public abstract Builder sourceItemList(List<SapiSourceItem> streamList);

        public abstract Builder contentType(String contentType);

        public abstract SapiSource build();

        public abstract Builder streamingUrl(String streamingUrl);
    }

    @Override
    public @Nullable abstract String getStreamingUrl();

    public static Builder builder() {
        return new $AutoValue_SapiSource.Builder();
    }

    /**
     * Maps null to "" and passes every other value through unchanged, empty or not, so callers
     * always get a non-null string.
     */
    public static String getValidStreamingUrl(@Nullable String streamingUrl) {
       return (streamingUrl == null) ? ("") : streamingUrl;
    }

    @Override
    public SapiSource updateSourceUrl(String streamingUrl) {
        return toBuilder().streamingUrl(streamingUrl).build();
    }
}

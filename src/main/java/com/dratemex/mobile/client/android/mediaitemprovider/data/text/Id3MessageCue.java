/*
 * Abstract value type for an ID3 message cue. The generated subclasses supply storage, equality,
 * the builder and Parcel support. builder presets the times, duration and index to -1, so
 * underlyingType is the only property that must be set before build. A copy with a changed field
 * is made through toBuilder, as copyWithParsedContent does. The underlying content is the parsed
 * content, and raw-data validity is decided by CueValidationHelper.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.text;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonObject;

@AutoValue
public abstract class Id3MessageCue implements Cue {

    public static Builder builder() {
        // With these presets, builder().underlyingType("x").build() succeeds and gives a cue whose
        // start, raw start and duration are -1, whose index is -1, and whose type is null.
        return new $AutoValue_Id3MessageCue.Builder()
            .rawStartTimeMS(-1L)
            .startTimeMS(-1L)
            .durationMS(-1L)
            .cueIndex(-1);
    }

    public abstract Builder toBuilder();

    @Override
    @Nullable
    public abstract String getType();

    @Override
    public abstract String getUnderlyingType();

    @Override
    public abstract long getStartTimeMS();

    @Override
    public abstract long getRawStartTimeMS();

    @Override
    public abstract long getDurationMS();

    @Override
    public abstract int getCueIndex();

    @Override
    @Nullable
    public abstract JsonObject getParsedContent();

    @Override
    @Nullable
    public abstract byte[] getRawData();

    @Override
    public final JsonObject getUnderlyingContent() {
        return getParsedContent();
    }

    public Id3MessageCue copyWithParsedContent(final JsonObject parsedContent) {
        // A new cue is returned and this one is unchanged. Every other property is carried over
        // through toBuilder.
        return toBuilder().parsedContent(parsedContent).build();
    }

    @Override
    public boolean hasValidRawData() {
        return CueValidationHelper.hasValidRawData(this);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder type(@Nullable String type);

        public abstract Builder underlyingType(String underlyingType);

        public abstract Builder startTimeMS(long startTimeMS);

        public abstract Builder rawStartTimeMS(long rawStartTimeMS);

        public abstract Builder durationMS(long durationMS);

        public abstract Builder cueIndex(int cueIndex);

        public abstract Builder parsedContent(JsonObject parsedContent);

        public abstract Builder rawData(@Nullable byte[] rawData);

        public abstract Id3MessageCue build();
    }

}

/*
 * Immutable AutoValue cue for timed text, holding raw bytes, raw and adjusted start times,
 * duration, index, parsed JSON content and type names.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonObject;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.CueValidationHelper;

@AutoValue
public abstract class SapiCue implements Cue {

    @Override
    @Nullable
    public abstract byte[] getRawData();

    @Override
    public abstract long getRawStartTimeMS();

    @Override
    public abstract long getStartTimeMS();

    @Override
    public abstract long getDurationMS();

    @Override
    public abstract int getCueIndex();

    @Override
    @Nullable
    public abstract JsonObject getParsedContent();

    /**
     * Declared final, so the underlying content is always the parsed JSON object, which is null
     * when none was set.
     */
    @Override
    public final JsonObject getUnderlyingContent() {
        return getParsedContent();
    }

    @Override
    @Nullable
    public abstract String getType();

    @Override
    public abstract String getUnderlyingType();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder rawData(byte[] rawData);

        public abstract Builder rawStartTimeMS(long rawStartTimeMS);

        public abstract Builder startTimeMS(long startTime);

        public abstract Builder durationMS(long durationMS);

        public abstract Builder cueIndex(int cueIndex);

        public abstract Builder parsedContent(JsonObject parsedContent);

        public abstract Builder type(String type);

        public abstract Builder underlyingType(String underlyingType);

        public abstract SapiCue build();
    }

    /**
     * Raw start time, start time and cue index start at -1. durationMS and underlyingType have no
     * default and are not nullable, so build() throws unless both are set.
     */
    public static Builder builder() {
        return new $AutoValue_SapiCue.Builder()
                .rawStartTimeMS(-1L)
                .startTimeMS(-1L)
                .cueIndex(-1);
    }

    /**
     * All validation is left to CueValidationHelper, which receives this cue.
     */
    @Override
    public boolean hasValidRawData() {
        return CueValidationHelper.hasValidRawData(this);
    }
}

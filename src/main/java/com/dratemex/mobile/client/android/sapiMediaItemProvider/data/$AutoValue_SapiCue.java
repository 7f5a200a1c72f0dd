/*
 * Holds the eight values of a SapiCue: the raw cue bytes, three millisecond timings, an index,
 * parsed JSON and two type strings. toString, equals and hashCode all read every field, and
 * java.util.Arrays handles the byte array by content, not by reference. The nested Builder starts
 * empty or from an existing SapiCue. build() requires only the three long timings and the int
 * index before handing all eight values to AutoValue_SapiCue.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.CueValidationHelper;
import com.google.gson.JsonObject;
import java.util.Arrays;

/**
 * Generated-style value half of {@link SapiCue} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiCue extends SapiCue {

    /**
     * Stored as given; getRawData returns this same array instance, so writes through it show in
     * equals, hashCode and toString.
     */
    private final byte[] rawData;
    /**
     * The raw and the plain start time are separate values: two cues that differ only in
     * rawStartTimeMS are not equal.
     */
    private final long rawStartTimeMS;
    private final long startTimeMS;
    private final long durationMS;
    private final int cueIndex;
    private final JsonObject parsedContent;
    private final String type;
    private final String underlyingType;

    /**
     * No checks here: rawData, parsedContent, type and underlyingType may be null.
     */
    $AutoValue_SapiCue(byte[] rawData, long rawStartTimeMS, long startTimeMS, long durationMS, int cueIndex, JsonObject parsedContent, String type, String underlyingType) {
        this.rawData = rawData;
        this.rawStartTimeMS = rawStartTimeMS;
        this.startTimeMS = startTimeMS;
        this.durationMS = durationMS;
        this.cueIndex = cueIndex;
        this.parsedContent = parsedContent;
        this.type = type;
        this.underlyingType = underlyingType;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public long getRawStartTimeMS() {
        return rawStartTimeMS;
    }

    @Override
    public long getStartTimeMS() {
        return startTimeMS;
    }

    @Override
    public long getDurationMS() {
        return durationMS;
    }

    @Override
    public int getCueIndex() {
        return cueIndex;
    }

    @Override
    public JsonObject getParsedContent() {
        return parsedContent;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getUnderlyingType() {
        return underlyingType;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so a large payload gives a long string; a null array
        // prints as null.
        return "SapiCue{"
                + "rawData=" + Arrays.toString(rawData)
                + ", rawStartTimeMS=" + rawStartTimeMS
                + ", startTimeMS=" + startTimeMS
                + ", durationMS=" + durationMS
                + ", cueIndex=" + cueIndex
                + ", parsedContent=" + parsedContent
                + ", type=" + type
                + ", underlyingType=" + underlyingType
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SapiCue) {
            SapiCue that = (SapiCue) o;
            // Arrays.equals compares length and each byte and is true when both arrays are null;
            // the longs and int use ==, and parsedContent relies on JsonObject's own equals.
            return Arrays.equals(this.rawData, that.getRawData())
                    && this.rawStartTimeMS == that.getRawStartTimeMS()
                    && this.startTimeMS == that.getStartTimeMS()
                    && this.durationMS == that.getDurationMS()
                    && this.cueIndex == that.getCueIndex()
                    && (this.parsedContent == null ? that.getParsedContent() == null : this.parsedContent.equals(that.getParsedContent()))
                    && (this.type == null ? that.getType() == null : this.type.equals(that.getType()))
                    && (this.underlyingType == null ? that.getUnderlyingType() == null : this.underlyingType.equals(that.getUnderlyingType()));
        }
        return false;
    }

    /**
     * Mirrors equals field by field with the same multiply-by-1000003-then-XOR pattern;
     * Arrays.hashCode gives equal hashes for equal byte content.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= Arrays.hashCode(rawData);
        h *= 1000003;
        // Folds the 64-bit long into 32 bits as Long.hashCode does: 5000 hashes to 5000 because
        // its high half is zero, and -1 hashes to 0 because both halves are all ones.
        h ^= (int) ((rawStartTimeMS >>> 32) ^ rawStartTimeMS);
        h *= 1000003;
        h ^= (int) ((startTimeMS >>> 32) ^ startTimeMS);
        h *= 1000003;
        h ^= (int) ((durationMS >>> 32) ^ durationMS);
        h *= 1000003;
        h ^= cueIndex;
        h *= 1000003;
        h ^= (parsedContent == null) ? 0 : parsedContent.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : type.hashCode();
        h *= 1000003;
        h ^= (underlyingType == null) ? 0 : underlyingType.hashCode();
        return h;
    }

    /**
     * Boxed Long and Integer fields use null for not set; the array, JsonObject and strings have
     * no such marker.
     */
    static final class Builder extends SapiCue.Builder {
        private byte[] rawData;
        private Long rawStartTimeMS;
        private Long startTimeMS;
        private Long durationMS;
        private Integer cueIndex;
        private JsonObject parsedContent;
        private String type;
        private String underlyingType;

        Builder() {
        }

        /**
         * Copies every value through the getters and shares the same byte array and JsonObject;
         * the timings and index autobox to non-null, so this builder passes build()'s checks.
         */
        Builder(SapiCue source) {
            this.rawData = source.getRawData();
            this.rawStartTimeMS = source.getRawStartTimeMS();
            this.startTimeMS = source.getStartTimeMS();
            this.durationMS = source.getDurationMS();
            this.cueIndex = source.getCueIndex();
            this.parsedContent = source.getParsedContent();
            this.type = source.getType();
            this.underlyingType = source.getUnderlyingType();
        }

        /**
         * Setters overwrite and return this builder; only the last call for a property counts.
         */
        @Override
        public SapiCue.Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        @Override
        public SapiCue.Builder rawStartTimeMS(long rawStartTimeMS) {
            this.rawStartTimeMS = rawStartTimeMS;
            return this;
        }

        @Override
        public SapiCue.Builder startTimeMS(long startTimeMS) {
            this.startTimeMS = startTimeMS;
            return this;
        }

        @Override
        public SapiCue.Builder durationMS(long durationMS) {
            this.durationMS = durationMS;
            return this;
        }

        @Override
        public SapiCue.Builder cueIndex(int cueIndex) {
            this.cueIndex = cueIndex;
            return this;
        }

        @Override
        public SapiCue.Builder parsedContent(JsonObject parsedContent) {
            this.parsedContent = parsedContent;
            return this;
        }

        @Override
        public SapiCue.Builder type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public SapiCue.Builder underlyingType(String underlyingType) {
            this.underlyingType = underlyingType;
            return this;
        }

        /**
         * Collects every missing required name before throwing; a builder given only rawData and
         * cueIndex fails with "Missing required properties: rawStartTimeMS startTimeMS
         * durationMS".
         */
        @Override
        public SapiCue build() {
            String missing = "";
            if (this.rawStartTimeMS == null) {
                missing += " rawStartTimeMS";
            }
            if (this.startTimeMS == null) {
                missing += " startTimeMS";
            }
            if (this.durationMS == null) {
                missing += " durationMS";
            }
            if (this.cueIndex == null) {
                missing += " cueIndex";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The four optional values go through even when null.
            return new AutoValue_SapiCue(this.rawData, this.rawStartTimeMS, this.startTimeMS, this.durationMS, this.cueIndex, this.parsedContent, this.type, this.underlyingType);
        }
    }
}

/*
 * Holds the eleven values of a SapiBreak in final fields and hands them back from its getters;
 * toString, equals and hashCode all read every field. The nested Builder fills it: it starts empty
 * or copied from an existing SapiBreak and takes values one setter at a time. build() checks the
 * six float, int and boolean properties, then passes everything to AutoValue_SapiBreak in this
 * class's constructor order. The string, list and map values are neither checked nor copied and
 * may be null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakAdGroupHelper;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Generated-style value half of {@link SapiBreak} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiBreak extends SapiBreak {

    /**
     * Neither the constructor nor the Builder rejects a null string, list or map; equals and
     * hashCode treat null as a value of its own.
     */
    private final String breakType;
    private final String type;
    private final String id;
    /**
     * The three floats are compared and hashed by their bit patterns, not with ==; see equals.
     */
    private final float startOffset;
    private final float startTime;
    private final float backToLiveDuration;
    private final int width;
    private final int height;
    private final boolean active;
    /**
     * The list and map keep the references passed in, so a caller that changes them later also
     * changes this value's equals, hashCode and toString.
     */
    private final List<SapiBreakItem> breakItems;
    private final Map<String, String> customInfo;

    /**
     * Does no validation; the required primitives are checked in the Builder's build(), and the
     * nullable references arrive unchanged.
     */
    $AutoValue_SapiBreak(String breakType, String type, String id, float startOffset, float startTime, float backToLiveDuration, int width, int height, boolean active, List<SapiBreakItem> breakItems, Map<String, String> customInfo) {
        this.breakType = breakType;
        this.type = type;
        this.id = id;
        this.startOffset = startOffset;
        this.startTime = startTime;
        this.backToLiveDuration = backToLiveDuration;
        this.width = width;
        this.height = height;
        this.active = active;
        this.breakItems = breakItems;
        this.customInfo = customInfo;
    }

    @Override
    public String getBreakType() {
        return breakType;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public float getStartOffset() {
        return startOffset;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    @Override
    public float getBackToLiveDuration() {
        return backToLiveDuration;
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
    public boolean getActive() {
        return active;
    }

    @Override
    public List<SapiBreakItem> getBreakItems() {
        return breakItems;
    }

    @Override
    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    /**
     * Lists every field in declaration order; the list and map print through their own toString.
     */
    @Override
    public String toString() {
        return "SapiBreak{"
                + "breakType=" + breakType
                + ", type=" + type
                + ", id=" + id
                + ", startOffset=" + startOffset
                + ", startTime=" + startTime
                + ", backToLiveDuration=" + backToLiveDuration
                + ", width=" + width
                + ", height=" + height
                + ", active=" + active
                + ", breakItems=" + breakItems
                + ", customInfo=" + customInfo
                + "}";
    }

    /**
     * Equal to any SapiBreak, not only this class, whose getters return the same eleven values;
     * the identity check skips the field comparisons for the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SapiBreak) {
            SapiBreak that = (SapiBreak) o;
            // A nullable reference matches when both are null or equals() holds. The floats go
            // through floatToIntBits, so two NaN offsets count as equal while 0.0f and -0.0f do
            // not, their bits being 0 and 0x80000000.
            return (this.breakType == null ? that.getBreakType() == null : this.breakType.equals(that.getBreakType()))
                    && (this.type == null ? that.getType() == null : this.type.equals(that.getType()))
                    && (this.id == null ? that.getId() == null : this.id.equals(that.getId()))
                    && Float.floatToIntBits(this.startOffset) == Float.floatToIntBits(that.getStartOffset())
                    && Float.floatToIntBits(this.startTime) == Float.floatToIntBits(that.getStartTime())
                    && Float.floatToIntBits(this.backToLiveDuration) == Float.floatToIntBits(that.getBackToLiveDuration())
                    && this.width == that.getWidth()
                    && this.height == that.getHeight()
                    && this.active == that.getActive()
                    && (this.breakItems == null ? that.getBreakItems() == null : this.breakItems.equals(that.getBreakItems()))
                    && (this.customInfo == null ? that.getCustomInfo() == null : this.customInfo.equals(that.getCustomInfo()));
        }
        return false;
    }

    /**
     * Hashes the same fields equals compares, in the same order: each step multiplies by 1000003
     * and XORs in the field's hash, with null as 0. A null breakType takes h from 1 to 1000003; a
     * field hash of 5 would instead give 1000003 ^ 5 = 1000006.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (breakType == null) ? 0 : breakType.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : type.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= Float.floatToIntBits(startOffset);
        h *= 1000003;
        h ^= Float.floatToIntBits(startTime);
        h *= 1000003;
        h ^= Float.floatToIntBits(backToLiveDuration);
        h *= 1000003;
        h ^= width;
        h *= 1000003;
        h ^= height;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h ^= active ? 1231 : 1237;
        h *= 1000003;
        h ^= (breakItems == null) ? 0 : breakItems.hashCode();
        h *= 1000003;
        h ^= (customInfo == null) ? 0 : customInfo.hashCode();
        return h;
    }

    /**
     * Boxed Float, Integer and Boolean fields let null mean not yet set, which build() uses to
     * find missing primitives; the reference fields stay null when unset.
     */
    static final class Builder extends SapiBreak.Builder {
        private String breakType;
        private String type;
        private String id;
        private Float startOffset;
        private Float startTime;
        private Float backToLiveDuration;
        private Integer width;
        private Integer height;
        private Boolean active;
        private List<SapiBreakItem> breakItems;
        private Map<String, String> customInfo;

        Builder() {
        }

        /**
         * Copies every value through the getters; the primitives autobox to non-null, and the
         * setters take primitives that cannot clear them, so build() never fails on a builder
         * started here. The list and map are shared with the source.
         */
        Builder(SapiBreak source) {
            this.breakType = source.getBreakType();
            this.type = source.getType();
            this.id = source.getId();
            this.startOffset = source.getStartOffset();
            this.startTime = source.getStartTime();
            this.backToLiveDuration = source.getBackToLiveDuration();
            this.width = source.getWidth();
            this.height = source.getHeight();
            this.active = source.getActive();
            this.breakItems = source.getBreakItems();
            this.customInfo = source.getCustomInfo();
        }

        /**
         * Each setter overwrites the previous value and returns this builder for chaining, so the
         * last call for a property wins.
         */
        @Override
        public SapiBreak.Builder breakType(String breakType) {
            this.breakType = breakType;
            return this;
        }

        @Override
        public SapiBreak.Builder type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public SapiBreak.Builder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public SapiBreak.Builder startOffset(float startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        @Override
        public SapiBreak.Builder startTime(float startTime) {
            this.startTime = startTime;
            return this;
        }

        @Override
        public SapiBreak.Builder backToLiveDuration(float backToLiveDuration) {
            this.backToLiveDuration = backToLiveDuration;
            return this;
        }

        @Override
        public SapiBreak.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public SapiBreak.Builder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public SapiBreak.Builder active(boolean active) {
            this.active = active;
            return this;
        }

        @Override
        public SapiBreak.Builder breakItems(List<SapiBreakItem> breakItems) {
            this.breakItems = breakItems;
            return this;
        }

        @Override
        public SapiBreak.Builder customInfo(Map<String, String> customInfo) {
            this.customInfo = customInfo;
            return this;
        }

        /**
         * Gathers the names of every unset required property in declaration order, then fails
         * once; with width and active never set, the message is "Missing required properties:
         * width active".
         */
        @Override
        public SapiBreak build() {
            String missing = "";
            if (this.startOffset == null) {
                missing += " startOffset";
            }
            if (this.startTime == null) {
                missing += " startTime";
            }
            if (this.backToLiveDuration == null) {
                missing += " backToLiveDuration";
            }
            if (this.width == null) {
                missing += " width";
            }
            if (this.height == null) {
                missing += " height";
            }
            if (this.active == null) {
                missing += " active";
            }
            // Only the six primitive properties are checked; breakType, type, id, breakItems and
            // customInfo pass through even when null.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The checks above guarantee the boxed primitives are non-null, so unboxing them here
            // cannot throw.
            return new AutoValue_SapiBreak(this.breakType, this.type, this.id, this.startOffset, this.startTime, this.backToLiveDuration, this.width, this.height, this.active, this.breakItems, this.customInfo);
        }
    }
}

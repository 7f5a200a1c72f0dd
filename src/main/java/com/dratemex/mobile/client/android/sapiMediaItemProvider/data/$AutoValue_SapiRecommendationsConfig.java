/*
 * Pairs an int start and an int count as a value object, with equals and hashCode computed field
 * by field. Its Builder requires both values to be set before build calls the
 * AutoValue_SapiRecommendationsConfig constructor.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;
import java.util.Arrays;

/**
 * Generated-style value half of {@link SapiRecommendationsConfig} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiRecommendationsConfig extends SapiRecommendationsConfig {

    /**
     * There are no range checks, so negative or zero values are stored exactly as given.
     */
    private final int start;
    private final int count;

    $AutoValue_SapiRecommendationsConfig(int start, int count) {
        this.start = start;
        this.count = count;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "SapiRecommendationsConfig{"
                + "start=" + start
                + ", count=" + count
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any SapiRecommendationsConfig and reads the other side through its getters, so
        // equality does not depend on the concrete subclass.
        if (o instanceof SapiRecommendationsConfig) {
            SapiRecommendationsConfig that = (SapiRecommendationsConfig) o;
            return this.start == that.getStart()
                    && this.count == that.getCount();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Ints are XORed in directly, with no folding; the multiplications by 1000003 wrap on
        // overflow.
        int h = 1;
        h *= 1000003;
        h ^= start;
        h *= 1000003;
        h ^= count;
        return h;
    }

    static final class Builder extends SapiRecommendationsConfig.Builder {
        /**
         * Boxed so that null means "not set"; build reports these by name.
         */
        private Integer start;
        private Integer count;

        Builder() {
        }

        /**
         * Copies both values from source, so build on this builder always succeeds.
         */
        Builder(SapiRecommendationsConfig source) {
            this.start = source.getStart();
            this.count = source.getCount();
        }

        @Override
        public SapiRecommendationsConfig.Builder start(int start) {
            this.start = start;
            return this;
        }

        @Override
        public SapiRecommendationsConfig.Builder count(int count) {
            this.count = count;
            return this;
        }

        /**
         * A builder given only start(0) throws "Missing required properties: count".
         * start(0).count(0) builds, because zero counts as set.
         */
        @Override
        public SapiRecommendationsConfig build() {
            String missing = "";
            if (this.start == null) {
                missing += " start";
            }
            if (this.count == null) {
                missing += " count";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SapiRecommendationsConfig(this.start, this.count);
        }
    }
}

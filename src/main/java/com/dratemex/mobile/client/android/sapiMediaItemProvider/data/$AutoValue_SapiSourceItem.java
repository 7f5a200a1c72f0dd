/*
 * Wraps one list of SapiStream as a value object. equals and hashCode depend only on that list,
 * and the Builder builds without any checks, so a builder never given streams produces an item
 * whose list is null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;
import androidx.annotation.Nullable;
import java.util.Arrays;
import java.util.List;

/**
 * Generated-style value half of {@link SapiSourceItem} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiSourceItem extends SapiSourceItem {

    /**
     * A null list and an empty list differ here. equals tells them apart, and hashCode gives
     * 1000003 for null but 1000003 ^ 1 = 1000002 for an empty list, since an empty List hashes to
     * 1.
     */
    private final List<SapiStream> streams;

    $AutoValue_SapiSourceItem(List<SapiStream> streams) {
        this.streams = streams;
    }

    @Override
    public List<SapiStream> getStreams() {
        return streams;
    }

    @Override
    public String toString() {
        return "SapiSourceItem{"
                + "streams=" + streams
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SapiSourceItem) {
            SapiSourceItem that = (SapiSourceItem) o;
            // Two items are equal when their stream lists hold equal streams in the same order, as
            // List.equals defines.
            return (this.streams == null ? that.getStreams() == null : this.streams.equals(that.getStreams()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (streams == null) ? 0 : streams.hashCode();
        return h;
    }

    static final class Builder extends SapiSourceItem.Builder {
        private List<SapiStream> streams;

        Builder() {
        }

        /**
         * Shares the source's list reference rather than copying it.
         */
        Builder(SapiSourceItem source) {
            this.streams = source.getStreams();
        }

        @Override
        public SapiSourceItem.Builder streams(List<SapiStream> streams) {
            this.streams = streams;
            return this;
        }

        @Override
        public SapiSourceItem build() {
            // No required properties, so this always returns a new instance.
            return new AutoValue_SapiSourceItem(this.streams);
        }
    }
}

/*
 * Describes where a playable item comes from: a streaming URL, manifest text, a list of
 * SapiSourceItem entries and a content type. All four are reference fields, and any of them may be
 * null. equals and hashCode cover all four. The list is compared with List.equals, so element
 * order and each item's own equals both matter. The Builder has no required properties, so build
 * always constructs an object, even from a fresh builder where everything is null. toBuilder
 * copies the current values into a new Builder.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;
import java.util.Arrays;
import java.util.List;

/**
 * Generated-style value half of {@link SapiSource} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiSource extends SapiSource implements android.os.Parcelable {

    private final String streamingUrl;
    private final String manifest;
    /**
     * Stored by reference, so later changes to the caller's list show up in the getter and change
     * the hash.
     */
    private final List<SapiSourceItem> sourceItemList;
    private final String contentType;

    /**
     * Assigns the arguments without checks; a null or empty list is kept as is.
     */
    $AutoValue_SapiSource(String streamingUrl, String manifest, List<SapiSourceItem> sourceItemList, String contentType) {
        this.streamingUrl = streamingUrl;
        this.manifest = manifest;
        this.sourceItemList = sourceItemList;
        this.contentType = contentType;
    }

    @Override
    public String getStreamingUrl() {
        return streamingUrl;
    }

    @Override
    public String getManifest() {
        return manifest;
    }

    @Override
    public List<SapiSourceItem> getSourceItemList() {
        return sourceItemList;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Nested items print through the list's toString, which calls each SapiSourceItem's toString.
     */
    @Override
    public String toString() {
        return "SapiSource{"
                + "streamingUrl=" + streamingUrl
                + ", manifest=" + manifest
                + ", sourceItemList=" + sourceItemList
                + ", contentType=" + contentType
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any SapiSource is accepted and read through its getters, so the concrete subclass does
        // not affect equality.
        if (o instanceof SapiSource) {
            SapiSource that = (SapiSource) o;
            // Each field matches only if both sides are null or this side's equals returns true.
            // sourceItemList is compared element by element, in order.
            return (this.streamingUrl == null ? that.getStreamingUrl() == null : this.streamingUrl.equals(that.getStreamingUrl()))
                    && (this.manifest == null ? that.getManifest() == null : this.manifest.equals(that.getManifest()))
                    && (this.sourceItemList == null ? that.getSourceItemList() == null : this.sourceItemList.equals(that.getSourceItemList()))
                    && (this.contentType == null ? that.getContentType() == null : this.contentType.equals(that.getContentType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // An empty list contributes its List hash of 1, while a null list contributes 0, so the
        // two cases usually hash differently and never compare equal.
        int h = 1;
        h *= 1000003;
        h ^= (streamingUrl == null) ? 0 : streamingUrl.hashCode();
        h *= 1000003;
        h ^= (manifest == null) ? 0 : manifest.hashCode();
        h *= 1000003;
        h ^= (sourceItemList == null) ? 0 : sourceItemList.hashCode();
        h *= 1000003;
        h ^= (contentType == null) ? 0 : contentType.hashCode();
        return h;
    }

    /**
     * The new builder starts with this object's four values, and the list reference is shared.
     */
    @Override
    public SapiSource.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends SapiSource.Builder {
        private String streamingUrl;
        private String manifest;
        private List<SapiSourceItem> sourceItemList;
        private String contentType;

        Builder() {
        }

        Builder(SapiSource source) {
            this.streamingUrl = source.getStreamingUrl();
            this.manifest = source.getManifest();
            this.sourceItemList = source.getSourceItemList();
            this.contentType = source.getContentType();
        }

        @Override
        public SapiSource.Builder manifest(String manifest) {
            this.manifest = manifest;
            return this;
        }

        @Override
        public SapiSource.Builder sourceItemList(List<SapiSourceItem> sourceItemList) {
            this.sourceItemList = sourceItemList;
            return this;
        }

        @Override
        public SapiSource.Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        @Override
        public SapiSource.Builder streamingUrl(String streamingUrl) {
            this.streamingUrl = streamingUrl;
            return this;
        }

        /**
         * Never throws and performs no validation; any field that was never set reaches the
         * constructor as null.
         */
        @Override
        public SapiSource build() {
            return new AutoValue_SapiSource(this.streamingUrl, this.manifest, this.sourceItemList, this.contentType);
        }
    }
}

/*
 * Holds the nine values of a SapiMediaItemIdentifier, all of them object references, and returns
 * them from its getters; toString, equals and hashCode each read all nine. toBuilder() starts a
 * Builder from the current values, so a caller can change a few properties and build a new
 * identifier while this one keeps its own. build() checks nothing, so any property left unset
 * arrives as null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import java.util.Arrays;
import java.util.List;

/**
 * Generated-style value half of {@link SapiMediaItemIdentifier} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiMediaItemIdentifier extends SapiMediaItemIdentifier {

    /**
     * Any field may be null: neither the constructor nor build() rejects one, and equals and
     * hashCode treat null as a value of its own.
     */
    private final String baseUrl;
    private final String annotationType;
    private final String id;
    private final String channelId;
    /**
     * Takes part in equals and hashCode through its own methods, so two identifiers match only if
     * their instrumentation objects are equal.
     */
    private final SapiMediaItemInstrumentation mediaItemInstrumentation;
    private final String recommendedMediaItemsBaseUrl;
    private final String channelName;
    /**
     * Kept as passed in; getUuidList returns this same list instance.
     */
    private final List<String> uuidList;
    private final String adDebug;

    /**
     * Parameters follow field order, and build() passes its values in this same order; seven of
     * the nine are Strings, so a swapped pair would still compile.
     */
    $AutoValue_SapiMediaItemIdentifier(String baseUrl, String annotationType, String id, String channelId, SapiMediaItemInstrumentation mediaItemInstrumentation, String recommendedMediaItemsBaseUrl, String channelName, List<String> uuidList, String adDebug) {
        this.baseUrl = baseUrl;
        this.annotationType = annotationType;
        this.id = id;
        this.channelId = channelId;
        this.mediaItemInstrumentation = mediaItemInstrumentation;
        this.recommendedMediaItemsBaseUrl = recommendedMediaItemsBaseUrl;
        this.channelName = channelName;
        this.uuidList = uuidList;
        this.adDebug = adDebug;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getAnnotationType() {
        return annotationType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public SapiMediaItemInstrumentation getMediaItemInstrumentation() {
        return mediaItemInstrumentation;
    }

    @Override
    public String getRecommendedMediaItemsBaseUrl() {
        return recommendedMediaItemsBaseUrl;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public List<String> getUuidList() {
        return uuidList;
    }

    @Override
    public String getAdDebug() {
        return adDebug;
    }

    @Override
    public String toString() {
        // Prints all nine fields, including adDebug and the uuid list, in declaration order.
        return "SapiMediaItemIdentifier{"
                + "baseUrl=" + baseUrl
                + ", annotationType=" + annotationType
                + ", id=" + id
                + ", channelId=" + channelId
                + ", mediaItemInstrumentation=" + mediaItemInstrumentation
                + ", recommendedMediaItemsBaseUrl=" + recommendedMediaItemsBaseUrl
                + ", channelName=" + channelName
                + ", uuidList=" + uuidList
                + ", adDebug=" + adDebug
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any SapiMediaItemIdentifier and reads it through its getters, so two
        // implementations with the same nine values are equal.
        if (o instanceof SapiMediaItemIdentifier) {
            SapiMediaItemIdentifier that = (SapiMediaItemIdentifier) o;
            // Each pair matches when both are null or equals() holds; uuidList is compared element
            // by element in order through List.equals.
            return (this.baseUrl == null ? that.getBaseUrl() == null : this.baseUrl.equals(that.getBaseUrl()))
                    && (this.annotationType == null ? that.getAnnotationType() == null : this.annotationType.equals(that.getAnnotationType()))
                    && (this.id == null ? that.getId() == null : this.id.equals(that.getId()))
                    && (this.channelId == null ? that.getChannelId() == null : this.channelId.equals(that.getChannelId()))
                    && (this.mediaItemInstrumentation == null ? that.getMediaItemInstrumentation() == null : this.mediaItemInstrumentation.equals(that.getMediaItemInstrumentation()))
                    && (this.recommendedMediaItemsBaseUrl == null ? that.getRecommendedMediaItemsBaseUrl() == null : this.recommendedMediaItemsBaseUrl.equals(that.getRecommendedMediaItemsBaseUrl()))
                    && (this.channelName == null ? that.getChannelName() == null : this.channelName.equals(that.getChannelName()))
                    && (this.uuidList == null ? that.getUuidList() == null : this.uuidList.equals(that.getUuidList()))
                    && (this.adDebug == null ? that.getAdDebug() == null : this.adDebug.equals(that.getAdDebug()));
        }
        return false;
    }

    /**
     * Starts at 1 and, for each field in equals order, multiplies by 1000003 and XORs in the
     * field's hash, with null as 0; the int products wrap on overflow, which Java defines, so the
     * result is deterministic.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (baseUrl == null) ? 0 : baseUrl.hashCode();
        h *= 1000003;
        h ^= (annotationType == null) ? 0 : annotationType.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (channelId == null) ? 0 : channelId.hashCode();
        h *= 1000003;
        h ^= (mediaItemInstrumentation == null) ? 0 : mediaItemInstrumentation.hashCode();
        h *= 1000003;
        h ^= (recommendedMediaItemsBaseUrl == null) ? 0 : recommendedMediaItemsBaseUrl.hashCode();
        h *= 1000003;
        h ^= (channelName == null) ? 0 : channelName.hashCode();
        h *= 1000003;
        h ^= (uuidList == null) ? 0 : uuidList.hashCode();
        h *= 1000003;
        h ^= (adDebug == null) ? 0 : adDebug.hashCode();
        return h;
    }

    /**
     * The new Builder gets the nine references, so setting a value on it leaves this identifier
     * unchanged, though the uuid list object is shared.
     */
    @Override
    public SapiMediaItemIdentifier.Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * A fresh builder starts with every field null, and build() passes them through unchecked, so
     * an identifier built without setters has every property null.
     */
    static final class Builder extends SapiMediaItemIdentifier.Builder {
        private String baseUrl;
        private String annotationType;
        private String id;
        private String channelId;
        private SapiMediaItemInstrumentation mediaItemInstrumentation;
        private String recommendedMediaItemsBaseUrl;
        private String channelName;
        private List<String> uuidList;
        private String adDebug;

        Builder() {
        }

        /**
         * Used by toBuilder(); reads each value through the source's getters.
         */
        Builder(SapiMediaItemIdentifier source) {
            this.baseUrl = source.getBaseUrl();
            this.annotationType = source.getAnnotationType();
            this.id = source.getId();
            this.channelId = source.getChannelId();
            this.mediaItemInstrumentation = source.getMediaItemInstrumentation();
            this.recommendedMediaItemsBaseUrl = source.getRecommendedMediaItemsBaseUrl();
            this.channelName = source.getChannelName();
            this.uuidList = source.getUuidList();
            this.adDebug = source.getAdDebug();
        }

        /**
         * Setters are not in field order, but each writes only its own field and returns this
         * builder; the last call for a property wins.
         */
        @Override
        public SapiMediaItemIdentifier.Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder mediaItemInstrumentation(SapiMediaItemInstrumentation mediaItemInstrumentation) {
            this.mediaItemInstrumentation = mediaItemInstrumentation;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder recommendedMediaItemsBaseUrl(String recommendedMediaItemsBaseUrl) {
            this.recommendedMediaItemsBaseUrl = recommendedMediaItemsBaseUrl;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder annotationType(String annotationType) {
            this.annotationType = annotationType;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder uuidList(List<String> uuidList) {
            this.uuidList = uuidList;
            return this;
        }

        @Override
        public SapiMediaItemIdentifier.Builder adDebug(String adDebug) {
            this.adDebug = adDebug;
            return this;
        }

        /**
         * No required-property checks, so this never fails for unset values; the arguments follow
         * the constructor's field order.
         */
        @Override
        public SapiMediaItemIdentifier build() {
            return new AutoValue_SapiMediaItemIdentifier(this.baseUrl, this.annotationType, this.id, this.channelId, this.mediaItemInstrumentation, this.recommendedMediaItemsBaseUrl, this.channelName, this.uuidList, this.adDebug);
        }
    }
}

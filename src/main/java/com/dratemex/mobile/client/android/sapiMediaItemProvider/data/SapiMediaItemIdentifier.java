/*
 * Immutable AutoValue key for a media item: base URLs, id, channel data, instrumentation, uuid
 * list, annotation type and debug string. builder() reads both base URLs from the
 * SapiMediaItemProviderConfig singleton at the moment of the call, so later config changes reach
 * only new builders. A query string is kept alongside as a plain mutable field outside the
 * AutoValue properties.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;

import java.util.List;

@AutoValue
public abstract class SapiMediaItemIdentifier implements MediaItemIdentifier {

    private static final String TAG = SapiMediaItemIdentifier.class.getSimpleName();
    @Override
    @Nullable
    public abstract String getBaseUrl();

    @Nullable
    public abstract String getAnnotationType();

    @Override
    @Nullable
    public abstract String getId();

    public abstract Builder toBuilder();

    @Nullable
    public abstract String getChannelId();

    @Nullable
    @Override
    public abstract SapiMediaItemInstrumentation getMediaItemInstrumentation();

    @Nullable
    @Deprecated
    public abstract String getRecommendedMediaItemsBaseUrl();

    @Nullable
    public abstract String getChannelName();

    @Nullable
    public abstract List<String> getUuidList();

    @Nullable
    public abstract String getAdDebug();

    /**
     * Not an AutoValue property, so the generated equals, hashCode, toString and toBuilder ignore
     * it. It starts null and is not carried into a copy made through toBuilder.
     */
    private String queryString;

    @Override
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder baseUrl(String baseUrl);

        public abstract Builder channelId(String channelId);

        public abstract Builder mediaItemInstrumentation(SapiMediaItemInstrumentation mediaItemInstrumentation);

        public abstract Builder recommendedMediaItemsBaseUrl(String recommendedMediaItemsBaseUrl);

        public abstract Builder id(String id);

        public abstract Builder channelName(String channelName);

        public abstract Builder annotationType(String annotationType);

        public abstract Builder uuidList(List<String> uuidList);

        public abstract Builder adDebug(String adDebug);


        public abstract SapiMediaItemIdentifier build();
    }

    /**
     * Every other property is nullable and stays null until set, so build() works with only these
     * two defaults.
     */
    public static Builder builder() {
        return new $AutoValue_SapiMediaItemIdentifier.Builder()
                .baseUrl(SapiMediaItemProviderConfig.getInstance().getVideoEndPointBaseUrl())
                .recommendedMediaItemsBaseUrl(SapiMediaItemProviderConfig.getInstance().getRelatedVideoApiBaseUrl());
    }
}

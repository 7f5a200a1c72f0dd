package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Which page of recommended videos to ask for: the first index and how many.
 */
@AutoValue
public abstract class SapiRecommendationsConfig implements Parcelable {

    public abstract int getStart();

    public abstract int getCount();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder start(int start);

        public abstract Builder count(int count);

        public abstract SapiRecommendationsConfig build();
    }

    public static Builder builder() {
        return new $AutoValue_SapiRecommendationsConfig.Builder().start(0).count(10);
    }
}

/*
 * Immutable AutoValue metadata for a video: text fields, timing, counts, credit lists, type list,
 * segment titles and timed-text cues. builder() presets every primitive plus empty cue and
 * segment-title collections, and all other properties stay null. Instances are never changed in
 * place. copyWithCues and copyWithTitle use toBuilder to return a new object with one property
 * replaced, and the receiver stays as it was.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MetaData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class SapiMetaData implements MetaData {
    @Override
    @Nullable
    public abstract String getTitle();

    /**
     * Duration, view count and sync point are primitives, so they are never null and read 0 unless
     * set.
     */
    @Override
    public abstract float getDuration();

    @Nullable
    public abstract String getPublishTime();

    @Nullable
    public abstract String getThumbnailUrl();

    @Override
    @Nullable
    public abstract String getPosterUrl();

    @Override
    @Nullable
    public abstract String getDescription();

    @Nullable
    public abstract String getProviderName();

    public abstract long getViewCount();

    @Nullable
    public abstract String getProviderId();

    @Nullable
    public abstract String getLiveLabel();

    public abstract long getSyncPointSec();

    @Nullable
    public abstract String getArticleUrl();

    /**
     * is360 checks this list for an exact "360" entry.
     */
    @Nullable
    public abstract List<String> getVideoTypes();

    @Nullable
    public abstract Map<String, String> getVideoSegmentTitlesMap();

    /**
     * builder() gives this an empty list rather than null. copyWithCues replaces it in a new
     * instance.
     */
    @Override
    @Nullable
    public abstract List<Cue> getCues();

    @Nullable
    public abstract List<String> getLabelList();

    @Nullable
    public abstract List<String> getDirectorList();

    @Nullable
    public abstract List<String> getMainArtistList();

    @Nullable
    public abstract List<String> getFeaturedArtistList();

    @Nullable
    public abstract String getGenre();

    @Nullable
    public abstract String getShowName();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder title(String title);

        public abstract Builder duration(float duration);

        public abstract Builder publishTime(String publishTime);

        public abstract Builder thumbnailUrl(String thumbnailUrl);

        public abstract Builder posterUrl(String posterUrl);

        public abstract Builder description(String description);

        public abstract Builder providerName(String providerName);

        public abstract Builder viewCount(long viewCount);

        public abstract Builder providerId(String providerId);

        public abstract Builder liveLabel(String liveLabel);

        public abstract Builder syncPointSec(long syncPointSec);

        public abstract Builder articleUrl(String articleUrl);

        public abstract Builder videoTypes(List<String> videoTypes);

        public abstract Builder videoSegmentTitlesMap(Map<String, String> videoSegmentTitlesMap);

        public abstract Builder cues(List<Cue> cues);

        public abstract Builder labelList(List<String> labelList);

        public abstract Builder directorList(List<String> directorList);

        public abstract Builder mainArtistList(List<String> mainArtistList);

        public abstract Builder featuredArtistList(List<String> featuredArtistList);

        public abstract Builder genre(String genre);

        public abstract Builder showName(String showName);

        public abstract SapiMetaData build();
    }

    /**
     * indexOf compares with equals, so entries such as "360 " or "360x" do not match. A null type
     * list returns false without throwing.
     */
    public final boolean is360() {
        return getVideoTypes() != null && getVideoTypes().indexOf(TYPE360) != -1;
    }

    public abstract Builder toBuilder();

    /**
     * Every call creates new collections, so two builders never share a cue list or title map.
     */
    public static Builder builder() {
        return new $AutoValue_SapiMetaData.Builder()
                .duration(0)
                .viewCount(0)
                .syncPointSec(0L)
                .cues(new ArrayList<Cue>())
                .videoSegmentTitlesMap(new HashMap<String, String>());
    }

    /**
     * Declared after is360 uses it; as a compile-time constant, this order has no effect.
     */
    private static final String TYPE360 = "360";

    /**
     * Returns the MetaData interface type, although the object built is a SapiMetaData with every
     * other property unchanged.
     */
    @Override
    public MetaData copyWithCues(List<Cue> cues){
        return toBuilder().cues(cues).build();
    }
    
    /**
     * Example: copying an object titled "A" with title "B" keeps every other property, cues
     * included, while the original still reads "A".
     */
    public SapiMetaData copyWithTitle(String title) {
        return toBuilder().title(title).build();
    }
}

/*
 * Holds one media item's descriptive data as a value object. Its twenty-one fields are set once in
 * the constructor, returned unchanged by the getters, and compared field by field in equals and
 * hashCode. The nested Builder gathers the same fields one setter at a time. Its build method
 * checks that the three primitive-backed values were given, then hands everything to the
 * AutoValue_SapiMetaData constructor. toBuilder goes the other way: it seeds a Builder from an
 * existing instance so a caller can copy one and change a few fields. List and map fields are
 * stored by reference, so the caller's collection is the one kept.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MetaData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generated-style value half of {@link SapiMetaData} (fields, accessors, equals, builder).
 */
abstract class $AutoValue_SapiMetaData extends SapiMetaData implements android.os.Parcelable {

    /**
     * The String fields may be null: neither the constructor nor build checks them, and equals,
     * hashCode and toString each test for null before using them.
     */
    private final String posterUrl;
    private final String title;
    private final String description;
    /**
     * duration, syncPointSec and viewCount are primitives, so they cannot be null here; they are
     * the three properties build refuses to go without.
     */
    private final float duration;
    private final long syncPointSec;
    private final String articleUrl;
    private final String thumbnailUrl;
    private final String showName;
    private final String publishTime;
    private final String providerName;
    private final String liveLabel;
    private final String providerId;
    /**
     * Each collection field holds exactly the reference it was given. If a caller mutates that
     * list later, the getters return the changed contents and equals and hashCode give different
     * results, so the list must not change while the object is a key in a hash map or an element
     * in a hash set.
     */
    private final List<String> featuredArtistList;
    private final List<String> directorList;
    private final List<String> mainArtistList;
    private final List<String> labelList;
    private final List<Cue> cues;
    private final List<String> videoTypes;
    private final String genre;
    /**
     * Map equality compares entries, not insertion order, so two maps with the same pairs make
     * equal objects whatever kind of Map each one is.
     */
    private final Map<String, String> videoSegmentTitlesMap;
    private final long viewCount;

    /**
     * Assigns every argument as given, with no validation and no copying. Builder.build in this
     * file calls it only after rejecting an unset duration, syncPointSec or viewCount.
     */
    $AutoValue_SapiMetaData(String posterUrl, String title, String description, float duration, long syncPointSec, String articleUrl, String thumbnailUrl, String showName, String publishTime, String providerName, String liveLabel, String providerId, List<String> featuredArtistList, List<String> directorList, List<String> mainArtistList, List<String> labelList, List<Cue> cues, List<String> videoTypes, String genre, Map<String, String> videoSegmentTitlesMap, long viewCount) {
        this.posterUrl = posterUrl;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.syncPointSec = syncPointSec;
        this.articleUrl = articleUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.showName = showName;
        this.publishTime = publishTime;
        this.providerName = providerName;
        this.liveLabel = liveLabel;
        this.providerId = providerId;
        this.featuredArtistList = featuredArtistList;
        this.directorList = directorList;
        this.mainArtistList = mainArtistList;
        this.labelList = labelList;
        this.cues = cues;
        this.videoTypes = videoTypes;
        this.genre = genre;
        this.videoSegmentTitlesMap = videoSegmentTitlesMap;
        this.viewCount = viewCount;
    }

    @Override
    public String getPosterUrl() {
        return posterUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public long getSyncPointSec() {
        return syncPointSec;
    }

    @Override
    public String getArticleUrl() {
        return articleUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getPublishTime() {
        return publishTime;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getLiveLabel() {
        return liveLabel;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    /**
     * Returns the stored list itself, so a change made through it also changes this object's state
     * and its hash.
     */
    @Override
    public List<String> getFeaturedArtistList() {
        return featuredArtistList;
    }

    @Override
    public List<String> getDirectorList() {
        return directorList;
    }

    @Override
    public List<String> getMainArtistList() {
        return mainArtistList;
    }

    @Override
    public List<String> getLabelList() {
        return labelList;
    }

    @Override
    public List<Cue> getCues() {
        return cues;
    }

    @Override
    public List<String> getVideoTypes() {
        return videoTypes;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    @Override
    public Map<String, String> getVideoSegmentTitlesMap() {
        return videoSegmentTitlesMap;
    }

    @Override
    public long getViewCount() {
        return viewCount;
    }

    /**
     * Fields are written in declaration order. A null field prints as "null", and collections use
     * their own toString, so an empty cue list shows as "cues=[]".
     */
    @Override
    public String toString() {
        return "SapiMetaData{"
                + "posterUrl=" + posterUrl
                + ", title=" + title
                + ", description=" + description
                + ", duration=" + duration
                + ", syncPointSec=" + syncPointSec
                + ", articleUrl=" + articleUrl
                + ", thumbnailUrl=" + thumbnailUrl
                + ", showName=" + showName
                + ", publishTime=" + publishTime
                + ", providerName=" + providerName
                + ", liveLabel=" + liveLabel
                + ", providerId=" + providerId
                + ", featuredArtistList=" + featuredArtistList
                + ", directorList=" + directorList
                + ", mainArtistList=" + mainArtistList
                + ", labelList=" + labelList
                + ", cues=" + cues
                + ", videoTypes=" + videoTypes
                + ", genre=" + genre
                + ", videoSegmentTitlesMap=" + videoSegmentTitlesMap
                + ", viewCount=" + viewCount
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        // The identity shortcut skips comparing all twenty-one fields when an object is compared
        // with itself.
        if (o == this) {
            return true;
        }
        // Accepts any SapiMetaData, not only this class, and reads the other side through its
        // getters, so another subclass holding the same values compares equal. A null argument
        // fails instanceof and ends at the final return false.
        if (o instanceof SapiMetaData) {
            SapiMetaData that = (SapiMetaData) o;
            // For each reference field, null matches only null; otherwise this side's equals
            // decides. duration goes through Float.floatToIntBits, so NaN equals NaN while 0.0f
            // and -0.0f differ, which keeps equals consistent with hashCode.
            return (this.posterUrl == null ? that.getPosterUrl() == null : this.posterUrl.equals(that.getPosterUrl()))
                    && (this.title == null ? that.getTitle() == null : this.title.equals(that.getTitle()))
                    && (this.description == null ? that.getDescription() == null : this.description.equals(that.getDescription()))
                    && Float.floatToIntBits(this.duration) == Float.floatToIntBits(that.getDuration())
                    && this.syncPointSec == that.getSyncPointSec()
                    && (this.articleUrl == null ? that.getArticleUrl() == null : this.articleUrl.equals(that.getArticleUrl()))
                    && (this.thumbnailUrl == null ? that.getThumbnailUrl() == null : this.thumbnailUrl.equals(that.getThumbnailUrl()))
                    && (this.showName == null ? that.getShowName() == null : this.showName.equals(that.getShowName()))
                    && (this.publishTime == null ? that.getPublishTime() == null : this.publishTime.equals(that.getPublishTime()))
                    && (this.providerName == null ? that.getProviderName() == null : this.providerName.equals(that.getProviderName()))
                    && (this.liveLabel == null ? that.getLiveLabel() == null : this.liveLabel.equals(that.getLiveLabel()))
                    && (this.providerId == null ? that.getProviderId() == null : this.providerId.equals(that.getProviderId()))
                    && (this.featuredArtistList == null ? that.getFeaturedArtistList() == null : this.featuredArtistList.equals(that.getFeaturedArtistList()))
                    && (this.directorList == null ? that.getDirectorList() == null : this.directorList.equals(that.getDirectorList()))
                    && (this.mainArtistList == null ? that.getMainArtistList() == null : this.mainArtistList.equals(that.getMainArtistList()))
                    && (this.labelList == null ? that.getLabelList() == null : this.labelList.equals(that.getLabelList()))
                    && (this.cues == null ? that.getCues() == null : this.cues.equals(that.getCues()))
                    && (this.videoTypes == null ? that.getVideoTypes() == null : this.videoTypes.equals(that.getVideoTypes()))
                    && (this.genre == null ? that.getGenre() == null : this.genre.equals(that.getGenre()))
                    && (this.videoSegmentTitlesMap == null ? that.getVideoSegmentTitlesMap() == null : this.videoSegmentTitlesMap.equals(that.getVideoSegmentTitlesMap()))
                    && this.viewCount == that.getViewCount();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
        // with a null field counting as 0. int overflow wraps silently. Every field that equals
        // compares is mixed in here, so a new field must be added to the constructor, the getters,
        // equals, hashCode, toString and the Builder together.
        int h = 1;
        h *= 1000003;
        h ^= (posterUrl == null) ? 0 : posterUrl.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        // Uses the same bit pattern that equals compares, so values that equals treats as equal
        // always hash the same.
        h ^= Float.floatToIntBits(duration);
        h *= 1000003;
        // Folds the long into an int by XORing its high 32 bits with its low 32 bits. For example,
        // 4294967297 (2^32 + 1) has high part 1 and low part 1, so it contributes 0.
        h ^= (int) ((syncPointSec >>> 32) ^ syncPointSec);
        h *= 1000003;
        h ^= (articleUrl == null) ? 0 : articleUrl.hashCode();
        h *= 1000003;
        h ^= (thumbnailUrl == null) ? 0 : thumbnailUrl.hashCode();
        h *= 1000003;
        h ^= (showName == null) ? 0 : showName.hashCode();
        h *= 1000003;
        h ^= (publishTime == null) ? 0 : publishTime.hashCode();
        h *= 1000003;
        h ^= (providerName == null) ? 0 : providerName.hashCode();
        h *= 1000003;
        h ^= (liveLabel == null) ? 0 : liveLabel.hashCode();
        h *= 1000003;
        h ^= (providerId == null) ? 0 : providerId.hashCode();
        h *= 1000003;
        h ^= (featuredArtistList == null) ? 0 : featuredArtistList.hashCode();
        h *= 1000003;
        h ^= (directorList == null) ? 0 : directorList.hashCode();
        h *= 1000003;
        h ^= (mainArtistList == null) ? 0 : mainArtistList.hashCode();
        h *= 1000003;
        h ^= (labelList == null) ? 0 : labelList.hashCode();
        h *= 1000003;
        h ^= (cues == null) ? 0 : cues.hashCode();
        h *= 1000003;
        h ^= (videoTypes == null) ? 0 : videoTypes.hashCode();
        h *= 1000003;
        h ^= (genre == null) ? 0 : genre.hashCode();
        h *= 1000003;
        h ^= (videoSegmentTitlesMap == null) ? 0 : videoSegmentTitlesMap.hashCode();
        h *= 1000003;
        h ^= (int) ((viewCount >>> 32) ^ viewCount);
        return h;
    }

    /**
     * Returns a new Builder filled from this object, so setters called on it never change this
     * instance. The two still share the same list and map references.
     */
    @Override
    public SapiMetaData.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends SapiMetaData.Builder {
        private String posterUrl;
        private String title;
        private String description;
        /**
         * duration, syncPointSec and viewCount are boxed here so that null can mean "never set",
         * which build reports. The other fields simply stay null if never set, and build accepts
         * that.
         */
        private Float duration;
        private Long syncPointSec;
        private String articleUrl;
        private String thumbnailUrl;
        private String showName;
        private String publishTime;
        private String providerName;
        private String liveLabel;
        private String providerId;
        private List<String> featuredArtistList;
        private List<String> directorList;
        private List<String> mainArtistList;
        private List<String> labelList;
        private List<Cue> cues;
        private List<String> videoTypes;
        private String genre;
        private Map<String, String> videoSegmentTitlesMap;
        private Long viewCount;

        /**
         * Every field starts null, so build fails until duration, syncPointSec and viewCount have
         * all been set.
         */
        Builder() {
        }

        /**
         * Copies every value through the source's getters. The three primitives are autoboxed to
         * non-null values, so a builder made this way always passes build's check.
         */
        Builder(SapiMetaData source) {
            this.posterUrl = source.getPosterUrl();
            this.title = source.getTitle();
            this.description = source.getDescription();
            this.duration = source.getDuration();
            this.syncPointSec = source.getSyncPointSec();
            this.articleUrl = source.getArticleUrl();
            this.thumbnailUrl = source.getThumbnailUrl();
            this.showName = source.getShowName();
            this.publishTime = source.getPublishTime();
            this.providerName = source.getProviderName();
            this.liveLabel = source.getLiveLabel();
            this.providerId = source.getProviderId();
            this.featuredArtistList = source.getFeaturedArtistList();
            this.directorList = source.getDirectorList();
            this.mainArtistList = source.getMainArtistList();
            this.labelList = source.getLabelList();
            this.cues = source.getCues();
            this.videoTypes = source.getVideoTypes();
            this.genre = source.getGenre();
            this.videoSegmentTitlesMap = source.getVideoSegmentTitlesMap();
            this.viewCount = source.getViewCount();
        }

        /**
         * Each setter overwrites its field and returns this same builder for chaining. Calling a
         * setter twice keeps the last value, and reference fields accept null.
         */
        @Override
        public SapiMetaData.Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Once this is called, duration no longer counts as missing, even when the value is 0f.
         */
        @Override
        public SapiMetaData.Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public SapiMetaData.Builder publishTime(String publishTime) {
            this.publishTime = publishTime;
            return this;
        }

        @Override
        public SapiMetaData.Builder thumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        @Override
        public SapiMetaData.Builder posterUrl(String posterUrl) {
            this.posterUrl = posterUrl;
            return this;
        }

        @Override
        public SapiMetaData.Builder description(String description) {
            this.description = description;
            return this;
        }

        @Override
        public SapiMetaData.Builder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        /**
         * One of the three setters that build requires.
         */
        @Override
        public SapiMetaData.Builder viewCount(long viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        @Override
        public SapiMetaData.Builder providerId(String providerId) {
            this.providerId = providerId;
            return this;
        }

        @Override
        public SapiMetaData.Builder liveLabel(String liveLabel) {
            this.liveLabel = liveLabel;
            return this;
        }

        /**
         * One of the three setters that build requires; a value of 0 still counts as set.
         */
        @Override
        public SapiMetaData.Builder syncPointSec(long syncPointSec) {
            this.syncPointSec = syncPointSec;
            return this;
        }

        @Override
        public SapiMetaData.Builder articleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
            return this;
        }

        /**
         * Stores the list reference as given; it is not copied here or in build.
         */
        @Override
        public SapiMetaData.Builder videoTypes(List<String> videoTypes) {
            this.videoTypes = videoTypes;
            return this;
        }

        @Override
        public SapiMetaData.Builder videoSegmentTitlesMap(Map<String, String> videoSegmentTitlesMap) {
            this.videoSegmentTitlesMap = videoSegmentTitlesMap;
            return this;
        }

        @Override
        public SapiMetaData.Builder cues(List<Cue> cues) {
            this.cues = cues;
            return this;
        }

        @Override
        public SapiMetaData.Builder labelList(List<String> labelList) {
            this.labelList = labelList;
            return this;
        }

        @Override
        public SapiMetaData.Builder directorList(List<String> directorList) {
            this.directorList = directorList;
            return this;
        }

        @Override
        public SapiMetaData.Builder mainArtistList(List<String> mainArtistList) {
            this.mainArtistList = mainArtistList;
            return this;
        }

        @Override
        public SapiMetaData.Builder featuredArtistList(List<String> featuredArtistList) {
            this.featuredArtistList = featuredArtistList;
            return this;
        }

        @Override
        public SapiMetaData.Builder genre(String genre) {
            this.genre = genre;
            return this;
        }

        @Override
        public SapiMetaData.Builder showName(String showName) {
            this.showName = showName;
            return this;
        }

        /**
         * Collects the name of every unset required property and throws one IllegalStateException
         * naming them all. If only duration was set, the message is "Missing required properties:
         * syncPointSec viewCount". Otherwise it passes the fields in the constructor's parameter
         * order. The builder stays usable, and a second build returns another object that shares
         * the same collections.
         */
        @Override
        public SapiMetaData build() {
            // Each missing name is appended with a leading space, so the names are separated by
            // spaces after the colon in the message.
            String missing = "";
            if (this.duration == null) {
                missing += " duration";
            }
            if (this.syncPointSec == null) {
                missing += " syncPointSec";
            }
            if (this.viewCount == null) {
                missing += " viewCount";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The check above ensures the boxed duration, syncPointSec and viewCount are non-null,
            // so unboxing them here cannot throw.
            return new AutoValue_SapiMetaData(this.posterUrl, this.title, this.description, this.duration, this.syncPointSec, this.articleUrl, this.thumbnailUrl, this.showName, this.publishTime, this.providerName, this.liveLabel, this.providerId, this.featuredArtistList, this.directorList, this.mainArtistList, this.labelList, this.cues, this.videoTypes, this.genre, this.videoSegmentTitlesMap, this.viewCount);
        }
    }
}

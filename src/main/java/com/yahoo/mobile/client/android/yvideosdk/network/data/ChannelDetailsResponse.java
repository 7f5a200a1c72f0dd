/*
 * Gson-bound record for one channel entry in a related-videos response, held in
 * RelatedVideosChannel's result array. ChannelResponse reads only the first entry, indexing into
 * its videos array to return a title or description. Each field is filled from the JSON key named
 * in its annotation, not from its Java name. When a key is absent, Gson leaves object fields null
 * and primitive booleans and ints at false and 0, so a missing flag cannot be told apart from an
 * explicit false.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsResponse {

    @SerializedName("id")
    public String mId;
    @SerializedName("canonical_url")
    public String mCanonicalUrl;
    @SerializedName("lang")
    public String mLanguage;
    @SerializedName("name")
    public String mName;
    @SerializedName("is_visible")
    public boolean mIsVisible;
    @SerializedName("tags")
    public String mTags;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("supportedPaymentPlans")
    public String mSupportedPaymentPlans;
    @SerializedName("alias_name")
    public String mAlias;
    @SerializedName("instrument")
    public String mInstrument;
    @SerializedName("space_id")
    public String mSpaceId;
    @SerializedName("source_type")
    public String mSourceType;
    /**
     * Nested video records. ChannelResponse's getters index this array on the first result and
     * return null when it is absent, the index is out of range or the element is null.
     */
    @SerializedName("videos")
    public VideoDetailsResponse[] mVideos;
    @SerializedName("brand_name")
    public String mBrandName;
    @SerializedName("default_parent_channel")
    public String mDefaultParentChannel;
    /**
     * A primitive, so an absent key reads as false, the same as an explicit false.
     */
    @SerializedName("nav_badge_new")
    public boolean mIsNavBadgeNew;
    @SerializedName("is_logical")
    public boolean mIsLogical;
    @SerializedName("is_featured")
    public boolean mIsFeatured;
    @SerializedName("is_category")
    public boolean mIsCategory;
    @SerializedName("region")
    public String mRegion;
    @SerializedName("list_query_rules")
    public String mListQueryRules;
    /**
     * Mapped from a JSON array of strings, unlike most list-like values here, which are kept as
     * single strings.
     */
    @SerializedName("sort_options")
    public String[] mSortOptions;
    @SerializedName("last_modified")
    public String mLastModified;
    @SerializedName("displayShowName")
    public boolean mShowAsName;
    /**
     * A primitive int, so an absent count reads as 0.
     */
    @SerializedName("follow_count")
    public int mFollowCount;
    @SerializedName("brand_banner")
    public String mBrandBanner;
    @SerializedName("cast_crew")
    public String mCastList;
    @SerializedName("homerun_logo")
    public String mHomeRunLogo;
    @SerializedName("brand_logo")
    public String mBrandLogo;
    @SerializedName("brand_logo_new")
    public String mBrandLogoNew;
    @SerializedName("dock_logo")
    public String mDockLogo;
    @SerializedName("ads_types")
    public String mAdsTypes;
    /**
     * The same nested type VideoDetailsResponse uses for its series_info key.
     */
    @SerializedName("series_info")
    public SeriesInfoResponse mSeriesInfo;
}

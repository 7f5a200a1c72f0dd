/*
 * Holds one channel record parsed from JSON by Gson, with each public field filled from the key
 * named in its SerializedName annotation. Keys absent from the response leave reference fields
 * null, booleans false and the follow count 0, so a missing flag looks the same as a false one.
 * Nested JSON is parsed into a SeriesInfoResponse and an array of VideoDetailsResponse.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsResponse {

    @SerializedName("space_id")
    public String mSpaceId;

    @SerializedName("id")
    public String mId;
    @SerializedName("is_category")
    public boolean mIsCategory;
    @SerializedName("name")
    public String mName;
    @SerializedName("alias_name")
    public String mAlias;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("is_visible")
    public boolean mIsVisible;
    @SerializedName("default_parent_channel")
    public String mDefaultParentChannel;
    @SerializedName("last_modified")
    public String mLastModified;
    @SerializedName("nav_badge_new")
    public boolean mIsNavBadgeNew;
    @SerializedName("series_info")
    public SeriesInfoResponse mSeriesInfo;

    /**
     * Holds one entry per video in the channel's JSON array, and the array itself stays null when
     * the key is missing.
     */
    @SerializedName("videos")
    public VideoDetailsResponse[] mVideos;

    @SerializedName("is_logical")
    public boolean mIsLogical;
    @SerializedName("list_query_rules")
    public String mListQueryRules;
    @SerializedName("source_type")
    public String mSourceType;

    @SerializedName("lang")
    public String mLanguage;
    @SerializedName("tags")
    public String mTags;
    @SerializedName("canonical_url")
    public String mCanonicalUrl;
    @SerializedName("ads_types")
    public String mAdsTypes;
    /**
     * Unlike the other keys, this one is camelCase, and the JSON must match it exactly.
     */
    @SerializedName("displayShowName")
    public boolean mShowAsName;
    @SerializedName("supportedPaymentPlans")
    public String mSupportedPaymentPlans;

    @SerializedName("homerun_logo")
    public String mHomeRunLogo;
    @SerializedName("brand_logo_new")
    public String mBrandLogoNew;
    @SerializedName("dock_logo")
    public String mDockLogo;
    @SerializedName("brand_logo")
    public String mBrandLogo;
    @SerializedName("instrument")
    public String mInstrument;
    @SerializedName("brand_banner")
    public String mBrandBanner;
    @SerializedName("region")
    public String mRegion;
    @SerializedName("brand_name")
    public String mBrandName;
    @SerializedName("is_featured")
    public boolean mIsFeatured;
    @SerializedName("sort_options")
    public String[] mSortOptions;
    @SerializedName("follow_count")
    public int mFollowCount;
    /**
     * Cast and crew arrive as a single string here rather than as a list.
     */
    @SerializedName("cast_crew")
    public String mCastList;
}

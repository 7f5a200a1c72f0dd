/*
 * Gson model of one video, with each field filled from the JSON key named in its annotation. A
 * missing key leaves a field null, or false or 0 for primitives. RecommendedMediaItemResponse
 * reads the id, title, description, counts, times, streaming URL, thumbnails, instrument, vrm,
 * tags, provider name, finance tickers and allowed connection types. Nested objects map to their
 * own response classes.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class VideoDetailsResponse {
    @SerializedName("id")
    public String mId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("description")
    public String mDescription;

    /**
     * Boxed, so a missing key yields null rather than 0.
     */
    @SerializedName("view_count")
    public Long mViewCount;

    /**
     * Boxed like the view count; getRelatedVideosList unboxes it with longValue.
     */
    @SerializedName("duration")
    public Long mDuration;

    /**
     * The path may lack .m3u8 before the query; getRelatedVideosList appends the suffix when it is
     * missing.
     */
    @SerializedName("streaming_url")
    public String mStreamingUrl;

    @SerializedName("canonical_url")
    public String mCanonicalUrl;

    /**
     * Element 0 supplies the default image URL; the other elements are used only when their tag
     * matches the screen width.
     */
    @SerializedName("thumbnails")
    public ThumbnailDetailsResponse mThumbnails[];

    @SerializedName("create_date")
    public String mCreationDate;

    @SerializedName("publish_time")
    public String mPublishTime;

    @SerializedName("copyright")
    public String mCopyright;

    @SerializedName("channels")
    public String mChannels;

    /**
     * Kept as a raw JSON tree, so all of its keys are preserved; its "context" member is read
     * separately for item instrumentation.
     */
    @SerializedName("instrument")
    public JsonObject mInstrument;

    @SerializedName("nflteams")
    public NflTeamsDetailsResponse[] mNflTeams;

    @SerializedName("nflplayers")
    public NflPlayersDetailsResponse[] mNflPlayers;

    @SerializedName("playcontext")
    public PlayContextDetailsResponse mPlayContext;

    /**
     * Also kept as a raw JSON object and set on the media item unchanged when present.
     */
    @SerializedName("vrm")
    public JsonObject mVrm;

    @SerializedName("share_link")
    public String mShareLink;

    @SerializedName("fairplay_content_key")
    public String mFairplayContentKey;

    @SerializedName("show_name")
    public String mShowName;

    @SerializedName("beacons")
    public String mBeacons;

    @SerializedName("beacon_urls")
    public String mBeaconUrls[];

    /**
     * A missing key gives null, which differs from an empty array: only an empty array yields an
     * empty tag list downstream.
     */
    @SerializedName("tags")
    public String mTags[];

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("isEmbeddable")
    public boolean mIsEmbeddable;

    @SerializedName("supportedPaymentPlans")
    public String mSupportedPaymentPlans;

    @SerializedName("series_info")
    public SeriesInfoResponse mSeriesInfo;

    @SerializedName("provider_name")
    public String mProviderName;

    @SerializedName("provider_id")
    public String mProviderId;

    @SerializedName("provider_object_ref")
    public String mProviderObjectRef;

    @SerializedName("provider_publish_time")
    public String mProviderPublishTime;

    @SerializedName("tumblrpost")
    public TumblrPost mTumblrPost;

    @SerializedName("credits")
    public CreditsDetailsResponse mCredits[];

    @SerializedName("provider")
    public ProviderDetailsResponse mProvider;

    @SerializedName("ads")
    public AdDetailsResponse mAds;

    /**
     * Maps string keys to Double values and is set on the media item only when non-null.
     */
    @SerializedName("finance_ticker")
    public Map<String, Double> mFinanceTicker;

    @SerializedName("yahoo_media_yvap_info")
    public String mYahooMediaYvapInfo;

    @SerializedName("yahoo_media_video_credits")
    public String mYahooMediaVideoCredits;

    @SerializedName("yahoo_media_video_beacon")
    public String mYahooMediaVideoBeacon;

    @SerializedName("yahoo_media_video_apps_annotations")
    public String mYahooMediaVideoAppsAnnotations;

    @SerializedName("yahoo_media_live_video")
    public String mYahooMediaLiveVideo;

    @SerializedName("yahoo_media_visual_seek")
    public String mYahooMediaVisualSeek;

    @SerializedName("yahoo_media_preview_streams")
    public String mYahooMediaPreviewStreams;

    @SerializedName("yahoo_media_streams")
    public String mYahooMediaStreams;

    @SerializedName("yahoo_media_closed_captions")
    public String mYahooMediaClosedCaptions;

    @SerializedName("preview_video_uuid")
    public String mPreviewVideoUuid;

    @SerializedName("lms_license")
    public String mLmsLicense;

    @SerializedName("alias_name")
    public String mAliasName;

    @SerializedName("hrefLang")
    public String[] mRefLanguage;

    /**
     * Each entry is compared exactly with "mobile wireless" when the wifi flag is derived.
     */
    @SerializedName("allowed_connection_types")
    public List<String> allowedConnectionTypes;
}

/*
 * Gson-bound record of one video, held in ChannelDetailsResponse's videos array, where
 * ChannelResponse reads its title and description by index. Each field takes the JSON key in its
 * annotation. Most scalar values are strings, counts are boxed Long and nested objects map to the
 * other response classes in this package. The instrument and vrm keys stay raw JSON trees.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class VideoDetailsResponse {

    @SerializedName("id")
    public String mId;
    @SerializedName("lms_license")
    public String mLmsLicense;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("copyright")
    public String mCopyright;
    /**
     * Each entry pairs a credit name with a list of values.
     */
    @SerializedName("credits")
    public CreditsDetailsResponse[] mCredits;
    /**
     * Boxed Long, so an absent view_count stays null; the same holds for duration below.
     */
    @SerializedName("view_count")
    public Long mViewCount;
    @SerializedName("duration")
    public Long mDuration;
    @SerializedName("show_name")
    public String mShowName;
    @SerializedName("streaming_url")
    public String mStreamingUrl;
    @SerializedName("thumbnails")
    public ThumbnailDetailsResponse[] mThumbnails;
    @SerializedName("tags")
    public String[] mTags;
    /**
     * A primitive, so an absent isEmbeddable key reads as false.
     */
    @SerializedName("isEmbeddable")
    public boolean mIsEmbeddable;
    @SerializedName("nflteams")
    public NflTeamsDetailsResponse[] mNflTeams;
    @SerializedName("nflplayers")
    public NflPlayersDetailsResponse[] mNflPlayers;
    /**
     * Nested wrapper whose node carries the id, tags, path and optional weight.
     */
    @SerializedName("playcontext")
    public PlayContextDetailsResponse mPlayContext;
    @SerializedName("provider_object_ref")
    public String mProviderObjectRef;
    @SerializedName("beacons")
    public String mBeacons;
    @SerializedName("hrefLang")
    public String[] mRefLanguage;
    /**
     * Mapped from a JSON object whose keys become map keys and whose numeric values become
     * Doubles.
     */
    @SerializedName("finance_ticker")
    public Map<String, Double> mFinanceTicker;
    @SerializedName("provider_publish_time")
    public String mProviderPublishTime;
    @SerializedName("publish_time")
    public String mPublishTime;
    @SerializedName("preview_video_uuid")
    public String mPreviewVideoUuid;
    @SerializedName("create_date")
    public String mCreationDate;
    @SerializedName("canonical_url")
    public String mCanonicalUrl;
    @SerializedName("provider_id")
    public String mProviderId;
    @SerializedName("provider_name")
    public String mProviderName;
    @SerializedName("share_link")
    public String mShareLink;
    @SerializedName("beacon_urls")
    public String[] mBeaconUrls;
    @SerializedName("supportedPaymentPlans")
    public String mSupportedPaymentPlans;
    /**
     * Nested ads details with the space id and hotlist path.
     */
    @SerializedName("ads")
    public AdDetailsResponse mAds;
    @SerializedName("alias_name")
    public String mAliasName;
    @SerializedName("yahoo_media_yvap_info")
    public String mYahooMediaYvapInfo;
    @SerializedName("yahoo_media_visual_seek")
    public String mYahooMediaVisualSeek;
    @SerializedName("yahoo_media_video_credits")
    public String mYahooMediaVideoCredits;
    @SerializedName("yahoo_media_closed_captions")
    public String mYahooMediaClosedCaptions;
    @SerializedName("yahoo_media_live_video")
    public String mYahooMediaLiveVideo;
    @SerializedName("yahoo_media_streams")
    public String mYahooMediaStreams;
    @SerializedName("yahoo_media_video_apps_annotations")
    public String mYahooMediaVideoAppsAnnotations;
    @SerializedName("yahoo_media_preview_streams")
    public String mYahooMediaPreviewStreams;
    @SerializedName("yahoo_media_video_beacon")
    public String mYahooMediaVideoBeacon;
    /**
     * Kept as a raw JsonObject, so any nested shape parses without a matching class. Callers must
     * read its members themselves.
     */
    @SerializedName("instrument")
    public JsonObject mInstrument;
    /**
     * The same SeriesInfoResponse type that ChannelDetailsResponse uses.
     */
    @SerializedName("series_info")
    public SeriesInfoResponse mSeriesInfo;
    @SerializedName("channels")
    public String mChannels;
    @SerializedName("tumblrpost")
    public TumblrPost mTumblrPost;
    /**
     * Also kept as a raw JsonObject, so its contents are not checked during parsing.
     */
    @SerializedName("vrm")
    public JsonObject mVrm;
    @SerializedName("provider")
    public ProviderDetailsResponse mProvider;
    @SerializedName("fairplay_content_key")
    public String mFairplayContentKey;
    /**
     * A JSON array of strings bound to a List; it is null when the key is absent.
     */
    @SerializedName("allowed_connection_types")
    public List<String> allowedConnectionTypes;
}

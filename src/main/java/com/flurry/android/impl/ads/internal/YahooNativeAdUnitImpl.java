/*
 * Turns one ad object from the server's JSON into an ad unit. The constructor reads each field
 * with opt lookups, so missing keys become null, zero or false, and builds the call-to-action and
 * video sections, images, the asset list, a protocol AdUnit with the same assets, and the event
 * callbacks. After that the object is a mutable set of getters and setters. Event methods look up
 * a beacon address under the event's name, add parameters as query parameters and request it on
 * the ad module's background thread; the impression beacon goes at most once, guarded by a bit in
 * mTrackedFlags.
 */
package com.flurry.android.impl.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.controller.AdUnitData;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.impl.ads.enums.AdActionType;
import com.flurry.android.impl.ads.protocol.v14.AdUnit;
import com.flurry.android.impl.ads.protocol.v14.NativeAsset;
import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.FeedbackEvent;
import com.flurry.android.internal.IVideoState;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.SponsoredAd;
import com.flurry.android.internal.YahooNativeAdAsset;
import com.flurry.android.internal.YahooNativeAdUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A served ad, read from the ad server's JSON for one ad unit section. Its notify calls send the
 * ad's beacons ("impression", "click", ...) to the addresses the ad carries; a click also opens
 * the ad's click URL unless the params say not to present it.
 */
public class YahooNativeAdUnitImpl implements YahooNativeAdUnit {
    /**
     * Bit 0 of mTrackedFlags: set once the impression beacon has been sent.
     */
    private static final short TRACKED_IMPRESSION = 1;

    /**
     * Call-to-action data from the ad's "callToAction" object; fields missing there are null.
     */
    public static class CallToActionSectionImpl implements CallToActionSection {
        private final String type;
        private final String text;
        private final String url;
        private final String phoneNumber;

        /**
         * Parameter order is type, text, phone, url, which the constructor's "callToAction" read
         * follows.
         */
        public CallToActionSectionImpl(String type, String text, String phoneNumber, String url) {
            this.type = type;
            this.text = text;
            this.phoneNumber = phoneNumber;
            this.url = url;
        }

        @Override
        public String getCallToActionType() {
            return type;
        }

        @Override
        public String getCallToActionText() {
            return text;
        }
    }

    /**
     * Keeps the raw "video" object and reads it on each getter call; address fields that do not
     * parse come back null.
     */
    public static class VideoSectionImpl implements VideoSection {
        private final JSONObject video;

        public VideoSectionImpl(JSONObject video) {
            this.video = video;
        }

        @Override
        public URL getURL() {
            return toUrl(video.optString("url", null));
        }

        @Override
        public URL getPrePlayUrl() {
            return toUrl(video.optString("prePlayUrl", null));
        }

        @Override
        public String getPostPlayOverlayString() {
            return video.optString("postPlayOverlay", null);
        }

        @Override
        public String getVideoEndCardUrl() {
            return video.optString("endCardUrl", null);
        }

        @Override
        public int getWidth() {
            return video.optInt("width");
        }

        @Override
        public int getHeight() {
            return video.optInt("height");
        }

        @Override
        public boolean getIsAutoLoop() {
            return video.optBoolean("autoLoop");
        }

        @Override
        public int getRequiredMinPixelsPercent() {
            // Without "minPixelsPercent" the required visible share is 50.
            return video.optInt("minPixelsPercent", 50);
        }

        @Override
        public String[] getVideoEndCardBlacklist() {
            // A missing list gives null, not an empty array; each entry goes through optString, so
            // a non-string entry becomes its text form.
            JSONArray list = video.optJSONArray("endCardBlacklist");
            if (list == null) {
                return null;
            }
            String[] patterns = new String[list.length()];
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = list.optString(i);
            }
            return patterns;
        }

        /**
         * A null or malformed spec yields null instead of an exception.
         */
        private static URL toUrl(String spec) {
            try {
                return spec == null ? null : new URL(spec);
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }

    /**
     * Never null: the constructor substitutes an empty object, so beacon can look events up
     * without a check.
     */
    private final JSONObject mBeacons;
    /**
     * Zero when the ad has no "expiresAt", which isExpired treats as never expiring.
     */
    private final long mExpiresAt;
    /**
     * Boxed so that an absent countdown (null) stays distinct from zero.
     */
    private Long mCountdownTime;
    private String mSponsoredText;
    /**
     * Set by setTrackingViewForVideo and, when still null, by setTrackingViewForImpression;
     * cleared by notifyRemoved.
     */
    private View mTrackingViewForVideo;
    private boolean mTileAd;
    private int mDisplayType;
    private int mFeedbackState;
    private String mAdUnitSection;
    private String mLandingPageUrl;
    private String mDomain;
    private URL mPrivacyPolicyURL;
    private AdImage m627By627Image;
    private AdImage mAppIcon;
    private int mDownloadCountValue;
    private double mRatingPercent;
    private int mViewabilityPercentVisible;
    private int mRatingCount;
    private String mCreativeId;
    private SponsoredAd mSponsoredAdAsset;
    private CallToActionSection mCallToActionSection;
    private int mMaxAds;
    private String mTileAdRendererUrl;
    private AdImage m1200By627Image;
    private CharSequence mRichHeadline;
    private String mAdDomain;
    private String mLRECAdMarkUp;
    private boolean mCallActionAvailable;
    private String mInventorySourceId;
    private String mUIParams;
    private String mAppInfo;
    private String mInteractionType;
    private String mSummary;
    /**
     * Bit flags; only the TRACKED_IMPRESSION bit is read in this class.
     */
    private short mTrackedFlags;
    private IVideoState mVideoState;
    private int mClickHitRegion;
    private boolean mVideoAd;
    private long mViewabilityDuration;
    private String mHeadline;
    private String mShowURLFormat;
    private String mSponsor;
    private String mRatingString;
    private String mAppName;
    private AdUnitData mAdUnitData;
    private int mMediaType;
    private int mMinAds;
    private String mTileAdAssetsJson;
    private AdImage m82By82Image;
    private VideoSection mVideoSection;
    private URL mFeedbackInfoUrl;
    private boolean mDynamicNonCallCTAAvailable;
    private String mClickUrlForFlurry;
    private String mFeedbackBeaconUrlFormat;
    private String mRequestId;
    private String mClickURLFormat;
    private AdImage m180By180Image;
    private URL mShareURL;
    private String mPackageName;
    private String mId;
    private List<YahooNativeAdAsset> mAssetList;
    private List<String> mAdGuIds;
    private AdUnit mAdUnit;
    private String mCategory;
    private String mClickUrl;
    private int mLayoutType;
    private AdImage mPortraitImage;
    private CharSequence mRichSummary;
    private int mUnitLayoutType;

    /**
     * ad must not be null. Fields the JSON does not carry, such as the tracking view, feedback
     * state, flags, video state, click region, request id and the click URL for Flurry, start null
     * or zero and change only through setters.
     */
    public YahooNativeAdUnitImpl(String adUnitSection, JSONObject ad) {
        // The has check keeps a missing countdown as null rather than 0.
        mCountdownTime = ad.has("countdownTime") ? Long.valueOf(ad.optLong("countdownTime")) : null;
        mSponsoredText = ad.optString("sponsoredText", null);
        mTileAd = ad.optBoolean("tileAd");
        mDisplayType = ad.optInt("displayType");
        mLandingPageUrl = ad.optString("landingPageUrl", null);
        mDomain = ad.optString("domain", null);
        mPrivacyPolicyURL = url(ad.optString("privacyPolicyURL", null));
        // Each image call looks "images" up again; when it is absent or not an object, every image
        // stays null.
        m627By627Image = image(ad.optJSONObject("images"), "627By627Image");
        mAppIcon = image(ad.optJSONObject("images"), "appIcon");
        mDownloadCountValue = ad.optInt("downloadCountValue");
        mRatingPercent = ad.optDouble("ratingPercent", 0);
        mViewabilityPercentVisible = ad.optInt("viewabilityPercentVisible");
        mRatingCount = ad.optInt("ratingCount");
        mCreativeId = ad.optString("creativeId", null);
        mMaxAds = ad.optInt("maxAds");
        mTileAdRendererUrl = ad.optString("tileAdRendererUrl", null);
        m1200By627Image = image(ad.optJSONObject("images"), "1200By627Image");
        // Stored as a plain string; no styling is applied to the rich headline or rich summary.
        mRichHeadline = ad.optString("richHeadline", null);
        mAdDomain = ad.optString("adDomain", null);
        mLRECAdMarkUp = ad.optString("lRECAdMarkUp", null);
        mCallActionAvailable = ad.optBoolean("callActionAvailable");
        mInventorySourceId = ad.optString("inventorySourceId", null);
        mUIParams = ad.optString("uIParams", null);
        mAppInfo = ad.optString("appInfo", null);
        mInteractionType = ad.optString("interactionType", null);
        mSummary = ad.optString("summary", null);
        mVideoAd = ad.optBoolean("videoAd");
        mViewabilityDuration = ad.optLong("viewabilityDuration");
        mHeadline = ad.optString("headline", null);
        mShowURLFormat = ad.optString("showURLFormat", null);
        mSponsor = ad.optString("sponsor", null);
        mRatingString = ad.optString("ratingString", null);
        mAppName = ad.optString("appName", null);
        mMediaType = ad.optInt("mediaType");
        mMinAds = ad.optInt("minAds");
        mTileAdAssetsJson = ad.optString("tileAdAssetsJson", null);
        m82By82Image = image(ad.optJSONObject("images"), "82By82Image");
        mFeedbackInfoUrl = url(ad.optString("feedbackInfoUrl", null));
        mDynamicNonCallCTAAvailable = ad.optBoolean("dynamicNonCallCTAAvailable");
        mFeedbackBeaconUrlFormat = ad.optString("feedbackBeaconUrlFormat", null);
        mClickURLFormat = ad.optString("clickURLFormat", null);
        m180By180Image = image(ad.optJSONObject("images"), "180By180Image");
        mShareURL = url(ad.optString("shareURL", null));
        mPackageName = ad.optString("packageName", null);
        mId = ad.optString("id", null);
        mCategory = ad.optString("category", null);
        mClickUrl = ad.optString("clickUrl", null);
        mLayoutType = ad.optInt("layoutType");
        mPortraitImage = image(ad.optJSONObject("images"), "portraitImage");
        mRichSummary = ad.optString("richSummary", null);
        mAdUnitSection = adUnitSection;
        // An ad without a "beacons" object gets an empty one, so every notify call on it sends
        // nothing.
        mBeacons = ad.optJSONObject("beacons") != null ? ad.optJSONObject("beacons") : new JSONObject();
        mExpiresAt = ad.optLong("expiresAt");
        // Falls back to the plain domain; an ad with only "domain":"x.com" returns x.com from both
        // getDomain and getAdDomain.
        if (mAdDomain == null) {
            mAdDomain = mDomain;
        }
        JSONObject cta = ad.optJSONObject("callToAction");
        if (cta != null) {
            mCallToActionSection = new CallToActionSectionImpl(cta.optString("type", null), cta.optString("text", null),
                    cta.optString("phone", null), cta.optString("url", null));
        }
        JSONObject video = ad.optJSONObject("video");
        if (video != null) {
            mVideoSection = new VideoSectionImpl(video);
        }
        // Built only when a sponsor is present; the sponsored text may still be null.
        if (mSponsor != null) {
            mSponsoredAdAsset = new SponsoredAd(mSponsor, mSponsoredText);
        }
        // Each asset is read into two lists in the same order: the public asset list and the
        // assets of the protocol AdUnit.
        mAssetList = new ArrayList<>();
        List<NativeAsset> nativeAssets = new ArrayList<>();
        JSONArray assets = ad.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            // optString without a fallback gives "" for a missing key, so each asset's name, type
            // and value are non-null.
            String name = asset.optString("name");
            String type = asset.optString("type");
            String value = asset.optString("value");
            mAssetList.add(new YahooNativeAdAsset(name, type, value));
            nativeAssets.add(new NativeAsset(name, type, value));
        }
        // The protocol unit takes mId, which is null when the ad has no "id".
        mAdUnit = new AdUnit(mId, nativeAssets);
        // The "callbacks" object becomes the unit's current frame; without it the frame has an
        // empty map.
        mAdUnitData = new AdUnitData(mAdUnit, new AdUnitData.AdFrame(callbacks(ad.optJSONObject("callbacks"))));
        mAdGuIds = new ArrayList<>();
        JSONArray guids = ad.optJSONArray("adGuIds");
        // Read with optString, so a non-string guid entry becomes its text form and a missing
        // entry becomes "".
        for (int i = 0; guids != null && i < guids.length(); i++) {
            mAdGuIds.add(guids.optString(i));
        }
    }

    /**
     * Each key is an event name holding an array of commands. For example
     * {"clicked":[{"action":"AC_LOG_EVENT","params":{"k":1}}]} gives a "clicked" callback with one
     * AC_LOG_EVENT command whose params map is {k=1}.
     */
    private static Map<String, AdUnitData.Callback> callbacks(JSONObject json) {
        Map<String, AdUnitData.Callback> callbacks = new HashMap<>();
        if (json == null) {
            return callbacks;
        }
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray commands = json.optJSONArray(name);
            List<AdUnitData.Command> list = new ArrayList<>();
            for (int i = 0; commands != null && i < commands.length(); i++) {
                JSONObject command = commands.optJSONObject(i);
                Map<String, Object> params = new HashMap<>();
                JSONObject p = command.optJSONObject("params");
                // With no "params" object the loop sees an empty iterator, so the action gets an
                // empty map, never null.
                for (Iterator<String> keys = p == null ? Collections.<String>emptyIterator() : p.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // opt keeps the raw JSON value, so numbers and nested objects are stored as
                    // such, not as strings.
                    params.put(key, p.opt(key));
                }
                // valueOf needs the exact constant name; a missing or unknown action is logged and
                // skipped while the other commands in the list are kept.
                try {
                    list.add(new AdUnitData.Command(new AdUnitData.AdAction(
                            AdActionType.valueOf(command.optString("action")), params)));
                } catch (IllegalArgumentException e) {
                    Flog.e("YahooNativeAdUnitImpl", "Unknown ad action: " + command.optString("action"), e);
                }
            }
            // An event whose commands were all skipped still gets a callback, with an empty list.
            callbacks.put(name, new AdUnitData.Callback(list));
        }
        return callbacks;
    }

    private static URL url(String value) {
        try {
            return value == null ? null : new URL(value);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static AdImage image(JSONObject images, String name) {
        JSONObject image = images == null ? null : images.optJSONObject(name);
        // An image object without "url" still gives an AdImageImpl, with a null URL; missing width
        // or height read as 0.
        return image == null ? null : new AdImageImpl(url(image.optString("url", null)), image.optInt("width"), image.optInt("height"));
    }

    /** Sends the ad's beacon for the event, with the params as query parameters; none if the ad has none. */
    private void beacon(String event, Map<String, String> params) {
        // Null when the ad has no beacon for this event, which ends the call with nothing sent.
        String url = mBeacons.optString(event, null);
        if (url == null) {
            return;
        }
        // Params are appended after any query the address already has; a beacon at "base?a=1" with
        // {region=3} becomes "base?a=1&region=3", encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final String beacon = builder.build().toString();
        FlurryAdModuleInternal core = FlurryAdModuleInternal.getInstance();
        // Without the ad module core the beacon is dropped.
        if (core == null) {
            return;
        }
        core.postOnBackgroundHandler(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(beacon).openConnection();
                // getResponseCode is what sends the request; the body is not read and any status
                // counts as sent, while only an IOException is logged.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                Flog.e("YahooNativeAdUnitImpl", "Beacon failed: " + beacon, e);
            }
        });
    }

    private static Map<String, String> map(AdParams params) {
        // Null params give a null map, which beacon treats as no query parameters.
        return params == null ? null : params.toMap();
    }

    private static Map<String, String> map(InteractionContext context) {
        // Only the region is sent; a null context gives an empty map rather than null.
        Map<String, String> map = new HashMap<>();
        if (context != null) {
            map.put("region", String.valueOf(context.region));
        }
        return map;
    }

    @Override
    public Long getCountdownTime() {
        return mCountdownTime;
    }

    @Override
    public String getSponsoredText() {
        return mSponsoredText;
    }

    @Override
    public View getTrackingViewForVideo() {
        return mTrackingViewForVideo;
    }

    @Override
    public boolean isTileAd() {
        return mTileAd;
    }

    @Override
    public int getDisplayType() {
        return mDisplayType;
    }

    @Override
    public int getFeedbackState() {
        return mFeedbackState;
    }

    @Override
    public String getAdUnitSection() {
        return mAdUnitSection;
    }

    @Override
    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public URL getPrivacyPolicyURL() {
        return mPrivacyPolicyURL;
    }

    @Override
    public AdImage get627By627Image() {
        return m627By627Image;
    }

    @Override
    public AdImage getAppIcon() {
        return mAppIcon;
    }

    @Override
    public int getDownloadCountValue() {
        return mDownloadCountValue;
    }

    @Override
    public double getRatingPercent() {
        return mRatingPercent;
    }

    @Override
    public int getViewabilityPercentVisible() {
        return mViewabilityPercentVisible;
    }

    @Override
    public int getRatingCount() {
        return mRatingCount;
    }

    @Override
    public String getCreativeId() {
        return mCreativeId;
    }

    @Override
    public SponsoredAd getSponsoredAdAsset() {
        return mSponsoredAdAsset;
    }

    @Override
    public CallToActionSection getCallToActionSection() {
        return mCallToActionSection;
    }

    @Override
    public int getMaxAds() {
        return mMaxAds;
    }

    @Override
    public String getTileAdRendererUrl() {
        return mTileAdRendererUrl;
    }

    @Override
    public AdImage get1200By627Image() {
        return m1200By627Image;
    }

    @Override
    public CharSequence getRichHeadline() {
        return mRichHeadline;
    }

    @Override
    public String getAdDomain() {
        return mAdDomain;
    }

    @Override
    public String getLRECAdMarkUp() {
        return mLRECAdMarkUp;
    }

    @Override
    public boolean isCallActionAvailable() {
        return mCallActionAvailable;
    }

    @Override
    public String getInventorySourceId() {
        return mInventorySourceId;
    }

    @Override
    public String getUIParams() {
        return mUIParams;
    }

    @Override
    public String getAppInfo() {
        return mAppInfo;
    }

    @Override
    public String getInteractionType() {
        return mInteractionType;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public short getTrackedFlags() {
        return mTrackedFlags;
    }

    @Override
    public IVideoState getVideoState() {
        return mVideoState;
    }

    @Override
    public int getClickHitRegion() {
        return mClickHitRegion;
    }

    @Override
    public boolean isVideoAd() {
        return mVideoAd;
    }

    @Override
    public long getViewabilityDuration() {
        return mViewabilityDuration;
    }

    @Override
    public String getHeadline() {
        return mHeadline;
    }

    @Override
    public String getShowURLFormat() {
        return mShowURLFormat;
    }

    @Override
    public String getSponsor() {
        return mSponsor;
    }

    @Override
    public String getRatingString() {
        return mRatingString;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public AdUnitData getAdUnitData() {
        return mAdUnitData;
    }

    @Override
    public int getInteractionTypeVal() {
        // "CPI" maps to 2, "CPC" to 1, anything else to 0; the literal comes first, so a null
        // interaction type yields 0 without throwing.
        return "CPI".equals(mInteractionType) ? 2 : "CPC".equals(mInteractionType) ? 1 : 0;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    @Override
    public int getMinAds() {
        return mMinAds;
    }

    @Override
    public String getTileAdAssetsJson() {
        return mTileAdAssetsJson;
    }

    @Override
    public AdImage get82By82Image() {
        return m82By82Image;
    }

    @Override
    public VideoSection getVideoSection() {
        return mVideoSection;
    }

    @Override
    public URL getFeedbackInfoUrl() {
        return mFeedbackInfoUrl;
    }

    @Override
    public boolean isDynamicNonCallCTAAvailable() {
        return mDynamicNonCallCTAAvailable;
    }

    @Override
    public String getClickUrlForFlurry() {
        return mClickUrlForFlurry;
    }

    @Override
    public String getFeedbackBeaconUrlFormat() {
        return mFeedbackBeaconUrlFormat;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String getClickURLFormat() {
        return mClickURLFormat;
    }

    @Override
    public AdImage get180By180Image() {
        return m180By180Image;
    }

    @Override
    public URL getShareURL() {
        return mShareURL;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public List<YahooNativeAdAsset> getAssetList() {
        return mAssetList;
    }

    @Override
    public List<String> getAdGuIds() {
        return mAdGuIds;
    }

    @Override
    public AdUnit getAdUnit() {
        return mAdUnit;
    }

    @Override
    public String getCategory() {
        return mCategory;
    }

    @Override
    public String getClickUrl() {
        return mClickUrl;
    }

    @Override
    public int getLayoutType() {
        return mLayoutType;
    }

    @Override
    public AdImage getPortraitImage() {
        return mPortraitImage;
    }

    @Override
    public CharSequence getRichSummary() {
        return mRichSummary;
    }

    @Override
    public boolean isExpired() {
        // expiresAt is compared as epoch milliseconds; zero or a negative value never expires, and
        // with expiresAt 1000 the ad is expired from 1001 on.
        return mExpiresAt > 0 && System.currentTimeMillis() > mExpiresAt;
    }

    @Override
    public void setTrackingViewForVideo(View trackingViewForVideo) {
        mTrackingViewForVideo = trackingViewForVideo;
    }

    @Override
    public void setCallToActionSection(CallToActionSection callToActionSection) {
        mCallToActionSection = callToActionSection;
    }

    @Override
    public YahooNativeAdUnit setRatingPercent(double ratingPercent) {
        // The setters that return this allow chaining, while the void setters do not.
        mRatingPercent = ratingPercent;
        return this;
    }

    @Override
    public YahooNativeAdUnit setAppIcon(AdImage appIcon) {
        mAppIcon = appIcon;
        return this;
    }

    @Override
    public void setTrackedFlags(short flags) {
        // Replaces every bit, so clearing the TRACKED_IMPRESSION bit lets notifyShown send the
        // impression again.
        mTrackedFlags = flags;
    }

    @Override
    public YahooNativeAdUnit setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    @Override
    public void setFeedbackState(int feedbackState) {
        mFeedbackState = feedbackState;
    }

    @Override
    public void setCountdownTime(Long countdownTime) {
        mCountdownTime = countdownTime;
    }

    @Override
    public YahooNativeAdUnit setInventorySourceId(String inventorySourceId) {
        mInventorySourceId = inventorySourceId;
        return this;
    }

    @Override
    public void setVideoState(IVideoState videoState) {
        mVideoState = videoState;
    }

    @Override
    public YahooNativeAdUnit setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
        return this;
    }

    @Override
    public void setClickHitRegion(int clickHitRegion) {
        mClickHitRegion = clickHitRegion;
    }

    @Override
    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    @Override
    public void setClickUrlForFlurry(String clickUrlForFlurry) {
        mClickUrlForFlurry = clickUrlForFlurry;
    }

    @Override
    public YahooNativeAdUnit setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    @Override
    public YahooNativeAdUnit setLandingPageUrl(String landingPageUrl) {
        mLandingPageUrl = landingPageUrl;
        return this;
    }

    @Override
    public YahooNativeAdUnit setLayoutType(int layoutType) {
        mLayoutType = layoutType;
        return this;
    }

    @Override
    public YahooNativeAdUnit setCreativeId(String creativeId) {
        mCreativeId = creativeId;
        return this;
    }

    @Override
    public YahooNativeAdUnit setRatingString(String ratingString) {
        mRatingString = ratingString;
        return this;
    }

    @Override
    public YahooNativeAdUnit setCategory(String category) {
        mCategory = category;
        return this;
    }

    @Override
    public YahooNativeAdUnit setDownloadCountValue(int downloadCountValue) {
        mDownloadCountValue = downloadCountValue;
        return this;
    }

    @Override
    public YahooNativeAdUnit setMaxAds(int maxAds) {
        mMaxAds = maxAds;
        return this;
    }

    @Override
    public YahooNativeAdUnit setMinAds(int minAds) {
        mMinAds = minAds;
        return this;
    }

    @Override
    public YahooNativeAdUnit setRatingCount(int ratingCount) {
        mRatingCount = ratingCount;
        return this;
    }

    @Override
    public YahooNativeAdUnit setUnitLayoutType(int unitLayoutType) {
        mUnitLayoutType = unitLayoutType;
        return this;
    }

    @Override
    public YahooNativeAdAsset getAsset(String assetName) {
        // Linear search returning the first asset whose name equals the argument exactly
        // (case-sensitive); null when none matches, including a null name.
        for (YahooNativeAdAsset asset : mAssetList) {
            if (asset.getName().equals(assetName)) {
                return asset;
            }
        }
        return null;
    }

    @Override
    public void setTrackingViewForImpression(View adView, Map<String, String> unusedParams) {
        // Only fills the tracking view when none is set yet; the params map is ignored.
        mTrackingViewForVideo = mTrackingViewForVideo == null ? adView : mTrackingViewForVideo;
    }

    @Override
    public void setTrackingViewForCarouselCard(View trackingViewForCarouselCard, AdParams params) {
        // A carousel card counts as shown at once, under the same once-only impression rule.
        notifyShown(params, trackingViewForCarouselCard);
    }

    /** The impression beacon goes once per ad. */
    @Override
    public void notifyShown(AdParams adParams, View adView) {
        // Later calls return here; the bit is set before the beacon, so a beacon that is dropped
        // or fails is not retried.
        if ((mTrackedFlags & TRACKED_IMPRESSION) != 0) {
            return;
        }
        mTrackedFlags |= TRACKED_IMPRESSION;
        beacon("impression", map(adParams));
    }

    @Override
    public void processLogStaticImpressionAfterClicked() {
        // Sends the impression with empty params and no view, or nothing if it was already sent.
        notifyShown(AdParams.EMPTY, null);
    }

    @Override
    public void processEndCardImpression(Map<String, String> params) {
        beacon("endCardImpression", params);
    }

    /** Sends the click beacon and opens the click URL, unless the params ask not to present it. */
    @Override
    public void notifyClicked(AdParams params) {
        beacon("click", map(params));
        // The click beacon is sent either way; only the exact string "false" under "present" stops
        // the URL from opening.
        if (params != null && "false".equals(params.get("present"))) {
            return;
        }
        // The landing page URL is used when the ad has no click URL; with neither, nothing opens.
        String url = mClickUrl != null ? mClickUrl : mLandingPageUrl;
        FlurryAdModuleInternal core = FlurryAdModuleInternal.getInstance();
        if (url != null && core != null) {
            Context context = core.getApplicationContext();
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity is null when no installed app handles the URL, and startActivity is
            // skipped.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void notifyCallToActionClicked(AdParams params) {
        beacon("callToAction", map(params));
        // A call-to-action tap sends two beacons, "callToAction" then "click", and follows the
        // full click path.
        notifyClicked(params);
    }

    @Override
    public void notifyAdIconClicked() {
        beacon("adIcon", null);
    }

    @Override
    public void notifyAdIconClicked(InteractionContext interactionContext) {
        beacon("adIcon", map(interactionContext));
    }

    @Override
    public void notifyHideIconClicked(InteractionContext interactionContext) {
        beacon("hide", map(interactionContext));
    }

    @Override
    public void notifyFeedbackInfoClicked(InteractionContext interactionContext) {
        beacon("feedbackInfo", map(interactionContext));
    }

    @Override
    public void notifyFeedbackLearnMoreClicked(InteractionContext interactionContext) {
        beacon("feedbackLearnMore", map(interactionContext));
    }

    @Override
    public void notifyFeedback(FeedbackEvent feedbackEvent) {
        Map<String, String> params = new HashMap<>();
        // A null event sends the beacon with no query parameters.
        if (feedbackEvent != null) {
            params.put("event", String.valueOf(feedbackEvent.eventName));
            params.put("value", String.valueOf(feedbackEvent.value));
        }
        beacon("feedback", params);
    }

    @Override
    public void notifyEvent(int eventType, AdParams params) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params.toMap());
        }
        // Put after the params, so it overrides any "type" they carry: params with type=x and
        // eventType 5 send type=5.
        all.put("type", String.valueOf(eventType));
        beacon("event", all);
    }

    @Override
    public void notifyVideoEvent(int event, AdParams adParams) {
        Map<String, String> all = new HashMap<>();
        if (adParams != null) {
            all.putAll(adParams.toMap());
        }
        // Same order as notifyEvent: the event number replaces any "type" in adParams.
        all.put("type", String.valueOf(event));
        beacon("video", all);
    }

    @Override
    public void notifyAdExpanded(AdParams adParams, View adView) {
        beacon("expand", map(adParams));
    }

    @Override
    public void notifyAdCollapsed(AdParams adParams, View adView) {
        beacon("collapse", map(adParams));
    }

    @Override
    public void notifyRemoved() {
        // Only the tracking view is cleared; the impression bit stays set, so showing the ad again
        // sends no second impression.
        mTrackingViewForVideo = null;
    }

    @Override
    public String toString() {
        return "YahooNativeAdUnit{" + mAdUnitSection + ", " + mId + "}";
    }
}

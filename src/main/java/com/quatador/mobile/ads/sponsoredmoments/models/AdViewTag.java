/*
 * Reads the adView and objective assets of a native ad unit and turns their nested JSON into
 * public fields that describe how the ad is rendered: pre-tap and post-tap formats, media URLs per
 * asset kind, action beacon URLs, touchpoint hotspots, styling colours, promotions, flash-sale
 * data and feedback URLs. parse walks every asset of the unit once. For the adView asset it
 * decodes the tag JSON, collects shared values such as the click and landing URLs and the first
 * impression and click beacons, then loops over the tag's assets and records one UsageType per
 * asset. Later assets can read or replace objects set by earlier ones, so asset order matters.
 * getUsageType then picks a single type from the recorded list by a fixed priority, and
 * parseFeedbackCfg is a separate pass over the same assets.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.internal.YahooNativeAdAsset;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.deals.SMAdsPromotions;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.ContainerAsset;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.Html3DAsset;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Pair;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdView tag in native ad object
 */
public class AdViewTag {

    /**
     * UsageType values available in AdView tag
     */
    public enum UsageType {
        /**
         * Each constant carries the exact usageType string expected in an asset object; parse
         * compares tag values with getType() rather than name().
         */
        IMAGE_PORTRAIT("IMAGE_PORTRAIT"),
        IMAGE_PANORAMA("IMAGE_PANORAMA"),
        IMAGE_PORTRAIT_BG("IMAGE_PORTRAIT_BG"),
        HTML_PLAYABLE("HTML_PLAYABLE"),
        HTML_PRIMARY("HTML_PRIMARY"),
        /**
         * Matched in the JSON as ASSET_3D_HTML, which differs from the constant's own name.
         */
        HTML_3D("ASSET_3D_HTML"),
        CONTAINER("CONTAINER"),
        CTA("CTA"),
        MULTI_IMAGE("MULTI_IMAGE"),
        AR_V1("AR_V1"),
        VIDEO_PORTRAIT("VIDEO_PORTRAIT"),
        VIDEO_PRIMARY("VIDEO_PRIMARY"),
        /**
         * Recorded when an asset's usageType matches no handled constant, or when a matched asset
         * lacks the media URL it needs.
         */
        UNKNOWN("UNKNOWN");

        private final String mType;

        UsageType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * Holds the callToAction bgColor from the last asset whose styles contained a callToAction
     * object; it is empty if that object had no bgColor and null if none was seen.
     */
    public String getBgColor() {
        return bgColor;
    }

    public static final String TAG = AdViewTag.class.getSimpleName();

    /**
     * Regex for an lb macro such as &lb=$(LB) in a beacon URL; \w+ allows letters, digits and
     * underscores in the macro name, and replaceLbMacro swaps the whole match for &lb=<value>.
     */
    public static final String MACRO_LB_PATTERN = "&lb=\\$\\(\\w+\\)";
    /**
     * These content-type patterns are applied with String.matches, which needs the whole string to
     * match, so only the exact type passes: text/html matches the HTML pattern,
     * text/html;charset=utf-8 does not.
     */
    public static final String CONTENT_TYPE_APPLICATION_JSON_PATTERN = "^application/json";
    public static final String CONTENT_TYPE_TEXT_HTML_PATTERN = "^text/html";
    public static final String CONTENT_TYPE_PLAIN_HTML_PATTERN = "^plain/html";
    /**
     * Matches image/png or image/jpeg but not image/svg+xml, since \w+ excludes the plus sign.
     */
    public static final String CONTENT_TYPE_IMAGE_PATTERN = "^image/\\w+";
    /**
     * Query parameter names that appendTrackingParams adds to the playable URL; landingPageUrl is
     * also the key a MULTI_IMAGE asset's landing link is read from.
     */
    public static final String QUERY_PARAM_BEACON = "beacon";
    public static final String QUERY_PARAM_CTA_LINK = "ctaLink";
    public static final String QUERY_PARAM_LANDINGPAGE_LINK = "landingPageUrl";
    public static final String LB = "lb";
    /**
     * Formats for touchpoint lb values; %s takes the touchpoint id, so id 7 gives et:tp_open|id:7
     * before URL encoding.
     */
    public static final String IMPR_LB_VALUE = "et:tp_open|id:%s";
    public static final String CLICK_LB_VALUE = "et:tp_clickout|id:%s";

    //extra key values for playables only
    public static final String NO_RD_KEY = "rd";
    /**
     * Appended as rd=0 to the click URL that is handed to playables as their beacon.
     */
    public static final String NO_RD_VALUE = "0";

    //Assets
    public static final String ASSETS = "assets";
    /**
     * Keys read from the adView tag object and from each of its asset objects.
     */
    public static final String PROMOTIONS = "promotions";
    public static final String USAGE_TYPE = "usageType";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_LABEL = "contentLabel";
    public static final String MEDIA_INFO = "mediaInfo";
    public static final String URL = "url";
    //Styles
    public static final String STYLES = "styles";
    public static final String VIDEO_SCROLLING = "scrolling";
    public static final String HAS_AUDIO = "hasAudio";
    public static final String BG_COLOR = "bgColor";
    public static final String TOUCHPOINTS = "touchpoints";
    public static final String CALL_TO_ACTION = "callToAction";
    public static final String ID = "id";
    /**
     * Icon width and height used when a touchpoint's styles omit w or h; x and y instead default
     * to -100.
     */
    public static final int DEFAULT_HOTSPOT_DIMENSION = 75;
    public static final String X = "x";
    public static final String Y = "y";
    public static final String W = "w";
    public static final String H = "h";
    public static final String PASS_THROUGH_FIELDS = "passThroughFields";
    /**
     * Keys read from the passThroughFields object by the two flash-sale parsers.
     */
    public static final String FLASH_SALE_COUNTDOWN = "flashSaleCountdownMilliSec";
    public static final String FLASH_SALE_PREFIX = "flashSaleCountdownPrefixText";
    public static final String CLICK_URL = "clickUrl";
    public static final String LANDING_URL = "landingUrl";
    /**
     * Keys for a MULTI_IMAGE asset's headline and summary text.
     */
    public static String HEADLINE = "headline";
    public static String SUMMARY = "summary";

    //Promotions
    public static final String FREE_SHIPPING = "FREE_SHIPPING";
    public static final String MONEY_OFF = "MONEY_OFF";
    public static final String PERCENT_OFF = "PERCENT_OFF";
    public static final String STRIKE_PRICE = "STRIKE_PRICE";

    /**
     * Asset name whose value carries the whole ad view JSON; both parse and parseFeedbackCfg look
     * for it.
     */
    public static final String AD_VIEW = "adView";
    /**
     * Pre-tap and post-tap formats are copied into preTapFormat and postTapFormat as plain
     * strings, empty when absent.
     */
    public static final String ADVIEW_PRETAPFORMAT = "preTapAdFormat";
    public static final String ADVIEW_POSTTAPFORMAT = "postTapAdFormat";
    public static final String ADVIEW_TAG = "tag";
    public static final String ADVIEW_PRETAP_CAROUSEL = "CAROUSEL";
    public static final String ADVIEW_PRETAP_CAROUSEL_W_BG = "CAROUSEL_W_BG";
    public static final String ADVIEW_PRETAP_TEXT_OR_CAROUSEL = "TEXT_OR_CAROUSEL";
    public static final String ADVIEW_PRETAP_DPA_PORTRAIT_CAROUSEL = "DPA_PORTRAIT_CAROUSEL";
    /**
     * actionUrls maps event names to arrays of URLs; only the first URL of each array is kept, and
     * the IMPR_INTERNAL and CLICK_INTERNAL entries also seed the touchpoint beacons.
     */
    public static final String ACTION_URLS = "actionUrls";
    public static final String CLICK_INTERNAL = "CLICK_INTERNAL";
    public static final String IMPR_INTERNAL = "IMPR_INTERNAL";
    /**
     * Keys inside the tag object that only parseFeedbackCfg reads.
     */
    public static final String FEEDBACK_BEACON_URL = "ad_feedback_beacon";
    public static final String FEEDBACK_CONFIG_URL = "afb_cfg_url";
    public static final String OBJECTIVE = "objective";
    public static final String OBJECTIVE_TYPE_INSTALL_APP = "INSTALL_APP";

    //Allowed asset labels
    public static final String SEC_ORIG_IMAGE_PORTRAIT = "secOrigImagePortrait";
    public static final String SEC_ORIG_IMAGE_PANORAMA = "secOrigImagePanorama";
    public static final String SEC_HQ_IMAGE = "secHqImage";
    public static final String SEC_LARGE_IMAGE = "secLargeImage";
    public static final String SEC_TOUCHPOINT_ICON = "secTouchpointIcon";
    public static final String SEC_GENERIC_JSON = "secGenericJson";
    public static final String SEC_MAIL_HTML = "secMailHTML";
    public static final String SEC_HTML_PLAYABLE = "secHtmlPlayable";
    /**
     * Media label looked up for HTML_PRIMARY and AR_V1 assets; its text equals the IMAGE_PORTRAIT
     * usage string.
     */
    public static final String IMAGE_AR_BACKGROUND = "IMAGE_PORTRAIT";

    /**
     * One entry per asset handled by parse, UNKNOWN included, in asset order; duplicates are kept
     * and the list is never cleared, so repeated parse calls keep appending.
     */
    public ArrayList<UsageType> usageTypes = new ArrayList<>();
    /**
     * Event name to the first URL of its actionUrls array; an empty array stores an empty string.
     */
    public Map<String, String> actionsUrls = new HashMap<>();
    /**
     * Keyed by the touchpoint's index within its asset's touchpoints array, so a touchpoint at the
     * same index in a later asset replaces an earlier one.
     */
    public HashMap<Integer, Hotspot> hotSpotMap = new HashMap<>();
    /**
     * Filled in asset order by MULTI_IMAGE assets; each item records its index in the assets
     * array, not its position in this list.
     */
    public ArrayList<MultiImageAsset> multiImageAssetList = new ArrayList<>();
    /**
     * Created afresh by each HTML_3D asset; CTA and CONTAINER styles only reach it if that asset
     * came earlier in the array.
     */
    public Html3DAsset html3DObj;
    /**
     * Replaced by each CONTAINER asset that has a styles object; a CTA asset only styles it if a
     * CONTAINER came first.
     */
    public ContainerAsset containerObj;
    /**
     * Set by HTML_PRIMARY from its secMailHTML label or by AR_V1 from its secGenericJson label,
     * whichever of those assets comes last.
     */
    public String arMomentsUrl;
    public String bgColor;
    /**
     * Playable HTML URL, with tracking parameters appended once clickUrl and landingUrl are both
     * non-empty.
     */
    public String playableMomentsUrl;
    public String preTapFormat;
    public String postTapFormat;
    /**
     * Set from an IMAGE_PORTRAIT_BG asset's secOrigImagePortrait image; getUsageType checks this
     * field instead of the usage list.
     */
    public String carouselPortraitBg;
    public String panoramaUrl;
    public String flashSalePrefix;
    /**
     * Null when passThroughFields is absent or has no readable countdown value.
     */
    public Long flashSaleCountDown;
    // default feedback beacon url
    public String adFeedbackBeaconUrl;
    //default feedback config url to fetch the feedback options for a particular ad
    public String adFeedbackConfigUrl;
    /**
     * Raw value of the separate objective asset, compared elsewhere against values such as
     * INSTALL_APP.
     */
    public String objectiveType;
    /**
     * Ad-level click and landing URLs from the tag, empty strings when absent; clickUrl is also
     * the fallback target for touchpoints without their own.
     */
    public String clickUrl;
    public String landingUrl;
    /**
     * Taken from the last VIDEO_PORTRAIT or VIDEO_PRIMARY asset; false when that asset omits the
     * key.
     */
    public boolean scrolling = false;
    public boolean hasAudio = false;
    /**
     * Null when the tag has no promotions, when the array is empty, or when building the
     * promotions throws.
     */
    public SMAdsPromotions smAdPromotions;

    /**
     * True when any asset was recognised as AR_V1 with a JSON URL, because an AR_V1 asset lacking
     * one is recorded as UNKNOWN.
     */
    @Deprecated
    public Boolean isUsageTypeARV1() {
        return usageTypes.contains(UsageType.AR_V1);

    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public boolean getScrolling() {
        return scrolling;
    }

    public String getPlayableMomentsUrl() {
        return playableMomentsUrl;
    }

    public Html3DAsset get3DHtmlObj() {
        return html3DObj;
    }

    public ContainerAsset getContainerObj() {
        return containerObj;
    }

    @Deprecated
    public String getARMomnentsUrl() {
        return arMomentsUrl;
    }

    public Map<String, String> getActionsUrls() {
        return actionsUrls;
    }

    public HashMap<Integer, Hotspot> getHotSpotMap() {
        return hotSpotMap;
    }

    public String getPreTapFormat() {
        return preTapFormat;
    }

    public String getPostTapFormat() {
        return postTapFormat;
    }

    public String getCarouselPortraitBG() {
        return carouselPortraitBg;
    }

    public String getPanoramaUrl() {
        return panoramaUrl;
    }

    public ArrayList<MultiImageAsset> getMultiImageAssetList() {
        return multiImageAssetList;
    }

    public Long getFlashSaleCountDown() {
        return flashSaleCountDown;
    }

    public String getFlashSalePrefix() {
        return flashSalePrefix;
    }

    public String getAdFeedbackBeaconUrl() {
        return adFeedbackBeaconUrl;
    }

    public String getAdFeedbackConfigUrl() { return adFeedbackConfigUrl; };

    public String getObjectiveType() {
        return objectiveType;
    }

    /**
     * Method to parse promotions
     * @param promotionJsonArray
     * @return SMAdsPromotions
     */
    public final SMAdsPromotions parsePromotions(JSONArray promotionJsonArray){
        // A null array also lands in the catch, since length() then throws, and the result is null
        // just as for an empty array.
        try{
            if(promotionJsonArray.length() > 0){
                return new SMAdsPromotions(promotionJsonArray);
            }
        } catch (Exception e){
            Log.e(TAG, "No promotions found in promotions array: " + e);
        }
        return null;
    }

    public SMAdsPromotions getSMAdPromotions() {
        return smAdPromotions;
    }


    /**
     * Method to parse flash sale count down
     *
     * @param passThroughObj
     * @return long
     * @throws JSONException
     */
    public final Long parseFlashSaleCountDown(JSONObject passThroughObj) throws JSONException {
        // getLong throws when the key is missing or its value cannot be read as a number; the
        // catch turns that into a null return rather than zero.
        Long millis = null;
        try {
            millis = passThroughObj.getLong(FLASH_SALE_COUNTDOWN);
        } catch (Exception e) {
            Log.d(TAG, "No Flash sale count down in pass through fields" + e);
        }
        return millis;
    }

    /**
     * Method to parse flash sale prefix
     *
     * @param passThroughObj
     * @return String
     * @throws JSONException
     */
    public final String parseFlashSalePrefix(JSONObject passThroughObj) throws JSONException {
        // getString throws when the key is missing, which the catch turns into a null return.
        String flashSalePrefix = null;
        try {
            flashSalePrefix = passThroughObj.getString(FLASH_SALE_PREFIX);
        } catch (Exception e) {
            Log.d(TAG, "No Flash sale prefix in pass through fields" + e);
        }
        return flashSalePrefix;
    }

    /**
     * Method to produce the media urls map for a given type.. identified by eg: secLargeImage
     *
     * @param assetsObj
     * @return Map<String, String>
     * @throws JSONException
     */
    public final HashMap<String, String> parseMediaUrls(JSONObject assetsObj, String pattern) throws JSONException {
        // Later media entries with the same contentLabel overwrite earlier ones; entries lacking a
        // label, a matching type or a url are skipped, and the map is empty when mediaInfo is
        // absent.
        HashMap<String, String> mediaUrlHashMap = new HashMap<>();
        if (assetsObj.has(MEDIA_INFO)) {
            // mediaInfo is read as text and re-parsed, so it is accepted either as a JSON array or
            // as a string holding array text.
            JSONArray media_info = new JSONArray(assetsObj.getString(MEDIA_INFO));
            for (int j = 0; j < media_info.length(); j++) {
                JSONObject mediaObj = media_info.getJSONObject(j);

                // Example: with pattern ^image/\w+, an entry with contentLabel secHqImage,
                // contentType image/jpeg and url u maps secHqImage to u, while an entry typed
                // text/html is ignored.
                if (mediaObj.has(CONTENT_LABEL) && mediaObj.has(CONTENT_TYPE)
                        && mediaObj.getString(CONTENT_TYPE).matches(pattern)) {

                    if (mediaObj.has(URL)) {
                        mediaUrlHashMap.put(mediaObj.getString(CONTENT_LABEL), mediaObj.getString(URL));
                    }
                }
            }
        }
        return mediaUrlHashMap;
    }

    /**
     * Method replace lb macro
     *
     * @param url
     * @param lbValue
     * @return String
     */
    public final String replaceLbMacro(String url, String lbMacroPattern, String lbValue) {
        // A null URL passes straight through; an empty URL comes back empty since nothing matches.
        if (url == null) {
            return null;
        }
        // The replacement is a regex replacement string, so a $ or backslash in lbValue would be
        // read as a group reference or escape; the URL-encoded values parse passes contain
        // neither. Example: ...?a=1&lb=$(LB) with et%3Atp_open%7Cid%3A7 becomes
        // ...?a=1&lb=et%3Atp_open%7Cid%3A7.
        return url.replaceAll(lbMacroPattern, "&lb=" + lbValue);
    }

    /**
     * Method to append beacon, ctaLink and landingPageUrl query params to the playable url
     *
     * @param packageName
     */
    public final void appendTrackingParams(String packageName) {
        // Does nothing unless both landingUrl and clickUrl are non-empty, so parse sets them
        // before any HTML_PLAYABLE asset is handled; each call appends the three parameters again.
        if (!TextUtils.isEmpty(landingUrl) && !TextUtils.isEmpty(clickUrl)) {
            try {
                // Values are URL-encoded here and then encoded again by appendQueryParameter, so
                // the resulting query values are encoded twice; the click URL first gains rd=0
                // before becoming the beacon value.
                String noRedirectClickUrl = Uri.parse(clickUrl).buildUpon()
                        .appendQueryParameter(NO_RD_KEY, URLEncoder.encode(NO_RD_VALUE, "UTF-8")).toString();
                String encodedCTALink = landingUrl;
                // When the package name is known and the landing URL is not already an app-store
                // details link, the CTA link is rebuilt as that details link for the package,
                // while landingPageUrl still carries the original landing URL.
                if(!TextUtils.isEmpty(packageName) && !landingUrl.startsWith("https://play.google.com/store/apps/details?id=")){
                    encodedCTALink = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                // Uri.parse throws on a null URL; parse only calls this method after a playable
                // URL was found.
                playableMomentsUrl = Uri.parse(playableMomentsUrl).buildUpon()
                        .appendQueryParameter(QUERY_PARAM_BEACON, URLEncoder.encode(noRedirectClickUrl, "UTF-8"))
                        .appendQueryParameter(QUERY_PARAM_CTA_LINK, URLEncoder.encode(encodedCTALink, "UTF-8"))
                        .appendQueryParameter(QUERY_PARAM_LANDINGPAGE_LINK, URLEncoder.encode(landingUrl, "UTF-8"))
                        .toString();

            } catch (Exception e) {
                // On any failure the playable URL is left as it was.
                e.printStackTrace();
            }

        }
    }

    /**
     * Method to parse AdViewTag
     *
     * @param nativeAdUnit
     */
    public void parse(YahooNativeAdUnit nativeAdUnit) {

        // usageType is reset per asset below; the other locals carry values shared by all assets
        // of the tag.
        UsageType usageType = UsageType.UNKNOWN;
        // First impression and click beacon URLs, empty when actionUrls lacks them; touchpoint
        // beacons are built from these.
        String impressionLB = "";
        JSONArray impressionBeaconArray = new JSONArray();
        String clickLB = "";
        JSONArray clickBeaconArray = new JSONArray();
        JSONArray assets = null;

        // Every asset is checked; adView and objective assets are handled independently, and a
        // second adView asset would add to the same fields.
        for (YahooNativeAdAsset asset : nativeAdUnit.getAssetList()) {

            // Adview tag
            if (asset.getName() != null && asset.getName().equals(AD_VIEW)) {
                // Any exception below, including a malformed tag or a non-integer touchpoint
                // coordinate, abandons the rest of this adView asset while keeping the fields
                // already set.
                try {
                    JSONObject tagsObj = new JSONObject(asset.getValue());

                    preTapFormat = tagsObj.optString(ADVIEW_PRETAPFORMAT, "");
                    postTapFormat = tagsObj.optString(ADVIEW_POSTTAPFORMAT, "");

                    //adViewtag
                    JSONObject adViewTagTags = new JSONObject(tagsObj.optString(ADVIEW_TAG, ""));

                    // The tag arrives as text and is re-parsed; a missing tag key yields an empty
                    // string, which JSONObject rejects, ending parsing for this asset. assets is
                    // likewise re-parsed from its string form.
                    if (adViewTagTags.has(ASSETS)) {
                        assets = new JSONArray(adViewTagTags.optString(ASSETS, ""));
                    }

                    JSONObject actionUrls = tagsObj.optJSONObject(ACTION_URLS);


                    if (actionUrls != null) {
                        // optJSONArray returns null for a missing key, so a missing IMPR_INTERNAL
                        // or CLICK_INTERNAL leaves the matching beacon empty through the null
                        // checks below.
                        impressionBeaconArray = actionUrls.optJSONArray(IMPR_INTERNAL);
                        clickBeaconArray = actionUrls.optJSONArray(CLICK_INTERNAL);
                    }

                    if (impressionBeaconArray != null) {
                        // Only the first URL of each array is used; optString gives an empty
                        // string for an empty array.
                        impressionLB = impressionBeaconArray.optString(0, "");
                    }

                    if (clickBeaconArray != null) {
                        clickLB = clickBeaconArray.optString(0, "");
                    }

                    // The promotions value is re-parsed from its string form and handed to
                    // parsePromotions, which yields null for an empty array.
                    if (adViewTagTags.has(PROMOTIONS)){
                        smAdPromotions = parsePromotions(new JSONArray(adViewTagTags.optString(PROMOTIONS, "")));
                    }

                    // Both are set before the asset loop because the HTML_PLAYABLE branch calls
                    // appendTrackingParams, which reads them.
                    this.landingUrl = adViewTagTags.optString(LANDING_URL, "");
                    this.clickUrl = adViewTagTags.optString(CLICK_URL, "");

                    if (actionUrls != null) {
                        Iterator<String> keys = actionUrls.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key != null) {
                                // Non-array values are skipped, so only event names mapped to
                                // arrays reach actionsUrls.
                                JSONArray actionList = actionUrls.optJSONArray(key);
                                if (actionList != null) {
                                    actionsUrls.put(key, actionList.optString(0, ""));
                                }
                            }
                        }
                    }

                    // passThroughFields must be a JSON object; when it is absent the flash-sale
                    // fields keep their earlier values.
                    JSONObject passThroughObj = adViewTagTags.optJSONObject(PASS_THROUGH_FIELDS);
                    if (passThroughObj != null) {
                        Log.d(TAG, "pass through fields - " + passThroughObj);
                        flashSalePrefix = parseFlashSalePrefix(passThroughObj);
                        flashSaleCountDown = parseFlashSaleCountDown(passThroughObj);
                    }
                    // loop through assets
                    if (assets != null) {
                        for (int i = 0; i < assets.length(); i++) {

                            // Reset per asset so one asset's type never leaks into the next entry
                            // of usageTypes.
                            usageType = UsageType.UNKNOWN;
                            // Round-tripping through a string gives each iteration its own copy of
                            // the asset object.
                            JSONObject assetsObj = new JSONObject(String.valueOf(assets.getJSONObject(i)));
                            String tagUsageType = assetsObj.optString(USAGE_TYPE, "");

                            if (UsageType.IMAGE_PORTRAIT.getType().equals(tagUsageType)) {
                                usageType = UsageType.IMAGE_PORTRAIT;
                            }
                            //Get the panorama url from the json tag
                            else if (UsageType.IMAGE_PANORAMA.getType().equals(tagUsageType)) {
                                usageType = UsageType.IMAGE_PANORAMA;
                                // get returns null when no image entry carries the
                                // secOrigImagePanorama label, yet the usage type is still recorded
                                // as IMAGE_PANORAMA.
                                panoramaUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_IMAGE_PATTERN).get(SEC_ORIG_IMAGE_PANORAMA);
                                Log.d(TAG, "Panorama url - " + panoramaUrl);
                            }
                            // Carousel image back ground
                            else if (UsageType.IMAGE_PORTRAIT_BG.getType().equals(tagUsageType)) {
                                usageType = UsageType.IMAGE_PORTRAIT_BG;
                                // A non-null result makes getUsageType prefer IMAGE_PORTRAIT_BG
                                // over panorama and portrait.
                                carouselPortraitBg = parseMediaUrls(assetsObj, CONTENT_TYPE_IMAGE_PATTERN).get(SEC_ORIG_IMAGE_PORTRAIT);
                            }
                            // Playable source
                            else if (UsageType.HTML_PLAYABLE.getType().equals(tagUsageType)) {

                                usageType = UsageType.HTML_PLAYABLE;
                                // Looks first among text/html media and falls back to plain/html
                                // under the same label.
                                playableMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_TEXT_HTML_PATTERN).get(SEC_HTML_PLAYABLE);
                                if (playableMomentsUrl == null) {
                                    playableMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_PLAIN_HTML_PATTERN).get(SEC_HTML_PLAYABLE);
                                }
                                // zero out for invalid
                                if (playableMomentsUrl == null) {
                                    usageType = UsageType.UNKNOWN;
                                } else {
                                    // The package name lets appendTrackingParams point the CTA
                                    // link at the app's store page.
                                    appendTrackingParams(nativeAdUnit.getPackageName());
                                }
                            }
                            // Mail HTML
                            else if (UsageType.HTML_PRIMARY.getType().equals(tagUsageType)) {

                                usageType = UsageType.HTML_PRIMARY;
                                // Same text/html then plain/html fallback as the playable branch,
                                // under the secMailHTML label.
                                arMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_TEXT_HTML_PATTERN).get(SEC_MAIL_HTML);
                                if (arMomentsUrl == null) {
                                    arMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_PLAIN_HTML_PATTERN).get(SEC_MAIL_HTML);
                                }
                                String carouselImage = parseMediaUrls(assetsObj, CONTENT_TYPE_TEXT_HTML_PATTERN).get(IMAGE_AR_BACKGROUND);
                                if (carouselImage == null) {
                                    carouselImage = parseMediaUrls(assetsObj, CONTENT_TYPE_PLAIN_HTML_PATTERN).get(IMAGE_AR_BACKGROUND);
                                }
                                // zero out for invalid
                                if (arMomentsUrl == null) {
                                    usageType = UsageType.UNKNOWN;
                                }
                            }
                            // AR with JSON
                            else if (UsageType.AR_V1.getType().equals(tagUsageType)) {
                                usageType = UsageType.AR_V1;
                                // Reads the secGenericJson label from application/json media
                                // entries.
                                arMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_APPLICATION_JSON_PATTERN).get(SEC_GENERIC_JSON);
                                if (arMomentsUrl == null) {
                                    arMomentsUrl = parseMediaUrls(assetsObj, CONTENT_TYPE_APPLICATION_JSON_PATTERN).get(SEC_GENERIC_JSON);
                                }
                                String carouselImage = parseMediaUrls(assetsObj, CONTENT_TYPE_APPLICATION_JSON_PATTERN).get(IMAGE_AR_BACKGROUND);
                                if (carouselImage == null) {
                                    carouselImage = parseMediaUrls(assetsObj, CONTENT_TYPE_APPLICATION_JSON_PATTERN).get(IMAGE_AR_BACKGROUND);
                                }
                                // zero out for invalid
                                if (arMomentsUrl == null) {
                                    usageType = UsageType.UNKNOWN;
                                }
                            }
                            // 3DHTML
                            else if (UsageType.HTML_3D.getType().equals(tagUsageType)) {
                                usageType = UsageType.HTML_3D;
                                // A fresh object replaces any earlier one; its URL is null when no
                                // text/html entry carries the sec3DHtml label, and the usage type
                                // is recorded as HTML_3D regardless.
                                html3DObj = new Html3DAsset();
                                html3DObj.html3Durl = parseMediaUrls(assetsObj, CONTENT_TYPE_TEXT_HTML_PATTERN).get("sec3DHtml");
                            }

                            // Multi image links, usage type stays unknown
                            else if (UsageType.MULTI_IMAGE.getType().equals(tagUsageType)) {
                                // Index i is the asset's position in the assets array; missing
                                // text fields default to empty strings, while the two image URLs
                                // are null when absent. The landing link is read from the
                                // landingPageUrl key, not landingUrl.
                                MultiImageAsset multiImageAsset = new MultiImageAsset(i,
                                        assetsObj.optString(CALL_TO_ACTION),
                                        assetsObj.optString(CLICK_URL),
                                        assetsObj.optString(HEADLINE),
                                        assetsObj.optString(QUERY_PARAM_LANDINGPAGE_LINK),
                                        assetsObj.optString(SUMMARY),
                                        parseMediaUrls(assetsObj, CONTENT_TYPE_IMAGE_PATTERN).get(SEC_HQ_IMAGE),
                                        parseMediaUrls(assetsObj, CONTENT_TYPE_IMAGE_PATTERN).get(SEC_LARGE_IMAGE)
                                );
                                multiImageAssetList.add(multiImageAsset);
                            }
                            // VIDEO
                            else if (UsageType.VIDEO_PORTRAIT.getType().equals(tagUsageType)) {
                                usageType = UsageType.VIDEO_PORTRAIT;
                                // Missing flags default to false, and a later video asset
                                // overwrites these values.
                                scrolling = assetsObj.optBoolean(VIDEO_SCROLLING, false);
                                hasAudio = assetsObj.optBoolean(HAS_AUDIO, false);
                            } else if (UsageType.VIDEO_PRIMARY.getType().equals(tagUsageType)) {
                                usageType = UsageType.VIDEO_PRIMARY;
                                scrolling = assetsObj.optBoolean(VIDEO_SCROLLING, false);
                                hasAudio = assetsObj.optBoolean(HAS_AUDIO, false);
                            }


                            // Styles are applied for every asset, whatever its usage type.
                            if (assetsObj.has(STYLES)) {
                                JSONObject styleObj = assetsObj.optJSONObject(STYLES);
                                if (styleObj != null) {

                                    // Fetch general bgColor
                                    JSONObject callToActionStyle = styleObj.optJSONObject(CALL_TO_ACTION);
                                    if (callToActionStyle != null) {
                                        // Overwritten by each asset whose styles contain
                                        // callToAction, becoming empty if that object has no
                                        // bgColor.
                                        bgColor = callToActionStyle.optString(BG_COLOR);
                                        if (bgColor != null && !TextUtils.isEmpty(bgColor)) {
                                            Log.d(TAG, "Found BgColor for callToAction: " + bgColor);
                                        }
                                    }

                                    // A CTA asset's own bgColor reaches the 3D and container
                                    // objects only if earlier assets created them.
                                    if (tagUsageType.equals(UsageType.CTA.getType())) {
                                        if (html3DObj != null)
                                            html3DObj.htmlCTABgColor = styleObj.optString(BG_COLOR);
                                        if (containerObj != null)
                                            containerObj.ctaBgColor = styleObj.optString(BG_COLOR);
                                    }
                                    if (tagUsageType.equals(UsageType.CONTAINER.getType())) {

                                        // Runs whenever an earlier HTML_3D asset created
                                        // html3DObj, because optString returns an empty string
                                        // rather than null for a missing key; missing gradient and
                                        // text keys copy in as empty strings.
                                        if (html3DObj != null && styleObj.optString("bgColorGradientLinear1") != null) {
                                            html3DObj.htmlBgGradient1 = styleObj.optString("bgColorGradientLinear1");
                                            html3DObj.htmlBgGradient2 = styleObj.optString("bgColorGradientLinear2");
                                            html3DObj.htmlTextColor = styleObj.optString("textColor");
                                        }

                                        // Each CONTAINER asset with styles builds a new container,
                                        // discarding any ctaBgColor set by an earlier CTA asset.
                                        containerObj = new ContainerAsset();
                                        containerObj.bgGradient1 = styleObj.optString("bgColorGradientLinear1");
                                        containerObj.bgGradient2 = styleObj.optString("bgColorGradientLinear2");
                                        containerObj.textColor = styleObj.optString("textColor");

                                    }

                                }
                            }

                            if (assetsObj.has(TOUCHPOINTS)) {
                                // touchpoints is re-parsed from its string form; entries that are
                                // not JSON objects are skipped.
                                JSONArray touchpointsArray = new JSONArray(assetsObj.optString(TOUCHPOINTS, ""));

                                for (int k = 0; k < touchpointsArray.length(); k++) {
                                    JSONObject touchpointObj = touchpointsArray.optJSONObject(k);
                                    if (touchpointObj != null) {
                                        // Each touchpoint carries its own mediaInfo; its icon and
                                        // HQ image are looked up by label among the image entries.
                                        HashMap<String, String> mediaUrls = parseMediaUrls(touchpointObj, CONTENT_TYPE_IMAGE_PATTERN);
                                        final String hotspotIcon = mediaUrls.get(SEC_TOUCHPOINT_ICON);
                                        final String hotSpotImage = mediaUrls.get(SEC_HQ_IMAGE);
                                        // Every hotspot built here uses type 1.
                                        final int hotSpotType = 1;
                                        final String touchpointId = touchpointObj.optString("id", "");
                                        // The lb macro in the first impression and click beacons
                                        // is filled per touchpoint. Example: id 7 gives
                                        // et:tp_open|id:7, encoded as et%3Atp_open%7Cid%3A7; with
                                        // no id the value ends in id%3A.
                                        final String tpIconBeacon = replaceLbMacro(impressionLB, MACRO_LB_PATTERN, URLEncoder.encode(String.format("et:tp_open|id:%s", touchpointId), StandardCharsets.UTF_8.name()));
                                        final String tpClickBeacon = replaceLbMacro(clickLB, MACRO_LB_PATTERN, URLEncoder.encode(String.format("et:tp_clickout|id:%s", touchpointId), StandardCharsets.UTF_8.name()));
                                        // touchpoints without an icon are skipped
                                        if (hotspotIcon != null) {
                                            String hotSpotTargetUrl = touchpointObj.optString(CLICK_URL, "");
                                            // Falls back to the ad-level clickUrl, which may
                                            // itself be empty.
                                            if (TextUtils.isEmpty(hotSpotTargetUrl)) {
                                                hotSpotTargetUrl = clickUrl;
                                            }
                                            // Defaults used when styles are absent or omit a key:
                                            // position (-100, -100) and a 75 by 75 icon.
                                            int defaultX = -100;
                                            int defaultY = -100;
                                            int defaultW = DEFAULT_HOTSPOT_DIMENSION;
                                            int defaultH = DEFAULT_HOTSPOT_DIMENSION;
                                            if (touchpointObj.has(STYLES)) {
                                                // getJSONObject throws if styles is not an object,
                                                // and parseInt throws on non-integer text such as
                                                // 12.5; either ends parsing of this adView asset
                                                // through the outer catch.
                                                JSONObject styles = touchpointObj.getJSONObject(STYLES);
                                                defaultX = Integer.parseInt(styles.optString(X, String.valueOf(defaultX)));
                                                defaultY = Integer.parseInt(styles.optString(Y, String.valueOf(defaultY)));
                                                defaultW = Integer.parseInt(styles.optString(W, String.valueOf(defaultW)));
                                                defaultH = Integer.parseInt(styles.optString(H, String.valueOf(defaultH)));

                                            }
                                            // The coordinates become floats for the hotspot
                                            // position; k serves both as the hotspot's index and
                                            // as its map key.
                                            Pair<Float, Float> pair = new Pair<>((float) defaultX, (float) defaultY);
                                            Hotspot.Builder builder = new Hotspot.Builder(pair, k);
                                            // Pass-through is always enabled for the hotspots
                                            // built here.
                                            builder.setImageUrl(hotSpotImage)
                                                    .setHotspotIcon(hotspotIcon)
                                                    .setType(hotSpotType)
                                                    .setIconBeaconUrl(tpIconBeacon)
                                                    .setLandingBeaconUrl(tpClickBeacon)
                                                    .setLandingUrl(hotSpotTargetUrl)
                                                    .setIconDimensions(defaultW, defaultH)
                                                    .setPassThrough(true);

                                            Log.d(TAG, "hotspot image - " + hotSpotImage);
                                            Log.d(TAG, "hotspot icon - " + hotspotIcon);
                                            Log.d(TAG, "hotspot icon beacon - " + tpIconBeacon);
                                            Log.d(TAG, "hotspot landing url - " + hotSpotTargetUrl);
                                            Log.d(TAG, "hotspot dimensions W - " + defaultW + " H - " + defaultH);
                                            Log.d(TAG, "hotspot co-ordinates X - " + defaultX + " Y - " + defaultY);

                                            // A later touchpoint with the same index k, from this
                                            // or a later asset, replaces this entry.
                                            hotSpotMap.put(k, builder.build());
                                        }
                                    }
                                }
                            }
                            // Reached for every asset handled without an exception, so usageTypes
                            // lines up with the assets processed.
                            usageTypes.add(usageType);
                        }
                    }


                } catch (Exception e) {
                    Log.e(TAG, "Exception parsing Adview tag - " + e.getMessage());

                }
            }

            // The objective asset's raw value is stored as-is; a later objective asset overwrites
            // it.
            if (asset.getName() != null && asset.getName().equals("objective")) {
                try {
                    objectiveType = asset.getValue();
                } catch (Exception e) {
                    Log.e(TAG, "Exception parsing Objective tag - " + e.getMessage());
                }

            }
        }
    }

    /**
     * Reads only the two feedback URLs from the adView tag; they become empty strings when the
     * keys are missing and stay unchanged when the tag cannot be parsed.
     */
    public void parseFeedbackCfg(YahooNativeAdUnit nativeAdUnit) {

        for (YahooNativeAdAsset asset : nativeAdUnit.getAssetList()) {

            // Adview tag
            if (asset.getName() != null && asset.getName().equals(AD_VIEW)) {
                try {
                    JSONObject tagsObj = new JSONObject(asset.getValue());
                    //adViewtag
                    JSONObject adViewTagTags = new JSONObject(tagsObj.optString(ADVIEW_TAG, ""));
                    adFeedbackBeaconUrl = adViewTagTags.optString(FEEDBACK_BEACON_URL, "");
                    adFeedbackConfigUrl = adViewTagTags.optString(FEEDBACK_CONFIG_URL, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception parsing Adview tag - " + e.getMessage());
                }
            }
        }
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Picks one type by fixed priority: HTML_3D, HTML_PLAYABLE, HTML_PRIMARY, portrait background,
     * panorama, portrait, then AR_V1. Example: usage types [IMAGE_PORTRAIT, HTML_PLAYABLE] give
     * HTML_PLAYABLE. VIDEO_PORTRAIT and VIDEO_PRIMARY are not checked, so a list holding only
     * those and UNKNOWN yields UNKNOWN.
     */
    public UsageType getUsageType() {

        if (usageTypes.contains(UsageType.HTML_3D)) {
            return UsageType.HTML_3D;
        } else if (usageTypes.contains(UsageType.HTML_PLAYABLE)) {
            return UsageType.HTML_PLAYABLE;
        } else if (usageTypes.contains(UsageType.HTML_PRIMARY)) {
            return UsageType.HTML_PRIMARY;
        } else if (carouselPortraitBg != null) {
            return UsageType.IMAGE_PORTRAIT_BG;
        } else if (usageTypes.contains(UsageType.IMAGE_PANORAMA)) {
            return UsageType.IMAGE_PANORAMA;
        } else if (usageTypes.contains(UsageType.IMAGE_PORTRAIT)) {
            return UsageType.IMAGE_PORTRAIT;
        } else if (usageTypes.contains(UsageType.AR_V1)) {
            return UsageType.AR_V1;
        }

        return UsageType.UNKNOWN;
    }
}

/*
 * Builds a 360-degree panorama ad from a native ad unit. Hotspot coordinates are parsed from the
 * summary text, then the adView asset's JSON supplies the panorama image URL, the click
 * destination and one hotspot per image tile. The tile with vertical index zero is the panorama.
 * Higher vertical indexes are matched to coordinates by position, so the summary's coordinate
 * order must follow the tiles' vertical order. downloadPanoImage later fetches the panorama as a
 * bitmap and raises a flag the caller checks.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flurry.android.internal.YahooNativeAdAsset;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Pair;
import com.quatador.mobile.ads.sponsoredmoments.panorama.PanoramaUrls;
import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;
import com.quatador.mobile.ads.sponsoredmoments.utils.GlideCustomTarget;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMPanoramaAd extends SMAd implements PanoramaUrls{


    public static final String TAG = "SMPanoramaAd";

    public static final String CONTENT_TYPE_IMAGE = "image";
    public static final String CONTENT_TYPE = "contentType";
    public static final String URL = "url";
    public static final String ACTION_URLS = "actionUrls";
    public static final String IMPR_INTERNAL = "IMPR_INTERNAL";
    public static final String TILES = "TILES";
    public static final String USAGE_TYPE = "usageType";
    public static final String MEDIA_INFO = "mediaInfo";
    public static final String ADVIEW_TAG = "tag";
    public static final String AD_VIEW = "adView";
    public static final String EMBEDDED_LANDING_URLS = "embeddedLandingUrls";
    public static final String ASSET_INDEX = "assetIndex";
    public static final String ASSET_INDEX_VERTICAL = "assetIndexVertical";
    public static final String ASSETS = "assets";
    public static final String PREFIX_SUMMARY_360 = "360:";
    public static final String ASSET_ID = "assetId";
    public static final String CLICK_URL = "clickUrl";
    /**
     * First-element index used for the internal impression URL list, the mediaInfo array and the
     * embedded landing URL array.
     */
    public static final int INDEX_FOR_ASSETS = 0;
    /**
     * Compared against both values: only tiles whose assetIndex is zero are read, and among them
     * assetIndexVertical zero marks the panorama image.
     */
    public static final int PANO_ASSET_INDEX = 0;

    public String panoImageDestinationUrl;
    public String panoImageUrl;

    /**
     * Hotspot positions in summary order; entry n belongs to the tile whose assetIndexVertical is
     * n+1.
     */
    public ArrayList<Pair<Float, Float>> hotspotCoords = new ArrayList<>();
    /**
     * Hotspots keyed by zero-based position, that is assetIndexVertical minus one.
     */
    public HashMap<Integer, Hotspot> mHotSpotMap = new HashMap<>();

    public Bitmap panoImage;
    /**
     * Set by the Glide callback right after panoImage is assigned; stays false until the load
     * started by downloadPanoImage completes.
     */
    public boolean panoImageDownloaded = false;

    public SMPanoramaAd(YahooNativeAdUnit yahooNativeAdUnit) {
        super(yahooNativeAdUnit);

        String summary = yahooNativeAdUnit.getSummary();
        // The text after the first colon holds the coordinates; with no colon, indexOf gives -1,
        // so the whole summary is parsed. Example: "360:(0.5,0.25);(0.1,0.9)" yields
        // "(0.5,0.25);(0.1,0.9)".
        String hotspotCoordString = summary.substring(summary.indexOf(":") + 1);
        Log.d(TAG, "summary - " + yahooNativeAdUnit.getSummary());
        if (hotspotCoordString.length() > 0) {
            // Each ';' segment loses its parentheses and is split on ','. For example "(0.5,0.25)"
            // becomes the pair (0.5, 0.25). Segments without exactly two parts are skipped, and
            // unparsable numbers are logged and skipped; either way later coordinates move down to
            // lower positions.
            String [] coords = hotspotCoordString.split(";");
            for (String coord: coords) {
                coord = coord.replaceAll("\\(", "");
                coord = coord.replaceAll("\\)", "");
                String [] values = coord.split(",");
                if (values.length == 2) {
                    try {
                        float x = Float.parseFloat(values[0]);
                        float y = Float.parseFloat(values[1]);
                        Log.d(TAG, "hotspot coord x - " + x + " y - " + y);
                        hotspotCoords.add(new Pair<>(x, y));
                    }
                    catch (Exception e) {
                        Log.d(TAG, "Exception while parsing coord - " + coord);
                    }
                }
            }
        }

        for (YahooNativeAdAsset yahooNativeAdAsset : yahooNativeAdUnit.getAssetList()) {
            if (yahooNativeAdAsset.getName().equals(AD_VIEW)) {
                try {
                    // The tag and its assets list are JSON stored as strings inside the adView
                    // JSON, hence the nested parsing. Any missing key throws JSONException and
                    // abandons the rest of this asset.
                    JSONObject adView = new JSONObject(yahooNativeAdAsset.getValue());
                    JSONObject adViewTag = new JSONObject(adView.getString(ADVIEW_TAG));
                    JSONArray assets = new JSONArray(adViewTag.getString(ASSETS));

                    JSONObject actionUrls = adView.getJSONObject(ACTION_URLS);
                    JSONArray urls = actionUrls.getJSONArray(IMPR_INTERNAL);
                    // The first internal impression URL becomes the icon beacon of every hotspot.
                    String hotSpotIconBeaconUrl = urls.getString(INDEX_FOR_ASSETS);
                    panoImageDestinationUrl = adViewTag.getString(CLICK_URL);
                    for (int i = 0; i < assets.length(); ++i) {
                        final JSONObject asset = new JSONObject(String.valueOf(assets.getJSONObject(i)));
                        // Only TILES assets with assetIndex zero are considered. The first
                        // mediaInfo entry supplies the content type and URL, and a missing assetId
                        // defaults to 0.
                        if (asset.get(USAGE_TYPE).equals(TILES)) {
                            int assetVerticalIndex = asset.getInt(ASSET_INDEX_VERTICAL);
                            int assetIndex = asset.getInt(ASSET_INDEX);
                            if (assetIndex == PANO_ASSET_INDEX) {
                                JSONArray mediaInfo = new JSONArray(asset.getString(MEDIA_INFO));
                                long assetId = 0;
                                if (asset.has(ASSET_ID)) {
                                    assetId = asset.getLong(ASSET_ID);
                                }
                                JSONObject mediaInfoUrlObject = new JSONObject(mediaInfo.get(INDEX_FOR_ASSETS).toString());
                                String contentType = mediaInfoUrlObject.getString(CONTENT_TYPE);
                                String url = mediaInfoUrlObject.getString(URL);
                                Log.d(TAG, "content type - " + contentType);
                                // Vertical index zero is the panorama. Other tiles become hotspots
                                // only while the map holds fewer hotspots than there are
                                // coordinates and the index is at most the coordinate count, which
                                // keeps hotspotCoords.get(index - 1) in range.
                                if (assetVerticalIndex == PANO_ASSET_INDEX) {
                                    panoImageUrl = url;
                                    Log.d(TAG, "pano url - " + panoImageUrl);
                                }
                                else if (mHotSpotMap.size() < hotspotCoords.size()
                                        && assetVerticalIndex <= hotspotCoords.size()) {
                                    // Non-image tiles are ignored. Example: assetIndexVertical 2
                                    // takes hotspotCoords.get(1) and is stored under key 1.
                                    if (contentType.startsWith(CONTENT_TYPE_IMAGE)) {
                                        Hotspot.Builder hotSpotBuilder =
                                                new Hotspot.Builder(
                                                        hotspotCoords.get(assetVerticalIndex-1),
                                                        assetVerticalIndex-1);

                                        // Type 1 and the 75x75 icon size are the same for every
                                        // hotspot; the landing beacon reuses the ad's click URL.
                                        hotSpotBuilder.setImageUrl(url)
                                                .setType(1)
                                                .setIconBeaconUrl(hotSpotIconBeaconUrl)
                                                .setLandingBeaconUrl(panoImageDestinationUrl)
                                                .setIconDimensions(75, 75);

                                        Log.d(TAG, "hotspot image - " + url);
                                        Log.d(TAG, "hotspot icon beacon - " + hotSpotIconBeaconUrl);

                                        // Only the first embedded landing URL is used; with an
                                        // empty array the hotspot gets no landing URL. A missing
                                        // embeddedLandingUrls key throws and ends parsing.
                                        JSONArray embeddedLandingUrlsArray = new JSONArray(asset.getString(EMBEDDED_LANDING_URLS));
                                        if (embeddedLandingUrlsArray.length() > 0) {
                                            JSONObject embeddedLandingObject = new JSONObject(embeddedLandingUrlsArray.get(INDEX_FOR_ASSETS).toString());
                                            String landingUrl = embeddedLandingObject.getString(URL);
                                            hotSpotBuilder.setLandingUrl(landingUrl);
                                            Log.d(TAG, "hotspot landing url - " + landingUrl);
                                        }
                                        Log.d(TAG, "hotspot assetId - " + assetId);
                                        Log.d(TAG, "hotspot assetIndexVertical - " + assetVerticalIndex);
                                        hotSpotBuilder
                                                .setAssetId(assetId)
                                                .setAssetIndex(assetIndex)
                                                .setAssetVerticalIndex(assetVerticalIndex);
                                        mHotSpotMap.put(assetVerticalIndex-1, hotSpotBuilder.build());
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when this adView parse finishes without a JSONException, so a
                    // failure after the panorama URL was found leaves mIs360Ad unset.
                    if (panoImageUrl != null) mIs360Ad = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public HashMap<Integer, Hotspot> getHotspotMap(){
        return mHotSpotMap;
    }

    /**
     * Loads panoImageUrl asynchronously through Glide with the shared request options. Until the
     * callback runs, getPanoImageBitmap returns null and isPanoImageDownloaded returns false. Only
     * the single-argument onResourceReady does anything.
     */
    public void downloadPanoImage(final Context context) {
        GlideCustomTarget<Bitmap> glideCustomTarget = new GlideCustomTarget<>(
                new GlideResourceReadyCallBack() {

                    @Override
                    public void onResourceReady(Bitmap resource) {
                        panoImage = resource;
                        panoImageDownloaded = true;
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, ImageView imageView, HotpsotIconDrawable placeHolder) {

                    }
                }
        );
        Glide.with(context)
                .asBitmap()
                .load(getPanoImageUrl())
                .apply(MiscUtils.getRequestOptions())
                .into(glideCustomTarget);
    }

    public boolean isPanoImageDownloaded() {
        return panoImageDownloaded;
    }

    public Bitmap getPanoImageBitmap() {
        return panoImage;
    }

    @Override
    public String getPanoImageUrl() {
        return panoImageUrl;
    }

    @Override
    public String getPanoImageDestinationUrl() { return panoImageDestinationUrl; }

    /**
     * Pass-through variant that skips summary and JSON parsing, so hotspotCoords stays empty and
     * mIs360Ad is not set here. It stores the given hotspot map itself rather than a copy.
     */
    public SMPanoramaAd(YahooNativeAdUnit yahooNativeAdUnit, HashMap<Integer, Hotspot> hotspotMap, String destinationUrl, String panoImageUrl) {
        super(yahooNativeAdUnit);
        mHotSpotMap = hotspotMap;
        panoImageDestinationUrl = destinationUrl;
        this.panoImageUrl = panoImageUrl;
        mIsPassThrough = true;
    }
}

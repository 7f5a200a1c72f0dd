/*
 * Builds media-item fetch URLs and the requests that use them. buildUrl formats the identifier's
 * base URL with a comma-joined UUID list, adds a stream format chosen from the item's MIME type
 * and the fMP4 feature flag, then appends device, ad, session and configuration parameters from
 * the SapiMediaItemProviderConfig singleton and the item. appendCustomOptions and
 * appendGrowthParams are shared with RecommendedMediaItemsRequester so that both kinds of URL
 * carry per-item and global extra parameters. buildUrl also passes the item's location to the
 * SapiOkHttp singleton as a side effect.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations.VideoAnnotationDetails;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.MediaItemCallbackListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemsFetchRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SapiUrlUtils {
    /**
     * The aspect ratio is compared against this value; a ratio of zero omits aspectr.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Returns an unstarted request whose URL is built from an empty UUID list, so the base URL's
     * placeholder receives an empty string; the URL is null when the item has no identifier.
     */
    public static SapiMediaItemRequest createFetchRequest(SapiMediaItem sapiMediaItem, VideoAPITelemetryListener telemetryListener, MediaItemResponseListener responseListener) {
        String url = buildUrl(new ArrayList<>(), sapiMediaItem);
        MediaItemCallbackListener mediaItemCallbackListener
                = new MediaItemCallbackListener(sapiMediaItem, responseListener, telemetryListener, url);
        return new SapiMediaItemsFetchRequest(SapiOkHttp.getSapiService(),
                url, mediaItemCallbackListener, sapiMediaItem.getNetworkHeaders());
    }

    /**
     * Returns null when the item has no identifier, and otherwise the complete URL string.
     */
    @VisibleForTesting
    public static String buildUrl(List<String> uuidList, SapiMediaItem sapiMediaItem) {
        String adId = String.valueOf(SapiMediaItemProviderConfig.getInstance().getYvapAdId());
        String station = SapiMediaItemProviderConfig.getInstance().getSite();
        String devType = SapiMediaItemProviderConfig.getInstance().getDevType();
        String width = String.valueOf(sapiMediaItem.getContainerWidth());
        String height = String.valueOf(sapiMediaItem.getContainerHeight());
        Uri urlUri = null;

        if (sapiMediaItem.getMediaItemIdentifier() != null) {
            StringBuilder uuids = new StringBuilder();
            // A null or empty list leaves uuids empty; ["a","b","c"] becomes "a,b,c".
            if (uuidList != null) {
                for (int i = 0; i < uuidList.size(); i++) {
                    uuids.append(uuidList.get(i));
                    //Prevent trailing "," at the end of the uuid
                    if (i < uuidList.size() - 1) {
                        uuids.append(",");
                    }
                }
            }
            // The base URL is used as a format string; for example, a base ending in id=%s with
            // ["a","b"] gives id=a,b.
            String url = String.format(sapiMediaItem.getMediaItemIdentifier().getBaseUrl(), uuids);
            Uri.Builder urlBuilder = Uri.parse(url).buildUpon();

            // only append format when not audio only
            if (!sapiMediaItem.isAudioOnly()) {
                String format;
                String type = sapiMediaItem.getMimeType();

                boolean useFmp4 = SapiMediaItemProviderConfig.getInstance().getFeatureManager().isFMP4Enabled();

                String fmp4Format = "fmp4,m3u8,mp4";
                String m3u8Format = "m3u8";

                // Default when no MIME type below matches: fmp4,m3u8,mp4 with fMP4 enabled,
                // otherwise m3u8 alone.
                if (useFmp4) {
                    format = fmp4Format;
                } else {
                    format = m3u8Format;
                }

                // A known type puts its own format first; for example, mpd gives format=mpd with
                // fMP4 off and mpd,m3u8,fmp4,mp4 with it on, while unknown types keep the default.
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "mp4":
                            format = useFmp4 ? "mp4,fmp4,m3u8" : "mp4";
                            break;
                        case "mpd":
                            format = useFmp4 ? "mpd,m3u8,fmp4,mp4" : "mpd";
                            break;
                        case "hls-fmp4":
                            format = useFmp4 ? fmp4Format : "fmp4";
                            break;
                        case "hls":
                            format = useFmp4 ? "m3u8,fmp4,mp4" : m3u8Format;
                            break;
                    }
                }
                urlBuilder.appendQueryParameter("format", format);
            }

            // The location is handed to the shared SapiOkHttp instance; a null location skips the
            // call and leaves that instance untouched.
            if (sapiMediaItem.getLocation() != null) {
                SapiOkHttp.getInstance().setLocation(sapiMediaItem.getLocation());
            }

            urlBuilder.appendQueryParameter("acctid", adId)
                    .appendQueryParameter("site", station)
                    .appendQueryParameter("width", width)
                    .appendQueryParameter("height", height)
                    .appendQueryParameter("rt", "android_app")
                    .appendQueryParameter("devtype", devType)
                    .appendQueryParameter("man", SapiMediaItemProviderConfig.getInstance().getDeviceManufacturer())
                    .appendQueryParameter("class", SapiMediaItemProviderConfig.getInstance().getDeviceClass())
                    .appendQueryParameter("region", SapiMediaItemProviderConfig.getInstance().getRegion());
            // deviceId is sent only while ads opt-out is off, whereas dnt below always carries the
            // opt-out flag as true or false.
            if (!SapiMediaItemProviderConfig.getInstance().isAdsOptOut()) {
                urlBuilder.appendQueryParameter("deviceId", SapiMediaItemProviderConfig.getInstance().getEffectiveDeviceId());
            }
            urlBuilder.appendQueryParameter("dnt", String.valueOf(SapiMediaItemProviderConfig.getInstance().isAdsOptOut()))
            .appendQueryParameter("pspid", SapiMediaItemProviderConfig.getInstance().getApplicationSpaceId())
            .appendQueryParameter("hlspre", String.valueOf(SapiMediaItemProviderConfig.getInstance().isHlsPreEnabled()))
            .appendQueryParameter("pver", SapiMediaItemProviderConfig.getInstance().getPlayerVersion())
            .appendQueryParameter("bckt", SapiMediaItemProviderConfig.getInstance().getBucketGroup().getValue())
            .appendQueryParameter("lang", Locale.getDefault().toLanguageTag())
            .appendQueryParameter("expn", sapiMediaItem.getExperienceName())
            .appendQueryParameter("ads", "vrm2")
            .appendQueryParameter("appBundle", SapiMediaItemProviderConfig.getInstance().getContext().getPackageName());

            // Missing or empty session ids leave ps and plid out, just as in the recommendations
            // URL.
            if (!TextUtils.isEmpty((CharSequence) sapiMediaItem.getCustomInfo().get("videoSessionId"))) {
                urlBuilder.appendQueryParameter("ps", (String) sapiMediaItem.getCustomInfo().get("videoSessionId"));
            }
            if (!TextUtils.isEmpty((CharSequence) sapiMediaItem.getCustomInfo().get("playerSessionId"))) {
                urlBuilder.appendQueryParameter("plid", (String) sapiMediaItem.getCustomInfo().get("playerSessionId"));
            }
            // For example, 16/9 gives aspectr=1.7777778, while an unset ratio of 0 omits the
            // parameter.
            if (Float.compare(sapiMediaItem.getAspectRatio(), DEFAULT_VALUE) != 0) {
                urlBuilder.appendQueryParameter("aspectr", String.valueOf(sapiMediaItem.getAspectRatio()));
            }
            SapiMediaItemIdentifier sapiMediaItemIdentifier = sapiMediaItem.getMediaItemIdentifier();
            if (sapiMediaItemIdentifier.getAdDebug() != null) {
                urlBuilder.appendQueryParameter("ad_debug", sapiMediaItemIdentifier.getAdDebug());
            }

            // cdn is sent only when the config holds a non-empty value.
            if (!TextUtils.isEmpty(SapiMediaItemProviderConfig.getInstance().getCdn())) {
                urlBuilder = urlBuilder.appendQueryParameter("cdn", SapiMediaItemProviderConfig.getInstance().getCdn());
            }

            // Custom and growth parameters come after all fixed ones; repeated keys are appended
            // again rather than replaced.
            urlBuilder = appendCustomOptions(sapiMediaItem, urlBuilder);
            urlBuilder = appendGrowthParams(urlBuilder);
            if(!TextUtils.isEmpty(sapiMediaItem.getMediaItemIdentifier().getQueryString())) {
                urlBuilder = urlBuilder.appendEncodedPath(sapiMediaItem.getMediaItemIdentifier().getQueryString());
            }
            VideoAnnotationDetails videoAnnotationDetails = sapiMediaItem.getVideoAnnotationDetails();
            // annotation is added only when the item reports annotation details that carry a type.
            if (sapiMediaItem.checkVideoAnnotationNotNullAndHasAnnotationType()) {
                urlBuilder = urlBuilder.appendQueryParameter("annotation", videoAnnotationDetails.getVideoAnnotationType());
            }

            urlUri = urlBuilder.build();
            Log.i("a", "SAPI_URL: " + urlUri.toString());
        }
        return urlUri == null ? null : urlUri.toString();
    }

    /**
     * Adds each custom option as a query parameter in the map's iteration order; a null or empty
     * map returns the builder unchanged.
     */
    public static Uri.Builder appendCustomOptions(SapiMediaItem sapiMediaItem, Uri.Builder builder) {
        if ((sapiMediaItem.getCustomOptionsMap() != null && !sapiMediaItem.getCustomOptionsMap().isEmpty())) {
            for (Map.Entry<String, String> entry : sapiMediaItem.getCustomOptionsMap().entrySet()) {
                builder = builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

        }
        return builder;
    }

    /**
     * Works like appendCustomOptions but uses the config singleton's global growth parameters, so
     * every URL built here and in RecommendedMediaItemsRequester receives them; a null or empty
     * map changes nothing.
     */
    public static Uri.Builder appendGrowthParams(Uri.Builder builder) {
        Map<String, String> growthParams = SapiMediaItemProviderConfig.getInstance().getGrowthParams();
        if (growthParams != null && !growthParams.isEmpty()) {
            for (Map.Entry<String, String> pairs : growthParams.entrySet()) {
                builder = builder.appendQueryParameter(pairs.getKey(), pairs.getValue());
            }
        }
        return builder;
    }
}

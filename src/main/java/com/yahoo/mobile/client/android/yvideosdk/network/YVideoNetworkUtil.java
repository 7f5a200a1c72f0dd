package com.yahoo.mobile.client.android.yvideosdk.network;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.dratemex.mobile.client.android.videoconfig.util.LocaleUtil;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.data.YVideo;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.RelatedVideosFetchRequest;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.SapiRelatedVideoCallbackListener;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.SapiVideoCallbackListener;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.SapiVideoCallbackListenerWithRelatedVideoInstrumentation;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.VideosFetchRequest;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoFetchRequest;
import com.yahoo.mobile.client.android.yvideosdk.util.ScreenDimensionUtils;
import com.yahoo.mobile.client.android.yvideosdk.util.YVideoListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds request URLs and fetch requests for the video streams endpoint and the related-videos
 * endpoint. The injected FeatureManager is kept in a static field. The static helpers, such as
 * getContentFormatParam, therefore read the instance injected most recently, and they need the
 * constructor to have run at least once.
 */
@Deprecated
@Singleton
public class YVideoNetworkUtil {
    /**
     * When DRM is enabled this is put in front of the format list, so it becomes the first choice,
     * e.g. "mpd,m3u8".
     */
    private static final String DRM_FORMAT = "mpd";
    private static FeatureManager mFeatureManager;

    @Inject
    public YVideoNetworkUtil(FeatureManager featureManager) {
        mFeatureManager = featureManager;
    }

    /**
     * Takes the account id, site and device type from the config. Width is sent as 0 when the
     * input is vertical, otherwise as the maximum screen width, e.g. "0" versus "1080".
     */
    private static String createSapiUrl(String format, List<String> ids, OathVideoConfig videoConfig,
                                        boolean isHlsPre, InputOptions inputOptions) {
        return createSapiUrl(format, ids,
                String.valueOf(videoConfig.getYvapAdId()),
                videoConfig.getSite(),
                String.valueOf(inputOptions != null && inputOptions.getIsVertical()
                        ? 0 : ScreenDimensionUtils.getMaxScreenWidth()),
                videoConfig.getDevType(), videoConfig, isHlsPre, inputOptions);
    }

    /**
     * Creates a <code>YVideoFetchRequest</code> for an empty list of video ids.
     */
    private YVideoFetchRequest fakeYVideoFetchRequest(OathVideoConfig videoConfig, int sessionId,
                                                      VideoResponseListener videoResponseListener,
                                                      NetworkInstrumentationListener networkInstrumentationListener,
                                                      int failureCount,
                                                      InputOptions inputOptions) {
        // The empty id list still goes through getUrl and a listener, so callers get a normal
        // request object rather than null. The id segment of the URL is filled with an empty
        // string.
        List<String> videoIds = new ArrayList<>();
        String url = getUrl(failureCount, videoIds, videoConfig, inputOptions);
        SapiVideoCallbackListener videoCallbackListener = new SapiVideoCallbackListener(videoIds,
                inputOptions.getLocation(), videoResponseListener, networkInstrumentationListener, url);
        return new VideosFetchRequest(url, videoCallbackListener);
    }

    /**
     * Gets the content format query param.
     *
     * @param streamType the stream type to request.
     * @return get the request parameter for content format.
     */
    @NonNull
    public static String getContentFormatParam(int streamType) {
        // Turns the stream type into a comma-separated list ordered by preference. Types 0, 1 and
        // 2 put mp4, m3u8 and fmp4 first. Any other value falls back to m3u8 alone, or to fmp4
        // first when fMP4 is on. With fMP4 off only a single format is sent. For example, type 1
        // with fMP4 and DRM both on gives "mpd,m3u8,fmp4,mp4".
        String format;
        boolean fmp4Enabled = mFeatureManager.isFMP4Enabled();
        boolean drmEnabled = mFeatureManager.isDRMEnabled();

        switch (streamType) {
            case 0:
                format = fmp4Enabled
                        ? "mp4,fmp4,m3u8"
                        : "mp4";
                break;
            case 1:
                format = fmp4Enabled
                        ? "m3u8,fmp4,mp4"
                        : "m3u8";
                break;
            case 2:
                format = fmp4Enabled
                        ? "fmp4,m3u8,mp4"
                        : "fmp4";
                break;
            default:
                format = fmp4Enabled
                        ? "fmp4,m3u8,mp4"
                        : "m3u8";
                break;
        }

        if (drmEnabled) {
            format = DRM_FORMAT + "," + format;
        }

        return format;
    }

    /**
     * Only null is checked, so an empty string is still sent as an empty ad_debug value.
     */
    private static void ifPresentAppendAdDebugFrom(InputOptions inputOptions, Uri.Builder builder) {
        String adDebugUrl = inputOptions.getAdDebug();
        if (adDebugUrl != null) {
            builder.appendQueryParameter("ad_debug", adDebugUrl);
        }
    }

    /**
     * Each custom option is appended as its own query parameter after the standard ones. A key
     * that matches a standard name adds a second parameter and does not replace the first. Their
     * order follows the map's iteration order.
     */
    private static Uri.Builder ifPresentAppendCustomOptions(InputOptions inputOptions, Uri.Builder builder) {
        Uri.Builder newBuilder = builder;
        Map<String, String> customOpts = inputOptions.getCustomOptions();
        if (customOpts != null && !customOpts.isEmpty()) {
            for(Map.Entry<String, String> entry : customOpts.entrySet()) {
                newBuilder = newBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return newBuilder;
    }

    /**
     * Builds the relate videos endpoint
     *
     * @return the relate videos endpoint
     */
    @VisibleForTesting
    public String getRelateVideoUrl(final String channelId, final String channelAlias, final String uuid,
                                    OathVideoConfig videoConfig, final int screenWidth, final int start,
                                    final int count, final String expn) {

        // Every parameter below is appended to the base URL supplied by the FeatureManager.
        Uri.Builder builder = Uri.parse(mFeatureManager.getRelatedVideoApiBaseUrl()).buildUpon();

        // At most one lookup key is sent, in priority order: uuid, then channel id, then alias. If
        // all three are empty, none of them is sent.
        if (!TextUtils.isEmpty(uuid)) {
            builder.appendQueryParameter("video_uuid", uuid);
        } else if (!TextUtils.isEmpty(channelId)) {
            builder.appendQueryParameter("channel_id", channelId);
        } else if (!TextUtils.isEmpty(channelAlias)) {
            builder.appendQueryParameter("channel_alias", channelAlias);
        }

        // screenWidth is sent as image_sizes. The pver value matches the one on the streams URL,
        // so both endpoints report the same version.
        builder.appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("dev_type", videoConfig.getDevType())
                .appendQueryParameter("man", videoConfig.getDeviceManufacturer())
                .appendQueryParameter("site", videoConfig.getSite())
                .appendQueryParameter("image_sizes", String.valueOf(screenWidth))
                .appendQueryParameter("region", videoConfig.getRegion())
                .appendQueryParameter("expn", expn)
                .appendQueryParameter("pver", "8.20.2")
                .appendQueryParameter("lang", LocaleUtil.getLanguageTag())
                .appendQueryParameter("appBundle", videoConfig.getContext()
                        .getPackageName());
        return builder.build().toString();
    }

    /**
     * Once failureCount reaches the threshold, the failover URL for the first id is used in place
     * of the streams URL. With a threshold of 2, failures 0 and 1 use the streams URL and 2 or
     * more use failover. An empty failover URL falls back to the streams URL. An empty id list
     * always uses the streams URL, because failover needs a first id.
     */
    @VisibleForTesting
    public String getUrl(int failureCount, List<String> videoIds, OathVideoConfig videoConfig, InputOptions inputOptions) {
        if (failureCount >= mFeatureManager.getSapiFailoverThreshold() && !videoIds.isEmpty()) {
            String failoverUrl = mFeatureManager.getSapiFailoverUrl(videoIds.get(0));
            if (!TextUtils.isEmpty(failoverUrl)) {
                return failoverUrl;
            }
        }
        return createSapiUrl(mFeatureManager.getSapiStreamsUrl(), videoIds, videoConfig, mFeatureManager.useHlsPre(), inputOptions);
    }

    /**
     * Requests a video with ads
     *
     * @param videoIds            a list of video UUIDs - can return multiple videos
     * @param videoConfig         - {@link OathVideoConfig}
     * @param sessionId           - the session id used to query
     * @param videoListener       - the listener for network callback
     * @param instrListener       - the listener for instrumentation
     * @param failureCount        - count to compare against failover threshold setting
     * @param inputOptions        - optional InputOptions
     * @return the YVideo fetch request
     */
    public YVideoFetchRequest requestMultipleVideoWithAds(List<String> videoIds,
                                                          OathVideoConfig videoConfig,
                                                          int sessionId,
                                                          VideoResponseListener videoListener,
                                                          NetworkInstrumentationListener instrListener,
                                                          int failureCount,
                                                          InputOptions inputOptions) {
        // A null or empty list gives a request built from an empty id list instead of null.
        // inputOptions is dereferenced for its location here, so it must not be null.
        if (videoIds == null || videoIds.isEmpty()) {
            return fakeYVideoFetchRequest(videoConfig, sessionId, videoListener, instrListener, failureCount, inputOptions);
        }

        String url = getUrl(failureCount, videoIds, videoConfig, inputOptions);
        SapiVideoCallbackListener videoCallbackListener = new SapiVideoCallbackListener(videoIds,
                inputOptions.getLocation(), videoListener, instrListener, url);
        return new VideosFetchRequest(url, videoCallbackListener);
    }

    /**
     * Requests multiple videos with a ad related video instrumentation listener
     * This is the special use case of multiple video request
     *
     * @param yVideoList           a list of videos - can return multiple videos
     * @param videoConfig          - {@link OathVideoConfig}
     * @param sessionId            - the session id used to query
     * @param videoListener        - the listener for network callback
     * @param instrListener        - the listener for instrumentation
     * @param failureCount         - count to compare against failover threshold setting
     * @param inputOptions         - optional InputOptions
     * @return the YVideo fetch request
     */
    public YVideoFetchRequest requestMultipleVideoWithAdsWithRelatedVideoInstrumentation(List<YVideo> yVideoList,
                                                                                         OathVideoConfig videoConfig,
                                                                                         int sessionId,
                                                                                         VideoResponseListener videoListener,
                                                                                         NetworkInstrumentationListener instrListener,
                                                                                         int failureCount,
                                                                                         InputOptions inputOptions) {
        if (yVideoList == null || yVideoList.isEmpty()) {
            return fakeYVideoFetchRequest(videoConfig, sessionId, videoListener,
                    instrListener, failureCount, inputOptions);
        }

        // The uuids build the URL, while the full YVideo list is handed to the listener for
        // related-video instrumentation.
        List<String> uuidList = YVideoListUtil.getUUidListFromYVdieoList(yVideoList);

        String url = getUrl(failureCount, uuidList, videoConfig, inputOptions);

        SapiVideoCallbackListenerWithRelatedVideoInstrumentation videoCallbackListener = new SapiVideoCallbackListenerWithRelatedVideoInstrumentation(
                uuidList, inputOptions.getLocation(), videoListener, instrListener,
                url, yVideoList);
        return new VideosFetchRequest(url, videoCallbackListener);
    }

    /**
     * Requests related videos
     *
     * @param inputOptions    - input options configuration object
     * @param videoConfig     - video configuration
     * @param screenWidth     - screen width
     * @param videoListener   - video listener
     * @param instrListener   - instrumentation listener
     * @param start           - start index
     * @param count           - count value
     * @return fetch request for related videos
     */
    public YVideoFetchRequest requestRelatedVideos(InputOptions inputOptions,
                                                   OathVideoConfig videoConfig,
                                                   int screenWidth,
                                                   VideoResponseListener videoListener,
                                                   NetworkInstrumentationListener instrListener,
                                                   int start, int count) {
        // Which of uuid, channel id or alias actually goes into the URL is decided by
        // getRelateVideoUrl.
        String uuid = inputOptions.getVideoUUid();
        String channelId = inputOptions.getChannelId();
        String channelAlias = inputOptions.getChannelAlias();
        String expn = inputOptions.getExperienceName();

        String url = getRelateVideoUrl(channelId, channelAlias, uuid, videoConfig,
                screenWidth, start, count, expn);

        // No ids or location are passed, so this listener works only from the response and the
        // URL.
        SapiRelatedVideoCallbackListener videoCallbackListener =
                new SapiRelatedVideoCallbackListener(null, null, videoListener,
                instrListener, url);
        return new RelatedVideosFetchRequest(url, videoCallbackListener);
    }

    /**
     * Requests a video with ads
     *
     * @param inputOptions        - input options configuration object
     * @param videoConfig         - video configuration
     * @param sessionId           - session id
     * @param videoListener       - video listener
     * @param instrListener       - instrumentation listener
     * @param failureCount        - count to use for comparison to failover threshold setting
     * @return the request
     */
    public YVideoFetchRequest requestSingleVideoWithAds(InputOptions inputOptions,
                                                        OathVideoConfig videoConfig,
                                                        int sessionId,
                                                        VideoResponseListener videoListener,
                                                        NetworkInstrumentationListener instrListener,
                                                        int failureCount) {
        // The list always has exactly one element, so the failover branch in getUrl always has a
        // first id to read.
        List<String> videoIds = Collections.singletonList(inputOptions.getVideoUUid());

        String url = getUrl(failureCount, videoIds, videoConfig, inputOptions);

        SapiVideoCallbackListener videoCallbackListener = new SapiVideoCallbackListener(videoIds,
                inputOptions.getLocation(), videoListener, instrListener, url);
        return new VideosFetchRequest(url, videoCallbackListener);
    }

    /**
     * Creates a sapi string with UUID's created in with the <code>String.format</code>.
     * This API is used to construct a URL for multiple videos.
     *
     * @param format       the format with the placeholder sapi uuids.
     * @param ids          the sapi uuids.
     * @return the sapi url with the sapi uuids substituted into place
     */
    private static String createSapiUrl(String format, List<String> ids,
                                        String acctId, String site, String width,
                                        String devType, OathVideoConfig videoConfig,
                                        boolean isHlsPre, InputOptions inputOptions) {
        // Joins the ids with commas, e.g. [a, b] becomes "a,b". A null list gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                builder.append(ids.get(i));
                if (i < ids.size() - 1) {
                    builder.append(",");
                }
            }
        }
        // The joined ids fill the format's placeholder, e.g. "x/%s" becomes "x/a,b".
        String url = String.format(format, builder);
        // inputOptions must not be null, because its mime type chooses the format list and several
        // later parameters are read from it.
        String formatParam = getContentFormatParam(inputOptions.getMimeType());
        Uri.Builder uriBuilder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("acctid", acctId)
                .appendQueryParameter("format", formatParam)
                .appendQueryParameter("site", site)
                .appendQueryParameter("width", width)
                .appendQueryParameter("rt", "android_app")
                .appendQueryParameter("devtype", devType)
                .appendQueryParameter("region", videoConfig.getRegion())
                .appendQueryParameter("man", videoConfig.getDeviceManufacturer())
                .appendQueryParameter("class", videoConfig.getDeviceClass())
                .appendQueryParameter("expn", inputOptions.getExperienceName());

        // deviceId is sent only when the user has not opted out of ads. The dnt parameter carries
        // the opt-out flag in both cases.
        if (!videoConfig.isAdsOptOut()) {
            uriBuilder
                    .appendQueryParameter("deviceId", videoConfig.getEffectiveDeviceId());
        }
        uriBuilder
                .appendQueryParameter("dnt", String.valueOf(videoConfig.isAdsOptOut()))
                .appendQueryParameter("pspid", videoConfig.getApplicationSpaceId())
                .appendQueryParameter("hlspre", String.valueOf(isHlsPre))
                .appendQueryParameter("pver", "8.20.2")
                .appendQueryParameter("lang", LocaleUtil.getLanguageTag())
                .appendQueryParameter("ads", "vrm2")
                .appendQueryParameter("appBundle", videoConfig.getContext()
                        .getPackageName());

        // An aspect ratio of exactly 0 counts as unset and is left out.
        if (Float.compare(inputOptions.getAspectRatio(), 0.f) != 0) {
            uriBuilder.appendQueryParameter("aspectr", String.valueOf(inputOptions.getAspectRatio()));
        }

        ifPresentAppendAdDebugFrom(inputOptions, uriBuilder);

        // Custom options come after the fixed parameters and ad_debug, and before cdn.
        uriBuilder = ifPresentAppendCustomOptions(inputOptions, uriBuilder);

        // If cdn id available add it as a query parameter
        String cdn = mFeatureManager.getCdn();
        if (!TextUtils.isEmpty(cdn)) {
            uriBuilder.appendQueryParameter("cdn", cdn);
        }

        return uriBuilder.build().toString();
    }
}

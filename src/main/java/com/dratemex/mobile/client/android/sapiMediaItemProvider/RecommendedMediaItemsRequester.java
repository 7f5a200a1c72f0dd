/*
 * Runs a two-step recommendation fetch. createRequest builds a recommendations URL from the item's
 * identifier, the SapiMediaItemProviderConfig singleton and the item's custom info, and returns an
 * unstarted request whose callback hands the recommended items to the inner
 * RecommendedMediaItemsListener. That listener drops invalid items, joins their UUIDs into a
 * second URL through SapiUrlUtils.buildUrl, and starts a second fetch whose results reach the
 * caller's response listener through a recommendation-instrumentation callback. The paging window
 * comes from the constructor, or defaults to start 0 and count 20.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.MediaItemCallbackListenerWithRecommendationInstrumentation;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.RecommendedMediaItemsCallbackListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.RecommendedMediaItemsFetchRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemsFetchRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.SapiMediaItemsListUtil;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.ScreenDimensionUtils;

import java.util.List;
import java.util.Locale;

public class RecommendedMediaItemsRequester extends SapiMediaItemRequestBuilder {

    public static final int DEFAULT_START = 0;
    /**
     * Offset sent as the start query parameter; it stays 0 unless the five-argument constructor
     * sets it.
     */
    public int start = DEFAULT_START;
    /**
     * Sent as the count query parameter; 20 unless overridden.
     */
    public int count = 20;
    /**
     * Replaced on every createRequest call and passed to that call's callback, so each request
     * delivers its list to its own listener.
     */
    public RecommendedMediaItemsListener recommendedListener;


    public RecommendedMediaItemsRequester(SapiMediaItem sapiMediaItem,
                                   VideoAPITelemetryListener telemetryListener,
                                   MediaItemResponseListener responseListener) {
        super(sapiMediaItem, telemetryListener, responseListener);
    }

    /**
     * Overrides the window; for example start 20 and count 10 put start=20&count=10 into the URL.
     */
    public RecommendedMediaItemsRequester(SapiMediaItem sapiMediaItem,
                                   VideoAPITelemetryListener telemetryListener,
                                   MediaItemResponseListener responseListener,
                                   int start,
                                   int count) {
        super(sapiMediaItem, telemetryListener, responseListener);
        this.start = start;
        this.count = count;
    }

    /**
     * When mediaItem or its identifier is null, the URL stays null and the request is still built
     * with it; the headers are null as well when mediaItem is null.
     */
    @Override
    public SapiMediaItemRequest createRequest() {
        Log.d("RecommendedMediaItemsRequester", "getMediaItemFetchRequest " + this);
        recommendedListener = new RecommendedMediaItemsListener();
        int maxScreenWidth = ScreenDimensionUtils.getMaxScreenWidth();
        String url = null;
        if (mediaItem != null && mediaItem.getMediaItemIdentifier() != null) {
            SapiMediaItemIdentifier mediaItemIdentifier = mediaItem.getMediaItemIdentifier();
            Uri.Builder urlBuilder = Uri.parse(mediaItemIdentifier.getRecommendedMediaItemsBaseUrl()).buildUpon();
            // recommendations are keyed by video, else by channel id, else by channel alias
            if (!TextUtils.isEmpty(mediaItemIdentifier.getId())) {
                urlBuilder.appendQueryParameter("video_uuid", mediaItemIdentifier.getId());
            } else if (!TextUtils.isEmpty(mediaItemIdentifier.getChannelId())) {
                urlBuilder.appendQueryParameter("channel_id", mediaItemIdentifier.getChannelId());
            } else if (!TextUtils.isEmpty(mediaItemIdentifier.getChannelName())) {
                urlBuilder.appendQueryParameter("channel_alias", mediaItemIdentifier.getChannelName());
            }
            // Appended in this fixed order; image_sizes carries the maximum screen width read
            // above, and lang carries the default locale's language tag, such as en-US.
            urlBuilder.appendQueryParameter("start", String.valueOf(start))
                    .appendQueryParameter("count", String.valueOf(count))
                    .appendQueryParameter("dev_type", SapiMediaItemProviderConfig.getInstance().getDevType())
                    .appendQueryParameter("man", SapiMediaItemProviderConfig.getInstance().getDeviceManufacturer())
                    .appendQueryParameter("class", SapiMediaItemProviderConfig.getInstance().getDeviceClass())
                    .appendQueryParameter("site", SapiMediaItemProviderConfig.getInstance().getSite())
                    .appendQueryParameter("image_sizes", String.valueOf(maxScreenWidth))
                    .appendQueryParameter("region", SapiMediaItemProviderConfig.getInstance().getRegion())
                    .appendQueryParameter("pver", SapiMediaItemProviderConfig.getInstance().getPlayerVersion())
                    .appendQueryParameter("bckt", SapiMediaItemProviderConfig.getInstance().getBucketGroup().getValue())
                    .appendQueryParameter("lang", Locale.getDefault().toLanguageTag())
                    .appendQueryParameter("expn", mediaItem.getExperienceName())
                    .appendQueryParameter("appBundle", SapiMediaItemProviderConfig.getInstance().getContext().getPackageName());
            // A missing key yields null, which TextUtils.isEmpty treats as empty, so ps and plid
            // are sent only for non-empty session ids.
            if (!TextUtils.isEmpty((CharSequence) mediaItem.getCustomInfo().get("videoSessionId"))) {
                urlBuilder.appendQueryParameter("ps", (String) mediaItem.getCustomInfo().get("videoSessionId"));
            }
            if (!TextUtils.isEmpty((CharSequence) mediaItem.getCustomInfo().get("playerSessionId"))) {
                urlBuilder.appendQueryParameter("plid", (String) mediaItem.getCustomInfo().get("playerSessionId"));
            }
            // Custom options are appended before growth parameters, and both come after the fixed
            // ones; appendQueryParameter only appends, so a repeated key appears twice rather than
            // replacing the earlier value.
            urlBuilder = SapiUrlUtils.appendGrowthParams(SapiUrlUtils.appendCustomOptions(mediaItem, urlBuilder));
            // Only a null value skips ad_debug; an empty string is still appended.
            if (mediaItemIdentifier.getAdDebug() != null) {
                urlBuilder.appendQueryParameter("ad_debug", mediaItemIdentifier.getAdDebug());
            }
            url = urlBuilder.build().toString();
        }
        // The callback gets the URL, the telemetry listener and recommendedListener; the
        // recommended list reaches onMediaItemsAvailable through this listener.
        RecommendedMediaItemsCallbackListener listener = new RecommendedMediaItemsCallbackListener(mediaItem,
                telemetryListener, recommendedListener, url);
        return new RecommendedMediaItemsFetchRequest(SapiOkHttp.getSapiService(), url, listener,
                mediaItem != null ? mediaItem.getNetworkHeaders() : null);
    }


    /**
     * Inner, non-static class, so it reads the enclosing requester's inherited mediaItem,
     * telemetryListener and responseListener fields.
     */
    public class RecommendedMediaItemsListener implements MediaItemResponseListener<SapiMediaItem> {

        @Override
        public void onMediaItemsAvailable(List<SapiMediaItem> list) {
            // Filters the passed list in place; if every item is invalid the list ends empty, no
            // second request is made, and the caller's listener is not called from here.
            SapiMediaItemsListUtil.removeInvalidSapiMediaItemsFromList(list);
            if (!list.isEmpty()) {
                Log.d("RecommendedMediaItemsRequester",
                        "getSapiMediaItemFetchRequestWithRecommendedMediaItems " + RecommendedMediaItemsRequester.this);
                ScreenDimensionUtils.getMaxScreenWidth();
                SapiMediaItemRequest request;
                if (!list.isEmpty()) {
                    // The surviving items' UUIDs are comma-joined into the original item's base
                    // URL; for example, three valid items become one request for all three ids.
                    String url = SapiUrlUtils.buildUrl(SapiMediaItemsListUtil.getUUidListFromSapiMediaItemsList(list),
                            mediaItem);
                    // The instrumentation callback also receives the recommended list along with
                    // the URL and the caller's listener.
                    MediaItemCallbackListenerWithRecommendationInstrumentation instrumentation =
                            new MediaItemCallbackListenerWithRecommendationInstrumentation(mediaItem,
                                    telemetryListener, responseListener, url, list);
                    request = new SapiMediaItemsFetchRequest(SapiOkHttp.getSapiService(), url, instrumentation,
                            mediaItem.getNetworkHeaders());
                } else {
                    request = SapiUrlUtils.createFetchRequest(mediaItem, telemetryListener, responseListener);
                }
                // This second request starts itself here, unlike the one returned by
                // createRequest, which its caller starts.
                request.start();
            }
        }
    }


}

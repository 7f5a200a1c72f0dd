/*
 * Turns the metadata service's JSON answer, which Gson reads into the query, results and mediaObj
 * tree, into SapiMediaItem objects. toSapiMediaItems walks the array that getMediaObjects returns
 * and converts each non-null entry with toSapiMediaItem. That conversion starts from the
 * identifier and player settings of the requested item, then fills in status, metadata, license,
 * metrics, ad config and streams from the answer. If the answer has an ad config but the request
 * had no ads delegate, resolveAdsDelegate asks the config's bucket for one. A missing section of
 * the answer leaves the matching item fields unset.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import android.text.TextUtils;
import android.util.Log;

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.BucketResolver;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMetaData;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiSource;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiSourceItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiStream;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiVideoStreamMetaData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The metadata service's answer: query.results.mediaObj holds one entry per requested video.
 */
public class SapiMediaItemResponse {

    @SerializedName("query")
    public Query query;

    /**
     * The media objects of the answer; empty when it has none.
     */
    public MediaObj[] getMediaObjects() {
        // A null at any level of query.results.mediaObj gives an empty array, so toSapiMediaItems
        // returns an empty list.
        if (query == null || query.results == null || query.results.mediaObj == null) {
            return new MediaObj[0];
        }
        return query.results.mediaObj;
    }

    /**
     * One media item per media object of the answer, carrying over what the requested item was
     * asked with (experience, headers, location, custom options and info, container size).
     */
    public List<SapiMediaItem> toSapiMediaItems(SapiMediaItem requested) {
        List<SapiMediaItem> items = new ArrayList<>();
        for (MediaObj mediaObj : getMediaObjects()) {
            // Null entries are skipped, so the list can be shorter than mediaObj: three entries
            // with one null give two items, in answer order.
            if (mediaObj != null) {
                items.add(toSapiMediaItem(mediaObj, requested));
            }
        }
        return items;
    }

    static SapiMediaItem toSapiMediaItem(MediaObj mediaObj, SapiMediaItem requested) {
        SapiMediaItem item = new SapiMediaItem();
        // When the request has an identifier, the new identifier is built from a copy of it, so
        // its other fields carry over; with no request, a fresh builder is used.
        SapiMediaItemIdentifier.Builder identifier = requested != null && requested.getMediaItemIdentifier() != null
                ? requested.getMediaItemIdentifier().toBuilder() : SapiMediaItemIdentifier.builder();
        // The id comes from the answer, and the uuid list, channel id and channel name are
        // cleared. An item asked for by a list of ids or by a channel is then identified only by
        // its own video id.
        item.setMediaItemIdentifier(identifier.id(mediaObj.id).uuidList(null).channelId(null).channelName(null).build());
        if (requested != null) {
            item.setExperienceName(requested.getExperienceName());
            item.setExperienceType(requested.getExperienceType());
            item.setLocation(requested.getLocation());
            item.setNetworkHeaders(requested.getNetworkHeaders());
            item.setCustomOptionsMap(requested.getCustomOptionsMap());
            item.setCustomInfo(requested.getCustomInfo());
            item.setAspectRatio(requested.getAspectRatio());
            item.setMimeType(requested.getMimeType());
            item.setAudioOnly(requested.isAudioOnly());
            item.setContainerSize(requested.getContainerWidth(), requested.getContainerHeight());
            item.setSyncConfig(requested.getSyncConfig());
            item.setVideoAnnotationDetails(requested.getVideoAnnotationDetails());
            item.setAdsDelegate(requested.getAdsDelegate());
        }
        if (mediaObj.status != null) {
            item.setStatusCode(mediaObj.status.code);
            item.setStatusMessage(mediaObj.status.msg);
        }
        Meta meta = mediaObj.meta;
        if (meta != null) {
            item.setLiveState(meta.liveState);
            // The type depends only on liveState: null or an empty string gives "vod", and any
            // non-empty value gives "live".
            item.setType(TextUtils.isEmpty(meta.liveState) ? "vod" : "live");
            item.setEventStart(meta.eventStart);
            item.setCastable(meta.castable);
            // The thumbnail URL fills both the thumbnail and the poster. The provider fields are
            // null when the provider block is absent, and cues start as an empty list.
            item.setMetaData(SapiMetaData.builder()
                    .title(meta.title)
                    .description(meta.description)
                    .duration(meta.duration)
                    .publishTime(meta.publishTime)
                    .thumbnailUrl(meta.thumbnail)
                    .posterUrl(meta.thumbnail)
                    .providerName(meta.provider == null ? null : meta.provider.name)
                    .providerId(meta.provider == null ? null : meta.provider.providerId)
                    .viewCount(meta.viewCount)
                    .liveLabel(meta.liveLabel)
                    .syncPointSec(meta.syncPointSec)
                    .articleUrl(meta.url)
                    .videoTypes(meta.videoTypes)
                    .genre(meta.genre)
                    .showName(meta.showName)
                    .cues(Collections.<Cue>emptyList())
                    .build());
        }
        if (mediaObj.license != null) {
            item.setLiveScrubbingAllowed(mediaObj.license.liveScrubbingAllowed);
        }
        if (mediaObj.metrics != null) {
            item.setVideoMetricClassificationComscore6(mediaObj.metrics.comscore6);
        }
        item.setVrm(mediaObj.vrm);
        // A delegate passed in with the request takes precedence; a delegate is only looked up
        // when the request had none and the video has an ad config.
        if (item.getAdsDelegate() == null && mediaObj.vrm != null) {
            item.setAdsDelegate(resolveAdsDelegate());
        }
        List<SapiStream> streams = new ArrayList<>();
        if (mediaObj.streams != null) {
            for (Stream stream : mediaObj.streams) {
                if (stream != null) {
                    streams.add(SapiStream.builder()
                            .streamUrl(stream.getUrl())
                            .mimeType(stream.mimeType)
                            .videoStreamMetaData(SapiVideoStreamMetaData.builder()
                                    .width(stream.width).height(stream.height).bitrate(stream.bitrate).build())
                            .build());
                }
            }
        }
        // The first kept stream's URL and MIME type become the source's main URL and content type,
        // and all kept streams go into one source item. With no streams, the item gets no source.
        if (!streams.isEmpty()) {
            item.setSource(SapiSource.builder()
                    .streamingUrl(streams.get(0).getStreamUrl())
                    .contentType(streams.get(0).getMimeType())
                    .sourceItemList(Collections.singletonList(SapiSourceItem.builder().streams(streams).build()))
                    .build());
        }
        return item;
    }

    /**
     * The ads delegate that the config's bucket picks for a video with an ad config (its resolver
     * listener installs the ad processors then); none while the SDK has not set the config up.
     */
    static AdsDelegate resolveAdsDelegate() {
        // Any exception from the config lookup or from bucket resolution is logged and turned into
        // null, so the item is still returned, only without an ads delegate.
        try {
            return BucketResolver.provideAdsDelegate(SapiMediaItemProviderConfig.getInstance());
        } catch (Exception e) {
            Log.w("SapiMediaItemResponse", "no ads delegate", e);
            return null;
        }
    }

    /**
     * Told when the ads delegate of the metadata provider has been picked, so that the ad
     * processors can be installed.
     */
    public interface SkyhighAdsDelegateResolverListener {
        void onSkyhighAdsDelegateResolved();
    }
}

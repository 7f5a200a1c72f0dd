/*
 * Turns a related-videos channel response into playable media items, one per video in the
 * channel's first result. getRelatedVideosList first checks isValidResponse. For each video it
 * then normalises the streaming URL to an .m3u8 path and picks a thumbnail that matches the screen
 * width. It also copies metadata, instrumentation, tags, tickers and connection rules into a
 * SapiMediaItem. getInstrumentString reads the same first result, and the inherited mChannel is
 * the only state either method reads; every call builds a new list.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.ScreenDimensionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecommendedMediaItemResponse extends ChannelResponse {

    /**
     * True only when the inherited channel, its result array and at least one result all exist, so
     * callers may safely index result 0 after this check.
     */
    private boolean isValidResponse()
    {
        if(mChannel == null)
        {
            return false;
        }

        if(mChannel.mResult == null)
        {
            return false;
        }

        if(mChannel.mResult.length == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Repeats the isValidResponse checks inline and returns the first result's instrument string,
     * or null when there is no first result.
     */
    public String getInstrumentString() {
        if(mChannel != null
                && mChannel.mResult != null
                && mChannel.mResult.length != 0) {
            return mChannel.mResult[0].mInstrument;
        }

        return null;
    }

    /**
     * Returns an empty list, never null, when the response is invalid or the first result has no
     * videos. Results after index 0 are ignored.
     */
    public List<SapiMediaItem> getRelatedVideosList()
    {
        ArrayList<SapiMediaItem> mediaItemList = new ArrayList<>();

        if(!isValidResponse())
        {
            return mediaItemList;
        }

        VideoDetailsResponse videosList[] = mChannel.mResult[0].mVideos;

        if(videosList != null && videosList.length > 0 )
        {
            for(VideoDetailsResponse video : videosList)
            {
                String validUrl = null;
                // insert ".m3u8" between the path and the query string
                if(!TextUtils.isEmpty(video.mStreamingUrl)) {
                    // Example: "h/p/master?x=1" splits into the path "h/p/master" and the query
                    // "x=1", giving "h/p/master.m3u8?x=1". A path that already ends in .m3u8 keeps
                    // the URL unchanged. Java's split drops trailing empty pieces, so "h/p?"
                    // becomes "h/p.m3u8" with no question mark.
                    String AuthNPathSuffix = video.mStreamingUrl.split("\\?")[0];
                    if (AuthNPathSuffix.endsWith(".m3u8")) {
                        validUrl = video.mStreamingUrl;
                    } else {
                        String[] urlParts = video.mStreamingUrl.split("\\?");
                        String url = AuthNPathSuffix + ".m3u8" + (urlParts.length > 1 ? "?" + urlParts[1] : "");
                        validUrl = url;
                    }
                }

                // A null or empty streaming URL leaves validUrl null, and getValidStreamingUrl
                // turns that into an empty string before the source is built.
                SapiSource source = SapiSource.builder()
                        .streamingUrl(SapiSource.getValidStreamingUrl(validUrl))
                        .build();

                String imageUrl = null;
                ThumbnailDetailsResponse thumbnailList[] = video.mThumbnails;

                if(thumbnailList != null && thumbnailList.length > 0 )
                    imageUrl = thumbnailList[0].mUrl;

                // The first thumbnail is the fallback. Only when it has a URL and more thumbnails
                // exist is the list searched for a tag equal to the max screen width in decimal;
                // for example, width 1080 matches tag "1080", and the first match wins.
                if(imageUrl != null && thumbnailList.length > 1)
                {
                    int maxScreenWidth = ScreenDimensionUtils.getMaxScreenWidth();
                    String maxScreenWidthStr = String.valueOf(maxScreenWidth);

                    for(ThumbnailDetailsResponse thumbnail : video.mThumbnails)
                    {
                        if(maxScreenWidthStr.equalsIgnoreCase(thumbnail.mTag))
                        {
                            imageUrl = thumbnail.mUrl;
                            break;
                        }
                    }
                }

                SapiMediaItem mediaItem = new SapiMediaItem();

                SapiMetaData.Builder metaDataBuilder = SapiMetaData.builder()
                        .title(Html.fromHtml(video.mTitle).toString())
                        .duration(video.mDuration.longValue())
                        .publishTime(video.mPublishTime)
                        .thumbnailUrl(imageUrl)
                        .posterUrl(imageUrl)
                        .description(Html.fromHtml(video.mDescription).toString())
                        .providerName(video.mProviderName)
                        .viewCount(video.mViewCount);

                SapiMediaItemIdentifier.Builder itemIdentifierBuilder = SapiMediaItemIdentifier.builder()
                        .id(video.mId);

                // Every item built here gets the same fixed status pair and the "vod" type.
                mediaItem.setStatusCode("100");
                mediaItem.setStatusMessage("ready");

                mediaItem.setMetaData(metaDataBuilder.build());
                mediaItem.setType("vod");

                if (video.mInstrument != null) {
                    mediaItem.setPlaylistInstrumentation(video.mInstrument);
                    // The whole instrument object goes to the playlist instrumentation. Only its
                    // "context" member, serialised as JSON text, goes into the identifier's
                    // instrumentation, and a missing member passes null.
                    JsonElement context = video.mInstrument.get("context");

                    SapiMediaItemInstrumentation mediaItemInstrumentation = new SapiMediaItemInstrumentation(null,
                                                                                                            null,
                                                                                                            context != null ? context.toString() : null,
                                                                                                            null,
                                                                                                            null,
                                                                                                            null);
                    itemIdentifierBuilder.mediaItemInstrumentation(mediaItemInstrumentation);
                }

                mediaItem.setMediaItemIdentifier(itemIdentifierBuilder.build());

                if (video.mVrm != null) {
                    mediaItem.setVrm(video.mVrm);
                }

                List<String> allowedConnectionTypes = video.allowedConnectionTypes;

                // The flag stays true when the list is null or has no exact "mobile wireless"
                // entry, and turns false at the first such entry.
                boolean allowDownloadOnWifi = true;

                if (allowedConnectionTypes != null) {
                    for (String connectionType : allowedConnectionTypes) {
                        if ("mobile wireless".equals(connectionType)) {
                            allowDownloadOnWifi = false;
                            break;
                        }
                    }
                }

                mediaItem.setWifiAllowed(allowDownloadOnWifi);

                String[] tags = video.mTags;
                if (tags != null) {
                    // A null tag array leaves tags unset. An empty array yields a new empty list;
                    // otherwise Arrays.asList gives a fixed-size list backed by the array.
                    mediaItem.setTags(tags.length > 0 ? Arrays.asList(tags) : new ArrayList<String>());
                }

                Map<String, Double> finance_ticker = video.mFinanceTicker;
                if (finance_ticker != null) {
                    mediaItem.setFinanceTickers(finance_ticker);
                }

                mediaItem.setSource(source);
                mediaItemList.add(mediaItem);
            }
        }

        return mediaItemList;
    }
}

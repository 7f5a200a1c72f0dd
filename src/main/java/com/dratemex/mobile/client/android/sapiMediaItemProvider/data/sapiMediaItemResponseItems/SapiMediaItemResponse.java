package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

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
        if (query == null || query.results == null || query.results.mediaObj == null) {
            return new MediaObj[0];
        }
        return query.results.mediaObj;
    }

    /**
     * Told when the ads delegate of the metadata provider has been picked, so that the ad
     * processors can be installed.
     */
    public interface SkyhighAdsDelegateResolverListener {
        void onSkyhighAdsDelegateResolved();
    }
}

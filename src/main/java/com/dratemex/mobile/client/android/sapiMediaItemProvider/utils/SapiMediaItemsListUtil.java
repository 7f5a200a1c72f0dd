/*
 * Helpers over lists of SapiMediaItem: one collects the ids of the items that have an identifier,
 * and the other filters a list in place by status code.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.utils;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SapiMediaItemsListUtil {
    public static final String TAG = "SapiMediaItemsListUtil";

    public static List<String> getUUidListFromSapiMediaItemsList(List<SapiMediaItem> sapiMediaList) {
        List<String> mediaIdList = new ArrayList<>();
        // A null list gives an empty ArrayList rather than null.
        if (sapiMediaList == null) {
            return mediaIdList;
        }

        for (SapiMediaItem mediaItem : sapiMediaList) {
            // Items without an identifier are skipped, so the result can be shorter than the
            // input. An id that is itself null is still added.
            if (mediaItem.getMediaItemIdentifier() != null) {
                mediaIdList.add(mediaItem.getMediaItemIdentifier().getId());
            }
        }

        return mediaIdList;
    }

    public static void removeInvalidSapiMediaItemsFromList(List<SapiMediaItem> sapiMediaItems) {
        if (sapiMediaItems == null || sapiMediaItems.isEmpty()) {
            return;
        }
        Iterator<SapiMediaItem> iterator = sapiMediaItems.iterator();
        while (iterator.hasNext()) {
            String statusCode = iterator.next().getStatusCode();
            // The constant comes first, so a null status code also counts as not equal and that
            // item is removed. Removal goes through the iterator to avoid a
            // ConcurrentModificationException.
            if (!"100".equals(statusCode)) {
                // the status code is not "100", this media item is invalid. Remove it from list.
                iterator.remove();
            }
        }
    }

}

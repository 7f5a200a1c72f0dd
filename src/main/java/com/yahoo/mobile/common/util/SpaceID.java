/*
 * Gives the space ids that tag analytics events. The list and content ids are read from
 * SharedStore and fall back to built-in defaults until saveSpaceIds has stored values. The search
 * and collection ids are constants.
 */
package com.yahoo.mobile.common.util;

import com.yahoo.mobile.common.store.SharedStore;

/**
 * Analytics space ids. The list and content ids come from the server's category_info and are
 * kept in SharedStore; the search and collection ids are fixed.
 */
public class SpaceID {
    public static final long DEFAULT_LIST_SPACE_ID = 964319660L;
    public static final long DEFAULT_CONTENT_SPACE_ID = 964319661L;
    public static final long HOME_SEARCH_SPACE_ID = 964319670L;
    public static final long NEWS_SEARCH_SPACE_ID = 964319672L;
    public static final long COLLECTION_SPACE_ID = 964319673L;

    /**
     * Both ids are written together, and from then on the getters return these in place of the
     * defaults.
     */
    public static void saveSpaceIds(long listSpaceId, long contentSpaceId) {
        SharedStore.getInstance().setLong(SharedStore.KEY_LIST_SPACE_ID, listSpaceId);
        SharedStore.getInstance().setLong(SharedStore.KEY_CONTENT_SPACE_ID, contentSpaceId);
    }

    public static long getListSpaceId() {
        return SharedStore.getInstance().getLong(SharedStore.KEY_LIST_SPACE_ID, DEFAULT_LIST_SPACE_ID);
    }

    public static long getContentSpaceId() {
        return SharedStore.getInstance().getLong(SharedStore.KEY_CONTENT_SPACE_ID, DEFAULT_CONTENT_SPACE_ID);
    }

    public static long getHomeSearchSpaceId() {
        return HOME_SEARCH_SPACE_ID;
    }

    public static long getNewsSearchSpaceId() {
        return NEWS_SEARCH_SPACE_ID;
    }

    public static long getCollectionSpaceId() {
        return COLLECTION_SPACE_ID;
    }
}

/*
 * Tracks a feed by ids only. contentIds holds ids whose content is loaded, and nonInflateIds holds
 * ids still waiting to be loaded. The constructor drops from the pending list any id that is
 * already loaded. Callers take a batch with getNonInflateIds(limit) and then move loaded ids
 * across with inflateId or inflateIds. hasMoreData reports whether any ids are still pending. Only
 * the two id lists are written to a Parcel.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lightweight parcelable representation of NewsFeed holding only content ids
 */
public class LightNewsFeed implements Parcelable {
    private static final String TAG = "LightNewsFeed";

    private ArrayList<String> contentIds; // currently available uuids
    private ArrayList<String> nonInflateIds; // unavailable uuids

    private List<Content> contents = new ArrayList<>(); // placeholder for contents
    private Map<String, Content> contentMap = new HashMap<>(); // placeholder for content lookup

    /**
     * Create a LightNewsFeed from actual contents and the remaining ids
     */
    public static LightNewsFeed newInstance(List<? extends Content> contentList,
                                            List<String> nonInflate) {

        ArrayList<String> contentIds = new ArrayList<String>();
        // A null content list yields an empty contentIds.
        if (contentList != null) {
            for (Content content : contentList) {
                contentIds.add(content.getUuid());
            }
        }

        return new LightNewsFeed(contentIds, nonInflate);
    }

    /**
     * Create a LightNewsFeed from original NewsFeed
     */
    public static LightNewsFeed newInstance(NewsFeed newsFeed) {
        List<Content> contents = newsFeed.getContents();
        ArrayList<String> contentIds = new ArrayList<String>();
        for (Content content : contents) {
            contentIds.add(content.getUuid());
        }
        List<String> nonInflate = newsFeed.getIds(Integer.MAX_VALUE);
        return new LightNewsFeed(contentIds, nonInflate);
    }

    public LightNewsFeed(List<String> contentIds, List<String> nonInflateIds) {
        // The ids are copied into a new list, so later changes to the caller's list do not affect
        // this feed.
        this.contentIds = new ArrayList<String>();
        if (contentIds != null) {
            this.contentIds.addAll(contentIds);
        }

        this.nonInflateIds = new ArrayList<String>();
        if (nonInflateIds != null) {
            for (String id : nonInflateIds) {
                // For example, contentIds [a, b] with pending [b, c, c] leaves pending [c, c].
                // Duplicates within the pending list are kept.
                if (!this.contentIds.contains(id)) this.nonInflateIds.add(id);
            }
        }
    }

    public List<String> getContentIds() {
        return contentIds;
    }

    public boolean hasMoreData() {
        return nonInflateIds != null && !nonInflateIds.isEmpty();
    }

    public List<String> getNonInflateIds(int limit) {
        ArrayList<String> retList = new ArrayList<String>();
        // Returns an empty list when nothing is pending.
        if (!hasMoreData()) return retList;

        int numberReturned = nonInflateIds.size();
        // The limit is capped at the pending count, so a limit of 10 with 3 pending returns 3. The
        // limit must not be negative, because subList(0, limit) would throw.
        if (limit > numberReturned) limit = numberReturned;

        List<String> ids = nonInflateIds.subList(0, limit);
        // The ids are copied out and not removed, so repeated calls return the same ids until they
        // are inflated.
        for (String id : ids) retList.add(id);
        return retList;
    }

    public boolean inflateId(String uuid) {
        // Only the first matching pending id is removed. It is appended to the end of contentIds,
        // and false means the id was not pending.
        if (nonInflateIds.remove(uuid)) {
            contentIds.add(uuid);
            return true;
        }

        return false;
    }

    // Assumes that provided ids does not already existed in the currently stored contentIds
    // with order corresponding to the feed
    public void inflateIds(List<String> ids) {
        // Ids that are not pending are ignored. Inflated ids are appended in the order of the
        // argument list.
        for (String id : ids) {
            if (nonInflateIds.remove(id)) {
                contentIds.add(id);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // contentIds then nonInflateIds, matching the Parcel constructor.
        dest.writeStringList(contentIds);
        dest.writeStringList(nonInflateIds);
    }

    public LightNewsFeed(Parcel in) {
        // contents and contentMap are not parceled and start empty from their initializers.
        contentIds = in.createStringArrayList();
        nonInflateIds = in.createStringArrayList();
    }

    public static final Parcelable.Creator<LightNewsFeed> CREATOR
            = new Parcelable.Creator<LightNewsFeed>() {
        public LightNewsFeed createFromParcel(Parcel in) {
            return new LightNewsFeed(in);
        }

        public LightNewsFeed[] newArray(int size) {
            return new LightNewsFeed[size];
        }
    };
}

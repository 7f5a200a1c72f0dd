package com.yahoo.mobile.client.android.newsabu.provider;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentId;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Basic helper interface for db access with StreamProvider.
 */
public interface StreamProviderHelper {

    // ******** Stream ********

    /**
     * Remove all the stream
     */
    public void clearStream();
    /**
     * Removes a particular stream from the database.
     * @param streamId stream to be removed
     */
    public void clearStream(String streamId);

    /**
     * Adds a stream to the DB.
     * @param streamId stream to be added
     * @param contentList stream of content
     */
    public void putStream(String streamId, List<Content> contentList);

    /**
     * Returns the content of a stream.
     * @param streamId stream to fetch
     * @return List of content items
     */
    public List<Content> getStream(String streamId);

    /**
     * Returns list of ids for the stream.
     * @param streamId stream to fetch
     * @param afterId uuid or null
     * @param limit number of items to return
     * @return list of content ids
     */
    public List<ContentId> getIds(String streamId, String afterId, int limit);

    /**
     * Adds items from a stream to the stream.
     * @param streamId stream to be extended
     * @param contentList content to be added
     */
    public void appendStream(String streamId, List<Content> contentList);

    /** Corresponds to single cid/uuid query
     */
    public Content getContent(String id);

    /**
     * Handle bulk operations for content.
     * @param idList cids/uuids to fetch
     * @return list of matching content
     */
    public List<Content> getContents(String[] idList);

    // ******** Stream Content ********

    // *** Polls ***
    public Poll getPoll(String chid);
    public void putPolls(List<Poll> contents, String contentStreamUUID);
    public List<Poll> getPolls(String chid);
    public void updatePollVotes(Poll content);

    // Image
    public void putImage(String id, Image image);
    public void putImages(String id, List<Image> images);
    public void putBulkImages(Map<String, List<Image>> allImages);

    /**
     * Get images using the cids
     * @param cidList cids of the content
     * @return images by cid
     */
    public Map<String, List<Image>> getImages(List<String> cidList);
    public void clearImages(List<String> cidList);

    // *** Articles related ***
    /**
     * Returns list of content that are smart top.
     * @param streamId stream to fetch
     * @return smart top content
     */
    public List<Content> getSmartTopContents(String streamId);
    public void putSmartTop(String cid, SmartTop lastSmartTop);

    // ***  Categories ***
    public void putCategories(int categoryType, List<Category> categories);
    public Category getCategoryByDisplayNameForStandard(String displayName);
    public List<Category> getStandardCategories();
    public Category getCategoryByIdForStandard(String id);

    // ***  Widget groups ***
    public void putWidgetGroups(Map<String, WidgetGroup> groups);
    public @Nullable WidgetGroup getWidgetGroupById(String id);

    /* Widget */
    public ArrayList<WidgetItem> getWidgets(String groupId, String fallbackGroupId);
    public void putWidgets(String groupId, String productId, ArrayList<WidgetItem> widgetList);

    // *** follow provider, follow tags and follow both ***
    public List<ChannelFollow> getFollows();
    public List<ChannelFollow> getFollowProvider();
    public List<ChannelFollow> getFollowTag();
    public void updateFollowSubscription(String channelUUID, boolean following);
    public void clearFollows();
    public void clearFollowProvider();
    public void clearFollowTag();

    public void putFollows(List<ChannelFollow> channelFollowList);
    public void putFollowProvider(List<ChannelFollow> channelFollowList);
    public void putFollowTag(List<ChannelFollow> channelFollowList);

    // *** subcategories ***
    public void putSubCategoryList(String categoryUUID, SubCategoryList subCategoryList);
    public SubCategoryList getSubCategoryList(String categoryUUID);

    // *** my follow ***
    public void putMyFollow(MyFollowFeed myFollowFeed);
    public MyFollowFeed getMyFollowFeed();

    /**
     * Clears cached data.
     * @param limit limit for the clean up
     */
    int clearCache(int limit);
    /**
     * Add a bookmark. Content must be actual content
     * @param content content to bookmark
     * @return true if update/insert succeeds.
     */
    boolean addBookmark(Content content);

    boolean addBookmark(String cid);

    int addBookmarks(List<Content> content, int removeOldN);
    /**
     * Remove a bookmark
     * @param url bookmark to remove
     * @return true if removed.
     */
    boolean removeBookmark(String url);
    boolean removeBookmarks(String[] cids);

    /**
     * update content with isSaved true/false
     * @param contentList content to update
     */
    void updateIsSavedBookmark(List<Content> contentList);

    /**
     * Get All Bookmarked stories
     * @return list of bookmarked content
     */
    List<Content> getBookmarks();

    /**
     * Check if content is in bookmarks.
     * @param cid content id
     * @return true if bookmarked.
     */
    boolean isInBookmarks(String cid);

    public boolean[] isInBookmarks(String[] cids);
    void clearBookmarks();
    Map<String, List<Image>> getBookmarksImages(List<String> cidList);
}

package com.yahoo.mobile.client.android.newsabu.io.controller;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;

import java.util.List;

/**
 * Every method returns void, and results arrive outside the call. FollowHelper calls
 * queryFollowStatus, addFollow and removeFollow, then reads the outcome from local broadcasts
 * carrying key_content_uuid, key_followed and key_unfollowed. queryFollowStatus may receive
 * FollowHelper's batch list, which FollowHelper no longer changes after handing it over.
 */
public interface StreamController {
    /**
     * Start refreshing the stream of the given category.
     *
     * @param category the stream refresh category
     * @param count    the stream refresh count at once
     * @param next     whether the next page is refreshed
     * @param expired  the stream expiration value
     */
    void startRefreshStream(Category category, int count, boolean next, long expired);

    /**
     * Inflate data for a list of UUIDs
     *
     * @param category the stream refresh category
     * @param uuids    the list of uuid to inflate
     */
    void startInflateContents(String category, List<String> uuids);

    /**
     * Fetch the related stream of the given category.
     *
     * @param category the stream refresh category
     */
    void fetchStreamRelated(Category category);

    /**
     * Start refreshing the polls.
     *
     * @param uuid the poll uuid
     */
    void startRefreshPolls(String uuid);

    /**
     * Unlike the other poll calls, this takes an option id and an int provider id rather than a
     * poll uuid.
     */
    void votePollChoice(String optionId, int providerId);

    /**
     * Fetch poll votes
     */
    void fetchPollVotes(String pollUuids);

    /**
     * Fetch relevant news
     */
    void fetchRelevantNews(String category, String channelName, String tags, long excludeUuid);

    /**
     * Fetch hosted content
     */
    void fetchHostedContent(String location);

    /**
     * Fetch widget data
     */
    void fetchWidgetSlot(WidgetGroup.Slot slot);

    /**
     * Remove a processor.
     *
     * @param groupId the id of the processor to remove
     */
    void removeProcessor(long groupId);

    /**
     * Remove follows in batch.
     *
     * @param observingIds the observingId to unfollow.
     * @param followType   the follow type
     */
    void removeFollowsBatch(List<String> observingIds, int followType);

    /**
     * Query the follow state of list of observingId
     *
     * @param uuid the target observingId to query
     */
    void queryFollowStatus(List<String> uuid);

    /**
     * Add follow a single topic .
     *
     * @param uuid   the target uuid to follow
     * @param type   type of the target. (content provider/cap term)
     * @param extUrl the external url
     */
    void addFollow(String uuid, String type, @Nullable String extUrl);

    /**
     * Remove follows a single topic .
     *
     * @param uuid the target uuid to unfollow
     */
    void removeFollow(String uuid);

    /**
     * Update follows uuid subscription using uuid and follow flag.
     *
     * @param uuid        the uuid of follow
     * @param pushEnabled true if subscribed to push, false otherwise
     * @param type        the follow type
     */
    void updateFollowSubscription(String uuid, boolean pushEnabled, String type);

    /**
     * Fetch bookmark items of the current user.
     *
     * @param count number of bookmark items to fetch
     */
    void fetchBookmarks(int count);

    /**
     * Synchronize local bookmark items to the server.
     */
    void syncBookmarks();

    /**
     * Adds an item to bookmarks.
     *
     * @param uuid      the uuid of bookmark item to add
     * @param extLinkId the external link id of bookmark item to add
     */
    void addBookmark(String uuid, String extLinkId);

    /**
     * Removes a list of bookmark items.
     *
     * @param uuids items to remove
     */
    void removeBookmarks(List<String> uuids);

    /**
     * Removes an item from bookmarks.
     *
     * @param uuid the uuid of bookmark item to remove
     */
    void removeBookmark(String uuid);

    /**
     * Fetch self owned follows list.
     *
     * @param count number of items to fetch
     */
    void fetchFollows(int count);

    /**
     * Fetch self owned followed providers.
     *
     * @param count number of items to fetch
     */
    void fetchFollowProvider(int count);

    /**
     * Fetch self owned followed tags.
     *
     * @param count number of items to fetch
     */
    void fetchFollowTag(int count);

    /**
     * Fetch contents of the given provider.
     *
     * @param capUuid cap uuid used for searching entry
     * @param count   number of items to fetch
     */
    void fetchProviderContents(String capUuid, int count);

    /**
     * Fetch content which is related to topic.
     *
     * @param capUuid cap uuid used for searching entry
     * @param count   how many topic contents should be requested.
     */
    void fetchTagContents(String capUuid, int count);

    /**
     * Fetch content by alias
     *
     * @param alias the alias
     * @param type  the type
     */
    void fetchContentByAlias(String alias, String type);

    /**
     * Clear the stream if it has expired
     */
    void clearStreamIfExpired();

    /**
     * Handle account sign out
     */
    void handleUserSignOut();

    void fetchCardNews(String uuid);

    void fetchCardNewsList(int offset, String tags, boolean needResize, String orderByKey);

    void fetchQuestionnaire(int requestId, String questionnaireId);

    void fetchQuestionnaireStats(int requestId, String questionnaireId);

    void fetchQuestionnaireList(int requestId, int[] questionnaireTypes, @Nullable String categoryId, int offset, boolean isActiveOnly);

    void fetchQuestionnaireCategoryList(int requestId);

    void answerQuestionnaire(int requestId, String questionnaireId, String resultId, String sheetJson, int type, int enableMultipleVote);
}

/*
 * Holds a paged story feed: stories already loaded, plus ids still to fetch. Each list is paired
 * with a map keyed by uuid. fillFromJson parses the "items", "more" and "comment_infos" blocks,
 * and needDefer chooses whether comment counts come from "comment_infos" or start at zero.
 * checkForNewStories merges a fresher feed by putting unseen stories and ids in front. add appends
 * ids, while addContent and insert move a story from pending to loaded. A Parcel carries only the
 * two lists, and the maps are rebuilt on read.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class to represent an array of stories feed.
 *
 */
public class NewsFeed implements BaseModel, Parcelable {

    private static final String TAG = NewsFeed.class.getSimpleName();
    private static final int MORE_NEWSFEED_THRESHOLD = 30;

    private static final long serialVersionUID = 1L;

    /**
     * Public and replaced by fillFromJson and setContents; changing the list directly does not
     * update contentMap.
     */
    public List<Content> contents = new ArrayList<>();
    public List<ContentId> contentIds = new ArrayList<>();
    /**
     * contentMap also blocks ids: add and checkForNewStories skip any id whose story is already
     * loaded.
     */
    private final Map<String, Content> contentMap = new HashMap<>();
    private final Map<String, ContentId> contentIdMap = new HashMap<>();

    /**
     * Appends only ids that are neither loaded nor pending. For example, with story A loaded and
     * id B pending, adding [A, B, C] appends only C.
     */
    public void add(List<ContentId> newData) {
        for (ContentId contentId : newData) {
            if (!contentMap.containsKey(contentId.getId())) {
                if (!contentIdMap.containsKey(contentId.getId())) {
                    contentIds.add(contentId);
                    contentIdMap.put(contentId.getId(), contentId);
                }
            }
        }
    }

    public void addContent(final Content content) {
        if (contentMap.get(content.getUuid()) == null) {
            this.contents.add(content);
            contentMap.put(content.getUuid(), content);
        }
        removeId(content.getUuid());
    }

    /**
     * Returns the stories of feed that were unseen. They are put at the front in feed's order, and
     * any pending id for them is dropped. Unseen ids from feed are then put at the front of
     * contentIds. Because contentMap is updated in the first loop, ids of the stories just added
     * are skipped in the second. For example, contents [X] and feed.contents [Y, X] give contents
     * [Y, X] and return [Y].
     */
    public List<Content> checkForNewStories(final NewsFeed feed) {
        final List<Content> newStories = new ArrayList<>();
        for (Content newStory : feed.contents) {
            if (!contentMap.containsKey(newStory.getUuid())) {
                newStories.add(newStory);
                contentMap.put(newStory.getUuid(), newStory);
                ContentId removedId = contentIdMap.remove(newStory.getUuid());
                if (removedId != null) {
                    contentIds.remove(removedId);
                }
            }
        }
        contents.addAll(0, newStories);

        List<ContentId> newIds = new ArrayList<>();
        for (ContentId newId : feed.contentIds) {
            if (!contentMap.containsKey(newId.getId())) {
                if (!contentIdMap.containsKey(newId.getId())) {
                    newIds.add(newId);
                    contentIdMap.put(newId.getId(), newId);
                }
            }
        }
        contentIds.addAll(0, newIds);

        return newStories;
    }

    /**
     * The default parse defers comment counts to the "comment_infos" block.
     */
    @Override
    public void fillFromJson(JSONObject newsFeed) throws JSONException {
        fillFromJson(newsFeed, true);
    }

    /**
     *
     * @param uuid String identifying the specific story to find
     * @return Specific story if it exists in the news feed cluster, otherwise null
     */
    public Content getContent(String uuid) {
        return contentMap.get(uuid);
    }

    /**
     * Get all the stories in the feed
     * @return List of stories
     */
    public List<Content> getContents() {
        return contents;
    }

    /**
     * Returns up to num leading pending ids without removing them; a negative num makes subList
     * throw.
     */
    public List<String> getIds(final int num) {
        final List<String> ids = new ArrayList<>();
        if (hasMoreData()) {
            int size = contentIds.size();
            int count = num > size ? size : num;
            List<ContentId> subList = contentIds.subList(0, count);
            for (ContentId contentId : subList) {
                ids.add(contentId.getId());
            }
        }
        return ids;
    }

    /**
     * Get if the news feed still has story ids left to load.
     * @return True if there are more stories available, false otherwise
     */
    public boolean hasMoreData() {
        return contentIds != null && !contentIds.isEmpty();
    }

    /**
     * Places the story at index, which must be 0 to size or the list throws, and clears its
     * pending id. Unlike addContent it does not check for an existing uuid, so a repeat gets a
     * second list entry and replaces the map entry.
     */
    public void insert(final Content content, final int index) {
        contents.add(index, content);
        contentMap.put(content.getUuid(), content);
        removeId(content.getUuid());
    }

    /**
     * Determine if the feed is empty
     * @return True if the feed is empty, false otherwise
     */
    public boolean isEmpty() {
        return contents == null || contents.isEmpty();
    }

    public ContentId removeId(String uuid) {
        final ContentId removedId = contentIdMap.remove(uuid);
        if (removedId != null) {
            contentIds.remove(removedId);
            return removedId;
        }
        return null;
    }

    /**
     * Empties both maps and both lists in place; the lists are public fields and are checked for
     * null first.
     */
    public void reset() {
        contentMap.clear();
        contentIdMap.clear();
        if (contents != null) {
            contents.clear();
        }
        if (contentIds != null)
            contentIds.clear();
    }

    /**
     * Keeps the given list by reference and adds its stories to contentMap, without clearing older
     * map entries or touching pending ids.
     */
    public void setContents(List<Content> contents) {
        this.contents = contents;
        for (Content content : contents) {
            contentMap.put(content.getUuid(), content);
        }
    }

    /**
     * Get the number of stories in the news feed
     * @return Number describing the number of stories in the news feed
     */
    public int size() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two lists are written; the Parcel constructor reads them in this order and
        // rebuilds the maps.
        dest.writeList(contents);
        dest.writeList(contentIds);
    }

    public NewsFeed() {
    }

    /**
     * Parses into new lists and then replaces contents and contentIds, while map entries are added
     * to the existing maps. With needDefer true, stories that have a context id wait for a
     * matching "comment_infos" entry. With false, each gets a CommentInfo with count 0, and the
     * "comment_infos" loop finds nothing in the empty local map.
     */
    public void fillFromJson(JSONObject newsFeed, boolean needDefer) throws JSONException {
        List<Content> stories = new ArrayList<>();
        List<ContentId> interestStories = new ArrayList<>();
        // For a null newsFeed both lists become empty through the assignments at the end.
        if (newsFeed != null) {
            final JSONArray content =
                    JsonUtils.getJSONArray(JsonUtils.getJSONObject(newsFeed,
                            "items"), "result");
            final HashMap<String, Content> contextIdsMap = new HashMap<>();

            if (content != null) {
                int length = content.length();
                for (int i = 0; i < length; i++) {
                    JSONObject storyJson = content.getJSONObject(i);
                    Content story = new Content();
                    story.fillFromJson(storyJson);
                    String contextId = JsonUtils.getString(storyJson, "context_id");
                    if (story.isValid()) {
                        story.unescapeHtml4();
                        stories.add(story);
                        contentMap.put(story.getUuid(), story);
                        // Stories without a non-empty context id get no CommentInfo in either
                        // mode.
                        if (contextId != null && !contextId.isEmpty()) {
                            if (needDefer) {
                                contextIdsMap.put(contextId, story);
                            } else {
                                story.setCommentInfo(new CommentInfo(contextId, 0));
                            }
                        }
                    }
                }
            }

            final JSONArray contentIds =
                    JsonUtils.getJSONArray(JsonUtils.getJSONObject(newsFeed,
                            "more"), "result");
            if (contentIds != null) {
                int length = contentIds.length();
                for (int i = 0; i < length; i++) {
                    JSONObject interestStoryJson = contentIds.getJSONObject(i);
                    String currentUuid = JsonUtils.getString(interestStoryJson, "uuid");
                    // Any id already in contentIdMap, whether from earlier in this array or from
                    // an earlier fill, is not added to the new list.
                    if (!contentIdMap.containsKey(currentUuid)) {
                        ContentId interestStory =
                                new ContentId(currentUuid,
                                        JsonUtils.getString(
                                                interestStoryJson,
                                                "reference_id"));
                        interestStories.add(interestStory);
                        contentIdMap.put(currentUuid, interestStory);
                    }
                }
            }

            final JSONArray jsonCommentInfos =
                    JsonUtils.getJSONArray(JsonUtils.getJSONObject(newsFeed,
                            "comment_infos"), "result");
            if (jsonCommentInfos != null) {
                int len = jsonCommentInfos.length();
                for (int i = 0; i < len; ++i) {
                    final JSONObject infoJson = jsonCommentInfos.getJSONObject(i);
                    final String contextId = JsonUtils.getString(infoJson, "context_id");

                    if (contextId != null) {
                        final Content story = contextIdsMap.get(contextId);
                        if (story != null) {
                            story.setCommentInfo(new CommentInfo(contextId,
                                    JsonUtils.getInt(infoJson, "count")));
                        }
                    }
                }
            }
        }
        this.contents = stories;
        this.contentIds = interestStories;
    }

    /**
     * Reads into the initialized lists, then rebuilds the maps. For a repeated id the first entry
     * wins in contentIdMap, while contentMap keeps the last story with a given uuid.
     */
    public NewsFeed(Parcel in) {
        in.readList(this.contents, Content.class.getClassLoader());
        in.readList(this.contentIds, ContentId.class.getClassLoader());
        for (Content story : contents) {
            contentMap.put(story.getUuid(), story);
        }
        for (ContentId interestStory : contentIds) {
            if (!contentIdMap.containsKey(interestStory.getId())) {
                contentIdMap.put(interestStory.getId(), interestStory);
            }
        }
    }

    public static final Creator<NewsFeed> CREATOR = new Creator<NewsFeed>() {
        public NewsFeed createFromParcel(Parcel source) {
            return new NewsFeed(source);
        }

        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };
}

/*
 * Builds a followed-content feed from one JSON response. Loaded stories come from "items.result",
 * ids still to fetch come from "more.result", and comment counts from "comment_infos.result" are
 * matched to stories by context id. Optional recommended tags and providers are read as well. Each
 * list is paired with a map keyed by uuid, so order and lookup stay in step. addContent moves a
 * story from pending to loaded, getIds reports what to fetch next, and the Parcel methods write
 * and read the fields in one fixed order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowFeed implements Parcelable {

    /**
     * Loaded stories in display order; contentMap holds the same objects by uuid so addContent can
     * skip a story that is already present.
     */
    private List<Content> contents = new ArrayList<>();

    /**
     * Ids not yet loaded, in server order; contentIdMap holds the same entries by id so removeId
     * can find one without scanning the list.
     */
    private List<ContentId> contentIds = new ArrayList<>();
    private final Map<String, Content> contentMap = new HashMap<>();
    private final Map<String, ContentId> contentIdMap = new HashMap<>();

    /**
     * Stays null when "recommended_tags" is missing or fails to parse, because the JSON
     * constructor catches that error and goes on.
     */
    private CapTerms recommendedTags;
    private ProviderInfo recommendedProviders;

    public MyFollowFeed(@NonNull final JSONObject followFeed) throws JSONException {
        //Content
        final JSONArray content =
                JsonUtils.getJSONArray(JsonUtils.getJSONObject(followFeed,
                                                               "items"), "result");

        // Used only inside this constructor to attach comment counts; stories whose context id is
        // empty never enter it.
        final HashMap<String, Content> contextIdsMap = new HashMap<>();
        if (content != null) {
            int length = content.length();
            for (int i = 0; i < length; i++) {
                JSONObject storyJson = content.getJSONObject(i);
                Content story = new Content();
                story.fillFromJson(storyJson);
                // optString gives an empty string when the key is absent, which the isEmpty check
                // below filters out.
                String contextId = storyJson.optString("context_id");
                // Invalid stories are dropped and get no map entry, so their comment infos are
                // ignored later.
                if (story.isValid()) {
                    story.unescapeHtml4();
                    contents.add(story);
                    contentMap.put(story.getUuid(), story);
                    if (!contextId.isEmpty()) {
                        contextIdsMap.put(contextId, story);
                    }
                }
            }
        }

        //ContentIds
        final JSONArray contentIds =
                JsonUtils.getJSONArray(JsonUtils.getJSONObject(followFeed,
                                                               "more"), "result");
        if (contentIds != null) {
            int length = contentIds.length();
            for (int i = 0; i < length; i++) {
                JSONObject interestStoryJson = contentIds.getJSONObject(i);
                ContentId interestStory =
                        new ContentId(JsonUtils.getString(interestStoryJson, "uuid"),
                                      JsonUtils.getString(
                                              interestStoryJson,
                                              "reference_id"));
                // If "more" repeats an id, only its first occurrence is kept, so the list and the
                // map stay one-to-one.
                if (!contentIdMap.containsKey(interestStory.getId())) {
                    this.contentIds.add(interestStory);
                    contentIdMap.put(interestStory.getId(), interestStory);
                }
            }
        }

        //CommentInfo
        final JSONArray jsonCommentInfos =
                JsonUtils.getJSONArray(JsonUtils.getJSONObject(followFeed,
                                                               "comment_infos"), "result");
        if (jsonCommentInfos != null) {
            int len = jsonCommentInfos.length();
            for (int i = 0; i < len; ++i) {
                final JSONObject infoJson = jsonCommentInfos.getJSONObject(i);
                final String contextId = JsonUtils.getString(infoJson, "context_id");

                // A comment info whose context id matches no kept story is skipped.
                if (contextId != null) {
                    final Content story = contextIdsMap.get(contextId);
                    if (story != null) {
                        story.setCommentInfo(new CommentInfo(contextId,
                                                                JsonUtils.getInt(infoJson,
                                                                                 "count")));
                    }
                }
            }
        }

        // Each recommendation block is parsed on its own, so one missing block leaves only that
        // field null and the feed is still built.
        try {
            recommendedTags = new CapTerms(followFeed.getJSONObject("recommended_tags"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            recommendedProviders =
                    new ProviderInfo(followFeed.getJSONObject("recommended_providers"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a feed with no pending ids, so hasMoreData returns false. The given list is kept by
     * reference, and later addContent calls add to it.
     */
    public MyFollowFeed(final List<Content> contents, final CapTerms recommendedTags,
            final ProviderInfo recommendedProviders) {
        this.contents = contents;
        // If two stories share a uuid, the list keeps both while the map keeps the later one.
        for (Content story : contents) {
            contentMap.put(story.getUuid(), story);
        }
        this.recommendedTags = recommendedTags;
        this.recommendedProviders = recommendedProviders;
    }

    /**
     * A story is added only if its uuid is unseen, but its pending id is always removed, so
     * fetching an already loaded story still clears its pending entry.
     */
    public void addContent(final Content content) {
        if (contentMap.get(content.getUuid()) == null) {
            this.contents.add(content);
            contentMap.put(content.getUuid(), content);
        }
        removeId(content.getUuid());
    }

    public List<Content> getContents() {
        return contents;
    }

    /**
     * Returns up to num ids from the front of the pending list without removing them. For example,
     * with 5 pending, num 3 gives the first 3 and num 8 gives all 5. They stay pending until
     * addContent or removeId drops them. A negative num makes subList throw.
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

    public boolean hasMoreData() {
        return contentIds != null && !contentIds.isEmpty();
    }

    public boolean isEmpty() {
        return contents == null || contents.isEmpty();
    }

    /**
     * Finds the entry by id in the map, then removes that same object from the list; returns null
     * when the id is not pending.
     */
    public ContentId removeId(String uuid) {
        final ContentId removedId = contentIdMap.remove(uuid);
        if (removedId != null) {
            this.contentIds.remove(removedId);
            return removedId;
        } else {
            return null;
        }
    }

    public int size() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order is contents, contentIds, tags, providers; the Parcel constructor reads in
        // that same order.
        dest.writeList(contents);
        dest.writeList(contentIds);
        dest.writeParcelable(recommendedTags, flags);
        dest.writeParcelable(recommendedProviders, flags);
    }

    /**
     * Reads into the lists created by the field initializers. It then rebuilds both maps, because
     * the maps themselves are not written to the Parcel.
     */
    public MyFollowFeed(Parcel in) {
        in.readList(this.contents, Content.class.getClassLoader());
        in.readList(this.contentIds, ContentId.class.getClassLoader());
        for (Content story : contents) {
            contentMap.put(story.getUuid(), story);
        }
        for (ContentId interestStory : contentIds) {
            // For a repeated id the first entry stays in the map, matching the JSON constructor.
            if (!contentIdMap.containsKey(interestStory.getId())) {
                contentIdMap.put(interestStory.getId(), interestStory);
            }
        }
        recommendedTags = in.readParcelable(CapTerms.class.getClassLoader());
        recommendedProviders = in.readParcelable(ProviderInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MyFollowFeed> CREATOR =
            new Parcelable.Creator<MyFollowFeed>() {
                public MyFollowFeed createFromParcel(Parcel source) {
                    return new MyFollowFeed(source);
                }

                public MyFollowFeed[] newArray(int size) {
                    return new MyFollowFeed[size];
                }

            };

    /**
     * Returns recommended tags.
     *
     * @return recommended tags or null
     */
    @Nullable
    public CapTerms getRecommendedTags() {
        return recommendedTags;
    }

    /**
     * Returns recommended media providers.
     *
     * @return recommended media providers or null
     */
    @Nullable
    public ProviderInfo getRecommendedProviders() {
        return recommendedProviders;
    }
}

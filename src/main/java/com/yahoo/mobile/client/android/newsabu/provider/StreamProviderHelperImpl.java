/*
 * Stores and reads news-stream data through a ContentResolver against the StreamProvider URIs:
 * articles, per-category stream rows, smart-top items, slideshow images, bookmarks, categories,
 * follows, polls and widgets. Most replace-style writes delete the rows for one key (category,
 * parent, uuid list) and then bulk insert the new set. Reads turn cursor rows into Content objects
 * by fixed column position, then attach slideshow images with one batched lookup and, for stream
 * lists, bookmark flags. Categories, sub-categories, widgets and widget groups are also kept in
 * per-instance maps that the read methods check before querying.
 */
package com.yahoo.mobile.client.android.newsabu.provider;

import strings.StringConcat;
import app.strings.StringHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.CommentInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentId;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.android.newsabu.model.content.PollChoice;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance owns its cache maps, so two helpers do not see each other's cached categories or
 * widgets, but both talk to the provider through their own ContentResolver. The unchecked warnings
 * come from casting getAppendContent and getResolutions to typed lists.
 */
@SuppressWarnings("unchecked")
public class StreamProviderHelperImpl implements StreamProviderHelper {

    private static final String TAG = "StreamProviderHelper";
    /**
     * getContents splits uuid lookups into batches of at most this many, each uuid bound to one
     * "?" placeholder; for example 2000 uuids become three queries of 900, 900 and 200.
     */
    private static final int MAX_QUERY_SIZE = 900;

    /**
     * Positions matter: buildContent reads indexes 0 to 15 in exactly this order, so
     * BOOKMARKS_ARTICLE_COLS, SMART_TOP_COLS and STREAM_CONTENT_COLS must keep the same sequence.
     * The content column is table-qualified here, and append_content at index 16 is requested but
     * not read by buildContent.
     */
    private static final String[] ARTICLE_COLS = { "uuid",
        "title", "link",
        "type", "published",
        "publisher", "image_publisher",
        "video_uuid", "duration",
        "summary",
        "thumbnail_url",
        "card_image_url",
        "original_image_url",
        "video_image_url",
        "comment_count",
        "articles.content",
        "append_content"
    };

    /**
     * Same order as ARTICLE_COLS for the bookmark table, with content unqualified; read through
     * buildBookmarksContentList.
     */
    private static final String[] BOOKMARKS_ARTICLE_COLS = {
    "uuid",
        "title", "link",
        "type", "published",
        "publisher", "image_publisher",
        "video_uuid", "duration",
        "summary",
        "thumbnail_url",
        "card_image_url",
        "original_image_url",
        "video_image_url",
        "comment_count",
        "content",
        "append_content"
    };

    /**
     * Same order again for the smart-top table; also chosen by getContent when the smart-top URI
     * is passed.
     */
    private static final String[] SMART_TOP_COLS = {
    "uuid",
        "title", "link",
        "type", "published",
        "publisher", "image_publisher",
        "video_uuid", "duration",
        "summary",
        "thumbnail_url",
        "card_image_url",
        "original_image_url",
        "video_image_url",
        "comment_count",
        "content",
        "append_content"
    };

    /**
     * Every column is qualified with the articles table because queryStreamContents runs against
     * the joined stream content URI, where the stream table also has a uuid column.
     */
    private static final String[] STREAM_CONTENT_COLS = {
        "articles.uuid", "articles.title",
        "articles.link", "articles.type",
        "articles.published", "articles.publisher",
        "articles.image_publisher", "articles.video_uuid",
        "articles.duration", "articles.summary",
        "articles.thumbnail_url",
        "articles.card_image_url",
        "articles.original_image_url",
        "articles.video_image_url",
        "articles.comment_count",
        "articles.content",
        "articles.append_content"
    };

    /**
     * Twelve columns read by getPolls; the last is an aggregate row count that becomes the final
     * Poll constructor argument, one result row per poll.
     */
    private static final String[] POLL_COLS = { "polls.category",
        "polls.uuid", "polls.state",
        "polls.active", "polls.expire",
        "polls.votes", "polls.url",
        "polls.text", "polls.desc",
        "polls.thumbnail",
        "polls.cardimage",
        "COUNT(polls.uuid)"
    };

    /**
     * Indexes 0 to 10 are the poll and 11 to 15 the choice; the choice vote count is aliased so it
     * does not collide with polls.votes. getPoll depends on these positions.
     */
    private static final String[] POLL_CHOICES_COLS = { "polls.category",
        "polls.uuid", "polls.state",
        "polls.active", "polls.expire",
        "polls.votes", "polls.url",
        "polls.text", "polls.desc",
        "polls.thumbnail",
        "polls.cardimage", "poll_choices.id",
        "poll_choices.url", "poll_choices.text",
        "poll_choices.image",
        "poll_choices.votes as choice_votes"
    };

    /**
     * One row per image resolution; getImages reads these nine positions and regroups rows into
     * Image objects by uuid and image_index.
     */
    private static final String[] IMAGE_COLS = { "uuid",
        "image_index", "title",
        "publisher", "summary",
        "url",
        "width", "height",
        "tag"
    };

    /**
     * Order matches the ChannelFollow constructor arguments used in buildFollowList; index 9 is
     * read as an int flag.
     */
    private static final String[] FOLLOW_COLS = { "uuid",
        "display_name", "type",
        "avatar_url",
        "avatar_height",
        "avatar_width",
        "total_count",
        "unseen_count",
        "summary",
        "is_subscribed",
        "following_type"
    };

    /**
     * Static, so getStream calls are serialized across every instance in the process, not just
     * this one.
     */
    private static final Object sLock = new Object();

    /**
     * Keyed by categoryId concatenated with uiContainer; holds whatever putWidgets stored
     * (possibly empty or null) or a non-empty list read from the database.
     */
    private final Map<String, ArrayList<WidgetItem>> WIDGETS_MAP = new HashMap<>();
    /**
     * Keys whose database rows are known to be empty; getWidgets returns null for them without
     * querying until putWidgets stores items or a later read finds rows.
     */
    private final Set<String> WIDGET_KEYS_NO_DATA_IN_DB = new HashSet<>();
    /**
     * Categories per type; getCategories and the lookup-by-name/id methods treat only a non-empty
     * list as a cache hit.
     */
    private final Map<Integer, List<Category>> CATEGORY_MAP = new HashMap<>();
    /**
     * Sub-category lists keyed by parent category; only non-empty provider results or
     * putSubCategoryList calls land here.
     */
    private final Map<String, SubCategoryList> SUBCATEGORY_MAP = new HashMap<>();

    private final ContentResolver contentResolver;
    /**
     * Filled only by putWidgetGroups; once it holds any entry, getWidgetGroupById answers solely
     * from this map.
     */
    private Map<String, WidgetGroup> widgetGroups = new HashMap<>();


    /**
     * Takes the resolver from the given context; no other state comes from the context.
     */
    public StreamProviderHelperImpl(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Uses the application-wide context, so HomerunApplication must already be set up when this
     * runs.
     */
    public StreamProviderHelperImpl() {
        contentResolver = HomerunApplication.getAppContext().getContentResolver();
    }


    /**
     * Same merge as buildContentList, except every row is marked saved and slideshow images come
     * from the bookmark image table; with a null originalOrder the output keeps cursor order,
     * which getBookmarks sorts by bookmark_index.
     */
    private List<Content> buildBookmarksContentList(
        Cursor cursor, String[] originalOrder) {

        List<Content> list = new ArrayList<>();
        Map<String, Content> dataMap = new HashMap<>();
        List<String> slideShowSet = new ArrayList<>();

        //Order is needed when the content list is based on original order of UUID's provided
        List<String> order = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Content content = buildContent(cursor);
                    dataMap.put(content.getUuid(), content);
                    if (content.isSlideShow()) {
                        slideShowSet.add(content.getUuid());
                    }
                    // Cursor order is recorded only when no explicit order is given; otherwise the
                    // caller's array decides the order after the loop.
                    if (originalOrder == null) {
                        order.add(content.getUuid());
                    }
                    content.setIsSaved(true);
                } while (cursor.moveToNext());
            }

            // The cursor is closed here, so callers that close it again in a finally block close
            // an already-closed cursor.
            cursor.close();
        }

        if (originalOrder != null) {
            order.addAll(Arrays.asList(originalOrder));
        }

        // One batched image query covers every slideshow found, instead of one query per item.
        Map<String, List<Image>> imagesMap = getBookmarksImages(slideShowSet);
        // Uuids in the order list with no row are skipped, and a uuid listed twice yields the same
        // Content object twice.
        for (int i = 0; i < order.size(); i++) {
            Content content = dataMap.get(order.get(i));
            if (content != null && content.isSlideShow()) {
                content.setAppendContent(imagesMap.get(order.get(i)));
            }
            if (content != null) {
                list.add(content);
            }
        }

        return list;
    }


    /**
     * Reads columns by position: 0 uuid, 1 title, 2 link, 3 type, 4 published as int, 5 publisher,
     * 6 image publisher, 7 video uuid, 8 duration, 9 summary, 10 thumbnail, 11 card image, 12
     * original image, 13 video image, 14 comment count, 15 content. Any projection passed to a
     * query whose rows reach here must keep this order.
     */
    private Content buildContent(Cursor cursor) {

        String uuid = cursor.getString(0);

        Content content = new Content(uuid, cursor.getString(1), cursor.getString(2),
            cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
            cursor.getString(7), cursor.getString(8), cursor.getString(9), -1);

        content.setThumbnailUrl(cursor.getString(10));
        content.setCardImageUrl(cursor.getString(11));

        String imageUrl = cursor.getString(12);
        content.setOriginalImageUrl(imageUrl);
        // A main image is set only when the URL is present; its width and height are unknown here,
        // so both are 0 and the tag is "original".
        if (imageUrl != null) {
            ImageResolution imageResolution = new ImageResolution(imageUrl, 0, 0, "original");
            content.setMainImage(imageResolution);
        }

        String videoImage = cursor.getString(13);
        content.setOriginalImageUrl(imageUrl);
        // Same rule for the video image: no URL, no ImageResolution.
        if (videoImage != null) {
            ImageResolution imageResolution = new ImageResolution(videoImage, 0, 0, "original");
            content.setVideoImage(imageResolution);
        }

        // Comment info is keyed by the article uuid and carries the stored count.
        CommentInfo commentInfo = new CommentInfo(uuid, cursor.getInt(14));
        content.setCommentInfo(commentInfo);

        content.setContent(cursor.getString(15));

        return content;
    }

    /**
     * Collects rows into a uuid map, then emits them in originalOrder when given or cursor order
     * otherwise, attaching slideshow images from the image table and bookmark flags. Example:
     * originalOrder {a, b, c} with rows only for c and a gives [a, c], with flags taken from
     * positions 0 and 2.
     */
    private List<Content> buildContentList(Cursor cursor, String[] originalOrder) {
        List<Content> list = new ArrayList<>();
        Map<String, Content> dataMap = new HashMap<>();
        List<String> slideShowSet = new ArrayList<>();

        //Order is needed when the content list is based on original order of UUID's provided
        List<String> order = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Content content = buildContent(cursor);
                    dataMap.put(content.getUuid(), content);
                    if (content.isSlideShow()) {
                        slideShowSet.add(content.getUuid());
                    }
                    if (originalOrder == null) {
                        order.add(content.getUuid());
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        if (originalOrder != null) {
            order.addAll(Arrays.asList(originalOrder));
        }

        // The flag array is indexed like the order list, not like the output list, because order
        // is either originalOrder or the cursor uuids; that is why the loop below uses i for
        // isSaved.
        boolean[] isSaved =
            (originalOrder != null) ? isInBookmarks(originalOrder) : isInBookmarks(
                order.toArray(new String[order.size()]));

        Map<String, List<Image>> imagesMap = getImages(slideShowSet);
        for (int i = 0; i < order.size(); i++) {
            Content content = dataMap.get(order.get(i));
            if (content != null && content.isSlideShow()) {
                content.setAppendContent(imagesMap.get(order.get(i)));
            }
            if (content != null) {
                list.add(content);
                // i is the position in order, so skipped uuids do not shift the flags of later
                // items.
                content.setIsSaved(isSaved[i]);
            }
        }

        return list;
    }

    /**
     * One ChannelFollow per row in FOLLOW_COLS positions; a non-zero int at index 9 means
     * subscribed, matching the 1/0 that createFollowContentValue writes. A null cursor gives an
     * empty list, and the cursor is closed here.
     */
    private List<ChannelFollow> buildFollowList(Cursor cursor) {
        List<ChannelFollow> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ChannelFollow item = new ChannelFollow(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5),
                        cursor.getInt(6), cursor.getString(7),
                        cursor.getString(8), !(cursor.getInt(9) == 0),
                        cursor.getInt(10));
                    list.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Returns the number of contents passed in, not the provider's insert count; no insert call is
     * made for an empty list, but a null list throws.
     */
    private int bulkInsertArticles(List<Content> contents) {
        int count = contents.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            Content content = contents.get(i);
            values[i] = createContentValues(content);
        }

        if (values.length > 0) {
            contentResolver.bulkInsert(StreamProvider.ARTICLE_URI, values);
        }

        return count;
    }

    /**
     * Replaces stored images for slideshow items only: existing rows for those uuids are deleted,
     * then the current images are inserted, so repeated appends do not duplicate resolutions. With
     * no slideshows both calls do nothing.
     */
    private void bulkInsertSlideshow(List<Content> contents) {
        List<String> uuidList = new ArrayList<>();
        HashMap<String, List<Image>> imagesMap = new HashMap<>();
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            if (content.isSlideShow()) {
                uuidList.add(content.getUuid());
                // A slideshow's append content is expected to be its List of Image; putBulkImages
                // iterates it, so a null list for a slideshow would fail there.
                imagesMap.put(content.getUuid(), (List<Image>) content.getAppendContent());
            }
        }

        clearImages(uuidList);
        putBulkImages(imagesMap);
    }

    /**
     * Each smart-top row carries its category so putSmartTop can delete and getSmartTopContents
     * can filter by it.
     */
    private int bulkInsertSmartTopContents(String categoryId, List<Content> contents) {
        int count = contents.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            Content content = contents.get(i);
            values[i] = createContentValues(content);
            values[i].put("category", categoryId);
        }
        if (values.length > 0) {
            contentResolver.bulkInsert(StreamProvider.STREAM_SMART_TOP_URI, values);
        }

        return count;
    }

    /**
     * Stream rows hold only uuid and category, linking a category to article rows stored
     * separately by bulkInsertArticles; their insertion order gives the _id sequence that getIds
     * walks. Returns the provider's count, or 0 for null or empty input.
     */
    private int bulkInsertStreamItems(List<Content> contents, String categoryId) {
        if (contents == null || contents.size() == 0) {
            return 0;
        }

        ContentValues[] values = new ContentValues[contents.size()];
        for (int i = 0; i < contents.size(); i++) {
            values[i] = new ContentValues();
            Content content = contents.get(i);

            values[i].put("uuid", content.getUuid());
            values[i].put("category", categoryId);
        }

        return contentResolver.bulkInsert(StreamProvider.STREAM_URI, values);
    }

    /**
     * Article columns plus bookmark_index, which getBookmarks sorts on.
     */
    private ContentValues createBookmarkValues(Content content, int seq) {
        ContentValues values = createContentValues(content);
        values.put("bookmark_index", seq);
        return values;
    }

    /**
     * The category query uses a null projection, so these seven positions rely on the table's own
     * column order; flags count as true only when stored as 1.
     */
    private Category createCategoryByQuery(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getString(0));
        category.setDisplayName(cursor.getString(1));
        category.setType(cursor.getInt(2));
        category.setThemes(cursor.getString(3));
        category.setIsFixed(cursor.getInt(4) == 1);
        category.setIsEntry(cursor.getInt(5) == 1);
        category.setParameters(cursor.getString(6));

        return category;
    }

    /**
     * One row per recommended tag with id, term and type; putMyFollow inserts these after clearing
     * the table.
     */
    private ContentValues[] createContentValues(CapTerms tags) {
        List<CapTerms.Item> items = tags.getList();
        ContentValues[] values = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            CapTerms.Item item = items.get(i);
            ContentValues itemValues = new ContentValues();
            itemValues.put("id", item.getId());
            itemValues.put("term", item.getTerm());
            itemValues.put("type", item.getType());

            values[i] = itemValues;
        }

        return values;
    }

    private ContentValues createFollowContentValue(ChannelFollow follow) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("uuid", follow.getUuid());
        itemValues.put("display_name", follow.getDisplayName());
        itemValues.put("avatar_url", follow.getAvatarUrl());
        // A missing type is stored as an empty string rather than null.
        itemValues.put("type",
            follow.getType() == null ? "" : follow.getType());
        itemValues.put("avatar_height", follow.getAvatarHeight());
        itemValues.put("avatar_width", follow.getAvatarWidth());
        itemValues.put("total_count", follow.getTotalCount());
        itemValues.put("unseen_count", follow.getUnseenCount());
        itemValues.put("summary", follow.getSummary());
        itemValues.put("is_subscribed", (follow.isSubscribed()) ? 1 : 0);
        itemValues.put("following_type", follow.getFollowingType());
        return itemValues;
    }

    /**
     * Builds one row per resolution; rows of the same Image share image_index so getImages can
     * regroup them when reading back.
     */
    private ContentValues createImageContent(String uuid, Image image, ImageResolution resolution,
        int imageIndex) {
        ContentValues values = new ContentValues();

        values.put("uuid", uuid);
        values.put("title", image.getTitle());
        values.put("publisher", image.getProvider());
        values.put("summary", image.getCaption());

        values.put("tag", resolution.getTag());
        values.put("url", resolution.getUrl());
        values.put("width", resolution.getWidth());
        values.put("height", resolution.getHeight());

        values.put("image_index", imageIndex);

        return values;
    }

    /**
     * Builds the placeholder list for an IN clause: size 3 gives "?,?,?", while size 1 and size 0
     * both give "?"; callers must bind exactly as many arguments as placeholders.
     */
    @NonNull
    private String createParamHolder(int size) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (int i = 1; i < size; i++) {
            builder.append(",?");
        }

        return builder.toString();
    }

    /**
     * Sub-category rows carry only id and display name; the type is fixed at 10, the value
     * getCategories and putCategories refuse.
     */
    private Category createSubCategoryByQuery(Cursor cursor) {
        Category category = new Category();

        category.setId(cursor.getString(0));
        category.setDisplayName(cursor.getString(1));
        category.setType(10);

        return category;
    }

    /**
     * The "limit" query parameter plus _id ordering returns the smallest stream _id; 0 when the
     * table is empty or the cursor is null.
     */
    private int findStreamFirstIndex() {
        Uri uri = StreamProvider.STREAM_URI.buildUpon().appendQueryParameter("limit", "1").build();
        Cursor cursor = contentResolver.query(uri,
            new String[] { "_id" }, null, null,
            "_id");

        int index = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                index = cursor.getInt(0);
            }

            cursor.close();
        }

        return index;
    }

    /**
     * Returns the first matching stream _id, or null when the uuid is not in that category, which
     * getIds treats as no results.
     */
    private Integer findStreamIndexId(String uuid, String category) {
        Cursor cursor = contentResolver.query(StreamProvider.STREAM_URI,
            new String[] { "_id" },
            "category = ? and uuid = ?",
            new String[] { category, uuid }, "_id");

        Integer id = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            cursor.close();
        }

        return id;
    }

    /**
     * Cache first: a non-empty cached list is returned as a copy so callers can change it without
     * touching the cache. Otherwise the provider is queried by type in seq order; an empty result
     * for type 1 falls back to the default standard categories. The result is cached even when
     * empty, but an empty entry never counts as a hit. On any exception null is returned and
     * nothing is cached.
     */
    private List<Category> getCategories(int type) {
        // Type 10 marks sub-categories, which are stored by parent and read through
        // getSubCategoryList instead.
        if (type == 10) {
            NewsLog.e(TAG, "invalid usage");
            return null;
        }

        List<Category> categories = CATEGORY_MAP.get(type);
        if (categories != null && !categories.isEmpty()) {
            return new ArrayList<>(categories);
        }

        String selection = "type=?";
        String[] selectionArgs = new String[] { String.valueOf(type) };
        String orderBy = "seq asc";

        categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.CATEGORY_URI, null, selection,
                selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    categories.add(createCategoryByQuery(cursor));
                } while (cursor.moveToNext());
            } else {
                if (type == 1) {
                    // Defaults are filled only for type 1 and only into the returned and cached
                    // list; nothing is written to the provider.
                    DefaultStandardCategories.fill(categories);
                }
            }

            CATEGORY_MAP.put(type, categories);

        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return categories;
    }

    /**
     * Checks the cached list for the type, then falls back to a single-row provider query; a row
     * found there is returned but not added to the cache. Empty names, no match and swallowed
     * exceptions all give null.
     */
    private Category getCategoryByDisplayName(String displayName, int type) {
        if (StringUtils.isEmpty(displayName)) {
            return null;
        }

        List<Category> categories = CATEGORY_MAP.get(type);
        if (categories != null && !categories.isEmpty()) {
            for (Category category : categories) {
                if (displayName.equals(category.getDisplayName())) {
                    return category;
                }
            }
        }

        String selection;
        String[] selectionArgs;
        String orderBy;

        selection = "display_name = ? AND type = ?";
        selectionArgs = new String[] { displayName, String.valueOf(type) };
        orderBy = null;

        Category category = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.CATEGORY_URI, null, selection,
                selectionArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                category = createCategoryByQuery(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return category;
    }

    /**
     * Same lookup as by display name, keyed on category id; provider hits are not cached.
     */
    private Category getCategoryById(String id, int type) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        List<Category> categories = CATEGORY_MAP.get(type);
        if (categories != null && !categories.isEmpty()) {
            for (Category category : categories) {
                if (id.equals(category.getId())) {
                    return category;
                }
            }
        }

        String selection;
        String[] selectionArgs;
        String orderBy;

        selection = "id = ? AND type = ?";
        selectionArgs = new String[] { id, String.valueOf(type) };
        orderBy = null;

        Category category = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.CATEGORY_URI, null, selection,
                selectionArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                category = createCategoryByQuery(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return category;
    }

    /**
     * Turns resolution rows into a uuid-to-images map. Rows come sorted by uuid then image_index,
     * and consecutive rows with the same pair become one Image with several resolutions. Example:
     * rows (A,0), (A,0), (A,1), (B,0) give A two images, the first with two resolutions, and B one
     * image. Empty or null input returns an empty map without a query.
     */
    private Map<String, List<Image>> getImages(Uri uri, List<String> uuids) {
        Map<String, List<Image>> typeMap = new HashMap<>();
        if (uuids == null || uuids.isEmpty()) {
            return typeMap;
        }
        String[] uuidArgs = uuids.toArray(new String[uuids.size()]);
        Cursor cursor = contentResolver
            .query(uri, IMAGE_COLS,
                StringConcat.concatAround("uuid in ( ", createParamHolder(uuidArgs.length), " )"),
                uuidArgs, "uuid ASC, image_index ASC");
        if (cursor != null && cursor.moveToFirst()) {
            // The index map is valid only within one uuid; it is cleared when a new uuid starts,
            // which relies on the uuid ordering so each uuid's rows arrive together.
            Map<Integer, Image> indexMap = new HashMap<>();
            do {
                String uuid = cursor.getString(0);
                List<Image> list = typeMap.get(uuid);
                if (list == null) {
                    list = new ArrayList<>();
                    typeMap.put(uuid, list);
                    indexMap.clear();
                }

                int imageIndex = cursor.getInt(1);
                Image image = indexMap.get(imageIndex);
                if (image == null) {
                    image = new Image(cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    list.add(image);
                    indexMap.put(imageIndex, image);
                }

                // Every row contributes one resolution, whether it created the Image or joined an
                // existing one.
                image.addResolutions(new ImageResolution(
                    cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                    cursor.getString(8)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return typeMap;
    }

    /**
     * Builds a quoted, comma-separated list: ["a", "b"] gives "'a','b'"; null or empty input gives
     * an empty string.
     */
    private String getQueryUuid(List<String> uuids) {
        if (uuids == null || uuids.size() == 0) {
            return "";
        }
        StringBuilder uuidsBuilder = new StringBuilder();
        for (String id : uuids) {
            if (uuidsBuilder.toString().length() > 0) {
                uuidsBuilder.append(",");
            }
            StringHelper.appendStrings(uuidsBuilder, "'", id, "'");
        }

        return uuidsBuilder.toString();
    }

    /**
     * Builds one row per poll and one row per choice, each choice linked to its poll by uuid, then
     * inserts polls before choices. Choices must be non-null for every poll; the choice insert
     * runs even when no poll has choices.
     */
    private void putPolls(List<Poll> polls) {
        if (polls == null || polls.size() == 0) {
            return;
        }

        ContentValues[] values = new ContentValues[polls.size()];
        ArrayList<ContentValues> choiceList = new ArrayList<>();
        for (int i = 0, size = polls.size(); i < size; i++) {
            Poll poll = polls.get(i);
            values[i] = new ContentValues();
            values[i].put("category", poll.getCategory());
            values[i].put("uuid", poll.getUuid());
            values[i].put("state", poll.getState());
            values[i].put("active", poll.getActiveDate());
            values[i].put("expire", poll.getExpireDate());
            values[i].put("votes", poll.getVotes());
            values[i].put("url", poll.getQuestionUrl());
            values[i].put("text", poll.getQuestionText());
            values[i].put("desc", poll.getQuestionDesc());
            values[i].put("thumbnail",
                poll.getQuestionThumbnailUrl());
            values[i].put("cardimage",
                poll.getQuestionCardImageUrl());
            List<PollChoice> pollChoices = poll.getChoices();
            for (int j = 0, count = pollChoices.size(); j < count; j++) {
                PollChoice choice = pollChoices.get(j);
                ContentValues choiceValues = new ContentValues();
                choiceValues.put("uuid", poll.getUuid());
                choiceValues.put("id", choice.getId());
                choiceValues.put("url", choice.getUrl());
                choiceValues.put("text", choice.getText());
                choiceValues.put("image", choice.getImage());
                choiceValues.put("votes", choice.getVotes());
                choiceList.add(choiceValues);
            }
        }

        contentResolver.bulkInsert(StreamProvider.POLL_URI, values);
        ContentValues[] choiceArray = new ContentValues[choiceList.size()];
        choiceList.toArray(choiceArray);
        contentResolver.bulkInsert(StreamProvider.POLL_CHOICE_URI, choiceArray);
    }

    /**
     * Deletes the category's smart-top rows before inserting, so passing null contents just clears
     * that category. Images for slideshow items are replaced along with the rows.
     */
    private void putSmartTop(String categoryId, List<Content> contents) {
        String selection;
        String[] selectionArgs;

        selection = "category = ?";
        selectionArgs = new String[] { categoryId };

        contentResolver.delete(StreamProvider.STREAM_SMART_TOP_URI, selection, selectionArgs);

        if (contents != null) {
            bulkInsertSmartTopContents(categoryId, contents);
            bulkInsertSlideshow(contents);
        }
    }

    /**
     * The LIMIT is appended to the sort string, so at most the ten oldest providers by created_at
     * are read; null when there are none or the query fails.
     */
    private ProviderInfo queryRecommendedProviders() {
        Cursor cursor = null;
        ProviderInfo providerInfo = null;
        try {
            cursor = contentResolver.query(StreamProvider.RECOMMENDED_PROVIDERS_URI,
                new String[] { "id",
                    "name",
                    "url",
                    "logo" }, null, null,
                "created_at asc LIMIT 10");
            if (cursor != null && cursor.moveToFirst()) {
                List<ProviderInfo.Item> items = new ArrayList<>();
                do {
                    ProviderInfo.Item item = ProviderInfo.createItem(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), -1);
                    items.add(item);
                } while (cursor.moveToNext());

                providerInfo = new ProviderInfo(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return providerInfo;
    }

    /**
     * Same shape as the provider query: up to ten tags in created_at order, or null when none are
     * stored or the query fails.
     */
    private CapTerms queryRecommendedTags() {
        Cursor cursor = null;
        CapTerms tags = null;
        try {
            cursor = contentResolver
                .query(StreamProvider.RECOMMENDED_TAGS_URI,
                    new String[] { "id, term",
                        "type" },
                    null, null,
                    "created_at asc LIMIT 10");
            if (cursor != null && cursor.moveToFirst()) {
                List<CapTerms.Item> items = new ArrayList<>();
                do {
                    CapTerms.Item item = CapTerms.createItem(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), -1);
                    items.add(item);

                } while (cursor.moveToNext());

                tags = new CapTerms(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return tags;
    }

    /**
     * Reads one category's stream joined to article rows, at most 25, newest article first unless
     * an order is given, and attaches slideshow images. Collection items are kept only when they
     * carry packages. Timing is logged for every call.
     */
    private List<Content> queryStreamContents(String selection, String[] selectionArgs,
        String orderBy) {
        long start = SystemClock.elapsedRealtime();
        List<Content> contents = new ArrayList<>();

        // LIMIT 25 is appended to any caller order, so a caller's order string must not carry its
        // own LIMIT.
        if (orderBy != null) {
            orderBy = StringConcat.concatPair(orderBy, " LIMIT 25");
        } else {
            orderBy = "articles.created_at desc LIMIT 25";
        }

        Cursor cursor = contentResolver
            .query(StreamProvider.STREAM_CONTENT_URI, STREAM_CONTENT_COLS, selection,
                selectionArgs, orderBy);
        if (cursor != null) {
            List<String> slideShowSet = new ArrayList<>();
            Map<String, Content> contentMap = new HashMap<>();

            if (cursor.moveToFirst()) {
                try {
                    do {
                        Content content = buildContent(cursor);

                        // A collection with no packages would show as empty, so only
                        // non-collections or collections with at least one package are kept.
                        if (!content.isCollection() || (content.getPackages() != null
                            && content.getPackages().size() > 0)) {
                            contents.add(content);
                        }

                        if (content.isSlideShow()) {
                            String uuid = cursor.getString(0);
                            slideShowSet.add(uuid);
                            contentMap.put(uuid, content);
                        }
                    } while (cursor.moveToNext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    String extra =
                        "" + cursor.getCount() + " " + cursor.getColumnName(0) + " " + selection
                            + " " + selectionArgs;
                    YCrashManager.logHandledException(new Exception(extra, e));
                }
            }

            // Closed before the image lookup, which opens its own cursor.
            cursor.close();

            // One image query for all slideshows; each entry is matched back to its Content
            // through contentMap.
            Map<String, List<Image>> imagesMap = getImages(slideShowSet);
            for (String uuid : slideShowSet) {
                List<Image> resolutions = imagesMap.get(uuid);
                Content content = contentMap.get(uuid);
                if (content != null) {
                    content.setAppendContent(resolutions);
                }
            }
        }

        NewsLog.d(TAG, String.format("Executed %s in %d ms.",
            selection, SystemClock.elapsedRealtime() - start));

        return contents;
    }


    /**
     * Looks the uuid up in the article table first, then smart-top, and uses the first hit; false
     * when neither has it. Slideshow images are loaded from the regular image table so the
     * bookmark copy carries them.
     */
    @Override
    public boolean addBookmark(String uuid) {
        Uri[] uris = { StreamProvider.ARTICLE_URI, StreamProvider.STREAM_SMART_TOP_URI };

        Content content = null;
        for (Uri uri : uris) {
            content = getContent(uri, uuid);
            if (content != null) {
                break;
            }
        }

        if (content == null) {
            return false;
        }

        if (content.isSlideShow()) {
            Map<String, List<Image>> imagesMap = getImages(Collections.singletonList(uuid));
            List<Image> resolutions = imagesMap.get(uuid);
            content.setAppendContent(resolutions);
        }

        return addBookmark(content);
    }

    /**
     * Supports paged loading: startIndex 0 wipes all bookmarks first, and each item's
     * bookmark_index is startIndex plus its position, so a page of 10 at startIndex 20 gets 20 to
     * 29. Returns the number of contents passed in.
     */
    @Override
    public int addBookmarks(List<Content> contents, int startIndex) {
        if (startIndex == 0) {
            clearBookmarks();
        }

        int count = contents.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            Content content = contents.get(i);
            values[i] = createBookmarkValues(content, startIndex + i);
        }

        if (values.length > 0) {
            contentResolver.bulkInsert(StreamProvider.BOOKMARKS_ARTICLE_URI, values);
        }

        List<ContentValues> imageContentValuesList = new ArrayList<>();
        for (Content content : contents) {

            // A slideshow's append content must be a non-null list here; its images go to the
            // bookmark image table with the same index grouping getImages reads.
            if (content.isSlideShow()) {
                List<Image> images = (List<Image>) content.getAppendContent();
                int imageIndex = 0;
                for (Image image : images) {
                    for (ImageResolution resolution : (List<ImageResolution>) image.getResolutions()) {
                        ContentValues contentValues =
                            createImageContent(content.getUuid(), image, resolution, imageIndex);
                        imageContentValuesList.add(contentValues);
                    }

                    imageIndex++;
                }
            }
        }

        if (imageContentValuesList.size() > 0) {
            ContentValues[] imageContentValues = new ContentValues[imageContentValuesList.size()];
            imageContentValues = imageContentValuesList.toArray(imageContentValues);
            contentResolver.bulkInsert(StreamProvider.BOOKMARKS_IMAGE_URI, imageContentValues);
        }

        return count;
    }

    /**
     * Adds without deleting: article rows first, then the category's stream rows, then slideshow
     * images. Null contents do nothing; putStream clears the category before calling this.
     */
    @Override
    public void appendStream(String categoryId, List<Content> contents) {
        if (contents != null) {
            bulkInsertArticles(contents);
            bulkInsertStreamItems(contents, categoryId);
            bulkInsertSlideshow(contents);
        }
    }

    /**
     * Clears bookmark articles and their images together so no image rows are left behind.
     */
    @Override
    public void clearBookmarks() {
        contentResolver.delete(StreamProvider.BOOKMARKS_ARTICLE_URI, null, null);
        contentResolver.delete(StreamProvider.BOOKMARKS_IMAGE_URI, null, null);
    }

    /**
     * Deletes articles older than the given number of days whose cid is not in the stream table;
     * for days 7 the cutoff is datetime('now', '-7 day'). Rows still referenced by any stream
     * category are kept.
     */
    @Override
    public int clearCache(int days) {
        contentResolver.delete(StreamProvider.ARTICLE_URI, String.format(
            "created_at < datetime('now', '-%d day') and cid not in (select distinct cid from stream);",
            days), null);

        return 0;
    }

    /**
     * Failures from the provider are logged and swallowed, so callers cannot tell whether rows
     * were deleted.
     */
    @Override
    public void clearFollowProvider() {
        String selection = null;
        String[] selectionArgs = null;
        try {
            contentResolver.delete(StreamProvider.FOLLOW_PROVIDER_URI, selection,
                selectionArgs);
        } catch (Exception e) {
            NewsLog.e(TAG, "clearFollowProvier(): contentResolver Exception: " + e);
        }
    }

    @Override
    public void clearFollowTag() {
        String selection = null;
        String[] selectionArgs = null;
        try {
            contentResolver.delete(StreamProvider.FOLLOW_TAG_URI, selection, selectionArgs);
        } catch (Exception e) {
            NewsLog.e(TAG, "clearFollowTag(): contentResolver Exception: " + e);
        }
    }

    @Override
    public void clearFollows() {
        String selection = null;
        String[] selectionArgs = null;
        try {
            contentResolver.delete(StreamProvider.FOLLOW_URI, selection, selectionArgs);
        } catch (Exception e) {
            NewsLog.e(TAG, "clearFollows(): contentResolver Exception: " + e);
        }
    }

    /**
     * Deletes image rows for the given uuids; an empty list does nothing, and a null list throws.
     * For three uuids the clause is "uuid in (?,?,?)".
     */
    @Override
    public void clearImages(List<String> uuidList) {
        String params = "";
        String[] paramArray;

        if (uuidList.size() > 0) {
            for (int i = 0; i < uuidList.size(); i++) {
                if (i == 0) {
                    params = "?";
                } else {
                    params = StringConcat.concatPair(params, ",?");
                }
            }
            paramArray = uuidList.toArray(new String[1]);

            contentResolver.delete(StreamProvider.IMAGE_URI,
                StringConcat.concatAround("uuid in (", params, ")"), paramArray);
        }
    }

    /**
     * Wipes stream rows, articles and smart-top rows; images, bookmarks, categories and follows
     * are left in place.
     */
    @Override
    public void clearStream() {
        contentResolver.delete(StreamProvider.STREAM_URI, null, null);
        contentResolver.delete(StreamProvider.ARTICLE_URI, null, null);
        contentResolver.delete(StreamProvider.STREAM_SMART_TOP_URI, null, null);
    }

    /**
     * Deletes only the category's stream links; the article rows they pointed at remain. Null or
     * empty ids do nothing.
     */
    @Override
    public void clearStream(String categoryId) {
        if (StringUtils.isNotEmpty(categoryId)) {
            String selection = "category = ?";
            String[] selectionArgs = new String[] { categoryId };
            contentResolver.delete(StreamProvider.STREAM_URI, selection, selectionArgs);
        }
    }

    /**
     * Bookmarks come back in bookmark_index order, so items added singly with negative indexes
     * sort before paged ones; null on any exception.
     */
    @Override
    public List<Content> getBookmarks() {
        List<Content> contents = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.BOOKMARKS_ARTICLE_URI,
                BOOKMARKS_ARTICLE_COLS, null, null,
                "bookmark_index ASC");
            contents = buildBookmarksContentList(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
            contents = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return contents;
    }

    /**
     * Same grouping as getImages, but reading the bookmark image table.
     */
    @Override
    public Map<String, List<Image>> getBookmarksImages(List<String> uuids) {
        return getImages(StreamProvider.BOOKMARKS_IMAGE_URI, uuids);
    }

    /**
     * Returns flags aligned with the input array: position i is true when uuids[i] has a bookmark
     * row. Everything defaults to false, including when the query fails.
     */
    @Override
    public boolean[] isInBookmarks(String[] uuids) {
        boolean[] list = new boolean[uuids.length];
        Cursor cursor = null;
        try {
            Set<String> uuidSet = new HashSet<>();
            cursor = contentResolver
                .query(StreamProvider.BOOKMARKS_ARTICLE_URI,
                    new String[] { "uuid" },
                    "uuid in (" + createParamHolder(uuids.length) + ")",
                    uuids, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    uuidSet.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            if (!uuidSet.isEmpty()) {
                for (int i = 0; i < uuids.length; i++) {
                    list[i] = uuidSet.contains(uuids[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * True when at least one bookmark row has this uuid; false on a null cursor or exception.
     */
    @Override
    public boolean isInBookmarks(String uuid) {
        boolean inBookmarks = false;
        Cursor cursor = null;
        try {
            cursor = contentResolver
                .query(StreamProvider.BOOKMARKS_ARTICLE_URI,
                    new String[] { "uuid" },
                    "uuid = ?",
                    new String[] { uuid }, null);
            inBookmarks = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return inBookmarks;
    }

    /**
     * Type 1 is the standard category type used throughout this class.
     */
    @Override
    public Category getCategoryByDisplayNameForStandard(String displayName) {
        return getCategoryByDisplayName(displayName, 1);
    }

    @Override
    public Category getCategoryByIdForStandard(String id) {
        return getCategoryById(id, 1);
    }

    /**
     * Looks only in the article table; addBookmark also falls back to smart-top.
     */
    @Override
    public Content getContent(String uuid) {
        return getContent(StreamProvider.ARTICLE_URI, uuid);
    }

    /**
     * Fetches articles for the given uuids in batches of MAX_QUERY_SIZE and concatenates the
     * results, each batch keeping the order of its uuids and dropping those without rows. A batch
     * that throws is skipped, so the result can be shorter without any error reaching the caller.
     */
    @Override
    public List<Content> getContents(String[] uuids) {
        int index = 0;
        List<Content> dataList = new ArrayList<>();
        while (index < uuids.length) {
            // len is the smaller of what remains and the batch cap; for 950 uuids the loop runs
            // with 900 and then 50.
            int len =
                (uuids.length - index > MAX_QUERY_SIZE) ? MAX_QUERY_SIZE : uuids.length - index;
            int end = index + len;
            String[] uuidsBatch = Arrays.copyOfRange(uuids, index, end);
            index = end;

            Cursor cursor = null;
            try {
                cursor = contentResolver.query(StreamProvider.ARTICLE_URI, ARTICLE_COLS,
                    "uuid in (" +
                        createParamHolder(uuidsBatch.length) + ")",
                    uuidsBatch, null);
                List<Content> list = buildContentList(cursor, uuidsBatch);

                dataList.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        // Above 999 uuids the returned uuid and title pairs, then every requested uuid, are joined
        // into one message and logged as a handled exception.
        if (uuids.length > 999) {
            String extra = "";
            for (Content content : dataList) {
                extra = StringHelper.newBuilder(extra)
                    .append(content.getUuid())
                    .append(" --- ")
                    .append(content.getTitle())
                    .append(" || ")
                    .toString();
            }

            extra = StringConcat.concatPair(extra, "\n==========\n");

            for (String id : uuids) {
                extra = StringConcat.concatTriple(StringHelper.newBuilder(extra), id, " || ");
            }

            YCrashManager.logHandledException(new Exception(extra));
        }

        return dataList;
    }

    /**
     * Reads all followed providers; an empty list when none, null when the query throws.
     */
    @Override
    public List<ChannelFollow> getFollowProvider() {
        List<ChannelFollow> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.FOLLOW_PROVIDER_URI, FOLLOW_COLS, null,
                null, null);

            list = buildFollowList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Same as getFollowProvider but for the tag table.
     */
    @Override
    public List<ChannelFollow> getFollowTag() {
        List<ChannelFollow> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor =
                contentResolver.query(StreamProvider.FOLLOW_TAG_URI, FOLLOW_COLS, null, null, null);

            list = buildFollowList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Same as getFollowProvider but for the general follow table.
     */
    @Override
    public List<ChannelFollow> getFollows() {
        List<ChannelFollow> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor =
                contentResolver.query(StreamProvider.FOLLOW_URI, FOLLOW_COLS, null, null, null);

            list = buildFollowList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Returns up to count uuids that follow the given uuid in a category's stream, in insertion
     * order. The anchor's _id is found first; then rows with a larger _id are read with the limit
     * parameter. Example: anchor at _id 40 and count 5 gives the uuids at the next five _ids above
     * 40. An anchor not in the stream gives an empty list.
     */
    @Override
    public List<ContentId> getIds(String categoryId, String uuid, int count) {
        List<ContentId> contentList = new ArrayList<>();
        Integer streamId = findStreamIndexId(uuid, categoryId);
        if (streamId == null) {
            return contentList;
        }

        Uri uri = StreamProvider.STREAM_URI.buildUpon()
            .appendQueryParameter("limit", Integer.toString(count)).build();
        Cursor cursor = contentResolver.query(uri,
            new String[] { "uuid" },
            "category = ? and _id > ?",
            new String[] { categoryId, streamId.toString() }, "_id");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contentList.add(new ContentId(cursor.getString(0), "0"));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return contentList;
    }

    @Override
    public List<Category> getStandardCategories() {
        return getCategories(1);
    }

    /**
     * Holds the static lock for the whole query so concurrent readers of any instance run one at a
     * time.
     */
    @Override
    public List<Content> getStream(String categoryId) {
        synchronized (sLock) {
            String where = "stream.category = ?";
            String[] whereArgs = new String[] { categoryId };
            String orderBy = null;

            return queryStreamContents(where, whereArgs, orderBy);
        }
    }

    /**
     * Combines the "myfollow" stream with up to ten recommended tags and providers; either of the
     * last two can be null.
     */
    @Override
    public MyFollowFeed getMyFollowFeed() {
        List<Content> contents = getStream("myfollow");
        CapTerms tags = queryRecommendedTags();
        ProviderInfo providerInfo = queryRecommendedProviders();

        return new MyFollowFeed(contents, tags, providerInfo);
    }

    /**
     * The join returns one row per choice; poll fields are taken from the first row and each row
     * adds a choice, ordered by choice id. Null when the poll has no rows.
     */
    @Override
    public Poll getPoll(String uuid) {
        Cursor cursor = contentResolver.query(StreamProvider.POLL_CHOICE_URI, POLL_CHOICES_COLS,
            "polls.uuid = ?", new String[] { uuid },
            "poll_choices.id");

        Poll poll = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                poll = new Poll(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), cursor.getString(10));

                List<PollChoice> choiceList = new ArrayList<>();
                do {
                    PollChoice choice =
                        new PollChoice(cursor.getInt(11), cursor.getString(12),
                            cursor.getString(13), cursor.getString(14), cursor.getInt(15));
                    choiceList.add(choice);
                } while (cursor.moveToNext());

                poll.setChoices(choiceList);
            }

            cursor.close();
        }

        return poll;
    }

    /**
     * One row per poll with its aggregate count, unresolved first by state then latest active
     * date, for one category.
     */
    @Override
    public List<Poll> getPolls(String category) {
        Cursor cursor = contentResolver.query(StreamProvider.POLL_CHOICE_JOIN_URI, POLL_COLS,
            "polls.category = ?", new String[] { category },
            "state asc, active desc");
        List<Poll> polls = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Poll poll = new Poll(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        cursor.getInt(11));
                    polls.add(poll);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return polls;
    }

    /**
     * Smart-top items for a category in cursor order with bookmark flags and slideshow images;
     * null on any exception.
     */
    @Override
    public List<Content> getSmartTopContents(String categoryId) {
        List<Content> list = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.STREAM_SMART_TOP_URI, SMART_TOP_COLS,
                "category=?", new String[] { categoryId }, null);

            list = buildContentList(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Cache first by parent; otherwise queries type 10 rows for that parent in seq order. Only a
     * non-empty result is cached, so a parent with no rows returns null and is queried again next
     * time.
     */
    @Override
    public SubCategoryList getSubCategoryList(String category) {
        SubCategoryList list = SUBCATEGORY_MAP.get(category);
        if (list != null) {
            return list;
        }

        String selection;
        String[] selectionArgs;
        String orderBy;

        selection = "type=? AND parent=?";
        selectionArgs = new String[] { String.valueOf(10), category };
        orderBy = "seq asc";

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.CATEGORY_URI,
                new String[] { "id", "display_name" },
                selection, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                List<Category> categories = new ArrayList<>();

                do {
                    categories.add(createSubCategoryByQuery(cursor));
                } while (cursor.moveToNext());

                if (!categories.isEmpty()) {
                    list = new SubCategoryList();
                    list.setParent(category);
                    list.setList(categories);
                    SUBCATEGORY_MAP.put(category, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Before putWidgetGroups has stored anything, each call queries the provider and does not
     * cache the result; afterwards the map alone answers, so an id missing from it gives null.
     */
    @Override
    public WidgetGroup getWidgetGroupById(String id) {
        if (!widgetGroups.isEmpty()) {
            return widgetGroups.get(id);
        }

        String where = "id = ?";
        String[] whereArgs = new String[] { id };

        Cursor cursor = null;
        WidgetGroup widgetGroup = null;
        try {
            cursor = contentResolver.query(StreamProvider.WIDGET_GROUP_URI,
                new String[] { "id, parameters",
                    "slots" },
                where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                widgetGroup = new WidgetGroup(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return widgetGroup;
    }

    /**
     * Checks the memory cache, then skips categories that should not be stored, then skips keys
     * known to be empty, and only then queries by category and container in position order. A
     * non-empty read is cached; an empty one marks the key, so the first miss returns an empty
     * list and later calls return null until putWidgets stores items.
     */
    @Override
    public ArrayList<WidgetItem> getWidgets(String categoryId, String uiContainer) {
        String key = StringConcat.concatPair(categoryId, uiContainer);
        ArrayList<WidgetItem> list = WIDGETS_MAP.get(key);
        if (list != null) {
            return list;
        }

        if (!WidgetItem.shouldCacheInDatabase(categoryId)) {
            return null;
        }

        if (WIDGET_KEYS_NO_DATA_IN_DB.contains(key)) {
            return null;
        }

        list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(StreamProvider.WIDGET_URI,
                new String[] { "id", "type",
                    "ui_container", "url",
                    "result" },
                "categoryId = ? AND ui_container = ?",
                new String[] { categoryId, uiContainer },
                "position ASC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WidgetItem item =
                        WidgetItem.newInstanceByCache(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    // Items the cache factory rejects are dropped rather than added as nulls.
                    if (item != null) {
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (!list.isEmpty()) {
            WIDGETS_MAP.put(key, list);
            WIDGET_KEYS_NO_DATA_IN_DB.remove(key);
        } else {
            WIDGET_KEYS_NO_DATA_IN_DB.add(key);
        }

        return list;
    }

    /**
     * Inserts every resolution of every image for each uuid, numbering images per uuid from 0 so
     * getImages can regroup them. Nothing is deleted first; bulkInsertSlideshow clears before
     * calling this.
     */
    @Override
    public void putBulkImages(Map<String, List<Image>> uuidToImageMap) {
        if (uuidToImageMap == null || uuidToImageMap.size() == 0) {
            return;
        }

        List<ContentValues> imageContentValuesList = new ArrayList<>();
        Set<String> uuids = uuidToImageMap.keySet();
        for (String uuid : uuids) {
            List<Image> images = uuidToImageMap.get(uuid);

            int imageIndex = 0;
            for (Image image : images) {
                for (ImageResolution resolution : (List<ImageResolution>) image.getResolutions()) {
                    ContentValues contentValues =
                        createImageContent(uuid, image, resolution, imageIndex);
                    imageContentValuesList.add(contentValues);
                }

                imageIndex++;
            }
        }

        if (imageContentValuesList.size() > 0) {
            ContentValues[] imageContentValues = new ContentValues[imageContentValuesList.size()];
            imageContentValues = imageContentValuesList.toArray(imageContentValues);
            contentResolver.bulkInsert(StreamProvider.IMAGE_URI, imageContentValues);
        }
    }

    /**
     * Replaces all categories of one type: the cache is rebuilt from the input, the provider rows
     * for that type are deleted, and new rows are inserted with seq equal to list position so
     * getCategories reads them back in the same order. Null, empty or type 10 input does nothing.
     */
    @Override
    public void putCategories(int type, List<Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }

        if (type == 10) {
            NewsLog.e(TAG, "invalid usage - should call putSubCategoryList");
            return;
        }

        // Locking the map keeps two replacements of categories from interleaving their delete and
        // insert.
        synchronized (CATEGORY_MAP) {
            List<Category> cache = new ArrayList<>();

            contentResolver.delete(StreamProvider.CATEGORY_URI,
                "type = ?",
                new String[] { String.valueOf(type) });

            ContentValues[] values = new ContentValues[categories.size()];
            for (int i = 0, size = categories.size(); i < size; i++) {
                Category category = categories.get(i);
                values[i] = new ContentValues();
                values[i].put("id", category.getId());
                values[i].put("display_name",
                    category.getDisplayName());
                values[i].put("type", type);
                values[i].put("themes", category.getThemes());
                values[i]
                    .put("is_fixed", category.isFixed() ? 1 : 0);
                values[i].put("is_entry",
                    category.isEntry() ? 1 : 0);
                values[i].put("parameters",
                    category.getParameters());
                values[i].put("seq", i);

                cache.add(category);
            }

            CATEGORY_MAP.put(type, cache);

            contentResolver.bulkInsert(StreamProvider.CATEGORY_URI, values);
        }
    }

    /**
     * Appends provider follows without deleting existing rows; clearFollowProvider must run first
     * for a replace. Insert failures are logged and swallowed.
     */
    @Override
    public void putFollowProvider(List<ChannelFollow> ChanneFollow) {
        ContentValues[] values = new ContentValues[ChanneFollow.size()];
        for (int i = 0, size = ChanneFollow.size(); i < size; i++) {
            ChannelFollow follow = ChanneFollow.get(i);
            values[i] = createFollowContentValue(follow);
        }

        if (values.length > 0) {
            try {
                contentResolver.bulkInsert(StreamProvider.FOLLOW_PROVIDER_URI, values);
            } catch (Exception e) {
                NewsLog.e(TAG, "contentResolver Exception: " + e);
            }
        }
    }

    /**
     * Appends tag follows without deleting; insert failures are logged and swallowed.
     */
    @Override
    public void putFollowTag(List<ChannelFollow> ChannelFollow) {
        ContentValues[] values = new ContentValues[ChannelFollow.size()];
        for (int i = 0, size = ChannelFollow.size(); i < size; i++) {
            ChannelFollow follow = ChannelFollow.get(i);
            values[i] = createFollowContentValue(follow);
        }

        if (values.length > 0) {
            try {
                contentResolver.bulkInsert(StreamProvider.FOLLOW_TAG_URI, values);
            } catch (Exception e) {
                NewsLog.e(TAG, "contentResolver Exception: " + e);
            }
        }
    }

    /**
     * Appends follows without deleting; unlike the other two follow writers, insert failures
     * propagate to the caller.
     */
    @Override
    public void putFollows(List<ChannelFollow> ChannelFollow) {
        ContentValues[] values = new ContentValues[ChannelFollow.size()];
        for (int i = 0, size = ChannelFollow.size(); i < size; i++) {
            ChannelFollow follow = ChannelFollow.get(i);
            values[i] = createFollowContentValue(follow);
        }

        if (values.length > 0) {
            contentResolver.bulkInsert(StreamProvider.FOLLOW_URI, values);
        }
    }

    /**
     * Stores every resolution of one image with image_index 0 and no prior delete; null images do
     * nothing.
     */
    @Override
    public void putImage(String uuid, Image image) {
        if (image == null) {
            return;
        }

        List<ImageResolution> resolutions = (List<ImageResolution>) image.getResolutions();
        List<ContentValues> imageContentValuesList = new ArrayList<>();
        for (ImageResolution resolution : resolutions) {
            ContentValues contentValues = createImageContent(uuid, image, resolution, 0);

            imageContentValuesList.add(contentValues);
        }

        if (imageContentValuesList.size() > 0) {
            ContentValues[] imageContentValues = new ContentValues[imageContentValuesList.size()];
            imageContentValues = imageContentValuesList.toArray(imageContentValues);
            contentResolver.bulkInsert(StreamProvider.IMAGE_URI, imageContentValues);
        }
    }

    /**
     * Stores a uuid's images with indexes counted from 0 in list order; existing rows are not
     * removed first.
     */
    @Override
    public void putImages(String uuid, List<Image> images) {
        if (images == null || images.size() == 0) {
            return;
        }

        List<ContentValues> imageContentValuesList = new ArrayList<>();
        int imageIndex = 0;
        for (Image image : images) {
            for (ImageResolution resolution : (List<ImageResolution>) image.getResolutions()) {
                ContentValues contentValues = createImageContent(uuid, image, resolution, imageIndex);
                imageContentValuesList.add(contentValues);
            }
            imageIndex++;
        }

        if (imageContentValuesList.size() > 0) {
            ContentValues[] imageContentValues = new ContentValues[imageContentValuesList.size()];
            imageContentValues = imageContentValuesList.toArray(imageContentValues);
            contentResolver.bulkInsert(StreamProvider.IMAGE_URI, imageContentValues);
        }
    }

    /**
     * Replaces the "myfollow" stream, sets saved flags on the passed contents, and replaces
     * recommended tags and providers. Both tables are cleared even when the feed has none, so an
     * empty feed removes the old recommendations.
     */
    @Override
    public void putMyFollow(MyFollowFeed feed) {
        List<Content> contents = feed.getContents();
        putStream("myfollow", contents);
        updateIsSavedBookmark(contents);

        CapTerms tags = feed.getRecommendedTags();
        contentResolver.delete(StreamProvider.RECOMMENDED_TAGS_URI, null, null);
        if (tags != null && !tags.isEmpty()) {
            contentResolver.bulkInsert(StreamProvider.RECOMMENDED_TAGS_URI, createContentValues(tags));
        }

        ProviderInfo providerInfo = feed.getRecommendedProviders();
        contentResolver.delete(StreamProvider.RECOMMENDED_PROVIDERS_URI, null, null);
        if (providerInfo != null && !providerInfo.isEmpty()) {
            contentResolver.bulkInsert(StreamProvider.RECOMMENDED_PROVIDERS_URI,
                createContentValues(providerInfo));
        }
    }

    /**
     * Deletes the category's polls, then inserts the new polls and their choices; null or empty
     * input leaves stored polls untouched.
     */
    @Override
    public void putPolls(List<Poll> polls, String category) {
        if (polls == null || polls.size() == 0) {
            return;
        }

        String whereClause = "category = ?";
        String[] whereArgs = new String[] { category };
        contentResolver.delete(StreamProvider.POLL_URI, whereClause, whereArgs);

        putPolls(polls);
    }

    @Override
    public void putSmartTop(String categoryId, SmartTop smartTop) {
        putSmartTop(categoryId, smartTop.getContents());
    }

    /**
     * Clears the category's stream links first, so the category ends up with exactly the passed
     * contents; null contents leave it empty.
     */
    @Override
    public void putStream(String categoryId, List<Content> contents) {
        contentResolver.delete(StreamProvider.STREAM_URI,
            "category = ?",
            new String[] { categoryId });

        appendStream(categoryId, contents);
    }

    /**
     * Updates the cache before the provider, then replaces every row whose parent is this
     * category. seq follows list position so getSubCategoryList reads the same order back; the
     * list must be non-null.
     */
    @Override
    public void putSubCategoryList(String category, SubCategoryList list) {
        SUBCATEGORY_MAP.put(category, list);

        contentResolver.delete(StreamProvider.CATEGORY_URI,
            "parent = ?",
            new String[] { category });

        List<Category> categories = list.getList();
        ContentValues[] values = new ContentValues[categories.size()];
        for (int i = 0, size = categories.size(); i < size; i++) {
            Category item = categories.get(i);
            values[i] = new ContentValues();
            values[i].put("id", item.getId());
            values[i].put("display_name", item.getDisplayName());
            values[i].put("type", item.getType());
            values[i].put("seq", i);
            values[i].put("parent", category);
        }

        contentResolver.bulkInsert(StreamProvider.CATEGORY_URI, values);
    }

    /**
     * Replaces the whole set, in memory and in the provider; ids come from each group, not from
     * the map keys.
     */
    @Override
    public void putWidgetGroups(Map<String, WidgetGroup> widgetGroupMap) {
        widgetGroups.clear();
        widgetGroups.putAll(widgetGroupMap);
        contentResolver.delete(StreamProvider.WIDGET_GROUP_URI, null, null);

        ContentValues[] contentValues = new ContentValues[widgetGroupMap.size()];
        int i = 0;
        for (WidgetGroup widgetGroup : widgetGroupMap.values()) {
            ContentValues values = new ContentValues();
            values.put("id", widgetGroup.getId());
            values.put("parameters", widgetGroup.getParameters());
            values.put("slots", widgetGroup.getSlotsInString());
            contentValues[i++] = values;
        }
        contentResolver.bulkInsert(StreamProvider.WIDGET_GROUP_URI, contentValues);
    }

    /**
     * Stores widgets in memory for any category, but writes to the database only when the category
     * allows it. An empty or null list clears the database rows and marks the key empty; otherwise
     * rows are written with position equal to list index, matching the read order in getWidgets.
     */
    @Override
    public void putWidgets(String categoryId, String uiContainer,
        ArrayList<WidgetItem> widgetItems) {

        String key = StringConcat.concatPair(categoryId, uiContainer);
        if (key.isEmpty()) {
            return;
        }

        WIDGETS_MAP.put(key, widgetItems);

        if (!WidgetItem.shouldCacheInDatabase(categoryId)) {
            return;
        }

        String selection = "categoryId = ? AND ui_container = ?";
        String[] selectionArgs = new String[] { categoryId, uiContainer };
        contentResolver.delete(StreamProvider.WIDGET_URI, selection, selectionArgs);

        if (widgetItems == null || widgetItems.isEmpty()) {
            WIDGET_KEYS_NO_DATA_IN_DB.add(key);
            return;
        }

        ContentValues[] values = new ContentValues[widgetItems.size()];
        for (int i = 0, size = widgetItems.size(); i < size; i++) {
            WidgetItem item = widgetItems.get(i);
            values[i] = new ContentValues();
            values[i].put("categoryId", categoryId);
            values[i].put("id", item.getId());
            values[i].put("type", item.getType());
            values[i].put("ui_container", item.getUiContainer());
            values[i].put("url", item.getUrl());
            // A missing result is stored as an empty string; otherwise its string form is kept.
            values[i].put("result",
                (item.getResult() != null) ? item.getResult().toString() : "");
            values[i].put("position", i);
        }

        contentResolver.bulkInsert(StreamProvider.WIDGET_URI, values);
        WIDGET_KEYS_NO_DATA_IN_DB.remove(key);
    }

    /**
     * Inserts one bookmark whose index is the negative of the current bookmark count, so it sorts
     * before older entries in ascending bookmark_index order. Returns whether the article insert
     * produced a URI; slideshow images are inserted afterwards regardless.
     */
    @Override
    public boolean addBookmark(Content content) {
        int seq = 0;
        if (content == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor =
                contentResolver.query(StreamProvider.BOOKMARKS_ARTICLE_URI,
                    new String[] { "uuid" }, null, null, null);
            seq = (cursor != null) ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Example: with 3 bookmarks stored the new index is -3, which sorts ahead of earlier
        // single adds at -1 and -2 and of paged ones at 0 and up.
        ContentValues values = createBookmarkValues(content, seq * -1);
        boolean status =
            contentResolver.insert(StreamProvider.BOOKMARKS_ARTICLE_URI, values) != null;

        if (content.isSlideShow()) {
            List<Image> images = (List<Image>) content.getAppendContent();
            List<ContentValues> imageContentValuesList = new ArrayList<>();

            int imageIndex = 0;
            for (Image image : images) {
                for (ImageResolution resolution : (List<ImageResolution>) image.getResolutions()) {
                    ContentValues contentValues =
                        createImageContent(content.getUuid(), image, resolution, imageIndex);
                    imageContentValuesList.add(contentValues);
                }

                imageIndex++;
            }

            if (imageContentValuesList.size() > 0) {
                ContentValues[] imageContentValues = new ContentValues[imageContentValuesList
                    .size()];
                imageContentValues = imageContentValuesList.toArray(imageContentValues);
                contentResolver.bulkInsert(StreamProvider.BOOKMARKS_IMAGE_URI, imageContentValues);
            }
        }

        return status;
    }

    /**
     * One row per recommended provider with id, name, url and logo.
     */
    private ContentValues[] createContentValues(ProviderInfo providerInfo) {
        List<ProviderInfo.Item> items = providerInfo.getList();
        ContentValues[] values = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ProviderInfo.Item item = items.get(i);
            ContentValues itemValues = new ContentValues();
            itemValues.put("id", item.getId());
            itemValues.put("name", item.getName());
            itemValues.put("url", item.getUrl());
            itemValues.put("logo", item.getLogo());

            values[i] = itemValues;
        }

        return values;
    }

    /**
     * Maps a Content to article columns. Image URLs are written only when the main or video image
     * exists, and the main image also stores its width.
     */
    private ContentValues createContentValues(Content content) {
        ContentValues values = new ContentValues();
        values.put("uuid", content.getUuid());
        values.put("title", content.getTitle());
        values.put("link", content.getLink());
        values.put("type", content.getType());
        values.put("published", content.getPublished());
        values.put("publisher", content.getPublisher());
        values.put("image_publisher", content.getImagePublisher());
        values.put("video_uuid", content.getVideoUuid());
        values.put("duration", content.getDuration());
        values.put("comment_count", content.getCommentCount());
        values.put("content", content.getContent());

        ImageResolution mainImage = content.getMainImage();
        if (mainImage != null) {
            values.put("original_image_url", mainImage.getUrl());
            values.put("original_image_width", mainImage.getWidth());
        }

        ImageResolution videoImage = content.getVideoImage();
        if (videoImage != null) {
            values.put("video_image_url", videoImage.getUrl());
        }

        values.put("summary", content.getSummary());
        return values;
    }

    /**
     * Reads the regular image table; see the private overload for grouping.
     */
    @Override
    public Map<String, List<Image>> getImages(List<String> uuids) {
        return getImages(StreamProvider.IMAGE_URI, uuids);
    }

    /**
     * Deletes the bookmark's images, then the article row; the result reports only whether an
     * article row was removed.
     */
    @Override
    public boolean removeBookmark(String uuid) {
        String[] selectionArgs = new String[] { uuid };
        contentResolver.delete(StreamProvider.BOOKMARKS_IMAGE_URI,
            "uuid = ?", selectionArgs);
        int count = contentResolver
            .delete(StreamProvider.BOOKMARKS_ARTICLE_URI,
                "uuid = ?", selectionArgs);

        return count > 0;
    }

    /**
     * Same as removeBookmark for many uuids with one IN clause per table; true when at least one
     * article row was removed.
     */
    @Override
    public boolean removeBookmarks(String[] uuids) {
        String placeHolders = createParamHolder(uuids.length);
        contentResolver.delete(StreamProvider.BOOKMARKS_IMAGE_URI,
            StringConcat.concatAround("uuid in (", placeHolders, ")"), uuids);
        int count = contentResolver
            .delete(StreamProvider.BOOKMARKS_ARTICLE_URI,
                StringConcat.concatAround("uuid in (", placeHolders, ")"), uuids);

        return count > 0;
    }

    /**
     * Changes only the subscribed flag of the general follow table, stored as 1 or 0.
     */
    @Override
    public void updateFollowSubscription(String uuid, boolean isSubscribed) {
        ContentValues values = new ContentValues();
        values.put("is_subscribed", isSubscribed ? 1 : 0);

        contentResolver.update(StreamProvider.FOLLOW_URI,
            values,
            "uuid = ?",
            new String[] { uuid });
    }

    /**
     * Sets each content's saved flag from one IN query on the bookmark table. If the query throws,
     * flags already set on the contents stay as they were.
     */
    @Override
    public void updateIsSavedBookmark(List<Content> contents) {
        int size = contents.size();
        String[] uuids = new String[size];
        for (int i = 0; i < size; i++) {
            uuids[i] = contents.get(i).getUuid();
        }

        Cursor cursor = null;
        try {
            Set<String> uuidsSet = new HashSet<>();
            cursor = contentResolver
                .query(StreamProvider.BOOKMARKS_ARTICLE_URI,
                    new String[]{"uuid"},
                    "uuid in (" + createParamHolder(size) + ")",
                    uuids, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    uuidsSet.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            for (Content content : contents) {
                boolean status = !uuidsSet.isEmpty() && uuidsSet.contains(content.getUuid());
                content.setIsSaved(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Always writes the poll state, but writes its vote total only when above zero, so a zero
     * never overwrites a stored count. Each choice's votes are then updated by poll uuid and
     * choice id.
     */
    @Override
    public void updatePollVotes(Poll poll) {
        ContentValues values = new ContentValues();

        values.put("state", poll.getState());
        if (poll.getVotes() > 0) {
            values.put("votes", poll.getVotes());
        }

        contentResolver.update(StreamProvider.POLL_URI, values,
            "uuid = ?", new String[] { poll.getUuid() });

        // The same ContentValues is reused, so it is cleared before holding choice votes and after
        // each update.
        values.clear();

        List<PollChoice> choices = poll.getChoices();
        int count = choices.size();
        for (int i = 0; i < count; i++) {
            PollChoice choice = choices.get(i);
            values.put("votes", choice.getVotes());
            contentResolver
                .update(StreamProvider.POLL_CHOICE_URI, values,
                    "uuid = ? and id = ?",
                    new String[] { poll.getUuid(), String.valueOf(choice.getId()) });
            values.clear();
        }
    }

    /**
     * The URI is compared by reference, so only the two constant instances select a column set;
     * any other URI, even an equal one, gives null. Otherwise returns the first row's Content or
     * null.
     */
    private Content getContent(Uri uri, String uuid) {
        String[] columns;
        if (uri == StreamProvider.ARTICLE_URI) {
            columns = ARTICLE_COLS;
        } else if (uri == StreamProvider.STREAM_SMART_TOP_URI) {
            columns = SMART_TOP_COLS;
        } else {
            return null;
        }

        Content content = null;
        Cursor cursor = null;
        try {
            cursor =
                contentResolver.query(uri, columns, "uuid = ?",
                    new String[] { uuid }, null);
            if (cursor != null && cursor.moveToFirst()) {
                content = buildContent(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return content;
    }
}

/*
 * Holds SQLite table names and the DDL text that creates each table, two indexes and one trigger.
 * Every CREATE string is built by concatenating its name constant, so renaming a table only needs
 * the name changed. The strings are only text, and whatever opens the database must execute them.
 * Each index or trigger must run after the table it is attached to. The table and trigger
 * statements have no IF NOT EXISTS, so they can run only once per database, while the index
 * statements may be repeated.
 */
package com.yahoo.mobile.client.android.newsabu.store.sqlite;

public class SQL {

   public static final String CATEGORY_TABLE = "category";

   /**
    * Keyed by text id. is_fixed and is_entry read back as 0 when an insert omits them. parent is
    * plain TEXT with no foreign key, so nothing checks that it names an existing row.
    */
   public static final String CATEGORY_CREATE =
           "CREATE TABLE " + CATEGORY_TABLE + " ("
                   + "id" + " TEXT PRIMARY KEY,"
                   + "display_name TEXT, "
                   + "type INTEGER, "
                   + "themes TEXT, "
                   + "is_fixed INTEGER DEFAULT 0, "
                   + "is_entry INTEGER DEFAULT 0, "
                   + "parameters TEXT, "
                   + "seq INTEGER, "
                   + "parent TEXT)";

   public static final String ARTICLES_TABLE = "articles";

   /**
    * Keyed by uuid, so a second plain INSERT with the same uuid fails unless the caller picks a
    * conflict strategy. created_at is filled by SQLite with the current UTC timestamp at insert.
    * "append_content TEXT," has no trailing space, but the comma alone separates it from
    * comment_count.
    */
   public static final String ARTICLES_CREATE =
           "CREATE TABLE " + ARTICLES_TABLE + " ("
                   + "uuid" + " TEXT NOT NULL PRIMARY KEY, "
                   + "title TEXT, "
                   + "link TEXT, "
                   + "type TEXT, "
                   + "published INTEGER DEFAULT 0, "
                   + "summary TEXT, "
                   + "summary_source TEXT, "
                   + "hosted_type TEXT, "
                   + "publisher TEXT, "
                   + "image_publisher TEXT, "
                   + "video_uuid TEXT, "
                   + "duration TEXT, "
                   + "featured TEXT, "
                   + "saved_at datetime, "
                   + "thumbnail_url TEXT, "
                   + "card_image_url TEXT, "
                   + "original_image_url TEXT, "
                   + "video_image_url TEXT, "
                   + "original_image_width TEXT, "
                   + "append_content TEXT,"
                   + "comment_count INTEGER default 0, "
                   + "content TEXT, "
                   + "created_at datetime default current_timestamp"
                   + ");";

   public static final String SMART_TOP_TABLE = "smart_top";

   /**
    * Same article columns as the articles table, without featured and with category added. The key
    * is uuid alone, so a uuid can be stored under only one category here; a second category for it
    * needs a replace or an update.
    */
   public static final String SMART_TOP_CREATE =
           "CREATE TABLE " + SMART_TOP_TABLE + " ("
                   + "uuid TEXT NOT NULL PRIMARY KEY, "
                   + "category TEXT, "
                   + "title TEXT, "
                   + "link TEXT, "
                   + "type TEXT, "
                   + "published INTEGER DEFAULT 0, "
                   + "summary TEXT, "
                   + "summary_source TEXT, "
                   + "hosted_type TEXT, "
                   + "publisher TEXT, "
                   + "image_publisher TEXT, "
                   + "video_uuid TEXT, "
                   + "duration TEXT, "
                   + "saved_at datetime, "
                   + "thumbnail_url TEXT, "
                   + "card_image_url TEXT, "
                   + "original_image_url TEXT, "
                   + "video_image_url TEXT, "
                   + "original_image_width TEXT, "
                   + "append_content TEXT,"
                   + "comment_count INTEGER default 0, "
                   + "content TEXT, "
                   + "created_at datetime default current_timestamp"
                   + ");";

   public static final String IMAGE_TABLE = "images";
   /**
    * The composite key lets one uuid own many image rows, told apart by tag and image_index.
    * image_index defaults to 0, so two inserts with the same uuid and tag and no index collide.
    */
   public static final String IMAGE_CREATE =
           "CREATE TABLE " + IMAGE_TABLE + " ("
                   + "uuid TEXT NOT NULL, "
                   + "tag TEXT NOT NULL, "
                   + "url TEXT, "
                   + "width INTEGER DEFAULT 0, "
                   + "height INTEGER DEFAULT 0, "
                   + "title TEXT NOT NULL, "
                   + "publisher TEXT, "
                   + "summary TEXT, "
                   + " image_index INTEGER DEFAULT 0, "
                   + "PRIMARY KEY(uuid, tag, image_index)"
                   + ");";

    public static final String IMAGE_INDEX = "images_index_table";
    /**
     * Index on uuid for per-article image lookups. IF NOT EXISTS makes the statement safe to
     * repeat, but the images table must already exist.
     */
    public static final String IMAGE_INDEX_CREATE =
            "create index if not exists "+IMAGE_INDEX +" on " + IMAGE_TABLE + " (uuid);";

   public static final String STREAM_TABLE = "stream";
   /**
    * No primary key. Only the pair (uuid, category) must be unique, so one uuid may appear in many
    * categories. category is NOT NULL with a '' default, so an insert without it is stored under
    * '' rather than rejected.
    */
   public static final String STREAM_CREATE =
           "CREATE TABLE " + STREAM_TABLE + " ("
                   + "uuid TEXT NOT NULL, "
                   + "category TEXT NOT NULL default '', "
                   + "created_at datetime default current_timestamp, "
                   + "unique(uuid, category)"
                   + ");";

    public static final String STREAM_CATEGORY_INDEX = "stream_category_index";
    /**
     * Speeds lookups of stream rows by category. It can be repeated, and it needs the stream
     * table.
     */
    public static final String STREAM_CATEGORY_INDEX_CREATE = "create index if not exists "+STREAM_CATEGORY_INDEX +" on " + STREAM_TABLE + " (category);";


   public static final String RECOMMENDED_TAGS_TABLE = "recommended_tags";
   /**
    * Keyed by a required text id. created_at is set by SQLite when the row is inserted.
    */
   public static final String RECOMMENDED_TAGS_CREATE =
           "CREATE TABLE " + RECOMMENDED_TAGS_TABLE + "("
           + "id" + " TEXT NOT NULL PRIMARY KEY, "
           + "term TEXT, "
           + "type TEXT, "
           + "created_at datetime default current_timestamp"
           + ");";

   public static final String RECOMMENDED_PROVIDERS_TABLE = "recommended_providers";
   /**
    * Same shape as recommended_tags, with name, url and logo in place of term and type.
    */
   public static final String RECOMMENDED_PROVIDERS_CREATE =
            "CREATE TABLE " + RECOMMENDED_PROVIDERS_TABLE + "("
            + "id" +" TEXT NOT NULL PRIMARY KEY, "
            + "name TEXT, "
            + "url TEXT, "
            + "logo TEXT, "
            + "created_at datetime default current_timestamp"
            + ");";

    public static final String REMINDERS_TABLE = "reminders";
    /**
     * Keyed by (uuid, type), so one uuid can hold one reminder per type. elapsed_time starts at 0
     * unless given.
     */
    public static final String REMINDERS_CREATE =
            "CREATE TABLE " + REMINDERS_TABLE + " ("
                    + "uuid TEXT NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + "title TEXT, "
                    + "current INTEGER, "
                    + "elapsed_time INTEGER DEFAULT 0,"
                    + "PRIMARY KEY(uuid, type)"
                    + ");";

    public static final String BOOKMARKS_ARTICLE_TABLE = "bookmarks_article";
    /**
     * Same columns as smart_top, except that created_at is replaced by bookmark_index.
     * bookmark_index has no default, so it stays NULL unless the insert sets it.
     */
    public static final String BOOKMARKS_ARTICLE_CREATE =
            "CREATE TABLE " + BOOKMARKS_ARTICLE_TABLE + " ("
            + "uuid TEXT NOT NULL PRIMARY KEY, "
            + "category TEXT, "
            + "title TEXT, "
            + "link TEXT, "
            + "type TEXT, "
            + "published INTEGER DEFAULT 0, "
            + "summary TEXT, "
            + "summary_source TEXT, "
            + "hosted_type TEXT, "
            + "publisher TEXT, "
            + "image_publisher TEXT, "
            + "video_uuid TEXT, "
            + "duration TEXT, "
            + "saved_at datetime, "
            + "thumbnail_url TEXT, "
            + "card_image_url TEXT, "
            + "original_image_url TEXT, "
            + "video_image_url TEXT, "
            + "original_image_width TEXT, "
            + "append_content TEXT,"
            + "comment_count INTEGER default 0, "
            + "content TEXT, "
            + "bookmark_index INTEGER"
            + ");";

    public static final String BOOKMARKS_IMAGE_TABLE = "bookmarks_image";
    /**
     * Built by String.replace, which swaps every occurrence of "images". "CREATE TABLE images ("
     * becomes "CREATE TABLE bookmarks_image (", giving the same columns and key. No column name
     * contains "images" today, but any new one that does would be renamed too. This is not a
     * compile-time constant, so it is set at class initialisation after IMAGE_CREATE.
     */
    public static final String BOOKMARKS_IMAGE_CREATE =
            IMAGE_CREATE.replace(IMAGE_TABLE, BOOKMARKS_IMAGE_TABLE);

    public static final String FOLLOW_TABLE = "follow";
    /**
     * follow, follow_provider and follow_tag declare identical columns, so a column change must be
     * repeated in all three. total_count is INTEGER while unseen_count is TEXT. uuid is PRIMARY
     * KEY without NOT NULL.
     */
    public static final String FOLLOW_CREATE =
            "CREATE TABLE " + FOLLOW_TABLE + " ("
            + "uuid TEXT PRIMARY KEY,"
            + "display_name TEXT, "
            + "type TEXT NOT NULL, "
            + "avatar_url TEXT, "
            + "avatar_height INTEGER DEFAULT 0, "
            + "avatar_width INTEGER DEFAULT 0,"
            + "total_count INTEGER DEFAULT 0, "
            + "unseen_count TEXT, "
            + "summary TEXT, "
            + "is_subscribed INTEGER DEFAULT 0,"
            + "following_type INTEGER DEFAULT 0"
            + ")";

    public static final String FOLLOW_PROVIDER_TABLE = "follow_provider";
    /**
     * Same columns and key as follow.
     */
    public static final String FOLLOW_PROVIDER_CREATE =
            "CREATE TABLE " + FOLLOW_PROVIDER_TABLE+ " ("
            + "uuid TEXT PRIMARY KEY,"
            + "display_name TEXT, "
            + "type TEXT NOT NULL, "
            + "avatar_url TEXT, "
            + "avatar_height INTEGER DEFAULT 0, "
            + "avatar_width INTEGER DEFAULT 0,"
            + "total_count INTEGER DEFAULT 0, "
            + "unseen_count TEXT, "
            + "summary TEXT, "
            + "is_subscribed INTEGER DEFAULT 0,"
            + "following_type INTEGER DEFAULT 0"
            + ")";

    public static final String FOLLOW_TAG_TABLE = "follow_tag";
    /**
     * Same columns and key as follow.
     */
    public static final String FOLLOW_TAG_CREATE =
            "CREATE TABLE " + FOLLOW_TAG_TABLE+ " ("
                    + "uuid TEXT PRIMARY KEY,"
                    + "display_name TEXT, "
                    + "type TEXT NOT NULL, "
                    + "avatar_url TEXT, "
                    + "avatar_height INTEGER DEFAULT 0, "
                    + "avatar_width INTEGER DEFAULT 0,"
                    + "total_count INTEGER DEFAULT 0, "
                    + "unseen_count TEXT, "
                    + "summary TEXT, "
                    + "is_subscribed INTEGER DEFAULT 0,"
                    + "following_type INTEGER DEFAULT 0"
                    + ")";

    public static final String POLLS_TABLE = "polls";
    /**
     * Keyed by (category, uuid), so the same poll uuid can be stored once per category. votes
     * defaults to 0. created_at is set by SQLite at insert.
     */
    public static final String POLLS_CREATE = "CREATE TABLE " + POLLS_TABLE + " ("
            + "category" +" TEXT, "
            + "uuid" + " TEXT, "
            + "state TEXT, "
            + "active INTEGER, "
            + "expire INTEGER, "
            + "votes INTEGER DEFAULT 0, "
            + "url TEXT, "
            + "text TEXT, "
            + "desc TEXT, "
            + "thumbnail TEXT, "
            + "cardimage TEXT, "
            + "created_at datetime default current_timestamp, "
            + "PRIMARY KEY(category, uuid)"
            + ");";

    public static final String POLL_CHOICES_TABLE = "poll_choices";
    /**
     * Choices are keyed by (uuid, id). id defaults to 0, so two choices for one uuid inserted
     * without an id collide.
     */
    public static final String POLL_CHOICES_CREATE = "CREATE TABLE " + POLL_CHOICES_TABLE + " ("
            + "uuid" +" TEXT NOT NULL, "
            + "id" + " INTEGER DEFAULT 0, "
            + "url TEXT, "
            + "text TEXT, "
            + "image TEXT, "
            + "votes INTEGER DEFAULT 0, "
            + "PRIMARY KEY(uuid, id)"
            + ");";

    public static final String AFTER_DELETE_POLL_TRIGGER = "after_delete_poll_trigger";
    /**
     * Runs once for each deleted polls row and removes the poll_choices rows whose uuid matches
     * old.uuid. It ignores category. With polls rows (A, p1) and (B, p1), deleting (A, p1) removes
     * every choice for p1 while (B, p1) remains. The polls table must exist before this runs.
     */
    public static final String AFTER_DELETE_POLL_TRIGGER_CREATE = "create trigger " + AFTER_DELETE_POLL_TRIGGER + " "
            + "AFTER delete ON " + POLLS_TABLE + " \n"
            + "BEGIN "
            + "delete from " + POLL_CHOICES_TABLE+ " where uuid = old.uuid; \n"
            + "END;";

    public static final String WIDGET_TABLE = "widget";
    /**
     * Keyed by (categoryId, id), so one widget id can appear once per category. position has no
     * default and is NULL unless given.
     */
    public static final String WIDGET_CREATE = "CREATE TABLE " + WIDGET_TABLE + " ("
            + "categoryId TEXT NOT NULL, "
            + "id TEXT NOT NULL, "
            + "type TEXT, "
            + "ui_container TEXT, "
            + "url TEXT, "
            + "result TEXT, "
            + "position INTEGER, "
            + "PRIMARY KEY(categoryId, id)"
            + ");";
    public static final String WIDGET_GROUP_TABLE = "widget_group";
    /**
     * Keyed by a required text id. parameters and slots are free text whose format the schema does
     * not check.
     */
    public static final String WIDGET_GROUP_CREATE = "CREATE TABLE " + WIDGET_GROUP_TABLE + "("
            + "id TEXT NOT NULL PRIMARY KEY, "
            + "parameters TEXT, "
            + "slots TEXT"
            + ");";

}

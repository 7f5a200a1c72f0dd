/*
 * Creates and upgrades one SQLite database per user, with the file named from the user name.
 * Tables fall into two groups. createTables builds the cache tables, and onUpgrade drops and
 * rebuilds them, so their data is lost on every version bump. createStableTables builds the
 * reminders table, which survives upgrades and changes only through version checks in
 * upgradeStableTables. A schema change to any cache table reaches installed copies only when
 * DATABASE_VERSION is raised.
 */
package com.yahoo.mobile.client.android.newsabu.store.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.lang3.StringUtils;

public class HomerunDBHelper extends SQLiteOpenHelper {

   /**
    * Raising this runs onUpgrade on existing databases, which clears every cache table.
    */
   private static final int DATABASE_VERSION = 63;
   private static final String DATABASE_NAME = "homerun-%s.db";
   /**
    * Databases older than this have no reminders table.
    */
   private static final int VERSION_TV_REMINDER = 53;


   /**
    * A null or empty user name gives "homerun-_none.db" and the user name "abc" gives
    * "homerun-abc.db", so each account keeps separate data.
    */
   public HomerunDBHelper(Context context, String username) {
      super(context, String.format(DATABASE_NAME, StringUtils.isEmpty(username) ? "_none" : username),
         null, DATABASE_VERSION);
   }

   /**
    * Runs only when the database file does not exist yet and builds the current schema directly,
    * so upgradeStableTables plays no part.
    */
   @Override
   public void onCreate(SQLiteDatabase database) {
      createTables(database);
      createStableTables(database);
   }

   /**
    * dropDatas has to run before createTables, because the CREATE TABLE and CREATE TRIGGER
    * statements have no IF NOT EXISTS and would fail on objects left in place.
    */
   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      dropDatas(database);
      createTables(database);
      upgradeStableTables(database, oldVersion, newVersion);
   }

   /**
    * Every table and trigger added here needs a matching drop in dropDatas, or the next upgrade
    * fails when this CREATE runs again.
    */
   private void createTables(SQLiteDatabase database) {
      // articles, smart_top and bookmarks_article share most columns. Only articles has featured;
      // the other two add category, and bookmarks_article swaps created_at for bookmark_index.
      database.execSQL("CREATE TABLE articles (uuid TEXT NOT NULL PRIMARY KEY, "
         + "title TEXT, link TEXT, type TEXT, published INTEGER DEFAULT 0, summary TEXT, "
         + "summary_source TEXT, hosted_type TEXT, "
         + "publisher TEXT, "
         + "image_publisher TEXT, "
         + "video_uuid TEXT, duration TEXT, featured TEXT, "
         + "saved_at datetime, "
         + "thumbnail_url TEXT, card_image_url TEXT, original_image_url TEXT, video_image_url TEXT, original_image_width TEXT, "
         + "append_content TEXT,"
         + "comment_count INTEGER default 0, "
         + "content TEXT, "
         + "created_at datetime default current_timestamp);");
      // A story can appear in several category streams but only once per category; rows with no
      // category use ''.
      database.execSQL("CREATE TABLE stream (uuid TEXT NOT NULL, category TEXT NOT NULL default '', "
         + "created_at datetime default current_timestamp, unique(uuid, category));");
      // Speeds reading a single category's stream.
      database.execSQL("create index if not exists stream_category_index on stream (category);");
      database.execSQL("CREATE TABLE category (id TEXT PRIMARY KEY,"
         + "display_name TEXT, "
         + "type INTEGER, "
         + "themes TEXT, "
         + "is_fixed INTEGER DEFAULT 0, "
         + "is_entry INTEGER DEFAULT 0, "
         + "parameters TEXT, "
         + "seq INTEGER, "
         + "parent TEXT)");
      database.execSQL("CREATE TABLE widget_group(id TEXT NOT NULL PRIMARY KEY, "
         + "parameters TEXT, slots TEXT);");
      // Polls are keyed per category, while poll_choices below are keyed by poll uuid only.
      database.execSQL("CREATE TABLE polls ("
         + "category TEXT, uuid TEXT, state TEXT, "
         + "active INTEGER, expire INTEGER, votes INTEGER DEFAULT 0, "
         + "url TEXT, text TEXT, desc TEXT, "
         + "thumbnail TEXT, cardimage TEXT, "
         + "created_at datetime default current_timestamp, "
         + "PRIMARY KEY(category, uuid));");
      database.execSQL("CREATE TABLE poll_choices ("
         + "uuid TEXT NOT NULL, id INTEGER DEFAULT 0, "
         + "url TEXT, text TEXT, image TEXT, votes INTEGER DEFAULT 0, "
         + "PRIMARY KEY(uuid, id));");
      // Several images of one story and tag are told apart by image_index.
      database.execSQL("CREATE TABLE images ("
         + "uuid TEXT NOT NULL, "
         + "tag TEXT NOT NULL, "
         + "url TEXT, "
         + "width INTEGER DEFAULT 0, "
         + "height INTEGER DEFAULT 0, "
         + "title TEXT NOT NULL, "
         + "publisher TEXT, "
         + "summary TEXT, "
         + " image_index INTEGER DEFAULT 0, "
         + "PRIMARY KEY(uuid, tag, image_index));");
      // Serves lookups of all images of one story.
      database.execSQL("create index if not exists images_index_table on images (uuid);");
      database.execSQL("CREATE TABLE smart_top (uuid TEXT NOT NULL PRIMARY KEY, "
         + "category TEXT, title TEXT, link TEXT, type TEXT, published INTEGER DEFAULT 0, summary TEXT, "
         + "summary_source TEXT, hosted_type TEXT, "
         + "publisher TEXT, "
         + "image_publisher TEXT, "
         + "video_uuid TEXT, duration TEXT, "
         + "saved_at datetime, "
         + "thumbnail_url TEXT, card_image_url TEXT, original_image_url TEXT, video_image_url TEXT, original_image_width TEXT, "
         + "append_content TEXT,"
         + "comment_count INTEGER default 0, "
         + "content TEXT, "
         + "created_at datetime default current_timestamp);");
      // bookmark_index holds the bookmark order.
      database.execSQL("CREATE TABLE bookmarks_article (uuid TEXT NOT NULL PRIMARY KEY, "
         + "category TEXT, title TEXT, link TEXT, type TEXT, published INTEGER DEFAULT 0, summary TEXT, "
         + "summary_source TEXT, hosted_type TEXT, "
         + "publisher TEXT, "
         + "image_publisher TEXT, "
         + "video_uuid TEXT, duration TEXT, "
         + "saved_at datetime, "
         + "thumbnail_url TEXT, card_image_url TEXT, original_image_url TEXT, video_image_url TEXT, original_image_width TEXT, "
         + "append_content TEXT,"
         + "comment_count INTEGER default 0, "
         + "content TEXT, "
         + "bookmark_index INTEGER);");
      database.execSQL(SQL.BOOKMARKS_IMAGE_CREATE);
      // follow, follow_provider and follow_tag share the same columns.
      database.execSQL("CREATE TABLE follow (uuid TEXT PRIMARY KEY,"
         + "display_name TEXT, "
         + "type TEXT NOT NULL, "
         + "avatar_url TEXT, "
         + "avatar_height INTEGER DEFAULT 0, "
         + "avatar_width INTEGER DEFAULT 0,"
         + "total_count INTEGER DEFAULT 0, "
         + "unseen_count TEXT, "
         + "summary TEXT, "
         + "is_subscribed INTEGER DEFAULT 0,"
         + "following_type INTEGER DEFAULT 0)");
      database.execSQL("CREATE TABLE follow_provider (uuid TEXT PRIMARY KEY,"
         + "display_name TEXT, "
         + "type TEXT NOT NULL, "
         + "avatar_url TEXT, "
         + "avatar_height INTEGER DEFAULT 0, "
         + "avatar_width INTEGER DEFAULT 0,"
         + "total_count INTEGER DEFAULT 0, "
         + "unseen_count TEXT, "
         + "summary TEXT, "
         + "is_subscribed INTEGER DEFAULT 0,"
         + "following_type INTEGER DEFAULT 0)");
      database.execSQL("CREATE TABLE follow_tag (uuid TEXT PRIMARY KEY,"
         + "display_name TEXT, "
         + "type TEXT NOT NULL, "
         + "avatar_url TEXT, "
         + "avatar_height INTEGER DEFAULT 0, "
         + "avatar_width INTEGER DEFAULT 0,"
         + "total_count INTEGER DEFAULT 0, "
         + "unseen_count TEXT, "
         + "summary TEXT, "
         + "is_subscribed INTEGER DEFAULT 0,"
         + "following_type INTEGER DEFAULT 0)");
      // A widget id is unique only within its categoryId.
      database.execSQL("CREATE TABLE widget (categoryId TEXT NOT NULL, "
         + "id TEXT NOT NULL, type TEXT, ui_container TEXT, url TEXT, result TEXT, position INTEGER, "
         + "PRIMARY KEY(categoryId, id));");
      database.execSQL("CREATE TABLE recommended_tags"
         + "(id TEXT NOT NULL PRIMARY KEY, "
         + "term TEXT, "
         + "type TEXT, "
         + "created_at datetime default current_timestamp);");
      database.execSQL("CREATE TABLE recommended_providers"
         + "(id TEXT NOT NULL PRIMARY KEY, "
         + "name TEXT, "
         + "url TEXT, "
         + "logo TEXT, "
         + "created_at datetime default current_timestamp);");

      // Deleting a poll also deletes every choice with its uuid, even when that uuid also exists
      // as a poll in another category.
      database.execSQL("create trigger after_delete_poll_trigger AFTER delete ON polls \nBEGIN delete from poll_choices where uuid = old.uuid; \nEND;");
   }

   /**
    * Builds the tables kept across upgrades. This reminders statement must match the one in
    * upgradeStableTables, so fresh installs and upgraded databases end up with the same schema.
    */
   private void createStableTables(SQLiteDatabase database) {
      database.execSQL("CREATE TABLE reminders (uuid TEXT NOT NULL, type TEXT NOT NULL, title TEXT, "
              + "current INTEGER, elapsed_time INTEGER DEFAULT 0,"
              + "PRIMARY KEY(uuid, type));");
   }

   /**
    * IF EXISTS lets this run on databases from any older version, where some of these objects may
    * never have been created.
    */
   private void dropDatas(SQLiteDatabase database) {
      database.execSQL("DROP TABLE IF EXISTS images");
      database.execSQL("DROP TABLE IF EXISTS articles");
      database.execSQL("DROP TABLE IF EXISTS stream");
      database.execSQL("DROP INDEX IF EXISTS stream_category_index");
      database.execSQL("DROP TABLE IF EXISTS polls");
      database.execSQL("DROP TABLE IF EXISTS poll_choices");
      database.execSQL("DROP TABLE IF EXISTS category");
      database.execSQL("DROP TABLE IF EXISTS widget_group");
      database.execSQL("DROP TABLE IF EXISTS images");
      database.execSQL("DROP INDEX IF EXISTS images_index_table");
      database.execSQL("DROP TABLE IF EXISTS smart_top");
      database.execSQL("DROP TABLE IF EXISTS bookmarks_article");
      database.execSQL("DROP TABLE IF EXISTS bookmarks_image");
      database.execSQL("DROP TABLE IF EXISTS follow");
      database.execSQL("DROP TABLE IF EXISTS follow_provider");
      database.execSQL("DROP TABLE IF EXISTS follow_tag");
      database.execSQL("DROP TABLE IF EXISTS widget");
      database.execSQL("DROP TABLE IF EXISTS recommended_tags");
      database.execSQL("DROP TABLE IF EXISTS recommended_providers");
      database.execSQL("DROP TRIGGER IF EXISTS after_delete_poll_trigger");
   }

   /**
    * Each check applies its step to every database older than its version, so several steps can
    * run in one upgrade. From 52, all three run: reminders is created, digest_articles and its
    * index are dropped, and stm is dropped. From 60 only stm is dropped; from 62 nothing changes.
    */
   private void upgradeStableTables(SQLiteDatabase database, int oldVersion, int newVersion) {
      if (oldVersion < VERSION_TV_REMINDER) {
         database.execSQL("CREATE TABLE reminders (uuid TEXT NOT NULL, type TEXT NOT NULL, "
            + "title TEXT, current INTEGER, elapsed_time INTEGER DEFAULT 0,"
            + "PRIMARY KEY(uuid, type));");
      }
      // Removes tables this helper no longer creates; IF EXISTS covers databases that never had
      // them.
      if (oldVersion < 59) {
         database.execSQL("DROP TABLE IF EXISTS digest_articles");
         database.execSQL("DROP INDEX IF EXISTS digest_articles_index");
      }
      if (oldVersion < 62) {
         database.execSQL("DROP TABLE IF EXISTS stm");
      }
   }
}

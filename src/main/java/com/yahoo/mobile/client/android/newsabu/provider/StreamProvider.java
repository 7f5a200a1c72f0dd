/*
 * Exposes a set of SQLite tables to other components through Android's ContentProvider interface,
 * mapping each content URI under one authority to a table name or a join expression. A static
 * UriMatcher turns an incoming URI into an integer code. Each of insert, bulkInsert, query, update
 * and delete switches on that code to pick its table, opens the database through DbHelperFactory,
 * runs the statement and, for writes, notifies observers registered on the URI. Query and delete
 * also accept a "rawQuery" URI parameter holding complete SQL, which takes precedence over the
 * table mapping, and query passes a "limit" parameter through to SQLite. All fields are static,
 * and each data method fetches its database helper anew on every call.
 */
package com.yahoo.mobile.client.android.newsabu.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.store.sqlite.DbHelperFactory;

/**
 * The insert, update, delete and bulkInsert switches each repeat the URI-to-table mapping. A new
 * URI must be registered in the static block and given a case in every method that should handle
 * it; otherwise that method takes its default branch.
 */
public class StreamProvider extends ContentProvider {

    private static final String TAG = StreamProvider.class.getSimpleName();

    /**
     * Provider public URI Consts
     */
    public static final String AUTHORITY               = "com.seven.news";
    /**
     * Name of the URI query parameter whose value, when present, is run as complete SQL. Query
     * runs it through rawQuery and binds selectionArgs to it; delete runs it through execSQL. In
     * both methods it replaces the table chosen from the path.
     */
    public static final String PARAM_RAWQUERY = "rawQuery";
    public static final String PARAM_LIMIT = "limit";
    /**
     * Each public URI is the authority plus a path. It is recognized only if the same path string
     * is registered with the matcher in the static block.
     */
    public static final Uri CATEGORY_URI                = Uri.parse(String.format("content://%s/category", AUTHORITY));
    public static final Uri WIDGET_GROUP_URI            = Uri.parse(String.format("content://%s/widget_group", AUTHORITY));
    public static final Uri STREAM_URI                  = Uri.parse(String.format("content://%s/stream", AUTHORITY));
    public static final Uri STREAM_CONTENT_URI          = Uri.parse(String.format("content://%s/stream_content", AUTHORITY));
    public static final Uri ARTICLE_URI                 = Uri.parse(String.format("content://%s/article", AUTHORITY));
    public static final Uri POLL_URI                    = Uri.parse(String.format("content://%s/poll", AUTHORITY));
    /**
     * Two-segment path. For queries it maps to a LEFT JOIN of polls with poll_choices, while
     * insert, update and delete write to poll_choices alone.
     */
    public static final Uri POLL_CHOICE_URI             = Uri.parse(String.format("content://%s/poll/choice", AUTHORITY));
    /**
     * Only query has a case for this code; the write methods have none for it.
     */
    public static final Uri POLL_CHOICE_JOIN_URI             = Uri.parse(String.format("content://%s/poll_choice_join", AUTHORITY));
    public static final Uri IMAGE_URI                   = Uri.parse(String.format("content://%s/images", AUTHORITY));
    public static final Uri STREAM_SMART_TOP_URI        = Uri.parse(String.format("content://%s/smart_top", AUTHORITY));
    public static final Uri BOOKMARKS_ARTICLE_URI            = Uri.parse(String.format("content://%s/bookmarks_article", AUTHORITY));
    public static final Uri BOOKMARKS_IMAGE_URI            = Uri.parse(String.format("content://%s/bookmarks_image", AUTHORITY));
    public static final Uri FOLLOW_URI                  = Uri.parse(String.format("content://%s/follow", AUTHORITY));
    public static final Uri FOLLOW_PROVIDER_URI         = Uri.parse(String.format("content://%s/follow_provider", AUTHORITY));
    public static final Uri FOLLOW_TAG_URI              = Uri.parse(String.format("content://%s/follow_tag", AUTHORITY));
    public static final Uri WIDGET_URI                  = Uri.parse(String.format("content://%s/widget", AUTHORITY));
    public static final Uri RECOMMENDED_TAGS_URI        = Uri.parse(String.format("content://%s/recommended_tags", AUTHORITY));
    public static final Uri RECOMMENDED_PROVIDERS_URI   = Uri.parse(String.format("content://%s/recommended_providers", AUTHORITY));

    /**
     * URI matchers
     */
    private static final int URI_STREAM = 1;
    /**
     * These codes only need to be distinct for UriMatcher. Their numeric values carry no order or
     * grouping that the code relies on.
     */
    private static final int URI_STREAM_CONTENT = 11;
    private static final int URI_STREAM_RICH_CONTENT = 12;
    private static final int URI_POLL = 7;
    private static final int URI_POLL_CHOICE = 71;
    private static final int URI_POLL_CHOICE_JOIN = 73;
    private static final int URI_CATEGORY = 6;
    private static final int URI_ARTICLE = 3;
    private static final int URI_IMAGE = 9;
    private static final int URI_FOLLOW = 4;
    private static final int URI_WIDGET_GROUP = 61;
    private static final int URI_BREAKING_NEWS = 20;
    private static final int URI_STREAM_SMART_TOP = 131;
    private static final int URI_BOOKMARKS_ARTICLE = 80;
    private static final int URI_BOOKMARKS_IMAGE = 81;
    private static final int URI_FOLLOW_PROVIDER = 41;
    private static final int URI_FOLLOW_TAG = 42;
    private static final int URI_WIDGET = 91;
    private static final int URI_RECOMMENDED_TAGS = 92;
    private static final int URI_RECOMMENDED_PROVIDERS = 93;

    /**
     * Shared by all instances and threads. It is built once in the static initializer and
     * afterwards only read through match.
     */
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH is the code returned for the root URI and for any unregistered path. Every
        // switch then takes its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "stream", URI_STREAM);

        uriMatcher.addURI(AUTHORITY, "stream_content", URI_STREAM_CONTENT);

        // articles
        uriMatcher.addURI(AUTHORITY, "article", URI_ARTICLE);

        // Poll Choice stuff
        uriMatcher.addURI(AUTHORITY, "poll", URI_POLL);
        // Paths are matched segment by segment, so this does not collide with "poll". For example,
        // .../poll/choice yields 71 while .../poll yields 7.
        uriMatcher.addURI(AUTHORITY, "poll/choice", URI_POLL_CHOICE);
        uriMatcher.addURI(AUTHORITY, "poll_choice_join", URI_POLL_CHOICE_JOIN);


        // categories
        uriMatcher.addURI(AUTHORITY, "category", URI_CATEGORY);

        // widget_group
        uriMatcher.addURI(AUTHORITY, "widget_group", URI_WIDGET_GROUP);

        // breaking news
        uriMatcher.addURI(AUTHORITY, "breaking_news", URI_BREAKING_NEWS);

        // The path segment is plural here, matching IMAGE_URI and the images table name.
        uriMatcher.addURI(AUTHORITY, "images", URI_IMAGE);

        // smart top
        uriMatcher.addURI(AUTHORITY, "smart_top", URI_STREAM_SMART_TOP);

        // bookmarks_article
        uriMatcher.addURI(AUTHORITY, "bookmarks_article", URI_BOOKMARKS_ARTICLE);
        // bookmarks_image
        uriMatcher.addURI(AUTHORITY, "bookmarks_image", URI_BOOKMARKS_IMAGE);

        // follow
        uriMatcher.addURI(AUTHORITY, "follow", URI_FOLLOW);
        uriMatcher.addURI(AUTHORITY, "follow_provider", URI_FOLLOW_PROVIDER);
        uriMatcher.addURI(AUTHORITY, "follow_tag", URI_FOLLOW_TAG);

        // widget
        uriMatcher.addURI(AUTHORITY, "widget", URI_WIDGET);
        uriMatcher.addURI(AUTHORITY, "recommended_tags", URI_RECOMMENDED_TAGS);
        uriMatcher.addURI(AUTHORITY, "recommended_providers", URI_RECOMMENDED_PROVIDERS);
    }

    /**
     * No setup happens here. Each data method obtains its database helper lazily through
     * DbHelperFactory when it is called.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        String tableName = null;
        int conflict = SQLiteDatabase.CONFLICT_REPLACE;
        // getWritableDatabase can create or upgrade the database file on first use, so an insert
        // may do disk work on the calling thread.
        SQLiteOpenHelper dbHelper = DbHelperFactory.getDbHelper(getContext(), "");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriType) {
            case URI_STREAM:
                tableName = "stream";
                // With CONFLICT_IGNORE, a row whose unique or primary key already exists is left
                // as stored and the new values are dropped. Every other case here uses
                // CONFLICT_REPLACE, which deletes the clashing row and writes the new one.
                conflict = SQLiteDatabase.CONFLICT_IGNORE;
                break;

            case URI_POLL:
                tableName = "polls";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_POLL_CHOICE:
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                tableName = "poll_choices";
                break;

            case URI_ARTICLE:
                tableName = "articles";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_CATEGORY:
                tableName = "category";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_WIDGET_GROUP:
                tableName = "widget_group";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_IMAGE:
                tableName = "images";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_STREAM_SMART_TOP:
                tableName = "smart_top";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_BOOKMARKS_ARTICLE:
                tableName = "bookmarks_article";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_BOOKMARKS_IMAGE:
                tableName = "bookmarks_image";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW:
                tableName = "follow";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW_PROVIDER:
                tableName = "follow_provider";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW_TAG:
                tableName = "follow_tag";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_WIDGET:
                tableName = "widget";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_RECOMMENDED_TAGS:
                tableName = "recommended_tags";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_RECOMMENDED_PROVIDERS:
                tableName = "recommended_providers";
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            default:
                break;
        }

        // The row id returned by insertWithOnConflict is not used. Callers get back the same URI
        // they passed in, not a per-row URI.
        database.insertWithOnConflict(tableName, null, values, conflict);
        // Observers of this URI are told of a change whether or not a row was actually written,
        // since the insert result is not checked.
        getContext().getContentResolver().notifyChange(uri, null);

        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database;

        SQLiteOpenHelper dbHelper;
        dbHelper = DbHelperFactory.getDbHelper(getContext(), "");
        database = dbHelper.getReadableDatabase();

        String query;
        String groupQuery = null;
        Cursor result = null;

        String rawQuery = uri.getQueryParameter(PARAM_RAWQUERY);
        String limit = uri.getQueryParameter(PARAM_LIMIT);


        switch (uriType) {
            case URI_STREAM:
                query = "stream";
                break;
            case URI_STREAM_CONTENT:
                // Rows are paired on uuid, so a stream entry without an articles row of the same
                // uuid is dropped by the inner join.
                query = "stream JOIN articles ON stream.uuid = articles.uuid ";
                break;

            case URI_STREAM_RICH_CONTENT:
                query =  "stream JOIN articles ON stream.cid = articles.cid  LEFT JOIN articles AS packages ON stream.package_news != ''"
                        + " AND stream.package_news LIKE '%'||packages.cid||'%' ";
                groupQuery = "stream.cid";
                break;

            case URI_POLL:
                query = "polls";
                break;
            case URI_POLL_CHOICE_JOIN:
                // The inner join drops polls that have no choices. Grouping by polls.uuid
                // collapses the result to one row per poll. Per SQLite's rules, any non-aggregated
                // choice column comes from one row of its group unless the projection aggregates
                // it.
                query = "polls INNER JOIN poll_choices ON (polls.uuid =poll_choices.uuid) ";
                groupQuery = "polls.uuid";
                break;
            case URI_POLL_CHOICE:
                // The LEFT JOIN keeps polls without choices, with null choice columns. Otherwise
                // it yields one row per choice, since there is no grouping in this case.
                query = "polls LEFT JOIN poll_choices ON polls.uuid = poll_choices.uuid";
                break;
            case URI_ARTICLE:
                query = "articles";
                break;
            case URI_CATEGORY:
                query = "category";
                break;
            case URI_WIDGET_GROUP:
                query = "widget_group";
                break;
            case URI_IMAGE:
                query = "images";
                break;
            case URI_STREAM_SMART_TOP:
                query = "smart_top";
                break;
            case URI_BOOKMARKS_ARTICLE:
                query = "bookmarks_article";
                break;
            case URI_BOOKMARKS_IMAGE:
                query = "bookmarks_image";
                break;

            case URI_FOLLOW:
                query = "follow";
                break;

            case URI_FOLLOW_PROVIDER:
                query = "follow_provider";
                break;

            case URI_FOLLOW_TAG:
                query = "follow_tag";
                break;

            case URI_WIDGET:
                query = "widget";
                break;

            case URI_RECOMMENDED_TAGS:
                query = "recommended_tags";
                break;

            case URI_RECOMMENDED_PROVIDERS:
                query = "recommended_providers";
                break;

            default:
                // When the path matches no case and no rawQuery was given, the method returns a
                // null cursor.
                query = null;
                break;
        }

        // rawQuery wins over the URI path. When it is present, projection, selection, sortOrder
        // and limit are not used; only selectionArgs bind to its ? placeholders, and it runs even
        // when the path did not match.
        if (rawQuery != null) {
            result = database.rawQuery(rawQuery, selectionArgs);
        } else if (query != null) {
            // groupQuery is non-null only where a join case set it, for example "polls.uuid" for
            // poll_choice_join. HAVING is always null.
            result = database.query(query, projection, selection, selectionArgs, groupQuery, null, sortOrder, limit);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = null;
        int numUpdated = 0;

        SQLiteOpenHelper dbHelper = DbHelperFactory.getDbHelper(getContext(), "");
        database = dbHelper.getWritableDatabase();

        // Unlike query, the poll/choice code here targets poll_choices alone, with no join.
        String query = null;
        switch (uriType) {
            case URI_STREAM:
                query = "stream";
                break;
            case URI_POLL:
                query = "polls";
                break;
            case URI_POLL_CHOICE:
                query = "poll_choices";
                break;
            case URI_ARTICLE:
                query = "articles";
                break;
            case URI_CATEGORY:
                query = "category";
                break;
            case URI_WIDGET_GROUP:
                query = "widget_group";
                break;
            case URI_IMAGE:
                query = "images";
                break;
            case URI_STREAM_SMART_TOP:
                query = "smart_top";
                break;
            case URI_BOOKMARKS_ARTICLE:
                query = "bookmarks_article";
                break;
            case URI_BOOKMARKS_IMAGE:
                query = "bookmarks_image";
                break;

            case URI_FOLLOW:
                query = "follow";
                break;

            case URI_FOLLOW_PROVIDER:
                query = "follow_provider";
                break;

            case URI_FOLLOW_TAG:
                query = "follow_tag";
                break;

            case URI_WIDGET:
                query = "widget";
                break;

            case URI_RECOMMENDED_TAGS:
                query = "recommended_tags";
                break;

            case URI_RECOMMENDED_PROVIDERS:
                query = "recommended_providers";
                break;

            default:
                break;
        }

        // An unmatched URI updates nothing, sends no notification and returns 0. A matched one
        // notifies observers even when zero rows satisfied the selection.
        if (query != null) {
            // The selection and arguments are passed to SQLite unchanged. A null selection updates
            // every row of the table.
            numUpdated = database.update(query, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        String query = null;
        int numDeleted = 0;

        SQLiteOpenHelper dbHelper = DbHelperFactory.getDbHelper(getContext(), "");
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Read before the switch because, when present, it is run whatever the path matched.
        String rawQuery = uri.getQueryParameter(PARAM_RAWQUERY);

        switch (uriType) {
            case URI_STREAM:
                query = "stream";
                break;
            case URI_POLL:
                query = "polls";
                break;
            case URI_POLL_CHOICE:
                query = "poll_choices";
                break;
            case URI_ARTICLE:
                query = "articles";
                break;
            case URI_CATEGORY:
                query = "category";
                break;
            case URI_WIDGET_GROUP:
                query = "widget_group";
                break;
            case URI_IMAGE:
                query = "images";
                break;
            case URI_STREAM_SMART_TOP:
                query = "smart_top";
                break;
            case URI_BOOKMARKS_ARTICLE:
                query = "bookmarks_article";
                break;
            case URI_BOOKMARKS_IMAGE:
                query = "bookmarks_image";
                break;

            case URI_FOLLOW:
                query = "follow";
                break;

            case URI_FOLLOW_PROVIDER:
                query = "follow_provider";
                break;

            case URI_FOLLOW_TAG:
                query = "follow_tag";
                break;

            case URI_WIDGET:
                query = "widget";
                break;

            case URI_RECOMMENDED_TAGS:
                query = "recommended_tags";
                break;

            case URI_RECOMMENDED_PROVIDERS:
                query = "recommended_providers";
                break;

            default:
                break;
        }

        // A rawQuery delete goes through execSQL, which returns nothing, so numDeleted stays 0 on
        // this path regardless of how many rows the SQL removes. The null check picks the execSQL
        // overload without bind arguments.
        if (rawQuery != null) {
            if (selectionArgs == null) {
                database.execSQL(rawQuery);
            } else {
                database.execSQL(rawQuery, selectionArgs);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (query != null) {
            // With a null selection, SQLiteDatabase.delete removes every row of the table and
            // returns the number removed.
            numDeleted = database.delete(query, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numDeleted;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database;
        SQLiteOpenHelper dbHelper;
        // CONFLICT_IGNORE remains only for stream and for unmatched URIs. Every other matched
        // table sets CONFLICT_REPLACE in its case.
        int insertAlgorithm = SQLiteDatabase.CONFLICT_IGNORE;
        dbHelper = DbHelperFactory.getDbHelper(getContext(), "");

        database = dbHelper.getWritableDatabase();

        String table = null;
        switch (uriType) {
            case URI_STREAM:
                table = "stream";
                insertAlgorithm = SQLiteDatabase.CONFLICT_IGNORE;
                break;
            case URI_POLL:
                table = "polls";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_POLL_CHOICE:
                table = "poll_choices";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_ARTICLE:
                table = "articles";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_CATEGORY:
                table = "category";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_WIDGET_GROUP:
                table = "widget_group";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_IMAGE:
                table = "images";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_STREAM_SMART_TOP:
                table = "smart_top";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_BOOKMARKS_ARTICLE:
                table = "bookmarks_article";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            case URI_BOOKMARKS_IMAGE:
                table = "bookmarks_image";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW:
                table = "follow";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW_PROVIDER:
                table = "follow_provider";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_FOLLOW_TAG:
                table = "follow_tag";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_WIDGET:
                table = "widget";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_RECOMMENDED_TAGS:
                table = "recommended_tags";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            case URI_RECOMMENDED_PROVIDERS:
                table = "recommended_providers";
                insertAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                break;

            default:
                break;
        }

        if (table != null) {
            // All rows go in under one transaction, so they are committed together rather than one
            // at a time.
            database.beginTransaction();

            try {
                // An empty array skips the loop, commits an empty transaction, still notifies
                // observers and returns 0.
                for (ContentValues contentValues : values) {
                    // -1 marks a row that was not stored. SQLite's documented return for an
                    // ignored conflict is also -1, so for stream a batch of 5 rows where 2 keys
                    // already exist would count 3.
                    if (database.insertWithOnConflict(table, null, contentValues, insertAlgorithm) != -1) {
                        numInserted++;
                    }
                }
                database.setTransactionSuccessful();
                // Notification happens only after setTransactionSuccessful. An exception thrown
                // mid-loop therefore skips it, and endTransaction in the finally block rolls the
                // whole batch back.
                getContext().getContentResolver().notifyChange(uri, null);
            } finally {
                // Commits the batch if it was marked successful and rolls it back otherwise.
                // Placing it in finally closes the transaction even when an insert throws.
                database.endTransaction();
            }
        }
        // For an unmatched URI, table stays null, so no transaction is opened, no notification is
        // sent and 0 is returned.
        return numInserted;
    }
}

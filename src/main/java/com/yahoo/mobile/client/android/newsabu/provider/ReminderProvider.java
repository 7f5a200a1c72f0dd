/*
 * Serves a reminders SQLite table through a ContentProvider with two URIs: reminders addresses
 * every row, and live addresses rows whose type column is 'live'. Each operation matches the URI
 * with the static UriMatcher and opens the database through DbHelperFactory. query and delete
 * narrow the live URI with a where clause, while insert and bulkInsert stamp type 'live' onto the
 * values instead. Inserts replace conflicting rows, and update always returns 0 without touching
 * the database.
 */
package com.yahoo.mobile.client.android.newsabu.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.store.sqlite.DbHelperFactory;

public class ReminderProvider extends ContentProvider {
    public static final String AUTHORITY = "com.seven.news.reminder";
    public static final Uri REMINDERS_URI = Uri.parse(
            String.format("content://%s/reminders", AUTHORITY));
    public static final Uri LIVE_URI = Uri.parse(
            String.format("content://%s/live", AUTHORITY));
    /**
     * These are the match codes returned by uriMatcher. Any other URI yields NO_MATCH and falls to
     * each method's default path.
     */
    private static final int URI_REMINDERS = 0x01;
    private static final int URI_LIVE = 0x02;
    private static final String TAG = "ReminderProvider";
    private static final UriMatcher uriMatcher;

    // URI routing
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "reminders", URI_REMINDERS);
        uriMatcher.addURI(AUTHORITY, "live", URI_LIVE);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs
            , String sortOrder) {
        int what = uriMatcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The database is opened before the switch, so even an unmatched URI opens it before null
        // is returned.
        SQLiteDatabase db = DbHelperFactory.getDbHelper(getContext(), "").getReadableDatabase();
        switch (what) {
            case URI_REMINDERS:
                builder.setTables("reminders");
                break;
            case URI_LIVE:
                builder.setTables("reminders");
                // SQLiteQueryBuilder ANDs this clause with the caller's selection, so a live query
                // returns only rows whose type is 'live'.
                builder.appendWhere(Columns.TYPE + " = 'live'");
                break;
            default:
                return null;
        }

        return builder.query(db, projection, selection, selectionArgs
                , null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = DbHelperFactory.getDbHelper(getContext(), "").getWritableDatabase();
        int what = uriMatcher.match(uri);
        // With null values nothing is written, and the method returns the input URI, the same
        // value a successful insert returns.
        if (values == null)
            return uri;
        switch (what) {
            case URI_REMINDERS:
                break;
            case URI_LIVE:
                // This overwrites any type the caller put in values and changes the caller's
                // ContentValues object itself.
                values.put(Columns.TYPE, "live");
                break;
            default:
                return uri;
        }
        // CONFLICT_REPLACE removes a row that clashes on a unique constraint and inserts the new
        // one; the returned row id is discarded.
        db.insertWithOnConflict("reminders", null
                , values, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int what = uriMatcher.match(uri);
        SQLiteDatabase db = DbHelperFactory.getDbHelper(getContext(), "").getWritableDatabase();
        // table stays null for an unmatched URI, or for live with null values, which skips the
        // transaction and returns 0.
        String table = null;
        int count = 0;
        switch (what) {
            case URI_REMINDERS:
                table = "reminders";
                break;
            case URI_LIVE:
                if (values != null) {
                    table = "reminders";
                    for(int i=0; i<values.length; i++) {
                        values[i].put(Columns.TYPE, "live");
                    }
                }
                break;
        }
        if (table != null) {
            // All inserts share one transaction and commit together. If an insert throws,
            // endTransaction rolls back every row.
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    long succeed = db.insertWithOnConflict(table
                            , null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 on failure, and that row is left out of the
                    // count; for example, three values with one failure return 2.
                    if (succeed != -1)
                        count++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        int what = uriMatcher.match(uri);
        SQLiteDatabase db = DbHelperFactory.getDbHelper(getContext(), "").getWritableDatabase();
        switch (what) {
            case URI_REMINDERS:
                count = db.delete("reminders", selection, selectionArgs);
                break;
            case URI_LIVE:
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // escape the type filter: uuid = ? OR title = ? becomes type = 'live' AND (uuid =
                // ? OR title = ?).
                final StringBuilder sb = new StringBuilder(Columns.TYPE + " = 'live'");
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" AND (");
                    sb.append(selection);
                    sb.append(')');
                }
                count = db.delete("reminders", sb.toString(), selectionArgs);
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * These are the column names of the reminders table; the type filters above use TYPE.
     */
    public static class Columns {
        public static final String TITLE = "title";
        public static final String UUID = "uuid";
        public static final String REMIND_ELAPSED_TIME = "elapsed_time";
        public static final String REMIND_CURRENT_TIME = "current";
        public static final String TYPE = "type";
    }

}

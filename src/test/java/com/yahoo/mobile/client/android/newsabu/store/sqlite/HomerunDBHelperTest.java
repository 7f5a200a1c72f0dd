/*
 * Checks the per-user SQLite helper: the database file name carries the user name, or "_none" when
 * there is none. Calling onUpgrade directly from version 62 empties the cached articles and stream
 * tables but keeps reminder rows, and an upgrade from version 52 recreates a missing reminders
 * table. Each test closes its helper when done.
 */
package com.yahoo.mobile.client.android.newsabu.store.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomerunDBHelperTest {

    /**
     * Returns the row count of a table; the name is concatenated into the SQL, so only fixed table
     * names are passed, and try-with-resources closes the cursor.
     */
    private static long count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // The cursor starts before the first row, so moveToFirst is needed before getLong.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void eachUserHasACacheAndAnUpgradeWipesItButKeepsReminders() {
        HomerunDBHelper helper = new HomerunDBHelper(RuntimeEnvironment.getApplication(), "alice");
        SQLiteDatabase db = helper.getWritableDatabase();
        // The path shows the file name is built as "homerun-" plus the user name plus ".db".
        assertTrue(db.getPath().endsWith("homerun-alice.db"));

        // One row goes into each table so the upgrade's effect on every table can be seen.
        db.execSQL("INSERT INTO articles (uuid, title) VALUES (?, ?)", new Object[]{"a1", "Title"});
        db.execSQL("INSERT INTO stream (uuid, category) VALUES (?, ?)", new Object[]{"a1", "news"});
        db.execSQL("INSERT INTO reminders (uuid, type, title, current) VALUES (?, ?, ?, ?)",
                new Object[]{"v1", "live", "Live show", 1000L});

        // The upgrade is invoked by hand on the open database rather than by reopening it with a
        // higher version.
        helper.onUpgrade(db, 62, 63);

        assertEquals(0, count(db, "articles"));
        assertEquals(0, count(db, "stream"));
        assertEquals(1, count(db, "reminders"));
        helper.close();

        // no user: its own file
        HomerunDBHelper anonymous = new HomerunDBHelper(RuntimeEnvironment.getApplication(), null);
        // A null user maps to "_none", giving anonymous use a database separate from any named
        // user's.
        assertTrue(anonymous.getReadableDatabase().getPath().endsWith("homerun-_none.db"));
        anonymous.close();
    }

    @Test
    public void anUpgradeFromBeforeRemindersCreatesTheirTable() {
        HomerunDBHelper helper = new HomerunDBHelper(RuntimeEnvironment.getApplication(), "bob");
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping the table recreates the shape of a database from before reminders existed.
        db.execSQL("DROP TABLE reminders");

        // The insert below succeeds only if this upgrade created the reminders table again.
        helper.onUpgrade(db, 52, 63);

        db.execSQL("INSERT INTO reminders (uuid, type) VALUES ('v2', 'live')");
        assertEquals(1, count(db, "reminders"));
        helper.close();
    }
}

package com.yahoo.mobile.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The helpers the screens rest on: counts, elapsed and relative times, JSON fields. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    @Test
    public void countsAndTimesAreShownByTheirRules() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            countsAndTimes();
        } finally {
            Locale.setDefault(before);
        }
    }

    private static void countsAndTimes() {
        assertEquals("999", FollowCountConverter.getStringOfCount(999));
        assertEquals("1.5K", FollowCountConverter.getStringOfCount(1500));
        assertEquals("2.5M", FollowCountConverter.getStringOfCount(2_500_000));

        Context context = RuntimeEnvironment.getApplication();
        int simple = NewsDateUtils.FORMAT_ELAPSED_SIMPLE;
        assertEquals("02:05", NewsDateUtils.formatElapsedTime(context, 125, simple, NewsDateUtils.TYPE_DIGIT));
        assertEquals("01:02:05", NewsDateUtils.formatElapsedTime(context, 3725, simple, NewsDateUtils.TYPE_DIGIT));
        assertEquals("00:01:01", NewsDateUtils.formatElapsedTime(context, 61, NewsDateUtils.FORMAT_ELAPSED_FULL,
                NewsDateUtils.TYPE_DIGIT));
        assertEquals("2 min 5 s", NewsDateUtils.formatElapsedTime(context, 125, simple, NewsDateUtils.TYPE_WORD));

        // within a day: relative; older than the (at least one day) transition: a date
        long now = System.currentTimeMillis();
        CharSequence recent = NewsDateUtils.getRelativeDateTimeString(context, now - 5 * DateUtils.MINUTE_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS, 0);
        assertEquals("5 minutes ago", recent.toString());
        CharSequence old = NewsDateUtils.getRelativeDateTimeString(context, now - 3 * DateUtils.DAY_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS, 0);
        assertFalse(old.toString().contains("ago"));
    }

    @Test
    public void jsonFieldsGiveDefaultsWhenAbsentOrNull() throws JSONException {
        JSONObject json = new JSONObject("{\"n\":3,\"s\":\"a/b\",\"gone\":null,\"ok\":true}");
        assertEquals(3, JsonUtils.getInt(json, "n"));
        assertEquals(0, JsonUtils.getInt(json, "gone"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertTrue(JsonUtils.getBoolean(json, "ok"));
        assertFalse(JsonUtils.hasNonNull(null, "n"));
        assertEquals("\"a\\/b \\\"q\\\"\\n\"", JsonUtils.quote("a/b \"q\"\n"));
        try {
            JsonUtils.getInt(json, "s"); // present but of another type: still an error
            throw new AssertionError("no error");
        } catch (JSONException expected) {
        }
    }
}

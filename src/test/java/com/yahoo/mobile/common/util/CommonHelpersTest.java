/*
 * Checks small helpers under Robolectric by their outputs: follow counts and elapsed or relative
 * times under a US locale, JSON field reads with defaults, periodic work bound to a screen's
 * lifecycle, links opened in custom tabs, forecast codes mapped to drawables and day names, and
 * campaign flags kept in SharedStore. Tests that change process state restore or reset it: the
 * locale is put back in a finally block, and the campaign test clears its stored keys and static
 * timestamps first. Posted and lifecycle-bound work is driven by idling the main looper, so time
 * in those tests is the looper's clock, not the wall clock.
 */
package com.yahoo.mobile.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import com.seven.news.R;
import com.yahoo.mobile.common.coroutine.CoroutineUtils;
import com.yahoo.mobile.common.store.SharedStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import java.util.Locale;

/** The helpers the screens rest on: counts, elapsed and relative times, JSON fields, polling, links in custom tabs, weather codes, campaigns. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    @Test
    public void countsAndTimesAreShownByTheirRules() {
        // Saved so the finally block can restore it; the expected strings below rely on US English
        // wording and number style.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            countsAndTimes();
        } finally {
            Locale.setDefault(before);
        }
    }

    private static void countsAndTimes() {
        // Counts under 1000 are shown as is; 1500 becomes 1.5K and 2,500,000 becomes 2.5M, with
        // one decimal place.
        assertEquals("999", FollowCountConverter.getStringOfCount(999));
        assertEquals("1.5K", FollowCountConverter.getStringOfCount(1500));
        assertEquals("2.5M", FollowCountConverter.getStringOfCount(2_500_000));

        Context context = RuntimeEnvironment.getApplication();
        int simple = NewsDateUtils.FORMAT_ELAPSED_SIMPLE;
        // 125 seconds is 2 minutes 5 seconds, so 02:05 in the simple form; 3725 seconds adds an
        // hour field, 01:02:05; the full form keeps the hour field even at zero, so 61 seconds is
        // 00:01:01.
        assertEquals("02:05", NewsDateUtils.formatElapsedTime(context, 125, simple, NewsDateUtils.TYPE_DIGIT));
        assertEquals("01:02:05", NewsDateUtils.formatElapsedTime(context, 3725, simple, NewsDateUtils.TYPE_DIGIT));
        assertEquals("00:01:01", NewsDateUtils.formatElapsedTime(context, 61, NewsDateUtils.FORMAT_ELAPSED_FULL,
                NewsDateUtils.TYPE_DIGIT));
        // TYPE_WORD writes the same 125 seconds as words with units.
        assertEquals("2 min 5 s", NewsDateUtils.formatElapsedTime(context, 125, simple, NewsDateUtils.TYPE_WORD));

        // within a day: relative; older than the (at least one day) transition: a date
        long now = System.currentTimeMillis();
        // Minute resolution and an hour-long transition are passed; five minutes back falls inside
        // and reads 5 minutes ago.
        CharSequence recent = NewsDateUtils.getRelativeDateTimeString(context, now - 5 * DateUtils.MINUTE_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS, 0);
        assertEquals("5 minutes ago", recent.toString());
        // Three days back is past the transition, so the text holds no ago.
        CharSequence old = NewsDateUtils.getRelativeDateTimeString(context, now - 3 * DateUtils.DAY_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS, 0);
        assertFalse(old.toString().contains("ago"));
    }

    @Test
    public void jsonFieldsGiveDefaultsWhenAbsentOrNull() throws JSONException {
        // gone holds JSON null, which getInt reads as 0 just like a missing key, and getString on
        // a missing key gives null.
        JSONObject json = new JSONObject("{\"n\":3,\"s\":\"a/b\",\"gone\":null,\"ok\":true}");
        assertEquals(3, JsonUtils.getInt(json, "n"));
        assertEquals(0, JsonUtils.getInt(json, "gone"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertTrue(JsonUtils.getBoolean(json, "ok"));
        // A null object counts as not having the field rather than throwing.
        assertFalse(JsonUtils.hasNonNull(null, "n"));
        // quote escapes the slash, both quotes and the newline, and wraps the result in double
        // quotes.
        assertEquals("\"a\\/b \\\"q\\\"\\n\"", JsonUtils.quote("a/b \"q\"\n"));
        try {
            JsonUtils.getInt(json, "s"); // present but of another type: still an error
            throw new AssertionError("no error");
        } catch (JSONException expected) {
        }
    }

    /** Polling runs at once, then every interval, and stops with the screen. */
    @Test
    public void periodicWorkFollowsItsIntervalAndEndsWithTheScreen() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        int[] runs = {0};
        // The work is tied to the screen's lifecycle with an interval of 1000 ms.
        CoroutineUtils.runPeriodically(screen.get(), 1000, () -> runs[0]++);
        // Idling once runs the first call at once, before any interval passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
        // 2100 ms more covers the runs at 1000 and 2000 ms, three in all; the extra 100 ms keeps
        // the 2000 ms run inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(3, runs[0]);
        // After the screen is destroyed, five more seconds of looper time bring no run, so the
        // work ended with the lifecycle.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, runs[0]);
    }

    /** A link opens in a browser's custom tab where one offers it, else in whatever views links. */
    @Test
    public void linksOpenInACustomTabWhenABrowserOffersOne() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = "https://news.example/help";
        // With no browser offering custom tabs, the helper still returns true and starts a plain
        // ACTION_VIEW intent with no package and with FLAG_ACTIVITY_NO_HISTORY set.
        assertTrue(ChrometabUtilKt.openUriWithChromeTab(activity, url));
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertNull(plain.getPackage());
        assertTrue((plain.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        // One package is registered both as a handler of http links and as a custom tabs service;
        // the next call then targets that package and adds the session extra of a custom tab
        // intent.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.mozilla.firefox";
        browser.activityInfo.name = "org.mozilla.firefox.Browser";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.mozilla.firefox";
        tabs.serviceInfo.name = "org.mozilla.firefox.Tabs";
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService")
                .setPackage("org.mozilla.firefox"), tabs);
        assertTrue(ChrometabUtilKt.openUriWithChromeTab(activity, url));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.mozilla.firefox", tab.getPackage());
        assertEquals(url, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    /** The forecast's codes pick icons and day names; unknown ones fall back. */
    @Test
    public void weatherIconsAndDaysFollowTheForecastCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // Code 0 maps to the thunder icon, and an unknown code such as 99 maps to the
        // not-available icon.
        assertEquals(R.drawable.ic_weather_thunder, WeatherUiHelper.getWeatherIconResource(context, "0", false));
        assertEquals(R.drawable.ic_weather_na, WeatherUiHelper.getWeatherIconResource(context, "99", false));
        // Rain icons come in steps of 10: 0 gives the 0 icon, 5 gives the 10 icon and 100 the 100
        // icon; the string and int forms are both accepted.
        assertEquals(R.drawable.ic_weather_rain_0, WeatherUiHelper.getRainProbabilityIcon(context, "0"));
        assertEquals(R.drawable.ic_weather_rain_10, WeatherUiHelper.getRainProbabilityIcon(context, 5));
        assertEquals(R.drawable.ic_weather_rain_100, WeatherUiHelper.getRainProbabilityIcon(context, 100));
        // Day codes run from 1 for Sunday to 7 for Saturday; a code outside that range, such as 9,
        // gives an empty string.
        assertEquals("Sun", WeatherUiHelper.getWeekDayShort(context, "1"));
        assertEquals("Sat", WeatherUiHelper.getWeekDayShort(context, 7));
        assertEquals("", WeatherUiHelper.getWeekDayShort(context, 9));
    }

    /** A campaign starts once, its pager shows once, and its end is kept for the next start of the app. */
    @Test
    public void campaignStartsOnceAndItsPagerShowsOnce() {
        SharedStore store = SharedStore.getInstance();
        // Clearing both keys and both statics makes the test start as a first run, whatever an
        // earlier test left behind.
        store.remove(BaseCampaignHelper.KEY_CAMPAIGN_RECEIVED);
        store.remove(BaseCampaignHelper.KEY_CAMPAIGN_PAGER_SHOWN);
        BaseCampaignHelper.mCampaignTimestamp = -1; // as in a new process
        BaseCampaignHelper.mCampaignFirstShown = -1;
        assertFalse(BaseCampaignHelper.isCampaign());

        // initCampaign(true) stores the start time only once; a second call keeps the first
        // timestamp.
        BaseCampaignHelper.initCampaign(true);
        long started = store.getLong(BaseCampaignHelper.KEY_CAMPAIGN_RECEIVED, 0);
        assertTrue(started > 0);
        BaseCampaignHelper.initCampaign(true); // the same campaign again: not restarted
        assertEquals(started, store.getLong(BaseCampaignHelper.KEY_CAMPAIGN_RECEIVED, 0));
        assertFalse(BaseCampaignHelper.isCampaignPagerShown());
        BaseCampaignHelper.setCampaignPagerShown();
        assertTrue(BaseCampaignHelper.isCampaignPagerShown());

        // initCampaign(false) ends the campaign and stores 0 for the pager flag; resetting
        // mCampaignTimestamp again makes isCampaign answer from what is left in the store.
        BaseCampaignHelper.initCampaign(false);
        BaseCampaignHelper.mCampaignTimestamp = -1;
        assertFalse(BaseCampaignHelper.isCampaign());
        assertEquals(0, store.getInt(BaseCampaignHelper.KEY_CAMPAIGN_PAGER_SHOWN, -1));
    }
}

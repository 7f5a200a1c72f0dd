/*
 * Robolectric tests that send broadcasts to the app's receivers and check what they leave behind:
 * notifications, the next scheduled alarm, reminder rows and the stored install referrer.
 * Reminders are written through ReminderHelper into ReminderProvider, and each holds both a wall
 * clock time and an elapsed time. The alarm manager's next scheduled PendingIntent shows which
 * reminder comes next. Before each test the helper's static instance is cleared and all reminder
 * rows are deleted.
 */
package com.yahoo.mobile.client.android.newsabu.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import com.yahoo.mobile.client.android.newsabu.notification.StartIntentFactory;
import com.yahoo.mobile.client.android.newsabu.provider.ReminderProvider;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.common.store.SharedStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The app's receivers as the system calls them: the TV reminder alarm, boot and clock changes, the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    private ReminderHelper reminders;

    @Before
    public void freshReminders() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static instance is cleared by reflection so that getInstance() builds a helper for
        // this test's Application rather than keeping one from an earlier test.
        Field instance = ReminderHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        reminders = ReminderHelper.getInstance(app);
        // Deleting every reminder row keeps earlier tests' reminders out of the counts and alarms
        // checked here.
        app.getContentResolver().delete(ReminderProvider.REMINDERS_URI, null, null);
    }

    private Intent nextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Reads the intent inside the earliest scheduled alarm's PendingIntent, which is the
        // broadcast that alarm would send.
        return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void theReminderAlarmNotifiesAndSetsTheNextOne() {
        long now = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        // Both reminders get the same offset on both clocks, 60 s and 120 s ahead. The earlier
        // one, live-1, is therefore the first alarm scheduled.
        reminders.addReminder(ReminderHelper.Type.VIDEO_LIVE, "live-1", "Evening news", now + 60_000, elapsed + 60_000);
        reminders.addReminder(ReminderHelper.Type.VIDEO_LIVE, "live-2", "Late show", now + 120_000, elapsed + 120_000);
        try (Cursor live = app.getContentResolver().query(ReminderProvider.LIVE_URI, null, null, null, null)) {
            assertEquals(2, live.getCount());
        }
        Intent alarm = nextAlarm();
        assertEquals("live-1", alarm.getStringExtra("uuid"));

        // Moving the looper clock 61 s puts live-1's time in the past before its alarm is
        // delivered by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Evening news", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // its tap opens the TV tab's live video, with the token the main screen checks
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("live-1", open.getStringExtra("key_argument"));
        // Changing only key_title makes the same intent invalid, so the check covers the title as
        // well as the argument.
        assertTrue(StartIntentFactory.isValidIntentForReminder(open));
        assertFalse(StartIntentFactory.isValidIntentForReminder(new Intent(open).putExtra("key_title", "Other")));
        // Firing removes live-1's row and schedules the alarm for the remaining reminder, live-2.
        assertNull(reminders.getInfo("live", "live-1"));
        assertEquals("live-2", nextAlarm().getStringExtra("uuid"));

        // an alarm whose reminder is gone shows nothing
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
    }

    @Test
    public void afterABootTheElapsedTimesAreMadeFromTheWallClock() throws Exception {
        long now = System.currentTimeMillis();
        // written before the reboot: its elapsed time belongs to the old boot
        reminders.addReminder(ReminderHelper.Type.VIDEO_LIVE, "live-3", "Morning news", now + 60_000,
                SystemClock.elapsedRealtime() + 999_000_000L);
        // live-3 was given an elapsed time 999,000,000 ms ahead, about 11.6 days, far beyond its
        // wall time 60 s ahead. The boot receiver must replace it using the wall clock.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected value converts the wall target to the current boot's clock: target, minus
        // wall now, plus elapsed now. For example, a target 60,000 ms ahead at elapsed 5,000 gives
        // about 65,000.
        long expected = now + 60_000 + SystemClock.elapsedRealtime() - System.currentTimeMillis();
        // Polls up to 250 times at 20 ms, about 5 s, until the stored elapsed time is within 1 s
        // of the expected one.
        for (int i = 0; i < 250 && Math.abs(reminders.getInfo("live", "live-3").getElapsedTime() - expected) > 1000; i++) {
            Thread.sleep(20);
        }
        assertTrue(Math.abs(reminders.getInfo("live", "live-3").getElapsedTime() - expected) <= 1000);
        assertEquals("live-3", nextAlarm().getStringExtra("uuid"));
    }

    @Test
    public void theInstallReferrerIsKeptWhenItNamesAKnownSource() {
        // The package is set so the broadcast goes only to this app's receivers.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=asus_preload_news_phone"));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value is the shorter known source name, not the full utm_source value from
        // the referrer.
        assertEquals("asus_preload", SharedStore.getInstance().getString("key_install_referrer", null));

        // an unknown source leaves the stored one
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=elsewhere"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("asus_preload", SharedStore.getInstance().getString("key_install_referrer", null));
    }
}

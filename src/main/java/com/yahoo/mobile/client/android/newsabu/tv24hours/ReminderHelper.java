/*
 * Keeps TV reminders as rows of ReminderProvider's reminders table, with one alarm pointing at the
 * earliest of them. addReminder and removeReminder change the rows and call updateNextReminder,
 * which drops due rows and sets or cancels the alarm. They then tell the listeners registered for
 * that uuid, on the main thread. Each row holds a wall-clock time and an elapsed-realtime time for
 * the same moment; the alarm uses the elapsed one, and the two sync methods rebuild one from the
 * other after a reboot or a clock change. The listener map is guarded by its own lock.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.provider.ReminderProvider;
import com.yahoo.mobile.client.android.newsabu.provider.ReminderProvider.Columns;
import com.yahoo.mobile.client.android.newsabu.receivers.ReminderReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TV reminders: the rows of ReminderProvider's reminders table, one alarm for the next of them
 * (ReminderReceiver's action_remind, on the elapsed-time clock), and the views that show a
 * reminder's state as listeners per content uuid.
 */
public class ReminderHelper {
    /**
     * Every alarm intent shares this action, the receiver class and request code 0, so there is
     * one reminder PendingIntent at a time; extras are not compared when Android matches
     * PendingIntents.
     */
    private static final String ACTION_REMIND = "action_remind";
    /**
     * This order fixes the cursor indices 0 to 4 read in query.
     */
    private static final String[] COLUMNS = {Columns.UUID, Columns.TYPE, Columns.TITLE,
            Columns.REMIND_CURRENT_TIME, Columns.REMIND_ELAPSED_TIME};

    private static ReminderHelper instance;

    private final Context context;
    private final ContentResolver resolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners per content uuid; every read and write holds the lock on this map.
     */
    private final Map<String, Set<IReminderChangeListener>> listeners = new HashMap<>();

    /** The kind of a reminder; its string is the row's type. */
    public enum Type {
        VIDEO_LIVE("live");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public interface IReminderChangeListener {
        void onUpdate(String uuid, boolean isSubscribe);
    }

    public static class Info {
        private final String uuid;
        private final String type;
        private final String title;
        /**
         * Wall-clock milliseconds of the reminder, on the System.currentTimeMillis base.
         */
        private final long currentTime;
        /**
         * The same moment on the SystemClock.elapsedRealtime base, which the alarm uses.
         */
        private final long elapsedTime;

        Info(String uuid, String type, String title, long currentTime, long elapsedTime) {
            this.uuid = uuid;
            this.type = type;
            this.title = title;
            this.currentTime = currentTime;
            this.elapsedTime = elapsedTime;
        }

        public String getUuid() {
            return uuid;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }
    }

    /**
     * The application context is kept, so the singleton does not hold on to an activity.
     */
    public static synchronized ReminderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ReminderHelper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    @Nullable
    public Info getInfo(String type, String uuid) {
        // Returns the first matching row, or null when there is none.
        List<Info> infos = query(Columns.TYPE + " = ? AND " + Columns.UUID + " = ?", new String[]{type, uuid});
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** The reminders of the given type among the given content uuids. */
    public List<Info> getInfos(Type type, List<String> uuids) {
        // One placeholder per uuid; e.g. uuids a and b give "TYPE = ? AND UUID IN (?, ?)" with
        // args live, a, b.
        StringBuilder where = new StringBuilder(Columns.TYPE + " = ? AND " + Columns.UUID + " IN (");
        String[] args = new String[uuids.size() + 1];
        args[0] = type.toString();
        for (int i = 0; i < uuids.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i + 1] = uuids.get(i);
        }
        where.append(')');
        return query(where.toString(), args);
    }

    public void addReminder(Type type, String uuid, String title, long startSystemTimeMili, long startElapsedTimeMili) {
        ContentValues values = new ContentValues();
        values.put(Columns.UUID, uuid);
        values.put(Columns.TYPE, type.toString());
        values.put(Columns.TITLE, title);
        values.put(Columns.REMIND_CURRENT_TIME, startSystemTimeMili);
        values.put(Columns.REMIND_ELAPSED_TIME, startElapsedTimeMili);
        resolver.insert(ReminderProvider.REMINDERS_URI, values);
        // The alarm is reset because the new reminder may now be the earliest.
        updateNextReminder();
        // Views showing this uuid are told it is now subscribed.
        notifyListeners(uuid, true);
    }

    public void removeReminder(Type type, String uuid) {
        resolver.delete(ReminderProvider.REMINDERS_URI, Columns.TYPE + " = ? AND " + Columns.UUID + " = ?",
                new String[]{type.toString(), uuid});
        // The removed row may have been the alarm's target, so the alarm moves to the next
        // reminder or is cancelled.
        updateNextReminder();
        notifyListeners(uuid, false);
    }

    /**
     * Drops the reminders whose time has come (they have been shown) and sets the alarm for the
     * earliest one left; with none left the alarm is cancelled.
     */
    public void updateNextReminder() {
        long now = SystemClock.elapsedRealtime();
        // The due rows are read before the delete so their listeners can be told they are no
        // longer subscribed.
        List<Info> due = query(Columns.REMIND_ELAPSED_TIME + " <= ?", new String[]{String.valueOf(now)});
        resolver.delete(ReminderProvider.REMINDERS_URI, Columns.REMIND_ELAPSED_TIME + " <= ?",
                new String[]{String.valueOf(now)});
        for (Info info : due) {
            notifyListeners(info.getUuid(), false);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Ascending elapsed time puts the earliest remaining reminder first.
        List<Info> next = queryOrdered(Columns.REMIND_ELAPSED_TIME + " ASC");
        if (next.isEmpty()) {
            // FLAG_NO_CREATE returns null when no alarm intent exists, in which case there is
            // nothing to cancel.
            PendingIntent pending = alarmIntent(null, PendingIntent.FLAG_NO_CREATE);
            if (pending != null) {
                alarmManager.cancel(pending);
            }
            return;
        }
        Info info = next.get(0);
        // FLAG_UPDATE_CURRENT swaps in this reminder's uuid and type as the extras of the one
        // alarm intent.
        PendingIntent pending = alarmIntent(info, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android 12 on, exact alarms need the user's permission; without it the inexact
        // setAndAllowWhileIdle is used, which the system may deliver late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            // ELAPSED_REALTIME_WAKEUP reads the time on the elapsed clock and wakes the device.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, info.getElapsedTime(), pending);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, info.getElapsedTime(), pending);
        }
    }

    /** After a reboot the elapsed clock starts again: each reminder's elapsed time is made anew from its wall-clock time. */
    public void syncReminderElapse() {
        // The offset converts wall-clock time to elapsed time. E.g. wall 1,000,000 and elapsed
        // 5,000 give -995,000, so a reminder at wall 1,060,000 gets elapsed 65,000, one minute
        // ahead on both clocks. The alarm is not reset here; updateNextReminder does that.
        long offset = SystemClock.elapsedRealtime() - System.currentTimeMillis();
        for (Info info : queryOrdered(null)) {
            store(info, info.getCurrentTime(), info.getCurrentTime() + offset);
        }
    }

    /** After the wall clock is changed: each reminder's wall-clock time is made anew from its elapsed time. */
    public void syncReminderCurrent() {
        // The offset converts elapsed time to wall-clock time. E.g. elapsed 5,000 and a new wall
        // time of 2,000,000 give 1,995,000, so elapsed 65,000 becomes wall 2,060,000.
        long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        for (Info info : queryOrdered(null)) {
            store(info, info.getElapsedTime() + offset, info.getElapsedTime());
        }
    }

    public void registerListener(String uuid, IReminderChangeListener listener) {
        synchronized (listeners) {
            // One HashSet per uuid, so registering the same listener twice keeps it once.
            Set<IReminderChangeListener> set = listeners.get(uuid);
            if (set == null) {
                set = new HashSet<>();
                listeners.put(uuid, set);
            }
            set.add(listener);
        }
    }

    /** Stops watching one uuid for the listener; its other uuids stay watched. */
    public void unRegisterListener(String uuid, IReminderChangeListener listener) {
        synchronized (listeners) {
            Set<IReminderChangeListener> set = listeners.get(uuid);
            // An emptied set is removed, so the map holds no uuid without listeners.
            if (set != null && set.remove(listener) && set.isEmpty()) {
                listeners.remove(uuid);
            }
        }
    }

    public void unRegisterListener(IReminderChangeListener listener) {
        synchronized (listeners) {
            // Removes the listener from every uuid and drops sets left empty; removing through the
            // iterator keeps the walk over the map valid.
            Iterator<Set<IReminderChangeListener>> it = listeners.values().iterator();
            while (it.hasNext()) {
                Set<IReminderChangeListener> set = it.next();
                set.remove(listener);
                if (set.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Exact alarms need the user's leave from Android 12 on. Without it this asks for it in a
     * dialog (whose OK opens the system setting) and answers false; otherwise true.
     */
    public boolean checkAndRequestAlarmPermissionIfNeed(Activity activity, int messageRes, int okRes, int cancelRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager.canScheduleExactAlarms()) {
            return true;
        }
        // The dialog does not wait: false is returned at once, and the caller has to check again
        // after the user comes back.
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(okRes, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(cancelRes, null)
                .show();
        return false;
    }

    /**
     * Writes the reminder back with the given times, keeping its uuid, type and title; both sync
     * methods go through here.
     */
    private void store(Info info, long currentTime, long elapsedTime) {
        ContentValues values = new ContentValues();
        values.put(Columns.UUID, info.getUuid());
        values.put(Columns.TYPE, info.getType());
        values.put(Columns.TITLE, info.getTitle());
        values.put(Columns.REMIND_CURRENT_TIME, currentTime);
        values.put(Columns.REMIND_ELAPSED_TIME, elapsedTime);
        resolver.insert(ReminderProvider.REMINDERS_URI, values);
    }

    private PendingIntent alarmIntent(@Nullable Info info, int flags) {
        Intent intent = new Intent(context, ReminderReceiver.class).setAction(ACTION_REMIND);
        if (info != null) {
            intent.putExtra("uuid", info.getUuid());
            intent.putExtra("type", info.getType());
        }
        // FLAG_IMMUTABLE is added to every call, since apps targeting Android 12 or later must set
        // a mutability flag on PendingIntents.
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private void notifyListeners(final String uuid, final boolean isSubscribe) {
        final List<IReminderChangeListener> targets;
        synchronized (listeners) {
            Set<IReminderChangeListener> set = listeners.get(uuid);
            // The set is copied under the lock, so callbacks run outside it and later register or
            // unregister calls do not change this dispatch.
            targets = set == null ? new ArrayList<>() : new ArrayList<>(set);
        }
        // Callbacks run later on the main thread, whatever thread changed the reminder.
        mainHandler.post(() -> {
            for (IReminderChangeListener listener : targets) {
                listener.onUpdate(uuid, isSubscribe);
            }
        });
    }

    /**
     * With no selection this returns all rows, in the given order.
     */
    private List<Info> queryOrdered(String orderBy) {
        return query(null, null, orderBy);
    }

    private List<Info> query(String selection, String[] args) {
        return query(selection, args, null);
    }

    private List<Info> query(String selection, String[] args, String orderBy) {
        List<Info> infos = new ArrayList<>();
        // A null cursor gives an empty list; the cursor is closed even if reading fails.
        Cursor cursor = resolver.query(ReminderProvider.REMINDERS_URI, COLUMNS, selection, args, orderBy);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The indices follow COLUMNS: uuid, type, title, wall-clock time, elapsed
                    // time.
                    infos.add(new Info(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getLong(3), cursor.getLong(4)));
                }
            } finally {
                cursor.close();
            }
        }
        return infos;
    }
}

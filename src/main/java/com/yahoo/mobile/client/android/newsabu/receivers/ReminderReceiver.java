package com.yahoo.mobile.client.android.newsabu.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.yahoo.mobile.client.android.newsabu.notification.NotificationUtils;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;

public class ReminderReceiver extends BroadcastReceiver {

    private static final String TAG = ReminderReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("action_remind".equals(action)) {
            final String uuid = intent.getStringExtra("uuid");
            final String type = intent.getStringExtra("type");

            // When no reminder matches, the result is null and both the notification and the
            // rescheduling are skipped.
            final ReminderHelper.Info info = ReminderHelper.getInstance(context).getInfo(type, uuid);

            if (info != null) {
                NotificationUtils.sendNotification(context, "tv_reminder", info.getTitle(), info.getUuid());
                ReminderHelper.getInstance(context).updateNextReminder();
            }

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)) {

            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU awake after onReceive returns, until the
            // background runnable finishes its sync and releases it.
            final PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reminder_init");
            wl.acquire();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final ReminderHelper helper = ReminderHelper.getInstance(context);
                    // After boot the helper runs syncReminderElapse and then reschedules the next
                    // reminder; a time change only runs syncReminderCurrent.
                    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        helper.syncReminderElapse();
                        helper.updateNextReminder();
                    } else {
                        helper.syncReminderCurrent();
                    }
                    wl.release();
                }
            });
        }
    }
}

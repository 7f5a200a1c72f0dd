/*
 * Settings screen with three checkboxes: bucket enabling, card-view stream style and a
 * staging-environment switch. onCreate loads each box's state from SharedStore or
 * StreamStyleManager and registers this class as the change listener. onPreferenceChange writes
 * each change back. For the staging switch, it also schedules an alarm that relaunches
 * MainControlActivity and then exits the process. onStop resets ConfigManager whenever the screen
 * stops.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.StreamStyleManager;

public class ExperimentSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = ExperimentSettingsFragment.class.getSimpleName();

    private static final String KEY_BUCKET_ENABLE = "enable_bucket";

    private static final String KEY_CARD_VIEW = "cardview";

    /**
     * Reads the staging flag from SharedStore. It is false until the checkbox has been turned on.
     */
    public static boolean isStagingEnvironment() {
        return SharedStore.getInstance().getBoolean("staging_environment", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.experiment_settings);

        CheckBoxPreference enableBucket = (CheckBoxPreference) findPreference(KEY_BUCKET_ENABLE);
        // Bucket enabling defaults to true when nothing is stored yet.
        enableBucket.setChecked(SharedStore.getInstance().getBoolean(KEY_BUCKET_ENABLE, true));
        enableBucket.setOnPreferenceChangeListener(this);

        CheckBoxPreference cardView = (CheckBoxPreference) findPreference(KEY_CARD_VIEW);
        cardView.setChecked(StreamStyleManager.isOpenCardView());
        cardView.setOnPreferenceChangeListener(this);

        CheckBoxPreference stagingEnvironment = (CheckBoxPreference) findPreference("staging_environment");
        stagingEnvironment.setChecked(isStagingEnvironment());
        stagingEnvironment.setOnPreferenceChangeListener(this);

        MessageSubscribeManager.debug();
    }

    /**
     * Returning true lets the checkbox take the new value. Returning false, for any key not
     * handled here, rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        if (KEY_BUCKET_ENABLE.equals(key)) {
            SharedStore.getInstance().setBoolean(key, (Boolean) newValue);
            return true;
        }

        if (KEY_CARD_VIEW.equals(key)) {
            // Boolean.TRUE.equals treats a null value as unchecked, so a null selects the
            // thumbnail style.
            if (Boolean.TRUE.equals(newValue)) {
                StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_card);
            } else {
                StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_thumbnail);
            }
            return true;
        }

        if ("staging_environment".equals(key)) {
            // restart application
            SharedStore.getInstance().setBoolean(key, (Boolean) newValue);

            // The restart runs 500 ms after the change is handled, on the looper of the thread
            // that created this Handler.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent i = new Intent();
                    i.setClass(getActivity(), MainControlActivity.class);
                    int flag = 0;
                    if (Build.VERSION.SDK_INT >= 23) {
                        // FLAG_IMMUTABLE is only available from API 23, so older versions pass no
                        // flags.
                        flag = PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent intent = PendingIntent.getActivity(getActivity(), 0, i, flag);

                    //noinspection ResourceType
                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    // From Android 12 the exact-alarm permission is checked. Without it only a
                    // toast is shown and the process does not exit, as no relaunch is scheduled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (mgr.canScheduleExactAlarms()) {
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, intent);
                        } else {
                            Toast.makeText(getContext(), "The permission is disabled. Please turn it on!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // The relaunch is set for about 1.5 s after the current time, so it fires
                        // after the process has exited below.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, intent);
                    }
                    // The process exits with code 2 once the relaunch alarm is scheduled.
                    System.exit(2);
                }
            }, 500);
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // ConfigManager is reset every time the screen stops.
        ConfigManager.getInstance(getActivity()).reset();
    }

}

package com.yahoo.mobile.client.android.libs.hockey;

import android.app.Activity;
import android.os.AsyncTask;

import net.hockeyapp.android.CheckUpdateTask;
import net.hockeyapp.android.R;

import org.json.JSONArray;

/**
 * The extension reserves for the optimization. Check {@link YahooCheckUpdateTaskAdaptor#checkForUpdates(Activity, boolean)} below for more info
 */
public class YahooCheckUpdateTaskAdaptor extends CheckUpdateTask {

    /**
     * Use the reference to attach the new activity while the task is still running
     */
    private static CheckUpdateTask checkUpdateTask;

    /**
     * Custom wrapper API for checking hockeyapp update, who will just swallow multiple times of update checking if there is a running task
     */
    public static void checkForUpdates(Activity activity, boolean isManual) {
        //Check the resources flag, only enabling checking update when it is set
        boolean enableHockey = activity.getResources().getBoolean(R.bool.ENABLE_HOCKEY);

        // When ENABLE_HOCKEY is false, no task is created or attached.
        if (enableHockey) {
            // A task counts as running unless it is cancelled or FINISHED. Repeated calls then
            // share one request and only move it to the newest activity.
            if (checkUpdateTask != null && !checkUpdateTask.isCancelled() && checkUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
                //If the original task is running, then attach new activity
                checkUpdateTask.attach(activity);
            } else {
                // Only the most recent task is kept in the static field. It outlives the activity
                // that started it until it is replaced.
                checkUpdateTask = new YahooCheckUpdateTaskAdaptor(activity, activity.getString(R.string.HOCKEY_SERVER), null, isManual);
                checkUpdateTask.execute();
            }
        }
    }

    private YahooCheckUpdateTaskAdaptor(Activity activity, String url) {
        super(activity, url);
    }

    private YahooCheckUpdateTaskAdaptor(Activity activity, String url, String appIdentifier) {
        super(activity, url, appIdentifier);
    }

    private YahooCheckUpdateTaskAdaptor(Activity activity, String url, String appIdentifier, boolean isManu) {
        super(activity, url, appIdentifier, isManu);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPostExecute(JSONArray updateInfos) {
        super.onPostExecute(updateInfos);
    }
}

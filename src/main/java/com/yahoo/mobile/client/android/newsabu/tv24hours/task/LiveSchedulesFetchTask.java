/*
 * Fetches the live schedule for every channel, optionally narrowed to one channel category, and
 * refreshes reminders from the programs it contains. Each element of the "result" array under
 * "tv_live_schedule" becomes a Schedule. The programs from all schedules are gathered into one
 * list and passed once to Schedule.syncReminder. The shared client from JsonHttpClientFactory is
 * used, and no cookies are set here. Any failure returns null and skips the reminder sync.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LiveSchedulesFetchTask is used to fetch live schedule of each channel.
 */
public class LiveSchedulesFetchTask extends AsyncTask<String, Void, List<Schedule>> {
    private static final String TAG = LiveSchedulesFetchTask.class.getSimpleName();

    // TV REST service
    private static final String API_PATH = "/v1/tv/live_schedule";
    private static final String JSON_SCHEDULE_INFO = "tv_live_schedule";
    
    /**
     * Holds the application context rather than the caller's, so a task that outlives an activity
     * does not keep that activity reachable.
     */
    private Context context;

    public LiveSchedulesFetchTask(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<Schedule> doInBackground(String... params) {
        // The first argument, if present, is the category id; execute() with no arguments, or with
        // a null first argument, omits channel_category_id entirely.
        final String channelCategoryId = params.length > 0 ? params[0] : null;

        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.path(API_PATH);
        if (channelCategoryId != null) {
            uriBuilder.appendQueryParameter("channel_category_id",
                channelCategoryId);
        }

        uriBuilder.appendQueryParameter("region", "AU");
        try {
            String requestUrl = uriBuilder.build().toString();
            NewsLog.d(TAG, "request " + requestUrl);
            JSONObject response = JsonHttpClientFactory.getHrClient().get(requestUrl);
            JSONArray array =
                response.getJSONObject(JSON_SCHEDULE_INFO).getJSONArray("result");
            List<Schedule> out = new ArrayList<>();
            List<Program> reminderPrograms = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Schedule newSchedule = new Schedule();
                newSchedule.fillFromJson(array.getJSONObject(i));
                out.add(newSchedule);
                // Programs are collected across all schedules so that syncReminder runs once with
                // the full set instead of once per channel.
                reminderPrograms.addAll(newSchedule.getProgramList());
            }
            
            // This runs only after every entry has parsed, so a parse failure above leaves
            // reminders untouched.
            Schedule.syncReminder(reminderPrograms, context);
            
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}

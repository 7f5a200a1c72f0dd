/*
 * Fetches the TV schedule for one weekday across all channels, together with the week-day list,
 * and refreshes program reminders from it. The weekday argument, region and concurrent_live flag
 * form the query. The first element of "result" under "tv_schedule" is parsed by the inner
 * ReturnValue into a WeekDayList and a Schedule. The schedule's programs then go to
 * Schedule.syncReminder with the application context. Any exception, including a missing argument,
 * returns null and skips the sync.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TvScheduleFetchTask is used to fetch the TV schedule of the given day of week
 * on all channels.
 */
public class TvScheduleFetchTask extends AsyncTask<Integer, Void, TvScheduleFetchTask.ReturnValue> {
    private static final String TAG = TvScheduleFetchTask.class.getSimpleName();

    // TV REST service
    private static final String API_PATH = "/v1/tv/schedule";
    private static final String QUERY_WEEKDAY = "weekday";
    
    /**
     * Holds the application context rather than the caller's, so a task that outlives an activity
     * does not keep that activity reachable.
     */
    private Context context;

    public TvScheduleFetchTask(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public ReturnValue doInBackground(
        Integer... params) {
        try {
            // build URI
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.path(API_PATH);
            uriBuilder.appendQueryParameter("region", "AU");
            // params[0] is required; execute(2) sends weekday=2, while execute() with no arguments
            // throws inside the try and returns null.
            uriBuilder.appendQueryParameter(QUERY_WEEKDAY, params[0].toString());
            uriBuilder.appendQueryParameter("concurrent_live", "true");
            String requestUrl = uriBuilder.build().toString();
            NewsLog.d(TAG, "request " + requestUrl);
            JSONObject response = JsonHttpClientFactory.getHrClient().get(requestUrl);
            // Only the first element of "result" is read, and it holds both the "weekday" and
            // "schedule" objects.
            JSONObject responseData =
                response.getJSONObject("tv_schedule").getJSONArray("result").
                    getJSONObject(0);
            ReturnValue out = new ReturnValue();
            out.fillFromJson(responseData);
            // The sync runs only after both parts have parsed, so a failed parse never touches
            // reminders.
            Schedule.syncReminder(out.getSchedule().getProgramList(), context);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ReturnValue is an inner, non-static class, so each instance keeps a reference to the task
     * that created it; its fields are public and also exposed through getters.
     */
    public class ReturnValue implements BaseModel {
        public WeekDayList weekDayList;
        public Schedule schedule;

        @Override
        public void fillFromJson(
            JSONObject tvJsonObject)
            throws JSONException {
            // "weekday" is parsed before "schedule"; if either object is missing, the
            // JSONException propagates and doInBackground returns null.
            weekDayList = new WeekDayList();
            weekDayList.fillFromJson(
                tvJsonObject.getJSONObject("weekday"));
            schedule = new Schedule();
            schedule.fillFromJson(
                tvJsonObject.getJSONObject("schedule"));
        }

        public Schedule getSchedule() {
            return schedule;
        }

        public WeekDayList getWeekDayList() {
            return weekDayList;
        }
    }
}

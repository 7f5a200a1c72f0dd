/*
 * Looks up one program by start time and weekday, then picks the one whose group id matches the
 * caller's. The first Param supplies the query values. The "result" array under "tv_program" is
 * walked in order, and the first Program with an equal group id is returned. No match, an empty
 * array or any error returns null.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ProgramFetchTask is used to fetch program info from start time and day of week.
 */
public class ProgramFetchTask extends AsyncTask<ProgramFetchTask.Param, Void, Program> {
    // TV REST service
    private static final String API_PATH = "/v1/tv/program";
    private static final String QUERY_START_TIME = "start_time";
    private static final String QUERY_WEEKDAY = "weekday";

    /**
     * Bundles the three lookup values because AsyncTask takes a single varargs type;
     * doInBackground reads only params[0].
     */
    public static class Param {
        public final int weekday;
        public final String startTime;
        public final String groupId;

        public Param(int weekday, String startTime, String groupId) {
            this.weekday = weekday;
            this.startTime = startTime;
            this.groupId = groupId;
        }
    }

    @Override
    public Program doInBackground(Param... params) {
        // build URI
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.path(API_PATH);
        // startTime is sent as given, and weekday is sent as decimal text; for example, 3 becomes
        // weekday=3.
        uriBuilder.appendQueryParameter(QUERY_START_TIME, params[0].startTime);
        uriBuilder.appendQueryParameter(QUERY_WEEKDAY, Integer.toString(params[0].weekday));
        uriBuilder.appendQueryParameter("region", "AU");
        uriBuilder.appendQueryParameter("concurrent_live", "true");
        try {
            JSONObject response = JsonHttpClientFactory.getHrClient().get(uriBuilder.build().toString());
            JSONArray array =
                response.getJSONObject("tv_program").getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                Program newProgram = new Program(false);
                newProgram.fillFromJson(array.getJSONObject(i));
                // The first match wins; results with group ids A, B, B and a requested groupId of
                // B return the second entry and never parse the third.
                if (params[0].groupId.equals(newProgram.getGroupId())) {
                    return newProgram;
                }
            }
        } catch (Exception e) {
            // Errors are printed and fall through to the null return, so a failed request looks
            // the same as no match.
            e.printStackTrace();
        }
        return null;
    }

}

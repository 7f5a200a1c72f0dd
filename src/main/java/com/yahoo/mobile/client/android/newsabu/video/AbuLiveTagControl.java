/*
 * setIsGone(false) posts loadRunnable at once, and each completed request schedules the next run.
 * setIsGone(true) removes the pending run and cancels the task in flight. Only one request is kept
 * at a time, and a run that finds no uuid ends the cycle without rescheduling.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.http.JsonHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Live tag that, while shown, polls the counts for videoUuid every 30 s and shows the viewer
 * count.
 */
public class AbuLiveTagControl extends AbuPlaybackControl<View> {
    private static final String TAG = "AbuLiveTagControl";

    private static final int MILI_QUERY_INTERVAL = 30000;
    private static final int MSG_LOAD_CONCURRENCY_NUMBER = 0;

    private TextView tvLiveTag;
    private TextView tvViewerCount;
    private Handler handler = new Handler();
    private String videoUuid;
    private ViewerCountLoadingTask loadingTask;
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // A run while a task is still RUNNING does nothing and does not reschedule; the
            // running task's completion schedules the next run instead.
            if (videoUuid == null || loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            loadingTask = new ViewerCountLoadingTask() {
                @Override
                public void onPostExecute(List<Long> counts) {
                    super.onPostExecute(counts);
                    // counts is [viewerCount, viewCount]. A failed request gives null, which keeps
                    // the old text but still schedules the next poll.
                    if (counts != null && counts.size() >= 2) {
                        tvViewerCount.setText(tvViewerCount.getResources()
                                                  .getString(R.string.tv_live_viewers, counts.get(0)));
                        tvViewerCount.setVisibility(View.VISIBLE);
                    }

                    // A cancelled task gets onCancelled instead of onPostExecute, so hiding the
                    // tag also stops the rescheduling.
                    handler.postDelayed(loadRunnable, MILI_QUERY_INTERVAL);
                }
            };
            loadingTask.execute(videoUuid);
        }
    };

    @NonNull
    @Override
    public View inflateView(@NonNull ViewGroup parent) {
        // Inflated without a parent. The viewer count stays hidden until the first successful
        // response.
        View view = View.inflate(parent.getContext(), R.layout.live_tag_container, null);

        tvLiveTag = (TextView) view.findViewById(R.id.tv_live_tag);

        tvViewerCount = (TextView) view.findViewById(R.id.tv_live_viewer_count);
        tvViewerCount.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void setIsGone(boolean isGone) {
        super.setIsGone(isGone);

        // Any pending run is removed first, so repeated show calls do not pile up extra scheduled
        // runs.
        handler.removeCallbacks(loadRunnable);
        if (!isGone) {
            handler.post(loadRunnable);
        } else {
            if (loadingTask != null) {
                // With cancel(false), a request already in progress finishes in the background,
                // but onPostExecute is skipped.
                loadingTask.cancel(false);
                loadingTask = null;
            }
        }
    }

    public static class ViewerCountLoadingTask extends AsyncTask<String, Void, List<Long>> {
        private static JsonHttpClient jsonHttpClient;

        private ViewerCountLoadingTask() {}

        @Override
        public List<Long> doInBackground(String... ids) {
            String id = ids[0];
            try {
                // One client is shared by all tasks and created lazily on the first background
                // call.
                if (jsonHttpClient == null) {
                    jsonHttpClient = new JsonHttpClient("video-api.example", -1, true);
                    jsonHttpClient.init("");
                }
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.path("/v1/video/viewercounts");
                uriBuilder.appendQueryParameter("id", id);
                // With no scheme or host set, the builder yields only the path and query; e.g. id
                // abc gives /v1/video/viewercounts?id=abc.
                String url = uriBuilder.build().toString();

                // Parse JSON.
                JSONObject json = jsonHttpClient.get(url);
                // Takes the first entry of counts.result. A missing key or an empty array throws
                // and ends in null below, while missing count fields read as 0 through optLong.
                JSONObject info = json.getJSONObject("counts").getJSONArray("result").getJSONObject(0);
                long viewerCount = info.optLong("viewerCount");
                long viewCount = info.optLong("viewCount");
                ArrayList<Long> list = new ArrayList<>();
                list.add(viewerCount);
                list.add(viewCount);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public void setVideoUuid(String uuid) {
        // Read at each run, so a new uuid applies from the next poll on.
        videoUuid = uuid;
    }
}

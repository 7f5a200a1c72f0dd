/*
 * Parses one program of a schedule from JSON and keeps its videos in one of two forms: a full list
 * or just the first video. fillFromJson picks the form. A program marked current, or one with more
 * than one video, gets videoList. Any other program keeps only programVideo, and videoList is left
 * null. getVideoList and hasFullList let callers ignore which form is held. setVideoList can later
 * install a fuller list and carries the reminder state of the single upcoming video over to it.
 * The JSON countdown is turned into absolute start times on both the elapsed-realtime clock and
 * the wall clock, for upcoming live videos only.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.SystemClock;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program implements BaseModel {
    /**
     * Group id used by both constructors, and by fillFromJson when the JSON has no "group_id".
     */
    public static final String GROUP_ID_NONE = "-1";
    public String title;
    public String startTime;
    public int currentIndex;
    public String uuid;
    public int totalVideoCount;
    /**
     * Must be set through the constructor before fillFromJson, because fillFromJson reads it to
     * decide whether the whole video array is parsed.
     */
    public boolean isCurrent;
    // special field indicate this Program is today's program.
    public boolean today;
    public String groupId;

    // this is a temporary field, use to parse the item in json object
    public ProgramVideo programVideo;

    /**
     * Null whenever only programVideo was kept, so callers should read videos through
     * getVideoList.
     */
    public List<ProgramVideo> videoList;


    public Program() {
        isCurrent = false;
        groupId = GROUP_ID_NONE;
    }

    public Program(boolean isCurrent) {
        this.isCurrent = isCurrent;
        groupId = GROUP_ID_NONE;
    }

    /**
     * Two programs are equal when currentIndex, title, startTime and groupId match; uuid, the
     * videos and the flags are not compared. title, startTime and groupId must be non-null on this
     * object, or the calls below throw NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Program that = (Program) obj;
        if (currentIndex != that.currentIndex) {
            return false;
        }

        if (!title.equals(that.title)) {
            return false;
        }

        if (!startTime.equals(that.startTime)) {
            return false;
        }

        if (!groupId.equals(that.groupId)) {
            return false;
        }

        return true;
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("title");
        startTime = jsonObject.getString("start_time");
        uuid = jsonObject.getString("uuid");
        groupId = jsonObject.optString("group_id", GROUP_ID_NONE);

        long elapsedTime = 0;
        long systemTime = 0;
        // The countdown is multiplied by 1000 and added to millisecond clocks, so it is read as
        // seconds. For example, 90 gives both clocks now plus 90000 ms. A value of 0 or less
        // leaves both start times at 0.
        long countDownTime = jsonObject.getLong("countdown_timer");
        if (countDownTime > 0) {
            elapsedTime = SystemClock.elapsedRealtime() + countDownTime * 1000;
            systemTime = System.currentTimeMillis() + countDownTime * 1000;
        }

        currentIndex = jsonObject.getInt("current_video_index");
        totalVideoCount = jsonObject.getInt("total_video_count");

        JSONArray videoArray = jsonObject.getJSONArray("videos");

        // A current program, or a program with more than one video, keeps every entry. For
        // example, a non-current program with 3 videos still gets a list, while a non-current
        // program with 1 video keeps only that video in programVideo.
        if (isCurrent || videoArray.length() > 1) {
            videoList = new ArrayList<>();
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject obj = videoArray.getJSONObject(i);
                ProgramVideo video = new ProgramVideo();
                video.fillFromJson(obj);

                // Only upcoming live videos get the start times; every other type keeps 0.
                if (ProgramVideo.TYPE_LIVE_UPCOMING.equals(video.getVideoType())) {
                    video.startElapsedTimeMili = elapsedTime;
                    video.startSystemTimeMili = systemTime;
                }

                videoList.add(video);
            }
        } else {
            videoList = null;
            if (videoArray.length() > 0) {
                programVideo = new ProgramVideo();
                programVideo.fillFromJson(videoArray.getJSONObject(0));
                if (ProgramVideo.TYPE_LIVE_UPCOMING.equals(programVideo.getVideoType())) {
                    programVideo.startElapsedTimeMili = elapsedTime;
                    programVideo.startSystemTimeMili = systemTime;
                }
            }
        }

    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalVideoCount() {
        return totalVideoCount;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the stored list itself when there is one. Otherwise it returns a new list holding
     * the single kept video, or an empty list when the array was empty.
     */
    public List<ProgramVideo> getVideoList() {
        if (videoList != null) {
            return videoList;
        }
        List<ProgramVideo> result = new ArrayList<>();
        if (programVideo != null) {
            result.add(programVideo);
        }

        return result;
    }

    /**
     * A full list also counts as present when the program has exactly one video and it was parsed.
     * For example, totalVideoCount 3 with only programVideo gives false, so the rest must be
     * loaded and passed to setVideoList.
     */
    public boolean hasFullList() {
        return videoList != null || (totalVideoCount == 1 && programVideo != null);
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * A null or empty list is ignored, so the current form stays as it is. When both the new first
     * video and the old single video are upcoming, the old start time on the elapsed clock and the
     * old submit flag are copied onto the new first video. This keeps a reminder that was already
     * set.
     */
    public void setVideoList(List<ProgramVideo> videoList) {
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        this.videoList = videoList;
        ProgramVideo firstVideo = videoList.get(0);
        if (ProgramVideo.TYPE_LIVE_UPCOMING.equals(firstVideo.getVideoType())
                && programVideo != null
                && ProgramVideo.TYPE_LIVE_UPCOMING.equals(programVideo.getVideoType())) {
            firstVideo.startElapsedTimeMili = programVideo.getStartElapsedTimeMili();
            firstVideo.setSubmit(programVideo.isSubmit());
        }
    }

    public void updateCurrentIndex(int newCurrentIndex) {
        this.currentIndex = newCurrentIndex;
    }
}

/*
 * Parses one day's schedule: its date, the index of the current program and the program list.
 * fillFromJson builds each Program with isCurrent and today already set, before that program
 * parses its JSON. syncReminder is a separate static step. From each program it takes the video at
 * the current index, collects the upcoming live ones by content uuid, and asks ReminderHelper
 * which of them have live-video reminders. It then marks those videos as submitted.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule implements BaseModel {
    private String date;
    private int current;
    private List<Program> programList;
    private boolean isToday;

    /**
     * A null or empty list does nothing. For a program holding only programVideo, getVideoList has
     * one item, so its current index must be 0 or get throws. When two videos share a uuid, the
     * map keeps the last one and only that one is marked.
     */
    public static void syncReminder(final List<Program> scheduleList, Context context) {
        if (scheduleList != null && scheduleList.size() > 0) {
            List<String> uuidList = new ArrayList<>();
            Map<String, ProgramVideo> videoMap = new HashMap<>();
            for (Program program : scheduleList) {
                final List<ProgramVideo> videoList = program.getVideoList();
                if (videoList.size() <= 0) {
                    continue;
                }
                ProgramVideo video = videoList.get(program.getCurrentIndex());
                if (video == null || !ProgramVideo.TYPE_LIVE_UPCOMING.equals(video.getVideoType())) {
                    continue;
                }

                String uuid = video.getVideoContent().getUuid();
                uuidList.add(uuid);
                videoMap.put(uuid, video);
            }

            if (uuidList.size() <= 0) {
                return;
            }

            List<ReminderHelper.Info> reminders =
                    ReminderHelper.getInstance(context).getInfos(ReminderHelper.Type.VIDEO_LIVE,
                            uuidList);
            for (ReminderHelper.Info info : reminders) {
                // Each uuid returned by ReminderHelper is expected to be one that was requested,
                // because the map lookup gives null for any other key.
                videoMap.get(info.getUuid()).setSubmit(true);
            }
        }
    }

    /**
     * Programs are compared pairwise in list order with Program.equals, so the same programs in a
     * different order are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Schedule)) return false;

        Schedule that = (Schedule) obj;
        if (isToday() != that.isToday()) return false;
        if (!date.equals(that.date)) return false;
        if (current != that.current) return false;
        if (programList.size() != that.programList.size()) return false;

        for (int i = 0; i < programList.size(); i++) {
            if (!programList.get(i).equals(that.programList.get(i))) return false;
        }

        return true;
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        date = jsonObject.getString("schedule_date");
        current = jsonObject.getInt("current_program_index");
        final String todayDate = jsonObject.getString("today_date");

        // A day counts as today only when the two date strings match exactly.
        isToday = date.equals(todayDate);
        JSONArray programArray = jsonObject.getJSONArray("program_list");
        programList = new ArrayList<>();
        for (int i = 0; i < programArray.length(); i++) {
            jsonObject = programArray.getJSONObject(i);
            // isCurrent must be known before program.fillFromJson, since it makes that program
            // keep its full video list. For example, current_program_index 2 gives the third
            // program a full list.
            final Program program = new Program(i == current);
            program.setToday(isToday);
            program.fillFromJson(jsonObject);
            programList.add(program);
        }
    }

    public int getCurrent() {
        return current;
    }

    public String getDate() {
        return date;
    }

    public List<Program> getProgramList() {
        return programList;
    }

    public boolean isToday() {
        return isToday;
    }
}

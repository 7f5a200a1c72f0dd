/*
 * Parses the list of week days and the index of today, then marks the day at that index as
 * current. A negative index with a non-empty list is logged and reset to 0. fillFromJson appends
 * to weekDays and never clears it, so calling it twice on one instance accumulates days.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.util.Log;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekDayList implements BaseModel {
    public List<WeekDay> weekDays;
    public int current = 0;

    public WeekDayList() {
        this.weekDays = new ArrayList<WeekDay>();
    }

    /**
     * Equal only when current and the size match and the days match one by one in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof WeekDayList)) {
            return false;
        }

        WeekDayList that = (WeekDayList) obj;
        if (this.current != that.current || this.weekDays.size() != that.weekDays.size()) {
            return false;
        }

        for (int i = 0; i < weekDays.size(); i++) {
            if (!weekDays.get(i).equals(that.weekDays.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        current = jsonObject.getInt("today_index");
        JSONArray weekDayArray = jsonObject.getJSONArray("list");
        // For example, today_index -1 with 7 entries is logged and becomes 0, so the first day is
        // marked current. An index past the end is kept, and then no day is marked.
        if (current < 0 && weekDayArray.length() > 0) {
            Log.e("weekDayList", "current = " + current + " object = " + jsonObject.toString(4));
            current = 0;
        }

        for (int i = 0; i < weekDayArray.length(); i++) {
            jsonObject = weekDayArray.getJSONObject(i);
            WeekDay weekDay = new WeekDay();
            weekDay.fillFromJson(jsonObject);
            weekDays.add(weekDay);
            // Set after fillFromJson, which never sets this flag.
            weekDay.isCurrent = (i == current);
        }
    }

    public int getCurrent() {
        return current;
    }

    public List<WeekDay> getWeekDays() {
        return weekDays;
    }
}

package com.yahoo.uda.yi13n.internal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting in memory to be written to a logging file.
 */
public class I13NEventBuffer {
    public static Context context;
    public final List<Event> events = new ArrayList<>();

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public int length() {
        return events.size();
    }

    /** The events as JSON; one that cannot be written is left out. */
    public JSONArray getEventArray() {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            try {
                array.put(event.toJSONObject());
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    /** Called once the events are on disk. */
    public void cleanup() {
        events.clear();
    }
}

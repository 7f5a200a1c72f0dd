/*
 * Describes a group of widget slots that is filled from JSON, passed between Android components as
 * a Parcelable, and flattened to and from plain strings for storage. fillFromJson and the
 * three-string constructor both leave slots either null or holding only entries with all three
 * fields set. getSlotsInString writes the format the string constructor reads back, and
 * writeToParcel writes in the order the Parcel constructor reads.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetGroup implements BaseModel, Parcelable {

    /**
     * One slot of the group; its id decides which result model createResultData builds.
     */
    public static class Slot implements Parcelable {
        public static final Creator<Slot> CREATOR = new Creator<Slot>() {
            @Override
            public Slot createFromParcel(Parcel in) {
                return new Slot(in);
            }

            @Override
            public Slot[] newArray(int size) {
                return new Slot[size];
            }
        };

        @NonNull
        public final String id;
        @NonNull
        public final String endpoint;
        @NonNull
        public final String refType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(endpoint);
            dest.writeString(refType);
        }

        public Slot(String id, String endpoint, String refType) {
            this.id = id;
            this.endpoint = endpoint;
            this.refType = refType;
        }

        /**
         * Reads in the same order writeToParcel writes, turning null strings into "" so the
         * non-null fields hold.
         */
        public Slot(Parcel in) {
            String temp;
            temp = in.readString();
            id = temp != null ? temp : "";
            temp = in.readString();
            endpoint = temp != null ? temp : "";
            temp = in.readString();
            refType = temp != null ? temp : "";
        }

        public Parcelable createResultData(JSONObject jsonObject) throws JSONException {
            if (jsonObject == null) {
                return null;
            }

            // Only the "myfollow" slot has a result model; any other id yields null.
            switch (id) {
                case "myfollow":
                    return new MyFollowFeed(jsonObject);
                default:
                    // Do nothing
            }

            return null;
        }
    }

    private static final String TAG = "WidgetGroup";

    public static final String ID_HOMETAB_CAROUSEL = "hometab_carousel";
    public static final String ID_HOMETAB_VERTICAL = "hometab_vertical";

    private String id;
    private String parameters;
    private ArrayList<Slot> slots;

    public WidgetGroup() {

    }

    /**
     * Returns true only for usable text, so callers negate it to detect a missing value.
     */
    private boolean isNotNullAndEmpty(String text) {
        return text != null && !text.isEmpty() && !"null".equals(text);
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        id = JsonUtils.getString(jsonObject, "id");
        JSONArray temp;
        // Parameters are kept as the JSON array's text; when the key is absent, the previous value
        // stays.
        temp = jsonObject.optJSONArray("parameters");
        if (temp != null) {
            parameters = temp.toString();
        }

        try {
            temp = jsonObject.optJSONArray("slots");
            // A missing or empty slots array sets slots to null rather than to an empty list.
            if (temp == null) {
                slots = null;
                return;
            }
            int length = temp.length();
            if (length == 0) {
                slots = null;
                return;
            }
            // An existing list is reused and cleared, so a refill replaces the old slots instead
            // of appending to them.
            if (slots == null) {
                slots = new ArrayList<>();
            } else if (!slots.isEmpty()) {
                slots.clear();
            }
            for (int i = 0; i < length; i++) {
                jsonObject = temp.getJSONObject(i);
                // isNull is also true for absent keys, so a slot that lacks any of the three
                // fields, or holds JSON null in one, is skipped.
                if (!jsonObject.isNull("id") && !jsonObject.isNull("endpoint")
                        && !jsonObject.isNull("ref_type")) {
                    slots.add(new Slot(jsonObject.getString("id"),
                            jsonObject.getString("endpoint"),
                            jsonObject.getString("ref_type")));
                }
            }
        } catch (JSONException e) {
            // A malformed array element ends the loop here, leaving slots with the entries added
            // before it.
            NewsLog.e(TAG, "Failed to get slots for WidgetGroup, " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getParameters() {
        return parameters;
    }

    @Nullable
    public ArrayList<Slot> getSlots() {
        return slots;
    }

    /**
     * Each slot becomes "id|endpoint|refType;", so two slots give "a|b|c;d|e|f;". Values holding
     * '|' or ';' would not split back apart in the string constructor.
     */
    public String getSlotsInString() {
        if (slots == null || slots.isEmpty()) {
            return null;
        }
        String value = "";
        for (Slot slot : slots) {
            value = value + slot.id + "|" + slot.endpoint + "|" + slot.refType + ";";
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parameters);
        // writeTypedList accepts a null list and marks it so that createTypedArrayList reads back
        // null.
        dest.writeTypedList(slots);
    }

    @SuppressWarnings("unused")
    public static final Creator<WidgetGroup> CREATOR = new Creator<WidgetGroup>() {
        @Override
        public WidgetGroup createFromParcel(Parcel in) {
            return new WidgetGroup(in);
        }

        @Override
        public WidgetGroup[] newArray(int size) {
            return new WidgetGroup[size];
        }
    };

    /**
     * Rebuilds a group from the strings that getParameters and getSlotsInString produce; blank or
     * "null" parameters become null.
     */
    public WidgetGroup(String id, String parameters, String slots) {
        this.id = id;
        this.parameters = !isNotNullAndEmpty(parameters) ? null : parameters;
        try {
            // Slot text without any ';' counts as no slots, since every serialized slot ends with
            // one.
            if (!isNotNullAndEmpty(slots) || !slots.contains(";")) {
                this.slots = null;
                return;
            }
            this.slots = new ArrayList<>();
            String[] temp = slots.split(";");
            for (String item : temp) {
                // The pipe is escaped because split takes a regex. Items that do not split into
                // exactly three usable parts are dropped, so "a|b;a|b|c;" keeps one slot.
                String[] items = item.split("\\|");
                if (items.length != 3) {
                    continue;
                }
                String slotId = items[0];
                String slotEndpoint = items[1];
                String slotRefType = items[2];

                if (isNotNullAndEmpty(slotId)
                        && isNotNullAndEmpty(slotEndpoint)
                        && isNotNullAndEmpty(slotRefType)) {
                    this.slots.add(new Slot(slotId, slotEndpoint, slotRefType));
                }
            }
        } catch (Exception e) {
            // Any failure is logged with the raw text, and slots keeps whatever was added before
            // it.
            NewsLog.e(TAG, "Unable to restore slots for " + id + ", raw: " + slots, e);
            e.printStackTrace();
        }
    }

    public WidgetGroup(Parcel in) {
        id = in.readString();
        parameters = in.readString();
        slots = in.createTypedArrayList(Slot.CREATOR);
    }
}

/*
 * Reads a weather-alert widget. fillFromJson lets WidgetItem fill the common fields and its
 * result, then parseAlerts turns each object of the result's array into an Alert and keeps those
 * that parse. The alerts are not written to a Parcel themselves: the Parcel constructor restores
 * the WidgetItem part and parses them again from the restored result. Alert is Parcelable on its
 * own, with one field order shared by its Parcel constructor and writeToParcel.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget carrying weather alerts parsed from the "array" in the result.
 */
public class WeatherAlerts extends WidgetItem {
    private static final String TAG = WeatherAlerts.class.getSimpleName();

    /** One alert; the locations it covers replace its summary when there are any. */
    public static class Alert implements Parcelable {
        public String id = "";
        public String name = "";
        public String title = "";
        public String summary = "";
        public String url = "";
        public String pageUrl = "";
        public List<String> location = new ArrayList<>();

        /**
         * Returns false instead of throwing when id or title is missing or a location entry cannot
         * be read. Fields read before the failure stay set, so the caller drops the whole alert.
         */
        public boolean fillFromJson(JSONObject json) {
            try {
                id = json.getString("id");
                // optString gives "" for an absent optional field, matching the field defaults.
                name = json.optString("name");
                title = json.getString("title");
                summary = json.optString("summary");
                url = json.optString("url");
                pageUrl = json.optString("page_url");
                JSONArray locations = json.optJSONArray("location");
                if (locations != null) {
                    for (int i = 0; i < locations.length(); i++) {
                        location.add(locations.getString(i));
                    }
                }
                return true;
            } catch (JSONException e) {
                // The fallback covers the case where a missing id itself caused the failure.
                NewsLog.e(TAG, "Json parse exception, id: " + json.optString("id", "[no id]"));
                return false;
            }
        }

        public Alert() {}

        /**
         * Reads in the order writeToParcel writes: six strings, then the location list into the
         * already created list.
         */
        public Alert(Parcel in) {
            id = in.readString();
            name = in.readString();
            title = in.readString();
            summary = in.readString();
            url = in.readString();
            pageUrl = in.readString();
            in.readStringList(location);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(title);
            dest.writeString(summary);
            dest.writeString(url);
            dest.writeString(pageUrl);
            dest.writeStringList(location);
        }

        public static final Creator<Alert> CREATOR = new Creator<Alert>() {
            @Override
            public Alert createFromParcel(Parcel source) {
                return new Alert(source);
            }

            @Override
            public Alert[] newArray(int size) {
                return new Alert[size];
            }
        };
    }

    /**
     * Filled only by parseAlerts; getAlerts hands out this list itself, not a copy.
     */
    private final List<Alert> mAlerts = new ArrayList<>();

    public WeatherAlerts() {
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        parseAlerts();
    }

    private void parseAlerts() throws JSONException {
        // Without a result there is nothing to parse. fillFromJson passes this error on, while the
        // Parcel constructor logs it and keeps no alerts.
        if (getResult() == null) {
            throw new JSONException("no result");
        }
        // getJSONArray throws when the array is missing, and getJSONObject throws on a non-object
        // element; either ends the parse, and alerts added so far are kept.
        JSONArray array = getResult().getJSONArray(KEY_ARRAY);
        for (int i = 0; i < array.length(); i++) {
            Alert alert = new Alert();
            // An alert without id or title is skipped; e.g. three objects, the second lacking a
            // title, give two alerts.
            if (alert.fillFromJson(array.getJSONObject(i))) {
                mAlerts.add(alert);
            }
        }
    }

    @NonNull
    public List<Alert> getAlerts() {
        return mAlerts;
    }

    @Override
    public int getWidgetType() {
        return WIDGETS_TYPE_WEATHER_ALERTS;
    }

    public WeatherAlerts(Parcel in) {
        super(in);
        try {
            parseAlerts();
        } catch (JSONException e) {
            NewsLog.e(TAG, "unparcel: " + e.getMessage());
        }
    }

    public static final Parcelable.Creator<WeatherAlerts> CREATOR = new Parcelable.Creator<WeatherAlerts>() {
        @Override
        public WeatherAlerts createFromParcel(Parcel source) {
            return new WeatherAlerts(source);
        }

        @Override
        public WeatherAlerts[] newArray(int size) {
            return new WeatherAlerts[size];
        }
    };
}

/*
 * Reads the weather detail carousel. After WidgetItem fills its fields, parseItems looks through
 * the result's array and builds a TyphoonAlerts from the item typed as typhoon alerts. The Parcel
 * constructor restores the WidgetItem part and runs the same parse, so the typhoon alerts are
 * rebuilt from the restored result.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages of the weather detail screen: its result "array" holds widgets, of which the typhoon
 * alerts are read.
 */
public class WeatherCarousel extends WidgetItem {
    private static final String TAG = WeatherCarousel.class.getSimpleName();

    private TyphoonAlerts typhoonAlerts;

    public WeatherCarousel() {
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        parseItems();
    }

    private void parseItems() throws JSONException {
        // A missing result or array is not an error here; the carousel then simply has no typhoon
        // alerts.
        JSONArray array = getResult() == null ? null : getResult().optJSONArray(KEY_ARRAY);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // A non-object element throws and stops the parse.
            JSONObject item = array.getJSONObject(i);
            if (TYPE_TYPHOON_ALERTS.equals(item.optString("type"))) {
                TyphoonAlerts alerts = new TyphoonAlerts();
                alerts.fillFromJson(item);
                // Set only after fillFromJson succeeds; when several items match, the last one
                // wins.
                typhoonAlerts = alerts;
            }
        }
    }

    @Nullable
    public TyphoonAlerts getTyphoonAlerts() {
        return typhoonAlerts;
    }

    @Override
    public int getWidgetType() {
        return WIDGETS_TYPE_WEATHER_CAROUSEL;
    }

    public WeatherCarousel(Parcel in) {
        super(in);
        try {
            parseItems();
        } catch (JSONException e) {
            NewsLog.e(TAG, "unparcel: " + e.getMessage());
        }
    }

    public static final Parcelable.Creator<WeatherCarousel> CREATOR = new Parcelable.Creator<WeatherCarousel>() {
        @Override
        public WeatherCarousel createFromParcel(Parcel source) {
            return new WeatherCarousel(source);
        }

        @Override
        public WeatherCarousel[] newArray(int size) {
            return new WeatherCarousel[size];
        }
    };
}

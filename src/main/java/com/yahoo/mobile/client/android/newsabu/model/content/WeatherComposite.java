/*
 * Reads the home weather group. After WidgetItem fills its fields, parseItems takes "deeplink"
 * from the result and builds one part for each recognised item type in the result's array, with
 * each part parsing its own item. Items that are not objects, or whose type is not known, are
 * passed over. A JSONException in one part is logged without stopping the rest. The Parcel
 * constructor restores the WidgetItem part and runs the same parse, so the parts are rebuilt from
 * the restored result.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherCard;
import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home weather group: its result "array" holds the widgets it is made of (a digest, the
 * weather card, weather alerts, typhoon alerts and the detail carousel); "deeplink" opens more
 * weather.
 */
public class WeatherComposite extends WidgetItem {
    private static final String TAG = WeatherComposite.class.getSimpleName();

    private Digest digest;
    private WeatherCard weatherCard;
    private WeatherAlerts weatherAlerts;
    private TyphoonAlerts typhoonAlerts;
    private WeatherCarousel weatherCarousel;
    private String deeplink;

    public WeatherComposite() {
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        parseItems();
    }

    /** A part that fails to parse is left out; the others stay. */
    private void parseItems() {
        // Neither a missing result nor a missing array is an error; the parts then stay null.
        JSONObject result = getResult();
        if (result == null) {
            return;
        }
        // The null fallback makes getDeeplink return null when the key is absent, rather than an
        // empty string.
        deeplink = result.optString("deeplink", null);
        JSONArray array = result.optJSONArray(KEY_ARRAY);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for a non-object element, which is then skipped.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // An item with no type yields "", which falls to the default case.
            String itemType = item.optString("type");
            try {
                switch (itemType) {
                    case TYPE_DIGEST:
                        digest = new Digest();
                        digest.fillFromJson(item);
                        break;
                    // Both plain and hourly weather fill the one weather card, so if both appear
                    // the later item replaces the earlier card; two items of any one type behave
                    // the same way.
                    case TYPE_WEATHER:
                    case TYPE_HOURLY_WEATHER:
                        weatherCard = new WeatherCard();
                        weatherCard.fillFromJson(item);
                        break;
                    case TYPE_WEATHER_ALERTS:
                        weatherAlerts = new WeatherAlerts();
                        weatherAlerts.fillFromJson(item);
                        break;
                    case TYPE_TYPHOON_ALERTS:
                        typhoonAlerts = new TyphoonAlerts();
                        typhoonAlerts.fillFromJson(item);
                        break;
                    case TYPE_WEATHER_CAROUSEL:
                        weatherCarousel = new WeatherCarousel();
                        weatherCarousel.fillFromJson(item);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                NewsLog.e(TAG, "Failed to parse " + itemType + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns the Digest under its ContentListWidgetItem type.
     */
    @Nullable
    public ContentListWidgetItem getDigest() {
        return digest;
    }

    @Nullable
    public WeatherCard getWeatherCard() {
        return weatherCard;
    }

    @Nullable
    public WeatherAlerts getWeatherAlerts() {
        return weatherAlerts;
    }

    @Nullable
    public TyphoonAlerts getTyphoonAlerts() {
        return typhoonAlerts;
    }

    @Nullable
    public WeatherCarousel getWeatherCarousel() {
        return weatherCarousel;
    }

    @Nullable
    public String getDeeplink() {
        return deeplink;
    }

    @Override
    public int getWidgetType() {
        return WIDGETS_TYPE_WEATHER_COMPOSITE;
    }

    /**
     * No try block is needed here because parseItems catches its own JSON errors.
     */
    public WeatherComposite(Parcel in) {
        super(in);
        parseItems();
    }

    public static final Parcelable.Creator<WeatherComposite> CREATOR = new Parcelable.Creator<WeatherComposite>() {
        @Override
        public WeatherComposite createFromParcel(Parcel source) {
            return new WeatherComposite(source);
        }

        @Override
        public WeatherComposite[] newArray(int size) {
            return new WeatherComposite[size];
        }
    };
}

/*
 * Parses a weather card into one of two layouts, chosen by getWidgetType from the inherited type
 * field. The hourly layout, returned for "hourly_weather" as 121, reads an hourly list and an
 * optional background image. The other layout, 104, reads daily forecasts, a required photo object
 * and optional alerts. Both layouts share the location fields and the current observation. Because
 * the branch depends on type, it must hold its final value when fillFromJson runs. isValidData
 * checks each layout's own list. All fields, including the nested Hourly entries, round-trip
 * through a Parcel in one fixed order.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCard extends EverydayCard {
    private static final String KEY_WOEID = "woeid";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CURRENT = "current_observation";
    private static final String KEY_TEMP = "temperature_c";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CODE = "code";
    private static final String KEY_POP = "pop";
    private static final String KEY_FORECASTS = "daily_forecasts";
    private static final String KEY_FLICKR = "flickr_image";
    private static final String KEY_FLICKR_URL = "url";
    private static final String KEY_FLICKR_OWNER = "ownername";
    private static final String KEY_HOURLY = "hourly";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_ALERTS = "alerts";

    private String woeid;
    private String city;
    private String state;
    private String country;
    private String title;
    private int temp;
    private String code;
    private String pop;
    /**
     * Filled only in the daily layout. It stays null in the hourly layout, which is why the getter
     * is marked nullable.
     */
    private List<WeatherForecast> weatherForecasts;
    /**
     * Filled only in the hourly layout. It stays null in the daily layout.
     */
    private List<Hourly> hourlyList;
    /**
     * Set only in the daily layout. It becomes an empty list when the payload has no alerts array.
     */
    private List<String> alerts;


    private String imageUrl;
    private String imageOwner;

    /**
     * Set only in the hourly layout and only when a background object is present; otherwise it
     * stays null and the size is 0 by 0.
     */
    private String backgroundImageUrl;
    private int backgroundImageWidth;
    private int backgroundImageHeight;

    public WeatherCard() {
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        super.fillFromJson(jsonObject);
        try {
            // A null result skips all parsing without an exception. woeid then stays null, and
            // isValidData returns false because StringUtils.isEmpty(null) is true.
            JSONObject result = getResult();
            if (result != null) {
                // Each getString here throws when its key is missing. The catch at the end then
                // turns this into a JSONException for the whole card.
                setWoeid(result.getString(KEY_WOEID));
                setCity(result.getString(KEY_CITY));
                setState(result.getString(KEY_STATE));
                setCountry(result.getString(KEY_COUNTRY));

                JSONObject currentObj = result.getJSONObject(KEY_CURRENT);
                setTitle(currentObj.getString(KEY_TITLE));
                setTemp(currentObj.getInt(KEY_TEMP));
                setCode(currentObj.getString(KEY_CODE));
                setPop(currentObj.getString(KEY_POP));
                // ts_update is stored through the inherited setter before the layout branch, so
                // both layouts keep it.
                setTsUpdate(result.getString("ts_update"));
                if (getWidgetType() == 121) {
                    hourlyList = new ArrayList<>();
                    // Hourly entries are not guarded one by one: a single bad element or a missing
                    // "hourly" key aborts the whole fill through the outer catch.
                    JSONArray array = result.getJSONArray(KEY_HOURLY);
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            hourlyList.add(new Hourly(array.getJSONObject(i)));
                        }
                    }

                    // optJSONObject returns null when "background" is absent, so the background is
                    // optional. Once the object is present, its image_url, width and height are
                    // all required.
                    JSONObject bgJsonObj = result.optJSONObject(KEY_BACKGROUND);
                    if (bgJsonObj != null) {
                        backgroundImageUrl = bgJsonObj.getString(KEY_IMAGE_URL);
                        backgroundImageWidth = bgJsonObj.getInt(KEY_WIDTH);
                        backgroundImageHeight = bgJsonObj.getInt(KEY_HEIGHT);
                    }

                } else {
                    weatherForecasts = new ArrayList<>();
                    JSONArray array = result.getJSONArray(KEY_FORECASTS);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // Unlike the hourly branch, each forecast is guarded on its own. An
                        // element that is not an object is printed and skipped, and the rest are
                        // kept.
                        try {
                            WeatherForecast w = new WeatherForecast(array.getJSONObject(i));
                            weatherForecasts.add(w);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // getJSONObject makes the photo object mandatory for the daily layout; without
                    // it the fill fails.
                    JSONObject highlightObj = result.getJSONObject(KEY_FLICKR);
                    setImageUrl(highlightObj.getString(KEY_FLICKR_URL));

                    setImageOwnerUrl(highlightObj.getString(KEY_FLICKR_OWNER));

                    alerts = new ArrayList<>();
                    // optJSONArray returns null when "alerts" is missing, which leaves the list
                    // empty rather than failing the parse.
                    JSONArray alertArray = result.optJSONArray(KEY_ALERTS);
                    if (alertArray != null) {
                        len = alertArray.length();
                        for (int i = 0; i < len; i++) {
                            alerts.add(alertArray.getString(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            throw new JSONException("parsing error: " + jsonObject);
        }
    }

    @Override
    public int getWidgetType() {
        // equals is called on the literal, so a null type safely falls through to 104.
        if ("hourly_weather".equals(type)) {
            return 121;
        }
        return 104;
    }

    @Override
    public boolean isValidData() {
        // Requires all six strings non-empty, plus the hourly list for the hourly layout or at
        // least one daily forecast otherwise. State, image and alerts are not checked.
        return (!StringUtils.isEmpty(woeid)
                && !StringUtils.isEmpty(city)
                && !StringUtils.isEmpty(country)
                && !StringUtils.isEmpty(title)
                && !StringUtils.isEmpty(code)
                && !StringUtils.isEmpty(pop)
                && (getWidgetType() == 121 ? hourlyList != null
                        : weatherForecasts != null && !weatherForecasts.isEmpty()));
    }

    public String getWoeid() {
        return woeid;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
    }

    public int getTemp() {
        return temp;
    }

    public String getCode() {
        return code;
    }

    public String getPop() {
        return pop;
    }

    @Nullable
    public List<WeatherForecast> getWeatherForecasts() {
        return weatherForecasts;
    }

    @Nullable
    public List<Hourly> getHourlyList() {
        return hourlyList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageOwner() {
        return imageOwner;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public int getBackgroundImageWidth() {
        return backgroundImageWidth;
    }

    public int getBackgroundImageHeight() {
        return backgroundImageHeight;
    }

    @Nullable
    public List<String> getAlerts() {
        return alerts;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setImageOwnerUrl(String ownerUrl) {
        this.imageOwner = ownerUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then this card's fields in the same order the Parcel constructor
        // reads them. Lists the layout never filled are written as null and come back as null.
        super.writeToParcel(dest, flags);
        dest.writeString(woeid);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(title);
        dest.writeInt(temp);
        dest.writeString(code);
        dest.writeString(pop);
        dest.writeTypedList(weatherForecasts);
        dest.writeString(imageUrl);
        dest.writeString(imageOwner);
        dest.writeStringList(alerts);
        dest.writeTypedList(hourlyList);
        dest.writeString(backgroundImageUrl);
        dest.writeInt(backgroundImageWidth);
        dest.writeInt(backgroundImageHeight);
    }

    /**
     * Reads the base fields through super and then each field in writeToParcel's order. A mismatch
     * here would shift every following value.
     */
    public WeatherCard(Parcel in) {
        super(in);
        woeid = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        title = in.readString();
        temp = in.readInt();
        code = in.readString();
        pop = in.readString();
        weatherForecasts = in.createTypedArrayList(WeatherForecast.CREATOR);
        imageUrl = in.readString();
        imageOwner = in.readString();
        alerts = in.createStringArrayList();
        hourlyList = in.createTypedArrayList(Hourly.CREATOR);
        backgroundImageUrl = in.readString();
        backgroundImageWidth = in.readInt();
        backgroundImageHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeatherCard> CREATOR = new Parcelable.Creator<WeatherCard>() {
        @Override
        public WeatherCard createFromParcel(Parcel in) {
            return new WeatherCard(in);
        }

        @Override
        public WeatherCard[] newArray(int size) {
            return new WeatherCard[size];
        }
    };

    /**
     * One hourly entry: time, temp and code are kept as strings exactly as JsonUtils returns them.
     * Any JSONException leaves the constructor and aborts WeatherCard's fill.
     */
    public static class Hourly implements Parcelable {
        public final String time;
        public final String temp;
        public final String code;

        public Hourly(JSONObject json) throws JSONException {
            time = JsonUtils.getString(json, "time");
            temp = JsonUtils.getString(json, "temp");
            code = JsonUtils.getString(json, "code");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is time, temp, code, and the Parcel constructor below must match it.
            dest.writeString(time);
            dest.writeString(temp);
            dest.writeString(code);
        }

        public Hourly(Parcel in) {
            time = in.readString();
            temp = in.readString();
            code = in.readString();
        }

        public static final Parcelable.Creator<Hourly> CREATOR = new Parcelable.Creator<Hourly>() {
            @Override
            public Hourly createFromParcel(Parcel in) {
                return new Hourly(in);
            }

            @Override
            public Hourly[] newArray(int size) {
                return new Hourly[size];
            }
        };
    }
}

/*
 * One day of a daily forecast, with dateUnix as a long, wday, integer tempLow and tempHigh, and
 * pop and code as strings. WeatherCard builds these from each element of its daily array and
 * rebuilds them from a Parcel through CREATOR.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast implements Parcelable {
    private static final String KEY_DATE_UNIX = "date_unix";
    private static final String KEY_DATE_WDAY = "wday";
    private static final String KEY_DATE_TEMP_LOW = "temperature_low_c";
    private static final String KEY_DATE_TEMP_HIGH = "temperature_high_c";
    private static final String KEY_DATE_POP = "pop";
    private static final String KEY_DATE_CODE = "code";

    private long dateUnix;
    private String wday;
    private int tempLow;
    private int tempHigh;
    private String pop;
    private String code;

    /**
     * The JSONException is swallowed here. A failure keeps the fields already set and leaves the
     * rest at 0 or null, so the object is still built and added to WeatherCard's list.
     * WeatherCard's own per-entry catch therefore only sees failures from getJSONObject.
     */
    public WeatherForecast(JSONObject jsonObject) {
        try {
            // Values are read in declaration order. For example, if the temperature_low_c lookup
            // throws, dateUnix and wday keep their values while tempLow, tempHigh, pop and code
            // stay unset.
            setDateUnix(JsonUtils.getLong(jsonObject, KEY_DATE_UNIX));
            setWday(JsonUtils.getString(jsonObject, KEY_DATE_WDAY));
            setTempLow(JsonUtils.getInt(jsonObject, KEY_DATE_TEMP_LOW));
            setTempHigh(JsonUtils.getInt(jsonObject, KEY_DATE_TEMP_HIGH));
            setPop(JsonUtils.getString(jsonObject, KEY_DATE_POP));
            setCode(JsonUtils.getString(jsonObject, KEY_DATE_CODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getDateUnix() {
        return dateUnix;
    }

    public String getWday() {
        return wday;
    }

    public int getTempLow() {
        return tempLow;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public String getPop() {
        return pop;
    }

    public String getCode() {
        return code;
    }

    public void setDateUnix(long dateUnix) {
        this.dateUnix = dateUnix;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public void setCode(String code) {
        this.code = code;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A long, a string, two ints and two strings, in exactly the order the Parcel constructor
        // reads them back. Both sides must change together.
        out.writeLong(dateUnix);
        out.writeString(wday);
        out.writeInt(tempLow);
        out.writeInt(tempHigh);
        out.writeString(pop);
        out.writeString(code);
    }

    /**
     * Mirrors writeToParcel. A reordered read would put, for example, tempHigh into tempLow
     * without any error.
     */
    public WeatherForecast(Parcel in) {
        dateUnix = in.readLong();
        wday = in.readString();
        tempLow = in.readInt();
        tempHigh = in.readInt();
        pop = in.readString();
        code = in.readString();
    }

    /**
     * WeatherCard passes this creator to createTypedArrayList to restore its forecast list.
     */
    public static final Parcelable.Creator<WeatherForecast> CREATOR = new Parcelable.Creator<WeatherForecast>() {
        @Override
        public WeatherForecast createFromParcel(Parcel in) {
            return new WeatherForecast(in);
        }

        @Override
        public WeatherForecast[] newArray(int size) {
            return new WeatherForecast[size];
        }
    };
}

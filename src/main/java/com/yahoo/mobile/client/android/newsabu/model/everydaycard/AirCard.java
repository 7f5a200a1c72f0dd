/*
 * Holds a list of air-quality readings parsed from the "aqi" array of the card's result object,
 * together with that object's url and update timestamp. fillFromJson runs the EverydayCard parse
 * first and then overwrites url and tsUpdate from the result object. getLength and getAQI give
 * indexed access with bounds checks. Parceling writes the base fields and then the typed list, and
 * the Parcel constructor reads them back in that order.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCard extends EverydayCard {
    private List<AirInfo> aqi;

    public static final String AQI = "aqi";

    public AirCard() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        try {
            JSONObject result = getResult();
            if (result != null) {
                // Anything thrown in this block is caught below and rethrown as a JSONException
                // carrying the whole input, so a missing "aqi", "url" or "ts_update" key fails the
                // parse.
                setAQI(result.getJSONArray(AQI));
                this.url = result.getString(URL);
                setTsUpdate(result.getString(TS_UPDATE));
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    public int getLength() {
        return aqi == null ? 0 : aqi.size();
    }

    public AirInfo getAQI(int location) {
        AirInfo result;
        // An index out of range returns null instead of throwing. For example, with three
        // readings, getAQI(3) and getAQI(-1) both return null.
        if (aqi == null || aqi.size() <= location || location < 0) {
            result = null;
        } else {
            result = aqi.get(location);
        }
        return result;
    }

    public void setAQI(JSONArray airCardJsonArray) {
        this.aqi = airInfosFromJSONArray(airCardJsonArray);
    }

    private static List<AirInfo> airInfosFromJSONArray(JSONArray array) {
        List<AirInfo> airContentsList = new ArrayList<>();

        // A null array gives an empty list, which isValidData then reports as invalid.
        if (array == null) {
            return airContentsList;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                AirInfo airInfo = new AirInfo(array.getJSONObject(i));
                airContentsList.add(airInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return airContentsList;
    }

    @Override
    public int getWidgetType() {
        return 100;
    }

    @Override
    public boolean isValidData() {
        return aqi != null && !aqi.isEmpty();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(aqi);
    }
    public static final Parcelable.Creator<AirCard> CREATOR = new Parcelable.Creator<AirCard>() {
        public AirCard createFromParcel(Parcel in) {
            return new AirCard(in);
        }

        public AirCard[] newArray(int size) {
            return new AirCard[size];
        }
    };

    public AirCard(Parcel in) {
        super(in);
        // AirInfo.CREATOR rebuilds the list that writeTypedList wrote in writeToParcel.
        aqi = in.createTypedArrayList(AirInfo.CREATOR);
    }
}

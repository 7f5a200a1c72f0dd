/*
 * Parses a description, url, update timestamp and a list of readings from the "aqhi" array of the
 * card's result object. The readings use the nested AirInfo class, not the package-level AirInfo
 * that AirCard uses. Inside this file the simple name AirInfo means the nested type, and that
 * includes AirInfo.CREATOR in the Parcel constructor. Unlike AirCard, a single unreadable reading
 * fails the whole parse. Parceling writes the base fields, then description, then the typed list.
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

public class HkAirCard extends EverydayCard {
    public static final String DESCRIPTION = "description";
    public static final String AQHI = "aqhi";
    private String description;
    private List<AirInfo> aqhi;

    public HkAirCard() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        try {
            JSONObject result = getResult();
            if (result != null) {
                this.url = result.getString(URL);
                setTsUpdate(result.getString(TS_UPDATE));
                this.description = result.getString(DESCRIPTION);

                // A new list is made on each parse, so calling it again replaces the readings
                // instead of adding to them. If a later key fails, fields set before it keep their
                // new values when the exception is rethrown.
                this.aqhi = new ArrayList<>();
                JSONArray aqhiJSONArray = result.getJSONArray(AQHI);
                for(int i = 0, count = aqhiJSONArray.length(); i < count; i++) {
                    // The nested constructor throws JSONException if any key is missing or a
                    // value_low/value_high entry cannot be read as an int. That ends the loop and
                    // the whole parse.
                    this.aqhi.add(new AirInfo(aqhiJSONArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    public String getDescription() {
        return description;
    }

    public List<AirInfo> getAqhi() {
        // This returns the card's own list, so changes made by the caller change this card's data.
        return aqhi;
    }

    @Override
    public int getWidgetType() {
        return 125;
    }

    @Override
    public boolean isValidData() {
        return aqhi != null && !aqhi.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(description);
        out.writeTypedList(aqhi);
    }

    public static final Parcelable.Creator<HkAirCard> CREATOR = new Parcelable.Creator<HkAirCard>() {
        public HkAirCard createFromParcel(Parcel in) {
            return new HkAirCard(in);
        }

        public HkAirCard[] newArray(int size) {
            return new HkAirCard[size];
        }
    };

    public HkAirCard(Parcel in) {
        super(in);
        description = in.readString();
        // The nested AirInfo.CREATOR is used here, matching the nested instances that
        // writeTypedList wrote.
        aqhi = in.createTypedArrayList(AirInfo.CREATOR);
    }

    /**
     * One reading with final fields: location, value, level and wording as text, two ints valueLow
     * and valueHigh, and two labels levelLow and levelHigh. All eight keys are required when a
     * reading is built from JSON.
     */
    public static class AirInfo implements Parcelable {
        public final String location;
        public final String value;
        public final String level;
        public final String wording;
        public final int valueLow;
        public final int valueHigh;
        public final String levelLow;
        public final String levelHigh;

        public AirInfo(JSONObject contentsJsonObj) throws JSONException {
            this.location = contentsJsonObj.getString("location");
            this.value = contentsJsonObj.getString("value");
            this.level = contentsJsonObj.getString("level");
            this.wording = contentsJsonObj.getString("wording");
            this.valueLow = contentsJsonObj.getInt("value_low");
            this.valueHigh = contentsJsonObj.getInt("value_high");
            this.levelLow = contentsJsonObj.getString("level_low");
            this.levelHigh = contentsJsonObj.getString("level_high");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings and ints are mixed here. AirInfo(Parcel) reads them back with matching
            // readString and readInt calls in the same order, and that order must be kept because
            // a Parcel has no field names.
            dest.writeString(location);
            dest.writeString(value);
            dest.writeString(level);
            dest.writeString(wording);
            dest.writeInt(valueLow);
            dest.writeInt(valueHigh);
            dest.writeString(levelLow);
            dest.writeString(levelHigh);
        }

        public static final Creator<AirInfo> CREATOR = new Creator<AirInfo>() {
            @Override
            public AirInfo createFromParcel(Parcel source) {
                return new AirInfo(source);
            }

            @Override
            public AirInfo[] newArray(int size) {
                return new AirInfo[size];
            }
        };

        public AirInfo(Parcel in) {
            location = in.readString();
            value = in.readString();
            level = in.readString();
            wording = in.readString();
            valueLow = in.readInt();
            valueHigh = in.readInt();
            levelLow = in.readString();
            levelHigh = in.readString();
        }
    }
}

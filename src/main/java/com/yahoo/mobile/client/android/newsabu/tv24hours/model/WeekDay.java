/*
 * Holds one day of the week selector: a date string and a weekday number from JSON, plus an
 * isCurrent flag that WeekDayList sets. equals compares all three fields, and two null dates count
 * as equal. writeToParcel and the Parcel constructor keep the same field order.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekDay implements BaseModel, Parcelable{
    public String date;
    public int day;
    public boolean isCurrent;

    public WeekDay() {}

    /**
     * A null object leaves all fields unchanged. isCurrent is never set here.
     */
    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            date = JsonUtils.getString(jsonObject, "date");
            day = JsonUtils.getInt(jsonObject, "weekday");
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object != null && object instanceof  WeekDay) {
            WeekDay that = (WeekDay) object;

            // Handles a null date on either side. For example, two days with null dates, weekday 3
            // and the same flag are equal.
            return date != null? (date.equals(that.date) && day == that.getDay() && isCurrent == that.isCurrent):
                    (that.date == null && day == that.getDay() && isCurrent == that.isCurrent);
        }
        return false;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeInt(day);
        parcel.writeByte((byte) (isCurrent? 1: 0));
    }

    public static final Parcelable.Creator<WeekDay> CREATOR = new Parcelable.Creator<WeekDay>() {
        @Override
        public WeekDay createFromParcel(Parcel parcel) {
            return new WeekDay(parcel);
        }

        @Override
        public WeekDay[] newArray(int i) {
            return new WeekDay[i];
        }
    };

    public WeekDay(Parcel parcel) {
        date = parcel.readString();
        day = parcel.readInt();
        isCurrent = parcel.readByte() != 0;
    }
}

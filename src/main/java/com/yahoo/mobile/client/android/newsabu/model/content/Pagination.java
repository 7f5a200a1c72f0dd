/*
 * Holds the paging numbers total, count and start plus a validity flag read from JSON, and carries
 * them through a Parcel.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class to bundle the pagination info.
 *
 */
public class Pagination implements BaseModel, Parcelable {
    private int total;
    private int count;
    private int start;
    private boolean isValid;

    /**
     * The values -1 and false mark a Pagination that was never filled, and fillFromJson(null)
     * leaves them unchanged.
     */
    public Pagination() {
        total = -1;
        count = -1;
        start = -1;
        isValid = false;
    }

    @Override
    public void fillFromJson(JSONObject paginationJson) throws JSONException {
        // getInt and getBoolean throw JSONException when a key is missing or cannot be converted,
        // so all four keys are required. Fields read before the failing key keep their new values.
        if (paginationJson != null) {
            total = paginationJson.getInt("total");
            count = paginationJson.getInt("count");
            start = paginationJson.getInt("start");
            isValid = paginationJson.getBoolean("is_valid");
        }
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    public boolean isValid() {
        return isValid;
    }

    // PARCELABLE METHODS
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(count);
        dest.writeInt(start);
        // The flag is stored as 1 or 0 and read back as not equal to 0.
        dest.writeInt(isValid? 1 : 0);
    }

    /**
     * Reads the four values in the order writeToParcel wrote them.
     */
    public Pagination(Parcel in) {
        this.total = in.readInt();
        this.count = in.readInt();
        this.start = in.readInt();
        this.isValid = in.readInt() != 0;
    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        public Pagination createFromParcel(Parcel source) {
            return new Pagination(source);
        }

        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}

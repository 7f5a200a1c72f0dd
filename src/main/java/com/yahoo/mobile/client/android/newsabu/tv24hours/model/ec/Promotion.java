/*
 * Holds one promotion's price and title, parsed from JSON with defaults of -1 and an empty string,
 * and sent through a Parcel as the int followed by the string.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model.ec;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.tv24hours.model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the promotion info
 */
public class Promotion extends JsonModel {
    private int price;
    private String title;

    public Promotion(JSONObject object) throws JSONException {
        super(object);
        // price is -1 when the key is missing or not numeric.
        price = object.optInt("price", -1);
        title = object.optString("title", "");
    }

    public int getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.price);
        dest.writeString(this.title);
    }

    /**
     * Must read price and then title to match writeToParcel. Product unparcels its promotion list
     * through CREATOR.
     */
    public Promotion(Parcel in) {
        this.price = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}

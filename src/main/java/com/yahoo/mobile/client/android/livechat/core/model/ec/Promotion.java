/*
 * Holds one promotional offer, a price and a title, read from JSON with defaults and carried
 * through Android Parcels. The JSON constructor does not fail on missing keys. The Parcel
 * constructor reads the two fields in the same order that writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.livechat.core.model.ec;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.livechat.core.model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *   "price": 999,// 促銷價 INT
 *   "title": "滿2000抵500"// 字串
 * }
 */
public class Promotion extends JsonModel {

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(final Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(final int size) {
            return new Promotion[size];
        }
    };

    private int price;
    private String title;

    public Promotion(final JSONObject json) throws JSONException {
        super(json);
        // A missing or non-numeric price becomes -1, and a missing title becomes the empty string.
        price = json.optInt("price", -1);
        title = json.optString("title", "");
    }

    public int getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: the int price first, then the title.
        dest.writeInt(this.price);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Promotion(final Parcel in) {
        super(in);
        this.price = in.readInt();
        this.title = in.readString();
    }

}

/*
 * Holds one stock quote parsed from JSON, turns the sign of its change into an int code, and
 * carries the quote across Android Parcels in a fixed field order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stock model class.
 *
 */
public class StockItem implements BaseModel, Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = StockItem.class.getSimpleName();

    /**
     * Source-only annotation that limits getDiff to the three DIFF constants for lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIFF_NEGATIVE, DIFF_EVEN, DIFF_POSITIVE})
    public @interface Diff {}

    public static final int DIFF_NEGATIVE = -1;
    public static final int DIFF_EVEN = 0;
    public static final int DIFF_POSITIVE = 1;

    private String symbol;
    private String name;
    private String price;
    /**
     * Holds one of the DIFF constants, set from the "diff" string in fillFromJson.
     */
    private int diff;
    private String change;
    private String percentage;
    private int timestamp;
    private String url;
    private String trend;
    private String volume;
    private String pubDate;

    public StockItem() {
    }

    /**
     * Every key is read with the throwing getters, so any missing key aborts with JSONException
     * and leaves the fields read so far already overwritten. The JSON key for the publication date
     * is "pubdate", in lower case.
     */
    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        this.symbol = json.getString("symbol");
        this.name = json.getString("name");
        this.price = json.getString("price");

        // Only the exact strings "+" and "-" count as signs; any other value, such as "" or "=",
        // maps to DIFF_EVEN.
        String diffString = json.getString("diff");
        if ("+".equals(diffString)) {
            this.diff = DIFF_POSITIVE;
        } else if ("-".equals(diffString)) {
            this.diff = DIFF_NEGATIVE;
        } else {
            this.diff = DIFF_EVEN;
        }
        this.change = json.getString("change");
        this.percentage = json.getString("percentage");
        // Stored as an int rather than a long.
        this.timestamp = json.getInt("timestamp");
        this.url = json.getString("url");
        this.trend = json.getString("trend");
        this.volume = json.getString("volume");
        this.pubDate = json.getString("pubdate");
    }

    public String getChange() {
        return change;
    }

    @Diff
    public int getDiff() {
        return diff;
    }

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getPrice() {
        return price;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTrend() {
        return trend;
    }

    public String getUrl() {
        return url;
    }

    public String getVolume() {
        return volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match StockItem(Parcel); diff travels as its int code.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeInt(diff);
        dest.writeString(change);
        dest.writeString(percentage);
        dest.writeInt(timestamp);
        dest.writeString(url);
        dest.writeString(trend);
        dest.writeString(volume);
        dest.writeString(pubDate);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them.
     */
    public StockItem(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        price = in.readString();
        diff = in.readInt();
        change = in.readString();
        percentage = in.readString();
        timestamp = in.readInt();
        url = in.readString();
        trend = in.readString();
        volume = in.readString();
        pubDate = in.readString();
    }

    public static final Parcelable.Creator<StockItem> CREATOR = new Parcelable.Creator<StockItem>() {
        @Override
        public StockItem createFromParcel(Parcel source) {
            return new StockItem(source);
        }

        @Override
        public StockItem[] newArray(int size) {
            return new StockItem[size];
        }
    };
}

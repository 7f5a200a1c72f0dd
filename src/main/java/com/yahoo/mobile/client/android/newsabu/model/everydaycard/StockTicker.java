/*
 * Holds one stock quote, built either from a JSON object or from a Parcel. The timestamp is a long
 * and every other value is a string. The JSON constructor normalises three values: a null price,
 * change or percentage becomes "", commas are removed from the price, and every minus sign is
 * removed from change and percentage. After that those strings carry no sign, and direction has to
 * be read from trend, whose negative value is TREND_NEGATIVE. The display name comes from
 * StockNameConverter using the symbol, so the symbol is set first. Parcel writing and reading use
 * one fixed field order, and StockCard relies on CREATOR to rebuild its list.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.StockNameConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTicker implements Parcelable {
    public static final String KEY_SYMBOL = "symbol";
    public static final String KEY_NAME = "name";
    public static final String KEY_PRICE = "price";
    public static final String KEY_DIFF = "diff";
    public static final String KEY_CHANGE = "change";
    public static final String KEY_PERCENTAGE = "percentage";
    public static final String KEY_URL = "url";
    public static final String KEY_TREND = "trend";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_LAST_UPDATE = "last_update";

    public static final String SYMBOL_POSITIVE = "▲";
    public static final String SYMBOL_NEGATIVE = "▼";

    public static final String TREND_NEGATIVE = "Negative";

    private String symbol;
    private String name;
    private String price;
    private String diff;
    private String change;
    private String percentage;
    private String url;
    private String trend;
    private String volume;
    private String lastUpdate;
    private long timestamp;


    /**
     * A JSONException from any step is caught and printed. Fields set before the failure keep
     * their values, and the rest stay at their defaults (null strings, timestamp 0).
     */
    public StockTicker(JSONObject jsonObject) {
        try {
            setSymbol(JsonUtils.getString(jsonObject, KEY_SYMBOL));
            // getSymbol() is read here, so setSymbol above must run first or the converter
            // receives null.
            setName(StockNameConverter.convert(getSymbol(), JsonUtils.getString(jsonObject, KEY_NAME)));
            String price = JsonUtils.getString(jsonObject, KEY_PRICE);
            if (price == null) {
                price = "";
            } else {
                // Strips thousands separators, for example "1,234.50" becomes "1234.50".
                price = price.replaceAll(",", "");
            }
            setPrice(price);
            setDiff(JsonUtils.getString(jsonObject, KEY_DIFF));
            String change = JsonUtils.getString(jsonObject, KEY_CHANGE);
            if (change == null) {
                change = "";
            } else {
                // replaceAll removes every "-" anywhere in the string, for example "-12.30"
                // becomes "12.30".
                change = change.replaceAll("-", "");
            }
            setChange(change);
            String percentage = JsonUtils.getString(jsonObject, KEY_PERCENTAGE);
            if (percentage == null) {
                percentage = "";
            } else {
                // Same sign stripping as change, for example "-0.85" becomes "0.85".
                percentage = percentage.replaceAll("-", "");
            }
            setPercentage(percentage);
            setUrl(JsonUtils.getString(jsonObject, KEY_URL));
            setTrend(JsonUtils.getString(jsonObject, KEY_TREND));
            setVolume(JsonUtils.getString(jsonObject, KEY_VOLUME));
            // The timestamp arrives as a string and is parsed to a long.
            setTimestamp(Long.parseLong(JsonUtils.getString(jsonObject, KEY_TIMESTAMP)));
            setLastUpdate(JsonUtils.getString(jsonObject, KEY_LAST_UPDATE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // write your object's data to the passed-in Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings and then one long, in exactly the order the Parcel constructor reads them
        // back. Adding or reordering a field means changing both places together.
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(diff);
        dest.writeString(change);
        dest.writeString(percentage);
        dest.writeString(url);
        dest.writeString(trend);
        dest.writeString(volume);
        dest.writeString(lastUpdate);
        dest.writeLong(timestamp);

    }

    /**
     * Mirrors writeToParcel field for field. Parcel values carry no names, so a swapped line would
     * silently shift each value into the wrong field.
     */
    public StockTicker(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        price = in.readString();
        diff = in.readString();
        change = in.readString();
        percentage = in.readString();
        url = in.readString();
        trend = in.readString();
        volume = in.readString();
        lastUpdate = in.readString();
        timestamp = in.readLong();
    }

    /**
     * StockCard uses this creator in createTypedArrayList to rebuild its ticker list.
     */
    public static final Parcelable.Creator<StockTicker> CREATOR = new Parcelable.Creator<StockTicker>() {
        @Override
        public StockTicker createFromParcel(Parcel in) {
            return new StockTicker(in);
        }

        @Override
        public StockTicker[] newArray(int size) {
            return new StockTicker[size];
        }
    };

    public String getChange() {
        return change;
    }

    public String getDiff() {
        return diff;
    }

    public String getLastUpdate() {
        return lastUpdate;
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

    public String getSymbol() {
        return symbol;
    }

    public long getTimestamp() {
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

    public void setChange(String change) {
        this.change = change;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

}

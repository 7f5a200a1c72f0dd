/*
 * Turns a stock card's result payload into a list of StockTicker entries, judges whether enough
 * were read, and carries the list across a Parcel. fillFromJson first lets the base class fill the
 * shared card fields, then walks the "array" inside getResult() and builds one ticker per element.
 * Elements that are not JSON objects are skipped. A missing result or array aborts the fill with
 * an exception that carries the whole input. isValidData then counts the tickers that survived.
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

public class StockCard extends EverydayCard {

    public static final String KEY_STOCK = "stock";
    /**
     * Minimum number of parsed tickers for isValidData to pass: with 4 tickers it returns true,
     * with 3 it returns false.
     */
    public static final int REQUIRED_TICKER_COUNT = 4;

    private List<StockTicker> stockTickers;

    public StockCard() {
    }

    public static final Parcelable.Creator<StockCard> CREATOR = new Parcelable.Creator<StockCard>() {
        @Override
        public StockCard createFromParcel(Parcel in) {
            return new StockCard(in);
        }

        @Override
        public StockCard[] newArray(int size) {
            return new StockCard[size];
        }
    };

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        super.fillFromJson(jsonObject);
        try {
            // A fresh list is created on every fill, so calling fillFromJson again replaces the
            // tickers instead of appending to them.
            stockTickers = new ArrayList<>();

            // If getResult() is null, the NullPointerException is caught below and rethrown with
            // the input text. A missing "array" key throws JSONException, which is rethrown as a
            // new JSONException carrying the input.
            JSONArray array = getResult().getJSONArray("array");

            int len = array.length();

            for (int i = 0; i < len; i++) {
                try {
                    StockTicker ticker = new StockTicker(array.getJSONObject(i));

                    stockTickers.add(ticker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException npe) {
            NewsLog.e("EverydayCard", "NullPointerException error: ", npe);
            throw new NullPointerException("null jsonArray: " + jsonObject);
        } catch (JSONException e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            throw new JSONException("parsing error: " + jsonObject);
        }
    }

    public List<StockTicker> getStockTickers() {
        return stockTickers;
    }

    @Override
    public int getWidgetType() {
        return 103;
    }

    @Override
    public boolean isValidData() {
        return stockTickers != null && stockTickers.size() >= REQUIRED_TICKER_COUNT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base card fields go first, then the ticker list. The Parcel constructor reads them
        // back in this order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(stockTickers);
    }

    public StockCard(Parcel in) {
        super(in);
        // createTypedArrayList gives back null when a null list was written, so a card parcelled
        // before any fill still fails isValidData.
        stockTickers = in.createTypedArrayList(StockTicker.CREATOR);
    }
}

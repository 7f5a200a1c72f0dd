/*
 * Parses an invoice prize response into a card: parse reads the first entry of the "invoice"
 * result array, copies its url, title and date, builds a Prize for each prize element, and sets
 * the update timestamp last. Each Prize collects its winning numbers into a list that getNumbers
 * returns as an array. Card-level JSON errors become a generic Exception naming the input.
 */
package com.yahoo.mobile.client.android.newsabu.card.model;

import android.content.Context;

import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCard extends Card {
    private static final String INVOICE = "invoice";
    /**
     * Hides Card.URL with the same key value, so lookups in this class resolve to this constant.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String PRIZE = "prize";
    private static final String DATE = "date";

    private String url;
    private String title;
    private String date;
    private Prize[] prizeArray;

    @Override
    public String getCardType() {
        return CardType.RECEIPT.getName();
    }

    public String getDate() {
        return date;
    }

    public Prize[] getPrize() {
        return prizeArray;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    @Override
    public void parse(Context context, JSONObject orig) throws Exception {
        try {
            JSONObject obj = JsonUtils.getJSONObject(orig, INVOICE);

            String error = JsonUtils.getString(obj, ERROR);

            JSONArray resultArray = JsonUtils.getJSONArray(obj, RESULT);
            // Only the first result entry is used; an empty array throws JSONException into the
            // catch below.
            JSONObject result = resultArray.getJSONObject(0);
            if (result != null) {
                setURL(JsonUtils.getString(result, URL));
                setTitle(JsonUtils.getString(result, TITLE));
                setDate(JsonUtils.getString(result, DATE));
                JSONArray prizeArrayObj = JsonUtils.getJSONArray(result, PRIZE);
                if (prizeArrayObj != null) {
                    prizeArray = new Prize[prizeArrayObj.length()];
                    for (int i = 0; i < prizeArrayObj.length(); i++) {
                        prizeArray[i] = new Prize();
                        prizeArray[i].parse(prizeArrayObj.getJSONObject(i));
                    }
                }
                // Because the timestamp is read after the prizes, a prize element that is not an
                // object aborts parsing with url, title and date set but no timestamp.
                setTsUpdate(JsonUtils.getString(result, TS_UPDATE));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("parsing error: " + orig);
        }
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public class Prize {
        private static final String TYPE = "type";
        private static final String NUMBERS = "numbers";
        private static final String MONEY = "money";

        private String type;
        private String money;
        /**
         * parse appends to this list without clearing it, so parsing the same Prize twice
         * accumulates numbers.
         */
        private List<String> numberList = new ArrayList<>();

        public String getMoney() {
            return money;
        }

        public String[] getNumbers() {
            // Returns a fresh array on each call, so callers cannot alter the list through it.
            return numberList.toArray(new String[numberList.size()]);
        }

        public String getType() {
            return type;
        }

        public void parse(JSONObject orig) {
            try {
                setType(JsonUtils.getString(orig, TYPE));
                setMoney(JsonUtils.getString(orig, MONEY));
                JSONArray numbersArray = JsonUtils.getJSONArray(orig, NUMBERS);
                if (numbersArray != null) {
                    for (int i = 0; i < numbersArray.length(); i++) {
                        // org.json coerces non-string elements to strings, so numeric winning
                        // numbers arrive as text; a failure partway through the array keeps the
                        // numbers already added.
                        numberList.add(numbersArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

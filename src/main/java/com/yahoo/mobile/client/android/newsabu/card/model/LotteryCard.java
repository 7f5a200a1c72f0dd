/*
 * Parses a lottery result response into a card: parse descends into the "lottery" object, takes
 * the first entry of its result array and copies that entry's text fields and timestamp onto this
 * card, then builds one Prize per element of the entry's prize array. Getters expose the parsed
 * values afterwards, so they return null until parse has filled them. JSON errors at the card
 * level are rethrown as a generic Exception carrying the input.
 */
package com.yahoo.mobile.client.android.newsabu.card.model;

import android.content.Context;

import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryCard extends Card {
    private static final String LOTTERY = "lottery";
    private static final String RESULT_STRING = "result_string";
    private static final String TITLE = "title";
    private static final String RESULT_PERIOD = "result_period";
    private static final String RESULT_DATE = "result_date";
    private static final String LOGO_IMAGE_URL = "logo_image_url";
    private static final String PRIZE = "prize";

    private String resultString;
    private String url;
    private String title;
    private String resultPeriod;
    private String resultDate;
    private String logoImageUrl;
    private Prize[] prizeArray;

    @Override
    public String getCardType() {
        return CardType.LOTTERY.getName();
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public Prize[] getPrizeArray() {
        return prizeArray;
    }

    public String getResultDate() {
        return resultDate;
    }

    public String getResultPeriod() {
        return resultPeriod;
    }

    public String getResultString() {
        return resultString;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void parse(Context context, JSONObject orig) throws Exception {
        try {
            JSONObject obj = JsonUtils.getJSONObject(orig, LOTTERY);

            String error = JsonUtils.getString(obj, ERROR);

            JSONArray resultArray = JsonUtils.getJSONArray(obj, RESULT);
            // Only the first result entry is read; an empty result array makes getJSONObject throw
            // JSONException, which the catch below handles.
            JSONObject result = resultArray.getJSONObject(0);
            if (result != null) {
                setResultString(JsonUtils.getString(result, RESULT_STRING));
                setUrl(JsonUtils.getString(result, URL));
                setTsUpdate(JsonUtils.getString(result, TS_UPDATE));
                setTitle(JsonUtils.getString(result, TITLE));
                setResultPeriod(JsonUtils.getString(result, RESULT_PERIOD));
                setResultDate(JsonUtils.getString(result, RESULT_DATE));
                setLogoImageUrl(JsonUtils.getString(result, LOGO_IMAGE_URL));
                JSONArray prizeWinningNumberArray = JsonUtils.getJSONArray(result, PRIZE);
                if (prizeWinningNumberArray != null) {
                    // The array is sized to the JSON prize count, so an empty prize list gives a
                    // zero-length array; when the lookup yields null, prizeArray keeps its
                    // previous value.
                    prizeArray = new Prize[prizeWinningNumberArray.length()];
                    for (int i = 0; i < prizeWinningNumberArray.length(); i++) {
                        prizeArray[i] = new Prize();
                        // An element that is not an object throws here and aborts the whole card
                        // parse, while key errors inside one prize are swallowed by Prize.parse.
                        prizeArray[i].parse(prizeWinningNumberArray.getJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The message embeds the full input JSON, e.g. "parsing error: {...}"; the original
            // JSONException is only printed.
            throw new Exception("parsing error: " + orig);
        }
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public void setResultDate(String resultDate) {
        this.resultDate = resultDate;
    }

    public void setResultPeriod(String resultPeriod) {
        this.resultPeriod = resultPeriod;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One prize tier; as a non-static inner class it is built through the enclosing card inside
     * parse.
     */
    public class Prize {
        private static final String TYPE = "type";
        private static final String MONEY = "money";
        private static final String NUM_WINNERS = "num_winners";

        private String type;
        private String money;
        private String numWinners;

        public String getMoney() {
            return money;
        }

        public String getNumWinners() {
            return numWinners;
        }

        public String getType() {
            return type;
        }

        /**
         * Fields are set in the order type, money, winner count; a JSONException stops at the
         * failing key, leaving it and every later field unset, and is not propagated.
         */
        public void parse(JSONObject orig) {
            try {
                setType(JsonUtils.getString(orig, TYPE));
                setMoney(JsonUtils.getString(orig, MONEY));
                setNumWinners(JsonUtils.getString(orig, NUM_WINNERS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setNumWinners(String numWinners) {
            this.numWinners = numWinners;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

/*
 * Holds invoice prize numbers. fillFromJson reads a title and a "prize" array from getResult().
 * For each entry, getPrizeNumber turns its "numbers" array into a String[], which is then filed by
 * the entry's "type" string against the four PRIZE_TYPE constants. Types 1 and 2 keep only the
 * first number; types 3 and 4 keep the whole array. isValidData requires all four kinds, and the
 * parcel methods move the five fields in one fixed order.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.NewsLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCard extends EverydayCard {

    /**
     * Matched exactly by the switch in fillFromJson; an entry whose type equals none of these is
     * skipped.
     */
    public static final String PRIZE_TYPE_1 = "特別獎";
    public static final String PRIZE_TYPE_2 = "特獎";
    public static final String PRIZE_TYPE_3 = "頭獎";
    public static final String PRIZE_TYPE_4 = "增開六獎";

    public static final Parcelable.Creator<InvoiceCard> CREATOR = new Parcelable.Creator<InvoiceCard>() {
        @Override
        public InvoiceCard createFromParcel(Parcel source) {
            return new InvoiceCard(source);
        }

        @Override
        public InvoiceCard[] newArray(int size) {
            return new InvoiceCard[size];
        }
    };
    /**
     * These defaults keep isValidData false until a parse or parcel fills every prize kind.
     */
    private String title = "";
    private String prizeType1 = "", prizeType2 = "";
    private String[] prizeType3 = null;
    private String[] prizeType4 = null;

    public InvoiceCard() {

    }

    /**
     * Never returns null: it returns an array or throws when "numbers" is missing or not an array,
     * e.g. ["12","34"] gives a two-element array and [] gives an empty one.
     */
    private String[] getPrizeNumber(JSONObject jsonObject) throws Exception {
        final String NUMBERS = "numbers";

        String[] result;

        JSONArray array = jsonObject.getJSONArray(NUMBERS);
        int length = array.length();
        result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = array.getString(i);
        }

        return result;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        final String TITLE = "title";
        final String PRIZE = "prize";
        final String TYPE = "type";

        try {
            JSONObject jsonObject = getResult();

            // No null check here, so a null result throws a NullPointerException, which the catch
            // below turns into a JSONException.
            title = jsonObject.getString(TITLE);

            JSONArray prizeArray = jsonObject.getJSONArray(PRIZE);

            JSONObject prizeObject;
            int length = prizeArray.length();
            for (int i = 0; i < length; i++) {
                // A prize element that is not a JSON object throws ClassCastException here, which
                // is also rethrown as a JSONException.
                prizeObject = (JSONObject) prizeArray.get(i);
                String[] numbers = getPrizeNumber(prizeObject);
                if (numbers != null) {

                    switch (prizeObject.getString(TYPE)) {
                        case PRIZE_TYPE_1:
                            // An empty "numbers" array makes numbers[0] throw, which fails the
                            // whole parse; if a type appears twice, the later entry overwrites the
                            // earlier one.
                            prizeType1 = numbers[0];
                            break;
                        case PRIZE_TYPE_2:
                            prizeType2 = numbers[0];
                            break;
                        case PRIZE_TYPE_3:
                            // The parsed array itself is stored, and getPrizeType3 returns that
                            // same reference.
                            prizeType3 = numbers;
                            break;
                        case PRIZE_TYPE_4:
                            prizeType4 = numbers;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    @Override
    public int getWidgetType() {
        return 107;
    }

    public String getPrizeType1() {
        return prizeType1;
    }

    public String getPrizeType2() {
        return prizeType2;
    }

    public String[] getPrizeType3() {
        return prizeType3;
    }

    public String[] getPrizeType4() {
        return prizeType4;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValidData() {
        // Valid only when title, prize types 1 and 2 are non-empty and types 3 and 4 each hold at
        // least one number; a response missing any one kind is rejected.
        return !(StringUtils.isEmpty(title)
                || StringUtils.isEmpty(prizeType1)
                || StringUtils.isEmpty(prizeType2)
                || prizeType3 == null || prizeType3.length <= 0
                || prizeType4 == null || prizeType4.length <= 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(prizeType1);
        dest.writeString(prizeType2);
        // writeStringArray accepts null, and createStringArray in the constructor then returns
        // null, so unset arrays stay null across a parcel.
        dest.writeStringArray(prizeType3);
        dest.writeStringArray(prizeType4);
    }

    public InvoiceCard(Parcel source) {
        super(source);
        title = source.readString();
        prizeType1 = source.readString();
        prizeType2 = source.readString();
        prizeType3 = source.createStringArray();
        prizeType4 = source.createStringArray();
    }
}

/*
 * Parses a lottery result from the card's result object: title, period, date, logo url, result
 * text and top prize. It then splits the result text into number sections. The split depends on
 * the card id: two ids each have a separator pattern that divides the main numbers from a second
 * section, and for any other id both section getters return empty values. The card is valid only
 * when title, period, date and result text are non-empty; logo url and top prize are not checked.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.NewsLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EverydayLotteryCard extends EverydayCard {

    private String title = "";
    private String resultPeriod = "";
    private String resultDate = "";
    private String logoImageUrl = "";
    private String resultString = "";
    private String topPrize = "";

    public EverydayLotteryCard() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException{
        super.fillFromJson(json);

        try {
            JSONObject result = getResult();
            if (result != null) {
                // Every key is required: getString throws on a missing key, and the catch below
                // turns that into a JSONException for the whole input.
                title = result.getString("title");
                resultPeriod = result.getString("result_period");
                resultDate = result.getString("result_date");
                logoImageUrl = result.getString("logo_image_url");
                resultString = result.getString("result_string");
                topPrize = result.getString("top_prize");
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    private String getSeparator() {
        // The returned strings are regular expressions. Their trailing \\s+ also consumes the
        // whitespace after the label, so the second section starts at its first non-space
        // character. An empty return means this id has no known format.
        if ("lottery-dynamic638".equals(id)) {
            return "第二區:\\s+";
        } else if ("lottery-dynamic649".equals(id)) {
            return "特別號:\\s+";
        } else {
            return "";
        }
    }

    public String getTitle() {
        return title;
    }

    public String getResultPeriod() {
        return resultPeriod;
    }

    public String getResultDate() {
        return resultDate;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public String getResultString() {
        return resultString;
    }

    public String[] getSection1Num() {
        String[] section1Num = new String[0];

        String separator = getSeparator();
        if (!"".equals(separator)) {
            // String.split drops trailing empty strings, so a result text with nothing after the
            // separator still gives one element.
            String[] validResultStrings = resultString.split(separator);

            if (validResultStrings.length > 0) {
                // For this id the first part also carries a label before the numbers, which is
                // split off so the text after it is used. If that label is missing, sections has
                // only one element and an empty array is returned.
                if ("lottery-dynamic638".equals(id)) {
                    String[] sections = validResultStrings[0].split("第一區:\\s+");
                    if (sections.length > 1) {
                        section1Num = sections[1].split("\\s+");
                    }
                } else {
                    // Example: for lottery-dynamic649 with resultString "01 02 03 04 05 06 "
                    // followed by that id's separator text and "07", part 0 is "01 02 03 04 05 06
                    // ". Splitting it on whitespace gives the six numbers, and the trailing empty
                    // string is dropped.
                    section1Num = validResultStrings[0].split("\\s+");
                }
            }
        }

        return section1Num;
    }

    public String getSection2Num() {
        String section2Num = "";

        String separator = getSeparator();
        if (!"".equals(separator)) {
            String[] validResultStrings = resultString.split(separator);
            // Everything after the separator comes back as one string without further splitting;
            // in the example above that is "07". If the separator does not match, the split has
            // one element and "" is returned.
            if (validResultStrings.length > 1) {
                section2Num = validResultStrings[1];
            }
        }

        return section2Num;
    }

    public String getTopPrize() {
        return topPrize;
    }

    @Override
    public int getWidgetType() {
        return 105;
    }

    @Override
    public boolean isValidData() {
        return !StringUtils.isEmpty(title) && !StringUtils.isEmpty(resultPeriod) &&
                !StringUtils.isEmpty(resultDate) && !StringUtils.isEmpty(resultString);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These are written after EverydayCard's fields, in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(out, flags);
        out.writeString(title);
        out.writeString(resultPeriod);
        out.writeString(resultDate);
        out.writeString(logoImageUrl);
        out.writeString(resultString);
        out.writeString(topPrize);
    }

    public EverydayLotteryCard(Parcel in) {
        super(in);
        title = in.readString();
        resultPeriod = in.readString();
        resultDate = in.readString();
        logoImageUrl = in.readString();
        resultString = in.readString();
        topPrize = in.readString();
    }
    public static final Parcelable.Creator<EverydayLotteryCard> CREATOR = new Parcelable.Creator<EverydayLotteryCard>() {
        @Override
        public EverydayLotteryCard createFromParcel(Parcel in) {
            return new EverydayLotteryCard(in);
        }

        @Override
        public EverydayLotteryCard[] newArray(int size) {
            return new EverydayLotteryCard[size];
        }
    };
}

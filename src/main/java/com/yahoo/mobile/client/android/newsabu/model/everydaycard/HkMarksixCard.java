/*
 * Parses a draw result from the card's result object. It reads identifiers, name and period, a
 * list of drawn numbers and a second number from a nested "result" object, and nextBallot text
 * from the "description" key. The card is valid when at least one number was read. Parceling
 * appends the seven fields after EverydayCard's, in a fixed order that the Parcel constructor
 * mirrors.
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

public class HkMarksixCard extends EverydayCard {
    private String marksixId;
    private String lotto;
    private String name;
    private String resultPeriod;
    /**
     * The list starts empty, so isValidData is false before any parse. The Parcel constructor
     * replaces it with the list read from the parcel.
     */
    private List<String> resultNumbers = new ArrayList<>();
    private String resultSecondNumber;
    private String nextBallot;

    public HkMarksixCard() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        try {
            JSONObject result = getResult();
            if (result != null) {
                // This "id" belongs to the result object and is kept apart from the card id as
                // marksixId.
                marksixId = result.getString("id");
                lotto = result.getString("lotto");
                name = result.getString("name");
                resultPeriod = result.getString("result_period");
                // The numbers and the second number sit one level deeper, under result.result.
                // Both levels must be present or the parse fails with a JSONException.
                JSONObject subResult = result.getJSONObject("result");
                JSONArray numbers = subResult.getJSONArray("numbers");
                // Clearing first means a second parse replaces the earlier numbers instead of
                // appending to them. For example, two fills with six numbers each leave six
                // numbers, not twelve.
                if (!resultNumbers.isEmpty()) {
                    resultNumbers.clear();
                }
                for (int i = 0, count = numbers.length(); i < count; i++){
                    resultNumbers.add(numbers.getString(i));
                }
                resultSecondNumber = subResult.getString("second_number");
                nextBallot = result.getString("description");
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    public String getMarksixId() {
        return marksixId;
    }

    public String getLotto() {
        return lotto;
    }

    public String getName() {
        return name;
    }

    public String getResultPeriod() {
        return resultPeriod;
    }

    public List<String> getResultNumbers() {
        return resultNumbers;
    }

    public String getResultSecondNumber() {
        return resultSecondNumber;
    }

    public String getNextBallot() {
        return nextBallot;
    }

    @Override
    public int getWidgetType() {
        return 108;
    }

    @Override
    public boolean isValidData() {
        return resultNumbers != null && resultNumbers.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(marksixId);
        out.writeString(lotto);
        out.writeString(name);
        out.writeString(resultPeriod);
        // This is written as a string list so that createStringArrayList can rebuild it. A null
        // list would be read back as null, and isValidData checks for that.
        out.writeStringList(resultNumbers);
        out.writeString(resultSecondNumber);
        out.writeString(nextBallot);
    }

    public static final Parcelable.Creator<HkMarksixCard> CREATOR = new Parcelable.Creator<HkMarksixCard>() {
        public HkMarksixCard createFromParcel(Parcel in) {
            return new HkMarksixCard(in);
        }

        public HkMarksixCard[] newArray(int size) {
            return new HkMarksixCard[size];
        }
    };

    public HkMarksixCard(Parcel in) {
        super(in);
        marksixId = in.readString();
        lotto = in.readString();
        name = in.readString();
        resultPeriod = in.readString();
        resultNumbers = in.createStringArrayList();
        resultSecondNumber = in.readString();
        nextBallot = in.readString();
    }
}

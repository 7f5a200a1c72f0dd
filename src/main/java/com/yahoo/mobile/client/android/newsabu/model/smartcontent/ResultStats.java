/*
 * Holds the tally for one questionnaire result, read from result_id and count.
 * QuestionnaireList.Item and QuestionnaireStats use it as a map value keyed by getId and sum
 * getCount into their participant totals.
 */
package com.yahoo.mobile.client.android.newsabu.model.smartcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultStats implements BaseModel, Parcelable {
    private String id;
    private int count;

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        id = JsonUtils.getString(jsonObject, "result_id");
        count = JsonUtils.getInt(jsonObject, "count");
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public ResultStats() {}


    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeInt(count);

    }

    public ResultStats(Parcel in) {
        id = in.readString();
        count = in.readInt();
    }

    public static final Parcelable.Creator <ResultStats> CREATOR = new Parcelable.Creator <ResultStats>() {
        @Override
        public ResultStats createFromParcel(Parcel in) {
            return new ResultStats(in);
        }

        @Override
        public ResultStats[] newArray(int size) {
            return new ResultStats[size];
        }
    };
}

/*
 * Reads the outcome of a poll validation request, taking status, modTime and message from the
 * first entry of validatepoll.result, and passes them through a Parcel in that same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.smartcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePoll implements BaseModel, Parcelable {
    private String status;
    private int modTime;
    private String message;

    public ValidatePoll() {}

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {

        // Both validatepoll and result are required, and the array must have an entry:
        // getJSONObject(0) throws JSONException on an empty array. QuestionnaireStats, by
        // contrast, returns early when result is missing.
        JSONArray resultJsonArr = jsonObject.getJSONObject("validatepoll").getJSONArray("result");
        jsonObject = resultJsonArr.getJSONObject(0);

        status = JsonUtils.getString(jsonObject, "status");
        modTime = JsonUtils.getInt(jsonObject, "modTime");
        message = JsonUtils.getString(jsonObject, "message");
    }

    public String getStatus() {
        return status;
    }

    public int getModTime() {
        return modTime;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Exact, case-sensitive match against VALID, so valid or a null status gives false.
     * isStatusActive in the list model, by contrast, ignores case.
     */
    public boolean isValid() {
        return "VALID".equals(status);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(modTime);
        dest.writeString(message);
    }

    public ValidatePoll(Parcel in) {
        status = in.readString();
        modTime = in.readInt();
        message = in.readString();
    }

    public static final Parcelable.Creator <ValidatePoll> CREATOR = new Parcelable.Creator <ValidatePoll>() {
        @Override
        public ValidatePoll createFromParcel(Parcel in) {
            return new ValidatePoll(in);
        }

        @Override
        public ValidatePoll[] newArray(int size) {
            return new ValidatePoll[size];
        }
    };
}

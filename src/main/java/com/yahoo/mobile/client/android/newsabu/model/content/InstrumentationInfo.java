/*
 * Holds the two instrumentation strings ccode and rid read from a JSON object and carried across a
 * Parcel. A null json leaves both fields null. The Parcel constructor reads the fields in the
 * order writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Object for holding instrumentation info
 */
public class InstrumentationInfo implements BaseModel, Parcelable {

    private String ccode;
    private String rid;

    /**
     * Constructor for an Empty Instrumentation Info Object
     */
    public InstrumentationInfo() {

    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            // getString throws JSONException when a key is missing, so both keys are required once
            // json is non-null. If "rid" is missing, ccode has already been set.
            ccode = json.getString("ccode");
            rid = json.getString("rid");
        }
    }

    public String getCcode() {
        return ccode;
    }

    public String getRid() {
        return rid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ccode then rid, matching the Parcel constructor.
        dest.writeString(ccode);
        dest.writeString(rid);
    }

    public InstrumentationInfo(Parcel in) {
        ccode = in.readString();
        rid = in.readString();
    }

    public static final Parcelable.Creator<InstrumentationInfo> CREATOR = new Parcelable
            .Creator<InstrumentationInfo>() {
        @Override
        public InstrumentationInfo createFromParcel(Parcel source) {
            return new InstrumentationInfo(source);
        }

        @Override
        public InstrumentationInfo[] newArray(int size) {
            return new InstrumentationInfo[size];
        }
    };
}

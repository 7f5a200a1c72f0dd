/*
 * Carries one air-quality reading as five strings: location, value, wording, level and pollutants.
 * It is built either from a JSON object, with each field read through JsonUtils.getString, or from
 * a Parcel, and AirCard keeps a list of them. The parcel order is location, level, value, wording,
 * pollutants, which is not the order used in the JSON constructor, so writeToParcel and the Parcel
 * constructor must be kept in step with each other.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AirInfo implements Parcelable {
    public static final String LOCATION = "location";
    public static final String VALUE = "value";
    public static final String WORDING = "wording";
    public static final String LEVEL = "level";
    public static final String POLLUTANTS = "pollutants";
    private String level;
    private String location;
    private String pollutants;
    private String value;
    private String wording;

    public AirInfo(JSONObject contentsJsonObj) {

        // The fields are read one after another. If one read throws, the exception is printed, the
        // later fields stay null, and the object is still constructed.
        try {
            setLocation(JsonUtils.getString(contentsJsonObj, LOCATION));
            setValue(JsonUtils.getString(contentsJsonObj, VALUE));
            setWording(JsonUtils.getString(contentsJsonObj, WORDING));
            setLevel(JsonUtils.getString(contentsJsonObj, LEVEL));
            setPollutants(JsonUtils.getString(contentsJsonObj, POLLUTANTS));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLocation() {
        return location;
    }
    public String getValue() {
        return value;
    }
    public String getWording(){
        return wording;
    }
    public String getLevel(){
        return level;
    }
    public String getPollutants(){
        return pollutants;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setWording(String wording){
        this.wording = wording;
    }
    public void setLevel(String level){
        this.level = level;
    }
    public void setPollutants(String pollutants){
        this.pollutants = pollutants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in AirInfo(Parcel). A Parcel has no field names, so
        // swapping two writes would silently swap those values when the object is rebuilt.
        dest.writeString(location);
        dest.writeString(level);
        dest.writeString(value);
        dest.writeString(wording);
        dest.writeString(pollutants);
    }

    public static final Creator<AirInfo> CREATOR = new Creator<AirInfo>() {
        @Override
        public AirInfo createFromParcel(Parcel source) {
            return new AirInfo(source);
        }

        @Override
        public AirInfo[] newArray(int size) {
            return new AirInfo[size];
        }
    };

    public AirInfo(Parcel in) {
        location = in.readString();
        level = in.readString();
        value = in.readString();
        wording = in.readString();
        pollutants = in.readString();
    }
}

/*
 * Parcelable holder for one movie entry's five string fields. It is built from a JSON object or
 * rebuilt from a Parcel, and MoviesCard creates one per element of its result array.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieInfo implements Parcelable {
    /**
     * MoviesCard passes this to createTypedArrayList to rebuild its list.
     */
    public static final Parcelable.Creator<MovieInfo> CREATOR = new Parcelable.Creator<MovieInfo>() {
        @Override
        public MovieInfo createFromParcel(Parcel source) {
            return new MovieInfo(source);
        }

        @Override
        public MovieInfo[] newArray(int size) {
            return new MovieInfo[size];
        }
    };
    private String index;
    private String chineseTitle;
    private String starIcon;
    private String starNumber;
    private String post;

    /**
     * Fields are read in this order; if JsonUtils.getString throws JSONException, the remaining
     * fields stay null and the object is still constructed, so getters may return null.
     */
    public MovieInfo(JSONObject movieInfoObj) {
        try {
            index = JsonUtils.getString(movieInfoObj, "index");
            chineseTitle = JsonUtils.getString(movieInfoObj, "chinese_title");
            starIcon = JsonUtils.getString(movieInfoObj, "star_icon");
            starNumber = JsonUtils.getString(movieInfoObj, "star_number");
            post = JsonUtils.getString(movieInfoObj, "post");
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChineseTitle(){
        return chineseTitle;
    }

    public String getIndex(){
        return index;
    }

    public String getStarIcon(){
        return starIcon;
    }

    public String getStarNumber(){
        return starNumber;
    }

    public String getPost(){
        return post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(index);
        dest.writeString(chineseTitle);
        dest.writeString(starIcon);
        dest.writeString(starNumber);
        dest.writeString(post);
    }

    public MovieInfo(Parcel source){
        index = source.readString();
        chineseTitle = source.readString();
        starIcon = source.readString();
        starNumber = source.readString();
        post = source.readString();
    }
}

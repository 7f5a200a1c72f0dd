/*
 * Card listing movies. fillFromJson walks the "array" field of getResult() and wraps each element
 * in a MovieInfo appended to movieInfo. The index-based getters read through to those entries and
 * return an empty string past the end of the list. The card counts as valid once it holds at least
 * one entry. The list is written and rebuilt through Parcel using MovieInfo.CREATOR.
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

public class MoviesCard extends EverydayCard {
    public static final Parcelable.Creator<MoviesCard> CREATOR = new Parcelable.Creator<MoviesCard>() {
        @Override
        public MoviesCard createFromParcel(Parcel source) {
            return new MoviesCard(source);
        }

        @Override
        public MoviesCard[] newArray(int size) {
            return new MoviesCard[size];
        }
    };
    /**
     * Starts empty; the Parcel constructor replaces it with the list read from the parcel.
     */
    private List <MovieInfo> movieInfo = new ArrayList<>();


    public MoviesCard() {

    }

    @Override
    public int getWidgetType() {
        return 109;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        try {
            JSONObject jsonObject = getResult();
            JSONArray array = jsonObject.getJSONArray("array");
            int length = array.length();
            // Entries are appended, so calling fillFromJson again adds to entries already in the
            // list.
            for (int i = 0; i < length; i++) {
                // A non-object element throws ClassCastException, which the catch below turns into
                // a JSONException; a MovieInfo whose own field parse failed is still added.
                JSONObject json_obj = (JSONObject) array.get(i);
                if(json_obj != null){
                    MovieInfo mi = new MovieInfo(json_obj);
                    movieInfo.add(mi);
                }
            }
        } catch (Exception e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    @Override
    public boolean isValidData() {
        if(movieInfo.size() > 0){
            return true;
        }
        return false;
    }

    public int getMoviesCount() {
        return movieInfo.size();
    }

    public String getIndex(int index) {
        // Only the upper bound is checked: with 2 movies, getIndex(1) returns the second entry's
        // index and getIndex(2) returns "", while a negative index makes List.get throw.
        if(movieInfo.size() > index){
            return movieInfo.get(index).getIndex();
        }else{
            return "";
        }
    }

    public String getChineseTitle(int index) {
        if(movieInfo.size() > index){
            return movieInfo.get(index).getChineseTitle();
        }else{
            return "";
        }
    }

    public String getStarIcon(int index) {
        if(movieInfo.size() > index){
            return movieInfo.get(index).getStarIcon();
        }else{
            return "";
        }
    }

    public String getStarNumber(int index) {
        if(movieInfo.size() > index){
            return movieInfo.get(index).getStarNumber();
        }else{
            return "";
        }
    }

    public String getPost(int index) {
        if(movieInfo.size() > index){
            return movieInfo.get(index).getPost();
        }else{
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores each MovieInfo through its writeToParcel so createTypedArrayList can rebuild the
        // list in the same order.
        dest.writeTypedList(movieInfo);
    }

    public MoviesCard(Parcel source) {
        super(source);
        movieInfo = source.createTypedArrayList(MovieInfo.CREATOR);
    }
}

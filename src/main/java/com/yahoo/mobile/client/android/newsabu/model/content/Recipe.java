/*
 * Keeps a recipe JSON object as its string form, so it fits in a Parcel as one string and is
 * turned back into JSON only when asked.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipe that comes with a video's relevant data; it is handed on to the VOD page as it came.
 */
public class Recipe implements Parcelable {
    private final String json;

    /**
     * A null object is refused with a JSONException, so a Recipe built from JSON always holds a
     * string.
     */
    public Recipe(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("no recipe");
        }
        json = jsonObject.toString();
    }

    protected Recipe(Parcel in) {
        json = in.readString();
    }

    /**
     * Parses the stored string on every call, so each call returns a new JSONObject and changes to
     * it never reach the stored recipe.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is what the Parcel constructor reads back.
        dest.writeString(json);
    }

    public static final Creator<Recipe> CREATOR = new Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}

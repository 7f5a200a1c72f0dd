/*
 * Base for results that hold a list of Parcelable items plus an optional error string; subclasses
 * supply parseItem to turn each JSON element into a T. The JSON constructor reads "result" and
 * "error", the list constructor takes a ready list, and the Parcel constructor reverses
 * writeToParcel. Accessors treat a null or empty list as empty and return null for positions out
 * of range.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultWrapper<T extends Parcelable> {

    private List<T> list;
    private String error;

    public ResultWrapper(JSONObject json) throws JSONException {
        // getJSONArray throws when "result" is missing, which fails the whole construction,
        // whereas a bad single element is only logged and skipped.
        JSONArray array = json.getJSONArray("result");
        int size = array.length();
        list = new ArrayList<>();
        if (size > 0) {
            int count = array.length();
            T item;
            for (int i = 0; i < count; i++) {
                try {
                    item = parseItem(array.getJSONObject(i));
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // optString yields an empty string when "error" is absent, and a literal "null" is mapped
        // to null, so hasError is false in both cases.
        error = json.optString("error");
        if (JSONObject.NULL.toString().equals(error)) {
            error = null;
        }
    }

    public ResultWrapper(List<T> list) {
        // Keeps the given list itself rather than a copy; a null list is allowed and reads as
        // empty.
        this.list = list;
        error = null;
    }

    public abstract T parseItem(JSONObject json) throws JSONException;

    public String getError() {
        return error;
    }

    public T getItem(int pos) {
        if (list == null || list.isEmpty() || pos < 0 || pos >= list.size()) {
            return null;
        }
        return list.get(pos);
    }

    public List<T> getList() {
        return list;
    }

    public int getListSize() {
        return list == null ? 0 : list.size();
    }

    public boolean hasError() {
        return !StringUtils.isEmpty(error);
    }

    public boolean isEmpty() {
        return (list == null || list.isEmpty());
    }

    @Override
    public String toString() {
        return "ResultWrapper{" +
                "list=" + list +
                ", error='" + error + '\'' +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the list first and the error second, so this order must
        // stay.
        dest.writeTypedList(list);
        dest.writeString(error);
    }

    public ResultWrapper(Parcel in, Parcelable.Creator<T> creator) {
        list = in.createTypedArrayList(creator);
        error = in.readString();
    }

}

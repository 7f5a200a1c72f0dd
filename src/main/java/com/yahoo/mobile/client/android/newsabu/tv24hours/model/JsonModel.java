/*
 * Abstract Parcelable base whose JSON constructor ignores its argument, so subclasses read the
 * JSON themselves.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel implements Parcelable {
    public JsonModel(JSONObject json) throws JSONException {}

    public JsonModel() {}
}

package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the chat models that are read from JSON and passed between screens as parcels; the
 * subclasses read and write their own fields.
 */
public abstract class JsonModel implements Parcelable {
    public JsonModel() {
    }

    public JsonModel(JSONObject json) throws JSONException {
    }

    public JsonModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

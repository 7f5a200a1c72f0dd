/*
 * Reads and writes Gson JsonObject values in a Parcel. Each object is stored as its JSON string
 * and read back by parsing that string with Gson, and a null value is written as "{}", so it reads
 * back as an empty object rather than null.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.autoparcel;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ryanharter.auto.value.parcel.TypeAdapter;

public class JsonObjectTypeAdapter implements TypeAdapter<JsonObject> {
    public Gson gson = new Gson();
    @Override public JsonObject fromParcel(Parcel in) {
        return gson.fromJson(in.readString(), JsonObject.class);
    }

    @Override public void toParcel(JsonObject value, Parcel dest) {
        dest.writeString(value == null ? "{}" : value.toString());
    }

}

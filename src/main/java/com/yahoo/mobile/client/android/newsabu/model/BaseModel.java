/*
 * Implemented by models that fill their own fields from a parsed JSON object.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface BaseModel {

    void fillFromJson(JSONObject jsonObject) throws JSONException;
}

/*
 * Holds one promotion event read from a JSON object. fillFromJson copies the id, title, url,
 * description and ts_update values into fields, and the getters return them. A null argument
 * leaves every field unchanged, so a fresh instance then reports null for all five.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionEvent implements BaseModel {

    private String id;
    private String title;
    private String url;
    private String description;
    private String ts;

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            id = JsonUtils.getString(json, "id");
            title = JsonUtils.getString(json, "title");
            url = JsonUtils.getString(json, "url");
            description = JsonUtils.getString(json, "description");
            // The timestamp is read from the key ts_update, not ts, and is kept as the raw string.
            ts = JsonUtils.getString(json, "ts_update");
        }
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTs() {
        return ts;
    }

    public String getUrl() {
        return url;
    }
}

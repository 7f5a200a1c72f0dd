/*
 * Holds a user avatar parsed from a JSON object: fillFromJson copies the guid, nickname and image
 * strings into uuid, title and image, and the getters and toString read them back.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Avatar implements BaseModel {
    private String uuid;
    private String title;
    private String image;
    public Avatar() {
    }
    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when a key is missing, so a partial object leaves the
        // fields assigned before the missing key already set.
        uuid = json.getString("guid");
        title = json.getString("nickname");
        image = json.getString("image");
    }
    public String getImage() {
        return image;
    }
    public String getTitle() {
        return title;
    }
    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ uuid: ");
        sb.append(uuid);
        sb.append(", title: ");
        sb.append(title);
        sb.append(", image: ");
        sb.append(image);
        sb.append("}");
        return sb.toString();
    }
}

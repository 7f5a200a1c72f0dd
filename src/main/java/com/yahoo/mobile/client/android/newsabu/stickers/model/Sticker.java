/*
 * Holds one sticker's id, title, owning category and Icon. It is built either from stored fields
 * when history is restored, or from a JSON object. getIconUrl passes the size straight to the
 * icon.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sticker parsed from a JSON object with "id", "title" and an "icon" object holding "prefix" and "name".
 */
public class Sticker {

    private String id;
    private String title;
    @NonNull
    private final Icon icon;
    @NonNull
    private final String category;

    /**
     * StickerHistory uses this constructor and passes "" as id; iconString must be a "prefix;name"
     * string.
     */
    public Sticker(String id, String title, String iconString, @NonNull String category) {
        this.id = id;
        this.title = title;
        this.icon = new Icon(iconString);
        this.category = category;

    }
    @NonNull
    public String getCategory() {
        return category;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getIconUrl(@Icon.Size int size) {
        return icon.getUrl(size);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Sticker{id='");
        sb.append(id).append('\'')
                .append(", title='").append(title).append('\'')
                .append(", category='").append(category).append('\'')
                .append(", icon=")
                .append(icon)
                .append('}');
        return sb.toString();
    }

    /**
     * category comes from the caller, not from the JSON. A missing "id" or "title" becomes "",
     * while a missing or non-object "icon" throws JSONException.
     */
    public Sticker(JSONObject jsonObject, String category) throws JSONException {
        this.category = category;
        this.id = jsonObject.optString("id");
        this.title = jsonObject.optString("title", "");
        this.icon = new Icon(jsonObject.getJSONObject("icon"));
        jsonObject.getJSONObject("icon");
    }

}

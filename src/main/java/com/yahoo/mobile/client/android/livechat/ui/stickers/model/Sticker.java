/*
 * Holds one sticker's id, title, category and Icon. It is built either from separate strings, with
 * the icon in Icon's semicolon form, or from a JSON object whose icon URLs are resolved against a
 * base URL the caller passes in; getIconUrl reads the Icon's prebuilt per-size URLs.
 */
package com.yahoo.mobile.client.android.livechat.ui.stickers.model;

import app.strings.StringHelper;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Sticker {

    @NonNull private final String category;
    @NonNull private final Icon icon;
    private String id;
    private String title;

    public Sticker(String id, String title, String icon, String category) {
        this.id = id;
        this.title = title;
        this.icon = Icon.createFromString(icon);
        this.category = category;
    }

    public Sticker(JSONObject jsonObject, String category, String baseUrl) throws JSONException {
        this.category = category;
        // optString without a default yields an empty string when id is absent, and title also
        // defaults to empty, while a missing icon object throws JSONException.
        this.id = jsonObject.optString("id");
        this.title = jsonObject.optString("title", "");
        this.icon = new Icon(jsonObject.getJSONObject("icon"), baseUrl);
    }

    @NonNull
    public String getCategory() {
        return category;
    }

    /**
     * Return icon of the sticker
     */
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
        final StringBuilder sb = StringHelper.newBuilder("Sticker{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", category='").append(category).append('\'');
        // Appends Icon.toString, so the icon prints in its semicolon form.
        sb.append(", icon=").append(icon);
        sb.append('}');
        return sb.toString();
    }
}

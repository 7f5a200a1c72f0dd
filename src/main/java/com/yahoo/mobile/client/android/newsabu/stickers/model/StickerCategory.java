/*
 * Holds a sticker category's id, title, description and optional Icon, built from plain fields or
 * from a JSON object; only the small icon URL is exposed.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.model;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data model for sticker category
 */
public class StickerCategory {
    private final String id;
    private final String title;
    private final Icon icon;
    private final String description;

    public StickerCategory(String id, String title, String description, String iconString) {
        this.id = id;
        this.title = title;
        this.description = description;
        // An empty or null iconString leaves icon null, and getIconUrl then returns null.
        this.icon = StringUtils.isEmpty(iconString) ? null : new Icon(iconString);
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return icon == null ? null : icon.getUrl(Icon.SMALL);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StickerCategory{id='");
        sb.append(id).append('\'')
                .append(", title='").append(title).append('\'')
                .append(", description='").append(description).append('\'')
                .append(", icon=")
                .append(icon)
                .append('}');
        return sb.toString();
    }

    /**
     * A missing "id" or "icon" throws JSONException, while a missing title or description becomes
     * "". Only this constructor requires an icon.
     */
    public StickerCategory(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
        jsonObject.getJSONObject("icon");
        this.icon = new Icon(jsonObject.getJSONObject("icon"));
    }

}

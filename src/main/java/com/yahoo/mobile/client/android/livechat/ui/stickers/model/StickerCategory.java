/*
 * Describes a sticker category with id, title, description, base URL and an optional Icon. The
 * JSON constructor reads the base URL first and uses it to build the icon, whereas the string
 * constructor takes the icon in semicolon form and leaves baseUrl empty.
 */
package com.yahoo.mobile.client.android.livechat.ui.stickers.model;

import app.strings.StringHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sticker category that provides useful data for each category stored in backend.
 */
public class StickerCategory {

    private final String id;
    private final String title;
    private final String description;
    private final Icon icon;
    private String baseUrl = "";

    public StickerCategory(String id, String title, String description, String iconString) {
        this.id = id;
        this.title = title;
        this.description = description;
        // An empty or null icon string leaves icon null, which getIconUrl reports as a null URL.
        this.icon = StringUtils.isEmpty(iconString) ? null : Icon.createFromString(iconString);
    }

    public StickerCategory(JSONObject jsonObject) throws JSONException {
        // Only id and icon are required; getString and getJSONObject throw JSONException when they
        // are absent, while the optString fields fall back to empty strings.
        id = jsonObject.getString("id");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        // Must be read before the icon is built, since the Icon constructor bakes baseUrl into its
        // URLs.
        baseUrl = jsonObject.optString("baseurl");
        icon = new Icon(jsonObject.getJSONObject("icon"), baseUrl);
    }

    public String getBaseUrl() {
        return baseUrl;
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
        final StringBuilder sb = StringHelper.newBuilder("StickerCategory{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        // baseUrl is not printed on its own; for a category read from JSON it still appears at the
        // end of the icon's semicolon string.
        sb.append(", icon=").append(icon);
        sb.append('}');
        return sb.toString();
    }
}

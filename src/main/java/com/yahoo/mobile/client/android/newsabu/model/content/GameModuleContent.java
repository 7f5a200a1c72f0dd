/*
 * Holds one game entry (title, link, description and an optional image) read from JSON and carried
 * across a Parcel. fillFromJson looks fields up through JsonUtils, and a null json leaves every
 * field unset. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameModuleContent implements BaseModel, Parcelable {

    private String title;
    private String link;
    private String description;
    private ImageResolution image;

    public GameModuleContent() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            title = JsonUtils.getString(json, "title");
            link = JsonUtils.getString(json, "link");
            description = JsonUtils.getString(json, "description");

            // The image is built only when an "image" object exists; otherwise it stays null. It
            // is given an empty tag because nothing here looks it up by tag.
            JSONObject imageJson = JsonUtils.getJSONObject(json, "image");
            if (imageJson != null) {
                image = new ImageResolution(JsonUtils.getString(imageJson, "url"),
                        JsonUtils.getInt(imageJson, "width"),
                        JsonUtils.getInt(imageJson, "height"),
                        "");
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public ImageResolution getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, link, description, image must match the Parcel constructor below, or
        // fields would be read into the wrong members.
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        // writeParcelable records a null image, so a missing image reads back as null.
        dest.writeParcelable(image, flags);
    }

    public GameModuleContent(Parcel in) {
        this.title = in.readString();
        this.link = in.readString();
        this.description = in.readString();
        // ImageResolution's class loader lets the framework find its CREATOR when it unparcels the
        // image.
        this.image = in.readParcelable(ImageResolution.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<GameModuleContent> CREATOR = new Creator<GameModuleContent>() {
        @Override
        public GameModuleContent createFromParcel(Parcel source) {
            return new GameModuleContent(source);
        }

        @Override
        public GameModuleContent[] newArray(int size) {
            return new GameModuleContent[size];
        }
    };
}

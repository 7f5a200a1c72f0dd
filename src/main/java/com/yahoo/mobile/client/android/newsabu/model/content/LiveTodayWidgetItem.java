/*
 * Widget item of type 1 holding a uuid, a title and an optional thumbnail, all read from the
 * result object that WidgetItem parses. The thumbnail becomes an ImageResolution tagged
 * "original". Parceling writes the base state first and then the three fields, and the Parcel
 * constructor reads them back in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTodayWidgetItem extends WidgetItem {

    private String uuid;
    private String title;
    private ImageResolution image;

    public LiveTodayWidgetItem() {}

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // super runs before the null check, so a null json still reaches WidgetItem.fillFromJson.
        super.fillFromJson(json);

        if (json != null) {
            // When there is no result object, uuid, title and image stay unset.
            JSONObject results = getResult();
            if (results != null) {
                uuid = JsonUtils.getString(results, "uuid");
                title = JsonUtils.getString(results, "title");

                JSONObject thumbnailJson = JsonUtils.getJSONObject(results, "thumbnail");
                if (thumbnailJson != null) {
                    // The tag "original" matches Image.TAG_ORIGINAL. The size comes from the
                    // original_width and original_height keys.
                    image = new ImageResolution(JsonUtils.getString(thumbnailJson, "original_url"),
                            JsonUtils.getInt(thumbnailJson, "original_width"),
                            JsonUtils.getInt(thumbnailJson, "original_height"),
                            "original");
                }
            }
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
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
        // The base state goes first because the Parcel constructor calls super(in) before it reads
        // uuid, title and image.
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeParcelable(image, flags);
    }

    public LiveTodayWidgetItem(Parcel in) {
        super(in);
        this.uuid = in.readString();
        this.title = in.readString();
        // The image is read with ImageResolution's class loader, and a null written image reads
        // back as null.
        this.image = in.readParcelable(ImageResolution.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiveTodayWidgetItem> CREATOR = new Parcelable.Creator<LiveTodayWidgetItem>() {
        @Override
        public LiveTodayWidgetItem createFromParcel(Parcel source) {
            return new LiveTodayWidgetItem(source);
        }

        @Override
        public LiveTodayWidgetItem[] newArray(int size) {
            return new LiveTodayWidgetItem[size];
        }
    };
}

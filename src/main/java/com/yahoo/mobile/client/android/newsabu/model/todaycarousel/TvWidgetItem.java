/*
 * Holds one TV video card for the carousel. fillFromJson copies four strings from the parent's
 * result object and builds a tag-keyed map of image resolutions from video_image.resolutions. The
 * map serves the ImageProvider lookups, and the main image is the "original" entry. writeToParcel
 * writes the parent's data, then the strings, then the map as a count followed by key and value
 * pairs; the Parcel constructor reads them back in that same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.todaycarousel;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvWidgetItem extends WidgetItem implements ImageProvider {

    /**
     * Keyed by each resolution's tag; when a tag repeats, only the last entry parsed is kept.
     */
    private Map<String, ImageResolution> imageResolutions = new HashMap<>();

    private String programTitle, videoDescription, videoTitle, url;

    public static final Parcelable.Creator<TvWidgetItem> CREATOR = new Parcelable.Creator<TvWidgetItem>() {

        public TvWidgetItem createFromParcel(Parcel source) {
            return new TvWidgetItem(source);
        }

        public TvWidgetItem[] newArray(int size) {
            return new TvWidgetItem[size];
        }
    };

    public TvWidgetItem() {
        super();
    }

    /**
     * Compares only the four strings and ignores both the resolution map and the parent's state,
     * so items that differ only in their images are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TvWidgetItem tvWidgetItem = (TvWidgetItem) o;

        if (videoDescription != null ? !videoDescription.equals(tvWidgetItem.videoDescription)
                : tvWidgetItem.videoDescription != null) {
            return false;
        }
        if (videoTitle != null ? !videoTitle.equals(tvWidgetItem.videoTitle)
                : tvWidgetItem.videoTitle != null) {
            return false;
        }
        if (programTitle != null ? !programTitle.equals(tvWidgetItem.programTitle)
                : tvWidgetItem.programTitle != null) {
            return false;
        }
        return url != null ? url.equals(tvWidgetItem.url) : tvWidgetItem.url == null;

    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        JSONObject result = getResult();

        videoDescription = JsonUtils.getString(result, "video_description");
        videoTitle = JsonUtils.getString(result, "video_title");
        programTitle = JsonUtils.getString(result, "program_title");
        url = JsonUtils.getString(result, "url");
        // getJSONObject and getJSONArray throw JSONException when video_image or its resolutions
        // array is missing, so a video without images fails to parse.
        JSONObject videoImage = result.getJSONObject("video_image");

        JSONArray resolutions = videoImage.getJSONArray("resolutions");
        // Each entry needs tag, url, width and height; getString and getInt throw JSONException if
        // any of them is absent.
        for (int i = 0, len = resolutions.length(); i < len; i++) {
            JSONObject resolutionJSON = resolutions.getJSONObject(i);
            String tag = resolutionJSON.getString("tag");
            ImageResolution imageResolution =
                    new ImageResolution(resolutionJSON.getString("url"),
                            resolutionJSON.getInt("width"),
                            resolutionJSON.getInt("height"), tag);
            // Entries are added to the existing map, so after a second fillFromJson call, tags
            // from the first call stay unless they are overwritten.
            imageResolutions.put(tag, imageResolution);
        }
    }

    @Override
    public String getImageUrlByTag(String tag) {
        // An unknown tag gives null rather than an exception.
        ImageResolution imageResolution = imageResolutions.get(tag);
        return imageResolution != null ? imageResolution.getUrl() : null;
    }

    @Override
    public String getMainImageUrl() {
        // Returns null when no resolution was tagged "original".
        return getImageUrlByTag("original");
    }

    public String getProgramTitle() {
        return programTitle;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    @Override
    public int getWidgetType() {
        return 110;
    }

    @Override
    public boolean hasMultipleImageResolutions() {
        return true;
    }

    @Override
    public int hashCode() {
        int result = videoDescription != null ? videoDescription.hashCode() : 0;
        result = 31 * result + (videoTitle != null ? videoTitle.hashCode() : 0);
        result = 31 * result + (programTitle != null ? programTitle.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoDescription);
        dest.writeString(this.videoTitle);
        dest.writeString(this.programTitle);
        dest.writeString(this.url);
        // The size goes first so the reader knows how many key/value pairs follow. HashMap's
        // iteration order doesn't matter, since the reader only puts the pairs back into a map.
        dest.writeInt(this.imageResolutions.size());
        for (Map.Entry<String, ImageResolution> entry : this.imageResolutions.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public TvWidgetItem(Parcel in) {
        super(in);
        this.videoDescription = in.readString();
        this.videoTitle = in.readString();
        this.programTitle = in.readString();
        this.url = in.readString();
        // The count that writeToParcel wrote drives the loop and presizes the map.
        int imageResolutionsSize = in.readInt();
        this.imageResolutions = new HashMap<String, ImageResolution>(imageResolutionsSize);
        for (int i = 0; i < imageResolutionsSize; i++) {
            String key = in.readString();
            // ImageResolution's class loader is passed so that readParcelable can create the
            // ImageResolution instance.
            ImageResolution value = in.readParcelable(ImageResolution.class.getClassLoader());
            this.imageResolutions.put(key, value);
        }
    }
}

/*
 * Image model holding several sized renditions, kept both as an ordered list and as a map from tag
 * to rendition. The JSON and Parcel constructors fill both structures, and lookups go through the
 * map. There the 640x360 tag is treated as another name for fit-width-640.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image extends JsonModel  {
    public static final Parcelable.Creator<Image> CREATOR
            = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
    public static final String TAG_606_168 = "606x168";
    public static final String TAG_FIT_WIDTH_640 = "fit-width-640";
    public static final String TAG_WDITH_640_ALIAS = "640x360";
    public static final String TAG_ORIGINAL = "original";
    /**
     * Keeps every rendition in arrival order, duplicates included, while resolutionMap keeps only
     * the last rendition for each tag.
     */
    private List<ImageResolution> resolutions = new ArrayList<>();
    private Map<String, ImageResolution> resolutionMap = new HashMap<>();
    private String title;
    private String caption;
    private String provider;

    /**
     * Stores the tag as given; unlike the JSON constructor it does not rename 640x360, and
     * getImageForTag never looks up that key.
     */
    public void addResolutions(ImageResolution resolution) {
        resolutions.add(resolution);
        resolutionMap.put(resolution.getTag(), resolution);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Example: asking for 640x360 returns the rendition stored under fit-width-640; an unknown tag
     * returns null.
     */
    public ImageResolution getImageForTag(String resolutionTag) {
        if (TAG_WDITH_640_ALIAS.equals(resolutionTag)) {
            resolutionTag = TAG_FIT_WIDTH_640;
        }
        return resolutionMap.get(resolutionTag);
    }

    public String getProvider() {
        return provider;
    }

    public List getResolutions() {
        return resolutions;
    }

    /**
     * Prefers the fit-width-640 rendition and falls back to original; returns null if neither tag
     * is present.
     */
    public ImageResolution getThumb() {
        ImageResolution value = resolutionMap.get(TAG_FIT_WIDTH_640);
        if (null == value) {
            value = resolutionMap.get(TAG_ORIGINAL);
        }
        return value;
    }

    public String getTitle() {
        return title;
    }
    public void setDescriptions(String title, String provider, String caption) {
        this.title = title;
        this.provider = provider;
        this.caption = caption;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(title);
        dest.writeString(caption);
        // Only the list is parcelled; the reading constructor rebuilds the map from it.
        dest.writeTypedList(resolutions);
    }
    public Image(Parcel in) {
        super(in);

        provider = in.readString();
        title = in.readString();
        caption = in.readString();
        resolutions = in.createTypedArrayList(ImageResolution.CREATOR);
        // Rebuilds the map in list order, so with duplicate tags the later rendition wins, as in
        // the JSON path.
        for (ImageResolution iter : resolutions) {
            resolutionMap.put(iter.getTag(), iter);
        }
    }

    public Image(JSONObject json) throws JSONException {
        super(json);

        // Missing text fields become empty strings rather than null.
        provider = json.optString("provider", "");
        title =  json.optString("title", "");
        caption =  json.optString("caption", "");

        JSONArray resolutionArray = json.optJSONArray("resolutions");
        if (null != resolutionArray && resolutionArray.length() > 0) {
            for (int j = 0; j < resolutionArray.length(); ++j) {
                // Entries that are not JSON objects are skipped. A missing or non-numeric url,
                // width or height throws JSONException and aborts the whole Image.
                JSONObject rjson = resolutionArray.optJSONObject(j);
                if (rjson == null) {
                    continue;
                }
                ImageResolution resolution = null;

                // An absent tag gives null, which is then used as the map key.
                String tag = rjson.optString("tag", null);
                if (TAG_WDITH_640_ALIAS.equals(tag)) {
                    // do NOT create 640x360
                    tag = TAG_FIT_WIDTH_640;
                }
                resolution = new ImageResolution(rjson.getString("url"), rjson.getInt("width"), rjson.getInt("height"), tag);

                resolutions.add(resolution);
                resolutionMap.put(tag, resolution);
            }
        }
    }
}

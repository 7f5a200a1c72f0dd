/*
 * Describes an image by provider, title and caption, plus a set of resolutions kept both as a list
 * (insertion order) and as a map keyed by tag (lookup). fillFromJson and addResolutions update
 * both structures. Only the list is parceled, so the Parcel constructor rebuilds the map from it.
 * fillFromJson and getImageForTag treat the "640x360" tag as fit-width-640. getThumb prefers
 * fit-width-640 over original, while toElement prefers original over fit-width-640 when it builds
 * a slideshow element.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for images
 */
public class Image implements Parcelable, BaseModel {

    public static final String TAG_ORIGINAL = "original";
    public static final String TAG_FIT_WIDTH_640 = "fit-width-640";
    public static final String TAG_WDITH_640_ALIAS = "640x360";
    public static final String TAG_606_168 = "606x168";

    private String provider;
    private String title;
    private String caption;
    /**
     * The map mirrors the list. If two resolutions share a tag, the list keeps both and the map
     * keeps the later one.
     */
    private List<ImageResolution> resolutions = new ArrayList<>();
    private Map<String, ImageResolution> resolutionMap = new HashMap<>();

    public Image(String title, String provider, String caption) {
        this.title = title;
        this.provider = provider;
        this.caption = caption;
    }

    public Image() {
    }

    public void addResolutions(ImageResolution imageResolution) {
        resolutions.add(imageResolution);
        resolutionMap.put(imageResolution.getTag(), imageResolution);
    }

    @Override
    public void fillFromJson(final JSONObject json) throws JSONException {
        provider = JsonUtils.getString(json, "provider");
        title = JsonUtils.getString(json, "title");
        caption = JsonUtils.getString(json, "caption");

        JSONArray resolutionList = JsonUtils.getJSONArray(json, "resolutions");

        // A missing or empty "resolutions" array leaves the resolutions unchanged.
        if (resolutionList != null && resolutionList.length() > 0) {
            for (int j = 0; j < resolutionList.length(); j++) {
                // optJSONObject yields null for elements that are not objects, and those elements
                // are skipped.
                JSONObject item = resolutionList.optJSONObject(j);

                if (item != null) {

                    String tmptag = JsonUtils.getString(item, "tag");
                    // For example, an entry tagged "640x360" is stored under "fit-width-640", so
                    // getThumb finds it as the 640 variant.
                    if (TAG_WDITH_640_ALIAS.equals(tmptag)) {
                        tmptag = TAG_FIT_WIDTH_640;
                    }

                    ImageResolution tmp = new ImageResolution(JsonUtils.getString(item, "url"),
                            JsonUtils.getInt(item, "width"),
                            JsonUtils.getInt(item, "height"),
                            tmptag);

                    resolutions.add(tmp);
                    resolutionMap.put(tmp.getTag(), tmp);
                }
            }
        }
    }

    public String getProvider() {
        return provider;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Returns the internal list itself as a raw List, so callers see later additions.
     */
    public List getResolutions() {
        return resolutions;
    }

    /**
     * Only the text fields change; the resolutions stay as they are.
     */
    public void setDescriptions(String title, String provider, String caption) {
        this.title = title;
        this.provider = provider;
        this.caption = caption;
    }

    /**
     * With both original and fit-width-640 present, this returns the 640 entry. With only original
     * present, it returns original. With neither, it returns null.
     */
    public ImageResolution getThumb() {
        ImageResolution ret = resolutionMap.get(TAG_FIT_WIDTH_640);
        if (ret == null) ret = resolutionMap.get(TAG_ORIGINAL);
        return ret;
    }

    public ImageResolution getImageForTag(String tag) {
        // A request for "640x360" is mapped the same way fillFromJson maps that tag, so both
        // spellings find the same entry.
        if (TAG_WDITH_640_ALIAS.equals(tag)) tag = TAG_FIT_WIDTH_640;
        return resolutionMap.get(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(title);
        dest.writeString(caption);
        // The map is not written; the Parcel constructor rebuilds it from this list.
        dest.writeTypedList(resolutions);
    }

    public Image(Parcel in) {
        provider = in.readString();
        title = in.readString();
        caption = in.readString();

        resolutions = in.createTypedArrayList(ImageResolution.CREATOR);
        // The map is rebuilt in list order, so for a repeated tag the last entry wins, as in
        // fillFromJson.
        for (ImageResolution resolution : resolutions) {
            resolutionMap.put(resolution.getTag(), resolution);
        }
    }

    public static final Parcelable.Creator<Image> CREATOR
            = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public SlideShowElement toElement() {
        // Seed the Slideshow model object
        SlideShowElement element = new SlideShowElement();

        // Use the best available resolution as the image cache object
        com.yahoo.android.slideshow.model.Image imageCache = new com.yahoo.android.slideshow.model
                .Image();
        // The original is tried first here, which is the opposite of getThumb's order.
        ImageResolution bestResolution = resolutionMap.get(TAG_ORIGINAL);
        if (bestResolution == null) {
            bestResolution = resolutionMap.get(TAG_FIT_WIDTH_640);
        }
        // If neither tag exists, the slideshow image keeps its default fields but is still
        // attached to the element.
        if (bestResolution != null) {
            imageCache.setUrl(bestResolution.getUrl());
            imageCache.setWidth(bestResolution.getWidth());
            imageCache.setHeight(bestResolution.getHeight());
        }
        element.setImageCache(imageCache);
        element.setCaption(caption);
        element.setProviderName(provider);
        return element;
    }

}

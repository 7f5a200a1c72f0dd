/*
 * Holds one rendition of a picture (height, width, URL and tags) and can be passed between Android
 * components as a Parcelable. Its tag checks compare only the first tag against fixed tag strings.
 * The static pickers scan an array with those checks: getBestImage picks the main rendition and
 * getThumbnailImage picks the thumbnail. SlideShowElement keeps an array of these and unparcels it
 * through CREATOR.
 */
package com.yahoo.android.slideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.share.util.Util;

public class Image implements Parcelable {
    public static final String TAG_EXTRA_LARGE_SIZE = "ios:size=extra_large";
    public static final String TAG_ORIGINAL = "original";
    public static final String TAG_ORIGINAL_SIZE = "size=original";
    public static final String TAG_SQUARE_EXTRA_LARGE_SIZE = "ios:size=square_extra_large";

    public int height;
    public int width;
    public String url;
    public String[] tags;

    public Image() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private Image(Parcel in) {
        height = in.readInt();
        width = in.readInt();
        url = in.readString();
        tags = in.createStringArray();
    }

    public static final Parcelable.Creator<Image> CREATOR =
            new Parcelable.Creator<Image>() {

                @Override
                public Image createFromParcel(Parcel source) {
                    return new Image(source);
                }

                @Override
                public Image[] newArray(int size) {
                    return new Image[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(height);
        parcel.writeInt(width);
        parcel.writeString(url);
        parcel.writeStringArray(tags);
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only tags[0] is compared, so a matching tag in any later position is ignored, and an empty
     * tag array gives false. The argument must be non-null because equals is called on it.
     */
    public final boolean hasTag(String tag) {
        if (!Util.isEmpty(tags)) {
            return tag.equals(tags[0]);
        }
        return false;
    }

    public boolean isExtraLargeSize() {
        return hasTag(TAG_EXTRA_LARGE_SIZE);
    }

    public boolean isOriginal() {
        return hasTag(TAG_ORIGINAL);
    }

    /**
     * We want to check for this TAG for the 'Original' photo size.
     */
    public boolean isOriginalSize() {
        return hasTag(TAG_ORIGINAL_SIZE);
    }

    public boolean isSquareExtraLargeSize() {
        return hasTag(TAG_SQUARE_EXTRA_LARGE_SIZE);
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setTags(String[] t) {
        tags = t;
    }

    public void setUrl(String u) {
        url = u;
    }

    public void setWidth(int w) {
        width = w;
    }

    /**
     * The last extra-large image wins; if there is none, the last image whose first tag is exactly
     * size=original is used, and otherwise the result is null. For example, [size=original A,
     * extra_large B, extra_large C] yields C.
     */
    public static Image getBestImage(Image[] images) {
        Image preferredImage = null;
        Image fallbackImage = null;
        if (!Util.isEmpty(images)) {
            for (Image image : images) {
                if (image.isExtraLargeSize()) {
                    preferredImage = image;
                } else if (image.isOriginalSize()) {
                    fallbackImage = image;
                }
            }
            if (preferredImage == null) {
                preferredImage = fallbackImage;
            }
        }
        return preferredImage;
    }

    /**
     * Returns the last square-extra-large image in the array, or null when none matches or the
     * array is empty.
     */
    public static Image getThumbnailImage(Image[] images) {
        Image thumbnailImage = null;
        if (!Util.isEmpty(images)) {
            for (Image image : images) {
                if (image.isSquareExtraLargeSize()) {
                    thumbnailImage = image;
                }
            }
        }
        return thumbnailImage;
    }
}

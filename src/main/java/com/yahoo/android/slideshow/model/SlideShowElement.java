/*
 * Holds one slide's text and images, parceled so it can move between Android components. The image
 * shown is the cached image when one is set, otherwise the best entry of the images array as
 * chosen by Image.getBestImage. The thumbnail URL is always taken from the array.
 */
package com.yahoo.android.slideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class SlideShowElement implements Parcelable {
    public String caption;
    public String headline;
    public String providerName;
    public Image[] images;

    public Image imageCache;

    public SlideShowElement() {}

    /**
     * Public so that subclasses can read the base fields first. The read order is headline,
     * caption, provider, images, cache, which differs from the field declaration order but matches
     * writeToParcel.
     */
    public SlideShowElement(Parcel in) {
        headline = in.readString();
        caption = in.readString();
        providerName = in.readString();
        images = in.createTypedArray(Image.CREATOR);
        // The cached image may be null; readParcelable uses this class loader to load the Image
        // class recorded in the parcel.
        imageCache = in.readParcelable(SlideShowElement.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(headline);
        parcel.writeString(caption);
        parcel.writeString(providerName);
        parcel.writeTypedArray(images, flags);
        parcel.writeParcelable(imageCache, flags);
    }

    public static final Creator<SlideShowElement> CREATOR = new Creator<SlideShowElement>() {

        @Override
        public SlideShowElement createFromParcel(Parcel in) {
            return new SlideShowElement(in);
        }

        @Override
        public SlideShowElement[] newArray(int size) {
            return new SlideShowElement[size];
        }
    };

    public String getCaption() {
        return caption;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * Without a cache this rescans the array on every call, and it returns null when no image
     * qualifies.
     */
    public Image getImage() {
        return imageCache != null ? imageCache : Image.getBestImage(images);
    }

    @Nullable
    public String getImageUrl() {
        Image image = getImage();
        return image != null ? image.getUrl() : null;
    }

    public String getProviderName() {
        return providerName;
    }

    @Nullable
    public String getThumbnailImageUrl() {
        Image image = Image.getThumbnailImage(images);
        return image != null ? image.getUrl() : null;
    }

    public void setCaption(String c) {
        caption = c;
    }

    public void setHeadline(String h) {
        headline = h;
    }

    public void setImages(Image[] i) {
        images = i;
    }

    public void setProviderName(String p) {
        providerName = p;
    }

    public void setImageCache(Image cache) {
        imageCache = cache;
    }
}

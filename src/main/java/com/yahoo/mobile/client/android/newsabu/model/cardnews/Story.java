/*
 * Models a story card with a required description and background image and an optional more link.
 * It is built from JSON or restored from a Parcel in the order writeToParcel writes it. It always
 * reports itself valid and shows both a title and a main title.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Story extends NewsCard {

    private static final String DESC = "desc";
    private static final String BG_IMAGE = "bg_image";
    private static final String MORE_URL = "more_url";

    @NonNull
    private String desc;
    @Nullable
    private String moreUrl;

    @NonNull
    private BgImage bgImage;

    public Story(@NonNull final JSONObject json) throws JSONException {
        super(json);
        desc = json.getString(DESC);
        // optString yields an empty string, not null, when more_url is absent, so a JSON-built
        // card holds "" here rather than null.
        moreUrl = json.optString(MORE_URL);
        // getJSONObject throws JSONException when bg_image is missing or not an object, so the
        // card cannot be built without a background image.
        bgImage = new BgImage(json.getJSONObject(BG_IMAGE));
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasTitle}
    @Override
    public boolean hasTitle() {
        return true;
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasMainTitle}
    @Override
    public boolean hasMainTitle() {
        return true;
    }

    @Override
    public int getType() {
        return 0;
    }

    @NonNull
    public String getDesc() {
        return desc;
    }

    @Nullable
    public String getMoreUrl() {
        return moreUrl;
    }

    @NonNull
    public BgImage getBgImage() {
        return bgImage;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final Story story = (Story) o;

        if (desc != null ? !desc.equals(story.desc) : story.desc != null) return false;
        if (moreUrl != null ? !moreUrl.equals(story.moreUrl) : story.moreUrl != null) return false;
        return bgImage != null ? bgImage.equals(story.bgImage) : story.bgImage == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (moreUrl != null ? moreUrl.hashCode() : 0);
        result = 31 * result + (bgImage != null ? bgImage.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        // No field is checked here; the JSON constructor already throws when desc or bg_image is
        // missing.
        return true;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(desc);
        dest.writeString(moreUrl);
        // The image is written as a nested Parcelable carrying its class name, which the
        // constructor below resolves through BgImage's class loader.
        dest.writeParcelable(bgImage, flags);
    }

    public Story(final Parcel in, boolean cached) {
        // Fields are read in the same order they were written: NewsCard state, desc, moreUrl, then
        // the background image.
        super(in, cached);
        desc = in.readString();
        moreUrl = in.readString();
        bgImage = in.readParcelable(BgImage.class.getClassLoader());
    }

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        @Override
        public Story createFromParcel(final Parcel in) {
            return new Story(in, false);
        }

        @Override
        public Story[] newArray(final int size) {
            return new Story[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

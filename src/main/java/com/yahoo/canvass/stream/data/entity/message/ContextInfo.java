/*
 * Holds a URL and its display text, filled from JSON by Gson and passed between components as a
 * Parcelable. The Parcel constructor reads the two strings in the order writeToParcel writes them.
 * equals and hashCode compare both fields, with null treated as an ordinary value.
 */
package com.yahoo.canvass.stream.data.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContextInfo implements Parcelable {
    @SerializedName("url")
    private String url;
    @SerializedName("displayText")
    private String displayText;

    public ContextInfo() {
    }

    /**
     * Order must mirror writeToParcel: url first, then displayText.
     */
    private ContextInfo(Parcel in) {
        url = in.readString();
        displayText = in.readString();
    }

    public static final Creator<ContextInfo> CREATOR = new Creator<ContextInfo>() {
        @Override
        public ContextInfo createFromParcel(Parcel in) {
            return new ContextInfo(in);
        }

        @Override
        public ContextInfo[] newArray(int size) {
            return new ContextInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a plain ContextInfo.
        if (o == null || getClass() != o.getClass()) return false;

        ContextInfo that = (ContextInfo) o;

        // Null-aware comparison: two null urls match, a null and a non-null url do not.
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return displayText != null ? displayText.equals(that.displayText) : that.displayText == null;

    }

    public String getDisplayText() {
        return displayText;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects share a hash; with both fields null the
        // result is 31 * 0 + 0 = 0.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (displayText != null ? displayText.hashCode() : 0);
        return result;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(displayText);
    }
}

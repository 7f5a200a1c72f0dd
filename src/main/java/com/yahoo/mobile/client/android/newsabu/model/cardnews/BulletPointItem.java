/*
 * One line of a bullet-point card, holding an id, required text and an optional url. It is built
 * from JSON or a Parcel, and two instances are equal when all three strings match. BulletPoint
 * parses these items and drops any whose text is blank.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletPointItem implements Parcelable {
    public static final Creator<BulletPointItem> CREATOR = new Creator<BulletPointItem>() {
        public BulletPointItem createFromParcel(Parcel in) {
            return new BulletPointItem(in);
        }

        public BulletPointItem[] newArray(int size) {
            return new BulletPointItem[size];
        }
    };
    private static final String ID = "id";
    private static final String TEXT = "text";
    private static final String URL = "url";
    private String id;
    private String text;
    private String url;

    /**
     * A null object throws "no data". A missing "text" throws from getString, and BulletPoint
     * catches that and skips the item. id and url become "" rather than null when absent.
     */
    public BulletPointItem(JSONObject data) throws JSONException {
        if (data != null) {
            this.id = data.optString("id");
            this.text = data.getString("text");
            this.url = data.optString("url");
            return;
        }
        throw new JSONException("no data");
    }

    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    @Nullable
    public String getUrl() {
        return this.url;
    }

    /**
     * Written in the order id, text, url, which the Parcel constructor reads back in the same
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeString(this.url);
    }

    public BulletPointItem(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.url = in.readString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BulletPointItem that = (BulletPointItem) o;

        // These comparisons handle null, so two null fields count as equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with multiplier 31, treating null as 0, so equal
        // items hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}

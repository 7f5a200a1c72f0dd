/*
 * Holds one background image's url, plus an optional source name and source link. It is built from
 * a JSON object or restored from a Parcel, and two instances are equal when all three strings
 * match. The JSON constructor rejects a null object and requires "url". writeToParcel and the
 * Parcel constructor must keep the same order: url, source, sourceUrl.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BgImage implements Parcelable {
    /**
     * Key under which a parent object nests this image's JSON; BulletPoint and CardStack read the
     * same key as a literal.
     */
    public static final String BG_IMAGE = "bg_image";
    private static final String SOURCE = "source";
    private static final String SOURCE_URL = "source_url";
    private static final String URL = "url";
    public static final Creator<BgImage> CREATOR = new Creator<BgImage>() {
        public BgImage createFromParcel(Parcel in) {
            return new BgImage(in);
        }

        public BgImage[] newArray(int size) {
            return new BgImage[size];
        }
    };
    private String source;
    private String sourceUrl;
    private String url;

    /**
     * getString throws a JSONException when "url" is absent, which aborts the whole object.
     * optString gives "" rather than null for a missing source or source_url.
     */
    public BgImage(JSONObject data) throws JSONException {
        if (data != null) {
            this.url = data.getString("url");
            this.source = data.optString(SOURCE);
            this.sourceUrl = data.optString(SOURCE_URL);
            return;
        }
        throw new JSONException("no data");
    }

    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return this.source;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The field order here must match the Parcel constructor, or the fields come back swapped.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeString(this.sourceUrl);
    }

    public BgImage(Parcel in) {
        this.url = in.readString();
        this.source = in.readString();
        this.sourceUrl = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BgImage that = (BgImage) o;

        // These comparisons handle null, so two null fields count as equal.
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (sourceUrl != null ? !sourceUrl.equals(that.sourceUrl) : that.sourceUrl != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, using multiplier 31 and treating null
        // as 0, so equal objects hash alike.
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (sourceUrl != null ? sourceUrl.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}

/*
 * Reads uuid, title, link and summary from the card's result object, unescapes the title and
 * summary, and parcels all four after EverydayCard's fields. Missing keys become empty strings
 * instead of errors, and isValidData always returns true.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.NewsLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeAUCard extends EverydayCard {

    private String uuid;
    private String title;
    private String link;
    private String summary;


    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        try {
            // If getResult() returns null, the first optString call throws, and the catch turns
            // that into a JSONException carrying the input.
            JSONObject result = getResult();

            // optString with a default of "" means an absent key leaves the field empty instead of
            // failing the parse.
            this.uuid = result.optString("uuid", "");
            // XML entities in the title and summary are unescaped, e.g. "&amp;" becomes "&".
            this.title = StringEscapeUtils.unescapeXml(result.optString("title", ""));
            this.link = result.optString("link", "");
            this.summary = StringEscapeUtils.unescapeXml(result.optString("summary", ""));

        } catch (Exception e) {
            NewsLog.e(TAG, "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    public String getTitle() {
        return this.title;
    }
    public String getSummary() {
        return this.summary;
    }
    public String getLink() {
        return this.link;
    }

    @Override
    public int getWidgetType() {
        return 142;
    }

    @Override
    public boolean isValidData() {
        // No field is checked here. Because of the "" defaults, every field is non-null after a
        // JSON parse.
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The order uuid, title, link, summary must match the reads in HoroscopeAUCard(Parcel).
        out.writeString(this.uuid);
        out.writeString(this.title);
        out.writeString(this.link);
        out.writeString(this.summary);
    }

    public static final Parcelable.Creator<HoroscopeAUCard> CREATOR = new Parcelable.Creator<HoroscopeAUCard>() {
        public HoroscopeAUCard createFromParcel(Parcel in) {
            return new HoroscopeAUCard(in);
        }

        public HoroscopeAUCard[] newArray(int size) {
            return new HoroscopeAUCard[size];
        }
    };

    public HoroscopeAUCard() {
        super();
    }

    public HoroscopeAUCard(Parcel in) {
        super(in);
        this.uuid = in.readString();
        this.title = in.readString();
        this.link = in.readString();
        this.summary = in.readString();
    }
}

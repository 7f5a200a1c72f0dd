/*
 * Holds one video slot of a program, parsed from JSON into a Content object plus a scheduled time,
 * a type and, for "outlink" entries, an embed URL. Before Content parses the JSON, fillFromJson
 * rewrites the live and sponsored types in that JSON to "cavideo", while this object keeps the
 * original type. adjustForSponsorType then maps "live_state" onto one of the live types. Start
 * times and the submit flag are set from outside by Program and Schedule. writeToParcel and the
 * Parcel constructor mirror each other's field order.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramVideo implements BaseModel, Parcelable {
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_LIVE_UPCOMING = "live-upcoming";
    public static final String TYPE_LIVE_REPLAY = "live-replay";
    public static final String TYPE_SPONSORED = "sponsored";

    /**
     * Values of the JSON "live_state" field, read in adjustForSponsorType.
     */
    public static final String TYPE_LIVE_STATE_PRE = "pre";
    public static final String TYPE_LIVE_STATE_LIVE = "live";
    public static final String TYPE_LIVE_STATE_REPLAY = "replay";
    public static final String TYPE_LIVE_STATE_SCHEDULED = "scheduled";

    private String scheduleTime;
    private Content video;
    private String type;
    private String embedUrl;
    private boolean isSubmit = false;
    private boolean isSponsored = false;
    /**
     * Absolute start time on the SystemClock.elapsedRealtime clock; startSystemTimeMili holds the
     * same moment on the wall clock. Both are 0 unless Program set them for an upcoming video.
     */
    public long startElapsedTimeMili = 0;
    public long startSystemTimeMili = 0;

    public ProgramVideo() {

    }

    /**
     * Runs for every type, not only sponsored ones. A "live" state sets TYPE_LIVE and shows
     * "--:--" as the duration. "pre" or "scheduled" gives TYPE_LIVE_UPCOMING, and "replay" gives
     * TYPE_LIVE_REPLAY. A missing or other state keeps the type from the JSON. For example, type
     * "sponsored" with state "pre" becomes "live-upcoming", and isSponsored stays true.
     */
    private void adjustForSponsorType(final JSONObject jsonObject) {
        String state = jsonObject.optString("live_state");
        if (TYPE_LIVE_STATE_LIVE.equals(state)) {
            video.setDuration("--:--");
            type = TYPE_LIVE;
        } else if (TYPE_LIVE_STATE_PRE.equals(state) || TYPE_LIVE_STATE_SCHEDULED.equals(state)) {
            type = TYPE_LIVE_UPCOMING;
        } else if (TYPE_LIVE_STATE_REPLAY.equals(state)) {
            type = TYPE_LIVE_REPLAY;
        }
    }

    /**
     * Matches on scheduled time and on the Content's own equals; both fields must be non-null on
     * this object.
     */
    @Override
    public boolean equals(final Object other) {
        if(other == null || !(other instanceof ProgramVideo)) {
            return false;
        }

        ProgramVideo otherVideo = (ProgramVideo) other;
        return (this.scheduleTime.equals(otherVideo.scheduleTime) && this.video.equals(otherVideo.video));
    }

    @Override
    public void fillFromJson(final JSONObject jsonObject) throws JSONException {
        scheduleTime = jsonObject.getString("scheduled_time");
        type = jsonObject.getString("type");
        video = new Content();
        // Changes the caller's JSON object in place. The original value is already saved in type
        // and is what the checks below test.
        if (TYPE_LIVE.equals(type) || TYPE_LIVE_UPCOMING.equals(type) || TYPE_LIVE_REPLAY.equals(type)
                || TYPE_SPONSORED.equals(type)) {
            jsonObject.remove("type");
            jsonObject.put("type", "cavideo");
        }

        video.fillFromJson(jsonObject);

        if (TYPE_SPONSORED.equals(type)) {
            isSponsored = true;
        }

        // For outlinks, only the first entry of "streams" is used, and its "url" is required once
        // the array is non-empty.
        if ("outlink".equals(type)) {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "streams");
            if (array != null && array.length() > 0) {
                embedUrl = array.getJSONObject(0).getString("url");
            }
        }

        adjustForSponsorType(jsonObject);
    }

    public String getEmbedUrl() {
        return embedUrl;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public long getStartElapsedTimeMili() {
        return startElapsedTimeMili;
    }

    public long getStartSystemTimeMili() {
        return startSystemTimeMili;
    }

    public Content getVideoContent() {
        return video;
    }

    public String getVideoType() {
        return type;
    }

    public Boolean isSponsored() {
        return isSponsored;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    /**
     * Allows only one change, from upcoming to live; any other pair is ignored. For example,
     * "live-replay" to "live" leaves the type unchanged.
     */
    public void updateType(final String newType) {
        if (TYPE_LIVE_UPCOMING.equals(type) && TYPE_LIVE.equals(newType)) {
            type = newType;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reads in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(scheduleTime);
        parcel.writeParcelable(video, i);
        parcel.writeString(type);
        parcel.writeString(embedUrl);
        parcel.writeByte((byte) (isSubmit ? 1 : 0));
        parcel.writeLong(startElapsedTimeMili);
        parcel.writeLong(startSystemTimeMili);
    }

    public static final Creator<ProgramVideo> CREATOR = new Creator<ProgramVideo>() {
        @Override
        public ProgramVideo createFromParcel(Parcel parcel) {
            return new ProgramVideo(parcel);
        }

        @Override
        public ProgramVideo[] newArray(int i) {
            return new ProgramVideo[i];
        }
    };


    public ProgramVideo(Parcel parcel) {
        scheduleTime = parcel.readString();
        video = parcel.readParcelable(Content.class.getClassLoader());
        type = parcel.readString();
        embedUrl = parcel.readString();
        isSubmit = parcel.readByte() != 0;
        startElapsedTimeMili = parcel.readLong();
        startSystemTimeMili = parcel.readLong();
    }
}

/*
 * Gson model of series data for a video. The alias is read from two different JSON keys into
 * separate fields, and the season and episode numbers stay 0 when their keys are absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class SeriesInfoResponse {
    @SerializedName("seriesAlias")
    public String mSeriesAlias2;

    @SerializedName("series_alias")
    public String mSeriesAlias;

    @SerializedName("playlist_id")
    public String mPlayListId;

    @SerializedName("season_number")
    public int   mSeasonNumber;

    @SerializedName("episode_number")
    public int   mEpisodeNumber;

    @SerializedName("type")
    public String mType;

    @SerializedName("seriesId")
    public String seriesId;

}

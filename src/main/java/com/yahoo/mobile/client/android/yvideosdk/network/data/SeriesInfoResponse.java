/*
 * Gson-bound series information shared by channel and video records. Episode and season numbers
 * are primitive ints, so they read as 0 when absent.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class SeriesInfoResponse {

    @SerializedName("type")
    public String mType;

    @SerializedName("playlist_id")
    public String mPlayListId;
    @SerializedName("series_alias")
    public String mSeriesAlias;
    @SerializedName("episode_number")
    public int mEpisodeNumber;
    /**
     * The camelCase key seriesAlias is bound here, separately from series_alias above, so each
     * field is filled only from its own key.
     */
    @SerializedName("seriesAlias")
    public String mSeriesAlias2;

    @SerializedName("seriesId")
    public String seriesId;

    @SerializedName("season_number")
    public int mSeasonNumber;
}

/*
 * Parses a widget payload into a list of sports games and carries that list across Android
 * Parcels. Only games with a link, a league, both team names and both team logos are kept. The
 * outer item's fillFromJson lets the superclass parse first, then reads the "array" entries under
 * getResult() and fills one Game per entry. Each Game maps its status string to one of four int
 * codes and compares by all its fields, and the outer item's equals and hashCode reuse that
 * through the list. Parcel writes and reads must keep the same field order on both sides.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.ImageProvider;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies no images: both ImageProvider lookups return null and hasMultipleImageResolutions is
 * false.
 */
public class SportsWidgetItem extends WidgetItem implements ImageProvider {
    /**
     * One game entry; equals, hashCode and the parcel layout all cover the same fourteen fields.
     */
    public static class Game implements BaseModel, Parcelable {
        /**
         * fillFromJson's string mapping produces these codes, with STATUS_PENDING as the fallback
         * for a null or unrecognised statusType string.
         */
        public static final int STATUS_PREGAME = 0;
        public static final int STATUS_IN_PROGRESS = 1;
        public static final int STATUS_FINAL = 2;
        public static final int STATUS_PENDING = 3;

        @IntDef({STATUS_PREGAME, STATUS_IN_PROGRESS, STATUS_FINAL, STATUS_PENDING})
        public @interface Status {
        }

        private String url;
        private String league;
        /**
         * Parsed from a string value in the JSON, not from a JSON number.
         */
        private long startTime;
        /**
         * Scores are kept as the strings received and are never parsed to numbers.
         */
        private String totalAwayPoints;
        private String totalHomePoints;
        private String statusDisplayName;
        private String gameType;
        private String homeTeam;
        private String homeTeamLogo;
        private String awayTeam;
        private String awayTeamLogo;
        private String winningTeam;
        /**
         * Holds one of the Status constants: fillFromJson maps it from a string, while the parcel
         * constructor copies the raw int.
         */
        @Status
        private int statusType;
        private String gameId;

        public Game() {
        }

        /**
         * Only link, league, team names and logos are required; scores, status, start time, winner
         * and id may be empty. StringUtils.isNotEmpty is false for both null and the empty string.
         */
        private boolean isValid() {

            return StringUtils.isNotEmpty(url)
                    && StringUtils.isNotEmpty(league)
                    && StringUtils.isNotEmpty(homeTeam)
                    && StringUtils.isNotEmpty(homeTeamLogo)
                    && StringUtils.isNotEmpty(awayTeam)
                    && StringUtils.isNotEmpty(awayTeamLogo);
        }

        /**
         * Compares every field, with null equal only to null; the outer item's list equality
         * relies on this to compare two items game by game.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Game game = (Game) o;

            if (startTime != game.startTime) return false;
            if (statusType != game.statusType) return false;
            if (url != null ? !url.equals(game.url) : game.url != null) return false;
            if (league != null ? !league.equals(game.league) : game.league != null)
                return false;
            if (totalAwayPoints != null ? !totalAwayPoints.equals(game.totalAwayPoints) : game.totalAwayPoints != null)
                return false;
            if (totalHomePoints != null ? !totalHomePoints.equals(game.totalHomePoints) : game.totalHomePoints != null)
                return false;
            if (statusDisplayName != null ? !statusDisplayName.equals(game.statusDisplayName) : game.statusDisplayName != null)
                return false;
            if (gameType != null ? !gameType.equals(game.gameType) : game.gameType != null)
                return false;
            if (homeTeam != null ? !homeTeam.equals(game.homeTeam) : game.homeTeam != null)
                return false;
            if (homeTeamLogo != null ? !homeTeamLogo.equals(game.homeTeamLogo) : game.homeTeamLogo != null)
                return false;
            if (awayTeam != null ? !awayTeam.equals(game.awayTeam) : game.awayTeam != null)
                return false;
            if (awayTeamLogo != null ? !awayTeamLogo.equals(game.awayTeamLogo) : game.awayTeamLogo != null)
                return false;
            if (winningTeam != null ? !winningTeam.equals(game.winningTeam) : game.winningTeam != null)
                return false;
            return gameId != null ? gameId.equals(game.gameId) : game.gameId == null;

        }

        /**
         * Overwrites every field from the entry. startTime goes through Long.valueOf, so a missing
         * or non-numeric value throws NumberFormatException, which is not a JSONException, and the
         * fields after url and league are then left as they were.
         */
        @Override
        public void fillFromJson(JSONObject json) throws JSONException {
            url = JsonUtils.getString(json, "url");
            league = JsonUtils.getString(json, "league");
            startTime = Long.valueOf(JsonUtils.getString(json, "startTime"));
            totalAwayPoints = JsonUtils.getString(json, "totalAwayPoints");
            totalHomePoints = JsonUtils.getString(json, "totalHomePoints");
            statusDisplayName = JsonUtils.getString(json, "statusDisplayName");
            gameType = JsonUtils.getString(json, "gameType");
            homeTeam = JsonUtils.getString(json, "homeTeam");
            homeTeamLogo = JsonUtils.getString(json, "homeTeamLogo");
            awayTeam = JsonUtils.getString(json, "awayTeam");
            awayTeamLogo = JsonUtils.getString(json, "awayTeamLogo");
            winningTeam = JsonUtils.getString(json, "winningTeam");

            // The local name shadows the field, so the assignments below must use this.statusType.
            String statusType = JsonUtils.getString(json, "statusType");

            // Example: "final" gives STATUS_FINAL (2), while "postponed" or a null value both give
            // STATUS_PENDING (3). The match is exact and case-sensitive, so "Final" also falls to
            // pending.
            if (statusType == null) {
                this.statusType = STATUS_PENDING;
            } else {
                switch (statusType) {
                    case "in_progress":
                        this.statusType = STATUS_IN_PROGRESS;
                        break;
                    case "final":
                        this.statusType = STATUS_FINAL;
                        break;
                    case "pregame":
                        this.statusType = STATUS_PREGAME;
                        break;
                    default:
                        this.statusType = STATUS_PENDING;
                        break;
                }
            }

            gameId = JsonUtils.getString(json, "gameId");
        }

        public String getAwayTeam() {
            return awayTeam;
        }

        public String getAwayTeamLogo() {
            return awayTeamLogo;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameType() {
            return gameType;
        }

        public String getHomeTeam() {
            return homeTeam;
        }

        public String getHomeTeamLogo() {
            return homeTeamLogo;
        }

        public String getLeague() {
            return league;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getStatusDisplayName() {
            return statusDisplayName;
        }

        @Status
        public int getStatusType() {
            return statusType;
        }

        public String getTotalAwayPoints() {
            return totalAwayPoints;
        }

        public String getTotalHomePoints() {
            return totalHomePoints;
        }

        public String getUrl() {
            return url;
        }

        public String getWinningTeam() {
            return winningTeam;
        }

        /**
         * Uses the usual 31-multiplier fold over the same fields that equals compares, so equal
         * games hash equally. startTime is folded to 32 bits by XOR of its two halves:
         * 0x1_0000_0002 becomes 0x1_0000_0003, whose low int is 3.
         */
        @Override
        public int hashCode() {
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (league != null ? league.hashCode() : 0);
            result = 31 * result + (int) (startTime ^ (startTime >>> 32));
            result = 31 * result + (totalAwayPoints != null ? totalAwayPoints.hashCode() : 0);
            result = 31 * result + (totalHomePoints != null ? totalHomePoints.hashCode() : 0);
            result = 31 * result + (statusDisplayName != null ? statusDisplayName.hashCode() : 0);
            result = 31 * result + (gameType != null ? gameType.hashCode() : 0);
            result = 31 * result + (homeTeam != null ? homeTeam.hashCode() : 0);
            result = 31 * result + (homeTeamLogo != null ? homeTeamLogo.hashCode() : 0);
            result = 31 * result + (awayTeam != null ? awayTeam.hashCode() : 0);
            result = 31 * result + (awayTeamLogo != null ? awayTeamLogo.hashCode() : 0);
            result = 31 * result + (winningTeam != null ? winningTeam.hashCode() : 0);
            result = 31 * result + statusType;
            result = 31 * result + (gameId != null ? gameId.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match Game(Parcel); changing one side alone shifts every later
         * read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(league);
            dest.writeLong(startTime);
            dest.writeString(totalAwayPoints);
            dest.writeString(totalHomePoints);
            dest.writeString(statusDisplayName);
            dest.writeString(gameType);
            dest.writeString(homeTeam);
            dest.writeString(homeTeamLogo);
            dest.writeString(awayTeam);
            dest.writeString(awayTeamLogo);
            dest.writeString(winningTeam);
            dest.writeInt(statusType);
            dest.writeString(gameId);
        }

        /**
         * Rebuilds a game in writeToParcel's order; statusType comes back as the raw int, with no
         * string mapping.
         */
        public Game(Parcel in) {
            url = in.readString();
            league = in.readString();
            startTime = in.readLong();
            totalAwayPoints = in.readString();
            totalHomePoints = in.readString();
            statusDisplayName = in.readString();
            gameType = in.readString();
            homeTeam = in.readString();
            homeTeamLogo = in.readString();
            awayTeam = in.readString();
            awayTeamLogo = in.readString();
            winningTeam = in.readString();
            statusType = in.readInt();
            gameId = in.readString();
        }

        /**
         * The outer item's parcel constructor hands this to createTypedArrayList to rebuild each
         * game.
         */
        public static final Creator<Game> CREATOR
                = new Creator<Game>() {
            @Override
            public Game createFromParcel(Parcel in) {
                return new Game(in);
            }

            @Override
            public Game[] newArray(int size) {
                return new Game[size];
            }
        };

        /**
         * Static entry point to the private check, which the outer fillFromJson uses to drop
         * incomplete games.
         */
        public static boolean isGameValid(Game game) {
            return game.isValid();
        }
    }

    /**
     * Holds only games that passed isGameValid, in JSON array order; the parcel constructor
     * replaces the whole list.
     */
    private List<Game> mGames = new ArrayList<>();

    public SportsWidgetItem() {
    }

    /**
     * Looks only at the game list and ignores any state the superclass parses; getClass means a
     * subclass instance never equals this type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportsWidgetItem that = (SportsWidgetItem) o;

        return mGames != null ? mGames.equals(that.mGames) : that.mGames == null;

    }

    @Override
    public String getMainImageUrl() {
        return null;
    }

    @Override
    public String getImageUrlByTag(String s) {
        return null;
    }

    /**
     * Old games are cleared before the null check, so a null payload leaves an empty list rather
     * than stale games. getResult() is read only after the superclass has handled the same json.
     */
    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        if (!mGames.isEmpty()) {
            mGames.clear();
        }

        if (json == null) {
            return;
        }

        JSONObject result = getResult();

        if (result == null) {
            return;
        }

        // getJSONArray throws JSONException when "array" is missing or is not an array, so that
        // case reaches the caller instead of returning quietly.
        JSONArray array = result.getJSONArray("array");
        if (array == null) {
            return;
        }
        int length = array.length();

        // An entry that is not an object, or a Game parse that throws, stops the loop; games added
        // before it stay in the list.
        for (int i = 0; i < length; i ++) {
            Game game = new Game();
            game.fillFromJson(array.getJSONObject(i));
            // Incomplete games are dropped silently, so the list can be shorter than the array.
            if (Game.isGameValid(game)) {
                mGames.add(game);
            }
        }

    }

    /**
     * Fixed widget type code; TyphoonAlerts returns a different one.
     */
    @Override
    public int getWidgetType() {
        return 106;
    }

    /**
     * Returns the live list, so a caller's changes show up in this item and in its equals and
     * hashCode.
     */
    public List<Game> getGames() {
        return mGames;
    }

    @Override
    public int hashCode() {
        return mGames != null ? mGames.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes superclass state first, then the games; SportsWidgetItem(Parcel) reads them in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mGames);
    }

    /**
     * Replaces the initial empty list with the one that Game.CREATOR builds from the parcel.
     */
    public SportsWidgetItem(Parcel in) {
        super(in);
        mGames = in.createTypedArrayList(Game.CREATOR);
    }

    @Override
    public boolean hasMultipleImageResolutions() {
        return false;
    }

    public static final Parcelable.Creator<SportsWidgetItem> CREATOR
            = new Parcelable.Creator<SportsWidgetItem>() {
        @Override
        public SportsWidgetItem createFromParcel(Parcel in) {
            return new SportsWidgetItem(in);
        }

        @Override
        public SportsWidgetItem[] newArray(int size) {
            return new SportsWidgetItem[size];
        }
    };
}

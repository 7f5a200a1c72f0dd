/*
 * Holds one movie card for the carousel. fillFromJson copies fields from the parent's result
 * object, including the optional nested rating and expecting objects. writeToParcel and the Parcel
 * constructor move the same eleven fields in one fixed order after the parent's data. As an
 * ImageProvider it has a single poster, offered only under the tag "original". equals and hashCode
 * cover exactly the fields declared here and require the exact same class, so a subclass instance
 * never equals an instance of this class.
 */
package com.yahoo.mobile.client.android.newsabu.model.todaycarousel;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMoviesWidgetItem extends WidgetItem implements ImageProvider {

    private String classified;

    /**
     * Set only when the JSON has an expecting object; otherwise it keeps its previous value, which
     * is zero for a new item.
     */
    private int expectingCount;

    private int expectingVoteCount;

    private int grade;

    private int movieId;

    private String posterUrl;

    /**
     * Set only when the JSON has a rating object, the same way as ratingVoteCount.
     */
    private double ratingAvg;

    private int ratingVoteCount;

    private String releaseDate;

    private String titleCh;

    private String titleEn;

    /**
     * Android finds this static field by name when unparceling, and it rebuilds items through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<NewMoviesWidgetItem> CREATOR = new Parcelable.Creator<NewMoviesWidgetItem>() {

        public NewMoviesWidgetItem createFromParcel(Parcel source) {
            return new NewMoviesWidgetItem(source);
        }

        public NewMoviesWidgetItem[] newArray(int size) {
            return new NewMoviesWidgetItem[size];
        }
    };

    /**
     * Every field keeps its default value until fillFromJson or the Parcel constructor fills it.
     */
    public NewMoviesWidgetItem() {
        super();
    }

    /**
     * Compares every field declared here but none of the parent's state; using getClass rather
     * than instanceof keeps the check symmetric with subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NewMoviesWidgetItem that = (NewMoviesWidgetItem) o;

        if (movieId != that.movieId) {
            return false;
        }
        if (grade != that.grade) {
            return false;
        }
        if (ratingVoteCount != that.ratingVoteCount) {
            return false;
        }
        // Unlike ==, Double.compare treats two NaN values as equal and 0.0 and -0.0 as different,
        // which matches the bit-based hash below.
        if (Double.compare(that.ratingAvg, ratingAvg) != 0) {
            return false;
        }
        if (expectingVoteCount != that.expectingVoteCount) {
            return false;
        }
        if (expectingCount != that.expectingCount) {
            return false;
        }
        if (titleCh != null ? !titleCh.equals(that.titleCh) : that.titleCh != null) {
            return false;
        }
        if (titleEn != null ? !titleEn.equals(that.titleEn) : that.titleEn != null) {
            return false;
        }
        if (classified != null ? !classified.equals(that.classified) : that.classified != null) {
            return false;
        }
        if (releaseDate != null ? !releaseDate.equals(that.releaseDate) : that.releaseDate != null) {
            return false;
        }
        return posterUrl != null ? posterUrl.equals(that.posterUrl) : that.posterUrl == null;

    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        // getResult is read only after super.fillFromJson has run, so the parent's parse is done
        // before the result object is used.
        JSONObject result = getResult();
        movieId = JsonUtils.getInt(result, "movie_id");
        titleCh = JsonUtils.getString(result, "title_ch");
        titleEn = JsonUtils.getString(result, "title_en");
        grade = JsonUtils.getInt(result, "grade");
        classified = JsonUtils.getString(result, "classified");
        releaseDate = JsonUtils.getString(result, "release_date");
        posterUrl = JsonUtils.getString(result, "poster_url");
        // optJSONObject returns null when rating is absent or is not an object, so the rating
        // fields are then left unchanged instead of the parse throwing.
        JSONObject rating = result.optJSONObject("rating");
        if (rating != null) {
            ratingVoteCount = JsonUtils.getInt(rating, "vote_count");
            ratingAvg = JsonUtils.getDouble(rating, "avg_rating");
        }
        JSONObject expecting = result.optJSONObject("expecting");
        if (expecting != null) {
            expectingVoteCount = JsonUtils.getInt(expecting, "vote_count");
            expectingCount = JsonUtils.getInt(expecting, "expecting_count");
        }

    }

    public String getClassified() {
        return classified;
    }

    public int getExpectingCount() {
        return expectingCount;
    }

    /**
     * Gives the share of voters who are expecting the movie, rounded to two decimals. For example,
     * expectingCount 37 over expectingVoteCount 120 gives 0.30833; times 100 is 30.833, which
     * rounds to 31, and dividing by 100 returns 0.31.
     */
    public double getExpectingRatio() {
        // Guards the division; with zero votes the double division would give NaN or Infinity.
        if (expectingVoteCount == 0) {
            return 0.0;
        }

        return Math.round((double) expectingCount / expectingVoteCount * 100.0) / 100.0;
    }

    public int getExpectingVoteCount() {
        return expectingVoteCount;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Only "original" maps to the poster, because the item has one image size. Any other tag,
     * including null, returns null.
     */
    @Override
    public String getImageUrlByTag(String tag) {
        return "original".equals(tag) ? posterUrl : null;
    }

    @Override
    public String getMainImageUrl() {
        return posterUrl;
    }

    public int getMovieId() {
        return movieId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public double getRatingAvg() {
        return ratingAvg;
    }

    public int getRatingVoteCount() {
        return ratingVoteCount;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getTitleCh() {
        return titleCh;
    }

    public String getTitleEn() {
        return titleEn;
    }

    /**
     * This type code sets the item apart from TvWidgetItem (110) and RatingMoviesWidgetItem (112).
     */
    @Override
    public int getWidgetType() {
        return 111;
    }

    /**
     * False because the poster is the only image.
     */
    @Override
    public boolean hasMultipleImageResolutions() {
        return false;
    }

    /**
     * Mixes the same fields as equals using the usual multiplier of 31, so equal items always hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = movieId;
        result = 31 * result + (titleCh != null ? titleCh.hashCode() : 0);
        result = 31 * result + (titleEn != null ? titleEn.hashCode() : 0);
        result = 31 * result + grade;
        result = 31 * result + (classified != null ? classified.hashCode() : 0);
        result = 31 * result + (releaseDate != null ? releaseDate.hashCode() : 0);
        result = 31 * result + (posterUrl != null ? posterUrl.hashCode() : 0);
        result = 31 * result + ratingVoteCount;
        // The double is folded into an int by XORing the high and low 32 bits of its bit pattern.
        temp = Double.doubleToLongBits(ratingAvg);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + expectingVoteCount;
        result = 31 * result + expectingCount;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first, then these fields in an order the Parcel constructor must read
        // back exactly. A new field has to be added at the same position in both places.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.movieId);
        dest.writeString(this.titleCh);
        dest.writeString(this.titleEn);
        dest.writeInt(this.grade);
        dest.writeString(this.classified);
        dest.writeString(this.releaseDate);
        dest.writeString(this.posterUrl);
        dest.writeInt(this.ratingVoteCount);
        dest.writeDouble(this.ratingAvg);
        dest.writeInt(this.expectingVoteCount);
        dest.writeInt(this.expectingCount);
    }

    public NewMoviesWidgetItem(Parcel in) {
        // Reads the parent's data first, then each field in the order writeToParcel wrote it; any
        // mismatch would shift every later value.
        super(in);
        this.movieId = in.readInt();
        this.titleCh = in.readString();
        this.titleEn = in.readString();
        this.grade = in.readInt();
        this.classified = in.readString();
        this.releaseDate = in.readString();
        this.posterUrl = in.readString();
        this.ratingVoteCount = in.readInt();
        this.ratingAvg = in.readDouble();
        this.expectingVoteCount = in.readInt();
        this.expectingCount = in.readInt();
    }
}

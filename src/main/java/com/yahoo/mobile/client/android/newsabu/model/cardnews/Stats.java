/*
 * Models a card built around one statistic: a value string, its unit, a description and an
 * optional list of references. Instances are built in one of two ways. From JSON, desc, stats and
 * stats_unit are required and references are optional. From a Parcel, the fields must be read back
 * in the same order writeToParcel wrote them. isValid keeps only cards whose stats string is
 * non-empty.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stats extends NewsCard {

    private static final String DESC = "desc";
    private static final String STATS = "stats";
    private static final String STATS_UNIT = "stats_unit";
    private static final String REFERENCES = "references";


    /**
     * Null when the JSON had no references array, and an empty list when the array was empty or
     * every entry failed to parse, so hasReferences is the check that covers both cases.
     */
    private List<Reference> references;

    private String desc;

    private String stats;

    private String statsUnit;

    public Stats(@NonNull final JSONObject json) throws JSONException {
        super(json);
        desc = json.getString(DESC);
        stats = json.getString(STATS);
        statsUnit = json.getString(STATS_UNIT);
        final JSONArray jsonArray = json.optJSONArray(REFERENCES);
        if (jsonArray != null) {
            references = new ArrayList<Reference>();
            final int arraySize = jsonArray.length();
            for (int i = 0; i < arraySize; i++) {
                // Entries are parsed one by one. An entry that is not an object, or that Reference
                // rejects, is logged and skipped, so a three-entry array with a bad middle entry
                // yields a two-entry list instead of failing the whole card.
                try {
                    references.add(new Reference(jsonArray.getJSONObject(i)));
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasTitle}
    @Override
    public boolean hasTitle() {
        return false;
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasMainTitle}
    @Override
    public boolean hasMainTitle() {
        return true;
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.getType}
    @Override
    public int getType() {
        return 1;
    }

    public String getDesc() {
        return desc;
    }

    @Nullable
    public List<Reference> getReferences() {
        return references;
    }

    public boolean hasReferences() {
        // False for both a null list and an empty one.
        return references != null && !references.isEmpty();
    }

    public String getStats() {
        return stats;
    }

    public String getStatsUnit() {
        return statsUnit;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final Stats stats1 = (Stats) o;

        if (desc != null ? !desc.equals(stats1.desc) : stats1.desc != null) return false;
        if (stats != null ? !stats.equals(stats1.stats) : stats1.stats != null) return false;
        if (statsUnit != null ? !statsUnit.equals(stats1.statsUnit) : stats1.statsUnit != null)
            return false;
        // List.equals compares element by element in order, so the same references in a different
        // order make two cards unequal.
        return references != null ? references.equals(stats1.references) : stats1.references == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (stats != null ? stats.hashCode() : 0);
        result = 31 * result + (statsUnit != null ? statsUnit.hashCode() : 0);
        result = 31 * result + (references != null ? references.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        // desc and statsUnit may be empty strings and the card still passes.
        return StringUtils.isNotEmpty(stats);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(desc);
        dest.writeString(stats);
        dest.writeString(statsUnit);
        // writeTypedList also records a null list, so the parcel constructor restores null as null
        // and hasReferences gives the same answer after a round trip.
        dest.writeTypedList(references);
    }

    public Stats(final Parcel in, boolean cached) {
        // Reads must follow writeToParcel's order exactly: the NewsCard fields first, then desc,
        // stats, statsUnit and the reference list.
        super(in, cached);
        desc = in.readString();
        stats = in.readString();
        statsUnit = in.readString();
        references = in.createTypedArrayList(Reference.CREATOR);
    }

    public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator<Stats>() {
        @Override
        public Stats createFromParcel(final Parcel in) {
            return new Stats(in, false);
        }

        @Override
        public Stats[] newArray(final int size) {
            return new Stats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}

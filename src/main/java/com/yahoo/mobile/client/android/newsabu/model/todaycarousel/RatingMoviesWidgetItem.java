/*
 * Reuses every movie field, the JSON parsing and the parcel layout of NewMoviesWidgetItem, and
 * changes only the widget type code.
 */
package com.yahoo.mobile.client.android.newsabu.model.todaycarousel;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingMoviesWidgetItem extends NewMoviesWidgetItem {

    /**
     * This subclass needs its own CREATOR so that unparceling yields a RatingMoviesWidgetItem
     * rather than the parent type.
     */
    public static final Parcelable.Creator<RatingMoviesWidgetItem> CREATOR = new Parcelable.Creator<RatingMoviesWidgetItem>() {

        public RatingMoviesWidgetItem createFromParcel(Parcel source) {
            return new RatingMoviesWidgetItem(source);
        }

        @Override
        public RatingMoviesWidgetItem[] newArray(int size) {
            return new RatingMoviesWidgetItem[size];
        }
    };

    public RatingMoviesWidgetItem() {
        super();
    }

    @Override
    public int getWidgetType() {
        return 112;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields, so the parcel layout is the parent's, unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public RatingMoviesWidgetItem(Parcel in) {
        super(in);
    }
}

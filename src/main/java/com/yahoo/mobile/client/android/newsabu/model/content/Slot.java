/*
 * Widget item with no fields of its own: it reports widget type 130 and passes parceling straight
 * through to WidgetItem, both in writeToParcel and in the Parcel constructor, so the two stay
 * symmetric.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;

public class Slot extends WidgetItem {

    public Slot() {}

    @Override
    public int getWidgetType() {
        return 130;
    }

    // Parcelable
    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Slot(Parcel in) {
        super(in);
    }
}

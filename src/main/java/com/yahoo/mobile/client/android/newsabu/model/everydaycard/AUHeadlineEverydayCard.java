/*
 * Wraps a ContentListWidgetItem that has already been built as an everyday card, so it is created
 * from the item directly instead of being filled from JSON. Its id comes from the wrapped item. It
 * is valid only when the item has at least one content entry. Parceling appends the item after the
 * fields EverydayCard writes.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;

public class AUHeadlineEverydayCard extends EverydayCard {
    public ContentListWidgetItem contentListWidgetItem;

    public AUHeadlineEverydayCard(ContentListWidgetItem contentListWidgetItem) {
        this.contentListWidgetItem = contentListWidgetItem;
    }

    public ContentListWidgetItem getContentListWidgetItem() {
        return contentListWidgetItem;
    }

    @Override
    public String getId() {
        // The id is taken from the wrapped item, so contentListWidgetItem must be set before this
        // is called.
        return contentListWidgetItem.getId();
    }

    @Override
    public int getWidgetType() {
        return 141;
    }

    @Override
    public boolean isValidData() {
        return contentListWidgetItem != null && contentListWidgetItem.getContents() != null &&
                !contentListWidgetItem.getContents().isEmpty();
    }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // This is written after the base fields, and the Parcel constructor reads it back at the
        // same position, so the two must change together.
        out.writeParcelable(contentListWidgetItem, flags);
    }
    public AUHeadlineEverydayCard(Parcel in) {
        super(in);
        // The item's class loader is passed so that ContentListWidgetItem can be found when the
        // parcel is rebuilt.
        contentListWidgetItem = in.readParcelable(ContentListWidgetItem.class.getClassLoader());
    }
    public static final Parcelable.Creator<AUHeadlineEverydayCard> CREATOR = new Parcelable.Creator<AUHeadlineEverydayCard>() {
        @Override
        public AUHeadlineEverydayCard createFromParcel(Parcel in) {
            return new AUHeadlineEverydayCard(in);
        }

        @Override
        public AUHeadlineEverydayCard[] newArray(int size) {
            return new AUHeadlineEverydayCard[size];
        }
    };
}

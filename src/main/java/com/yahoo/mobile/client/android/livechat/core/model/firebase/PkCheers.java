/*
 * Holds the two sides of a cheer contest, read from a Firebase snapshot and carried across a
 * Parcel. fillFromDataSnapshot builds an Item from each of the "left" and "right" children,
 * turning hex colour strings into opaque ARGB ints. writeToParcel and the Parcel constructor walk
 * the two items in the same field order, so they must change together.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;
import com.yahoo.mobile.client.android.livechat.core.model.IWidget;

/**
 * Cheers widget, read from the room's "teams" child: a left and a right team, each with its cheer
 * count, colours ("RRGGBB" hex, as CheckIn options) and logo. Its type 1 matches ChatRoomInfo's
 * parcel tag.
 */
public class PkCheers extends FireBaseModel implements Parcelable, IWidget {
    /**
     * Empty items until a snapshot arrives, so the getters never return null; their colours are 0,
     * which is transparent, unlike the opaque black that a missing colour string gives.
     */
    private Item left = new Item();
    private Item right = new Item();

    public PkCheers(String path) {
        super(path);
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) {
        // New Item objects replace the old ones, so an Item a caller already holds keeps its
        // earlier values.
        left = new Item(dataSnapshot.child("left"));
        right = new Item(dataSnapshot.child("right"));
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    public Item getLeft() {
        return left;
    }

    public Item getRight() {
        return right;
    }

    public static class Item {
        private long cheers;
        private int color;
        private int megaColor;
        private String iconUrl;

        Item() {
        }

        Item(DataSnapshot snapshot) {
            cheers = DataSnapshotUtils.getLong(snapshot, "cheers");
            color = parseColor(DataSnapshotUtils.getString(snapshot, "color"));
            megaColor = parseColor(DataSnapshotUtils.getString(snapshot, "megaColor"));
            iconUrl = DataSnapshotUtils.getString(snapshot, "iconUrl");
        }

        private static int parseColor(String rgb) {
            // Forces full alpha onto a six-digit hex, so "FF8800" becomes 0xFFFF8800; null gives
            // opaque black, and text that Integer.parseInt cannot read as hex throws
            // NumberFormatException.
            return rgb == null ? 0xFF000000 : 0xFF000000 | Integer.parseInt(rgb, 16);
        }

        public long getCheers() {
            return cheers;
        }

        public int getColor() {
            return color;
        }

        public int getMegaColor() {
            return megaColor;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Order must match PkCheers(Parcel). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        for (Item item : new Item[] {left, right}) {
            dest.writeLong(item.cheers);
            dest.writeInt(item.color);
            dest.writeInt(item.megaColor);
            dest.writeString(item.iconUrl);
        }
    }

    public PkCheers(Parcel in) {
        super(in.readString());
        // Field initialisers have run after super, so the default left and right Items are filled
        // in place, left first, in the order writeToParcel wrote them.
        for (Item item : new Item[] {left, right}) {
            item.cheers = in.readLong();
            item.color = in.readInt();
            item.megaColor = in.readInt();
            item.iconUrl = in.readString();
        }
    }

    public static final Parcelable.Creator<PkCheers> CREATOR = new Parcelable.Creator<PkCheers>() {
        @Override
        public PkCheers createFromParcel(Parcel source) {
            return new PkCheers(source);
        }

        @Override
        public PkCheers[] newArray(int size) {
            return new PkCheers[size];
        }
    };
}

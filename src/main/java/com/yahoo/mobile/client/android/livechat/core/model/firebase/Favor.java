/*
 * Wraps one numeric favor count read from a room's favor node. It reports widget type 0 and is
 * parceled as its path followed by the count.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.nfc.FormatException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.model.IWidget;

public class Favor extends FireBaseModel implements Parcelable, IWidget {
    private long favorCount;

    public Favor(String path) {
        super(path);
        favorCount = 0;
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException {
        // The node's own value is the count. The cast expects the Long that Firebase returns for a
        // whole number.
        favorCount = (long) dataSnapshot.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getWidgetType() {
        return 0;
    }

    public long getFavorCount() {
        return favorCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(favorCount);
    }

    public static final Parcelable.Creator<Favor> CREATOR = new Parcelable.Creator<Favor>() {
        @Override
        public Favor createFromParcel(Parcel source) {
            return new Favor(source);
        }

        @Override
        public Favor[] newArray(int size) {
            return new Favor[size];
        }
    };

    /**
     * Reads path, then count, in the order writeToParcel writes them.
     */
    public Favor(Parcel in) {
        super(in.readString());
        favorCount = in.readLong();
    }
}

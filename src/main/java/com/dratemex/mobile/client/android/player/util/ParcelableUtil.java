/*
 * Converts a Parcelable to bytes and back using a pooled Parcel, which is recycled in a finally
 * block even when writing or reading throws.
 */
package com.dratemex.mobile.client.android.player.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUtil {
    public static byte[] marshall(Parcelable parceable) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parceable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            if (null != parcel) parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so rewinding lets the creator
            // read from the first byte.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            if (null != parcel) parcel.recycle();
        }
    }
}

/*
 * Flattens a string-keyed map into a Parcel as a count followed by key and value pairs, and
 * rebuilds it into a LinkedHashMap in the order written; reads must mirror writes exactly.
 */
package com.yahoo.mobile.common.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes and reads maps of string keys to parcelables, keeping their order.
 */
public class ParcelableUtils {

    public static <V extends Parcelable> void writeParcelableMapWithStringKey(Parcel dest, int flags, Map<String, V> map) {
        if (map == null) {
            // -1 marks a null map, distinct from an empty one written as 0, so the reader can give
            // back null.
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, V> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static <V extends Parcelable> LinkedHashMap<String, V> readParcelableMapWithStringKey(Parcel in, Class<V> valueClass) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        LinkedHashMap<String, V> map = new LinkedHashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // The value class's loader lets the Parcel instantiate the stored Parcelable type.
            V value = in.readParcelable(valueClass.getClassLoader());
            map.put(key, value);
        }
        return map;
    }
}

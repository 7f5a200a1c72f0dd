/*
 * Collects items in an ArrayList through chained add calls; build returns that same list rather
 * than a copy.
 */
package com.dratemex.mobile.client.android.player.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayListBuilder<T> {
    public ArrayList<T> items = new ArrayList<T>();

    public ArrayListBuilder<T> add(T item) {
        items.add(item);
        return this;
    }

    public List<T> build() {
        return items;
    }
}

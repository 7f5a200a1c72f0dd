/*
 * Wraps any data object as a WidgetItem and gives it its own view type and position index. The
 * two-argument constructor sets the index to -1. getWidgetType returns 0 for every wrapper, so
 * callers tell wrappers apart by getViewType.
 */
package com.yahoo.mobile.client.android.newsabu.home;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;

class WrapperWidgetItem<T> extends WidgetItem {
    private final int viewType;
    private final T data;
    private final int index;

    public int getViewType() {
        return viewType;
    }

    public T getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public WrapperWidgetItem(int viewType, T data) {
        this(viewType, data, -1);
    }

    public WrapperWidgetItem(int viewType, T data, int index) {
        this.viewType = viewType;
        this.data = data;
        this.index = index;
    }

    @Override
    public int getWidgetType() {
        return 0;
    }

}

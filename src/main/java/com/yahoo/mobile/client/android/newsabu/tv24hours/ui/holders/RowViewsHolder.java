/*
 * Base for holders that turn one data item into a list of row views and tell a single observer
 * when that list changes. The constructor and setTargetData both call the subclass's bindViews, so
 * a subclass must be able to bind from inside the base constructor, before its own fields are
 * assigned.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public abstract class RowViewsHolder<E> {

    public Context context;

    public E targetData;

    public List<View> rowViews;

    public int width;

    private Observer observer;

    public RowViewsHolder(@NonNull Context context, @NonNull E targetData, int width) {
        this.context = context;
        this.targetData = targetData;
        this.width = width;

        rowViews = new ArrayList<>();

        bindViews();
    }

    public abstract void bindViews();

    public List<View> getRows() {
        return rowViews;
    }

    public int getWidth() {
        return width;
    }

    public void notifyViewsChanged() {
        if (observer != null) {
            observer.onViewNumberChanged();
        }
    }

    public void setObserver(Observer observer) {
        // When the observer changes, every row is first detached from its current parent, so the
        // new observer can add the views to its own layout. The new observer is then asked to
        // re-read the rows. Setting the same observer again does neither.
        if (this.observer != observer) {
            for (View view : getRows()) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
            }

            if (observer != null) {
                observer.onViewNumberChanged();
            }
        }

        this.observer = observer;
    }

    public void setTargetData(E targetData) {
        this.targetData = targetData;
        bindViews();
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public interface Observer {

        public void onViewNumberChanged();
    }
}

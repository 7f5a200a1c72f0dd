package com.yahoo.mobile.client.android.newsabu.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal spacing for a row of items: start before the first item, interval between items and
 * end after the last one.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int interval;
    private final int end;

    public HorizontalSpaceItemDecoration(int start, int interval, int end) {
        this.start = start;
        this.interval = interval;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? start : interval;
        outRect.right = position == state.getItemCount() - 1 ? end : 0;
    }
}

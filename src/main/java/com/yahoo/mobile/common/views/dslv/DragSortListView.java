package com.yahoo.mobile.common.views.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered: long-press a row, drag it, and release it over another
 * row; the {@link DropListener} then gets both adapter positions (headers not counted) and moves
 * the item. The dragged row is lifted while it moves.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragPosition = INVALID_POSITION;
    private float dragStartY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (dropListener == null || position < getHeaderViewsCount()) {
                    return false;
                }
                dragPosition = position;
                view.setAlpha(0.6f);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStartY = ev.getY();
            }
            return super.onTouchEvent(ev);
        }
        android.view.View row = getChildAt(dragPosition - getFirstVisiblePosition());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (row != null) {
                    row.setTranslationY(ev.getY() - dragStartY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row != null) {
                    row.setTranslationY(0);
                    row.setAlpha(1f);
                }
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragPosition;
                dragPosition = INVALID_POSITION;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && target != INVALID_POSITION
                        && target >= getHeaderViewsCount()) {
                    int headers = getHeaderViewsCount();
                    dropListener.drop(from - headers, target - headers);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the checked state of list position from to position to, shifting the rows between
     * them by one, as the item itself moved.
     */
    public void moveCheckState(int from, int to) {
        if (from == to) {
            return;
        }
        boolean moved = isItemChecked(from);
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            setItemChecked(i, isItemChecked(i + step));
        }
        setItemChecked(to, moved);
    }
}

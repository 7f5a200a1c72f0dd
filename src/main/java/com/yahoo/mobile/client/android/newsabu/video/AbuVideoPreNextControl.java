/*
 * Shows previous and next buttons for moving through a list of videos, based on the list size and
 * the current index. The layout is inflated from a resource through the base class's lazy
 * inflation. Until then, setCurrent and setTotalCount only store values, and inflateView applies
 * them. Button clicks are routed by view id to optional callbacks.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class AbuVideoPreNextControl extends AbuPlaybackControl<LinearLayout> implements View.OnClickListener {
    public static long $_classId = 3085712873L;
    private ImageView ivPre;
    private ImageView ivNext;
    private int totalCount;
    private int current;
    private PreNextPressCallbacks pressCallbacks;

    private void handleClick(View v) {
        // Without callbacks, clicks are ignored.
        if (pressCallbacks == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivNext) {
            pressCallbacks.onNextPressed();
        } else if (id == R.id.ivPre) {
            pressCallbacks.onPrePressed();
        }
    }

    /**
     * Button visibility follows the position. With 3 items, index 0 shows only next, index 2 only
     * previous and index 1 both. With 1 or 0 items, both are hidden. An index outside the range,
     * such as 5 of 3, falls into the last branch and shows both.
     */
    private void resetViews() {
        if (ivNext == null || ivPre == null) {
            return;
        }

        if (totalCount > 1) {
            if (current == 0) {
                ivNext.setVisibility(View.VISIBLE);
                ivPre.setVisibility(View.GONE);
            } else if (current == totalCount - 1) {
                ivNext.setVisibility(View.GONE);
                ivPre.setVisibility(View.VISIBLE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
                ivPre.setVisibility(View.VISIBLE);
            }
        } else {
            ivNext.setVisibility(View.GONE);
            ivPre.setVisibility(View.GONE);
        }
    }

    public int getCurrent() {
        return current;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCallbacks(PreNextPressCallbacks callbacks) {
        pressCallbacks = callbacks;
    }

    public void setCurrent(int current) {
        this.current = current;
        resetViews();
    }

    public void setTotalCount(int count) {
        totalCount = count;
        resetViews();
    }

    @NonNull
    @Override
    public LinearLayout inflateView(@NonNull ViewGroup container) {
        // The third argument is false, so the layout is not attached to the container here. The
        // base class only sets the returned view's visibility.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.container_video_pre_next, container, false);
        ivPre = linearLayout.findViewById(R.id.ivPre);
        ivNext = linearLayout.findViewById(R.id.ivNext);
        ivPre.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        resetViews();
        return linearLayout;
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View view) {
        if ($_getClassId() != $_classId) {
            handleClick(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }

    public interface PreNextPressCallbacks {
        void onNextPressed();
        void onPrePressed();
    }
}

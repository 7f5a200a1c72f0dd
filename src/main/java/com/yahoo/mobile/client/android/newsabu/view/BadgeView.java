/*
 * Renders a circular badge: bind copies the fill color, stroke color and stroke width from a
 * BadgePresent into an oval GradientDrawable background. It then shows either a circle-cropped
 * remote icon or a "?" placeholder text. onFinishInflate must run before bind, because it looks up
 * the two child views. After a bind, onMeasure keeps the drawable's size matched to the view.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;

public class BadgeView extends FrameLayout {
    private ImageView ivIcon;
    private TextView tvUnKnown;
    /**
     * Null until the first bind. onMeasure treats a non-null value as the sign that the background
     * is a GradientDrawable it can resize.
     */
    private BadgePresent badgePresent;


    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ivIcon = findViewById(R.id.ivIcon);
        tvUnKnown = findViewById(R.id.tvUnknown);
        tvUnKnown.setText("?");
        // Clears any XML background so that the first bind creates its own GradientDrawable
        // instead of casting an unrelated drawable.
        setBackground(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before bind the background is null, since onFinishInflate cleared it, so the cast is
        // only attempted once bind has installed a GradientDrawable.
        if (badgePresent != null) {
            GradientDrawable drawable = (GradientDrawable) getBackground();
            drawable.setSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void bind(@NonNull BadgePresent present) {
        this.badgePresent = present;

        GradientDrawable background;

        // Reuses the drawable from an earlier bind, so a rebind only changes its shape, color and
        // stroke.
        if (getBackground() == null) {
            background = new GradientDrawable();
            setBackground(background);
        } else {
            background = (GradientDrawable) getBackground();
        }

        background.setShape(GradientDrawable.OVAL);
        background.setColor(present.getBackgroundColor());
        background.setStroke(present.getStrokeWidth(), present.getStrokeColor());

        String iconUrl = present.getIconUrl();
        ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();

        // A null URL shows the placeholder, and the icon keeps whatever layout size it last had.
        if (iconUrl == null) {
            ivIcon.setVisibility(GONE);
            tvUnKnown.setVisibility(VISIBLE);
            tvUnKnown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, present.getUnknownTextSizeDp());
        } else {
            int[] iconSize = present.getIconSize();
            // Falls back to a square of the chat_checkin_icon dimension when the size is missing
            // or has fewer than two entries. Index 0 is the width and index 1 is the height.
            if (iconSize == null || iconSize.length < 2) {
                int defaultSize = getResources().getDimensionPixelSize(R.dimen.chat_checkin_icon);
                iconSize = new int[]{defaultSize, defaultSize};
            }
            layoutParams.width = iconSize[0];
            layoutParams.height = iconSize[1];
            ivIcon.setLayoutParams(layoutParams);

            ivIcon.setVisibility(VISIBLE);
            tvUnKnown.setVisibility(GONE);
            // The placeholder's text size is applied here too, even though it is hidden in this
            // branch.
            tvUnKnown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, present.getUnknownTextSizeDp());

            ImageFetcher.getInstance().displayCropCircleImage(iconUrl, ivIcon);
        }
    }

    public static interface BadgePresent {
        @ColorInt
        public int getBackgroundColor();
        @ColorInt
        public int getStrokeColor();

        public String getIconUrl();
        /**
         * @return { w, h }
         */
        public int[] getIconSize();

        public int getUnknownTextSizeDp();

        public int getStrokeWidth();
    }
}

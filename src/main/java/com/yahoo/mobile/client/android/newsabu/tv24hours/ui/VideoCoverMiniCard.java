/*
 * Lays out a card inflated from XML with a full-width 16:9 cover above a title area.
 * onFinishInflate looks up the child views, hides the cover overlay's title, shows its play icon
 * and styles the provider and main-title text; the getters expose those views for callers to fill.
 * onMeasure sizes the cover from the available width on each pass.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;

public class VideoCoverMiniCard extends LinearLayout {
    private TextView tvCategory;
    private View vCover;
    private ImageView ivCover;
    private View vTitle;
    private TextView tvProvider;
    private TextView tvMainTitle;

    /**
     * Built without inflation, onFinishInflate does not run, so every getter returns null.
     */
    public VideoCoverMiniCard(Context context) {
        super(context);
    }

    public VideoCoverMiniCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCoverMiniCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCoverContainer() {
        return vCover;
    }

    public ImageView getIvCover() {
        return ivCover;
    }

    public View getTitleContainer() {
        return vTitle;
    }

    public TextView getTvCategory() {
        return tvCategory;
    }

    public TextView getTvMainTitle() {
        return tvMainTitle;
    }

    public TextView getTvProvider() {
        return tvProvider;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain vCover with a title_container and a vTitle, or the lookups below
        // throw on null.
        int padding = DisplayUtils.toPixels(getContext(), 6);
        tvCategory = findViewById(R.id.title_category);

        vCover = findViewById(R.id.vCover);
        View videoTitle = vCover.findViewById(R.id.title_container);
        TextView tvVideoTitle = videoTitle.findViewById(R.id.tvTitle);
        tvVideoTitle.setVisibility(View.GONE);
        ImageView ivPlay = videoTitle.findViewById(R.id.ivPlay);
        ivPlay.setVisibility(View.VISIBLE);
        // Padding only on the right edge of the overlay, keeping the play icon off the border.
        videoTitle.setPadding(0, 0, padding, 0);

        vTitle = findViewById(R.id.vTitle);
        tvProvider = vTitle.findViewById(R.id.tvTitle);
        tvProvider.setVisibility(View.VISIBLE);
        tvProvider.setTextColor(getContext().getResources().getColor(R.color.cool_grey));
        tvMainTitle = vTitle.findViewById(R.id.tvMainTitle);
        tvMainTitle.setVisibility(View.VISIBLE);
        tvMainTitle.setMaxLines(2);
        tvMainTitle.setLineSpacing(0, 1.1f);
        tvMainTitle.setTypeface(Typeface.DEFAULT);

        ivCover = vCover.findViewById(R.id.ivCover);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 720px spec and no padding the cover becomes 720 by (int)(720 * 9 / 16 + 0.5) =
        // 405, set before super.onMeasure so the cover is measured at that size.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams coverLP = vCover.getLayoutParams();
        coverLP.width = width;
        coverLP.height = (int) (width * 9f / 16f + 0.5f);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

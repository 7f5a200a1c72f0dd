/*
 * Shows a two-photo card, with two images stacked in a column that starts part way across the card
 * and the description below them. init inflates the layout and records photo2's top margin from
 * the XML. onMeasure recalculates the left offset, photo heights and vertical positions whenever
 * the measured width changes. onBind fills the text and the two photos, and any new measured
 * height is passed to SourceViewHelper. Scroll callbacks animate the photos in sequence.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;

public class PhotoCardTwoView extends PhotoCardView implements View.OnClickListener {

    /**
     * Photo height as a fraction of the column width; at 1.0 the photos are as tall as they are
     * wide.
     */
    private static final float PHOTO_ASPECT = 1.0f;
    /**
     * Fraction of the card width used as both photos' left margin; a 1020 px card gives 330.
     */
    private static final float PHOTO_START_X_RATIO = 0.32352942f;

    private int totalHeight;
    /**
     * Last width used to lay out the photos; layout params are only recalculated when a positive
     * width differs from it.
     */
    private int totalWidth;

    private ImageView photo1;
    private ImageView photo2;
    private TextView desc;

    private SourceViewHelper sourceViewHelper;
    private int photo2BaseTopMargin;

    public PhotoCardTwoView(Context context) {
        super(context);
    }

    public PhotoCardTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCardTwoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_photo_two, this);
        photo1 = findViewById(R.id.photo1);
        photo2 = findViewById(R.id.photo2);
        // Read once, before onMeasure changes it, so each layout adds to the XML gap instead of to
        // an offset already added.
        photo2BaseTopMargin = ((MarginLayoutParams) photo2.getLayoutParams()).topMargin;
        desc = findViewById(R.id.desc);

        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(photo1, photo2);
    }

    public void onBind(Photo card) {
        desc.setText(card.getDesc());

        UiUtil.setPhotoItems(new ImageView[]{photo1, photo2}, card.getPhotos(), R.drawable.bg_youcard_fallback);
        sourceViewHelper.bindPhotos(card.getPhotos());
    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, getListener());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        if (newWidth > 0 && totalWidth != newWidth) {
            totalWidth = newWidth;
            MarginLayoutParams photo1LP = (MarginLayoutParams) photo1.getLayoutParams();
            MarginLayoutParams photo2LP = (MarginLayoutParams) photo2.getLayoutParams();
            MarginLayoutParams descLP = (MarginLayoutParams) desc.getLayoutParams();

            // Both photos share one left margin, so they form a single column.
            photo1LP.leftMargin = photo2LP.leftMargin = (int) (newWidth * PHOTO_START_X_RATIO);

            // Column width is the card width minus photo1's margins: 1020 - 330 - 0 right margin
            // gives 690.
            int lr = newWidth - photo1LP.leftMargin - photo1LP.rightMargin;
            // The compound assignment converts the float product back to int, so the value is
            // truncated.
            lr *= PHOTO_ASPECT;
            photo1LP.height = lr;
            photo2LP.height = lr;
            // photo2 sits under photo1 with the XML gap added: the XML gap plus photo1's top
            // margin plus its height, e.g. base + top + 690.
            photo2LP.topMargin = photo2BaseTopMargin + photo1LP.topMargin + lr;
            // The description goes under photo2; setLayoutParams asks for a new layout so all the
            // changed margins apply.
            descLP.topMargin = photo2LP.topMargin + photo2LP.height + photo2LP.bottomMargin;
            desc.setLayoutParams(descLP);
        }

        int newHeight = getMeasuredHeight();
        if (newHeight > 0 && totalHeight != newHeight) {
            totalHeight = newHeight;
            sourceViewHelper.onHeightMeasured(newHeight);
        }
    }

    @Override
    public void onScrolledIn(int id) {
        AnimationHelper.onScrolledInScaleSequential(id, photo1, photo2);
    }

    @Override
    public void onScrolledOut(int id) {
        AnimationHelper.onScrolledOutScaleSequential(id, photo1, photo2);
    }

    @Override
    public int getLayoutType() {
        return Photo.LAYOUT_TWO;
    }

    @Override
    public void onReleasedFromCache() {

    }
}

/*
 * Shows a three-photo card, with one wide image on top, two equal squares side by side under it,
 * and the description below. init inflates the layout and reads the gap between the two lower
 * photos. onBind passes the three image views and the card's photo list to UiUtil and
 * SourceViewHelper. onMeasure takes the top photo's measured width as its size and places the
 * other views with margins in a fixed order: top photo, then the lower pair, then the description.
 * Scroll callbacks animate the three photos one after another.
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

public class PhotoCardThreeView extends PhotoCardView implements View.OnClickListener {
    private int totalHeight;
    /**
     * Last top-photo width applied; layout params are only recalculated when it changes to a
     * positive value.
     */
    private int photoTopSize;
    /**
     * Horizontal gap between the left and right photos, subtracted before the remaining width is
     * split in two.
     */
    private int photoMarginBetweenLR;

    private ImageView photoTop;
    private ImageView photoLeft;
    private ImageView photoRight;
    private TextView desc;

    private SourceViewHelper sourceViewHelper;

    public PhotoCardThreeView(Context context) {
        super(context);
    }

    public PhotoCardThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCardThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_photo_three, this);
        photoTop = findViewById(R.id.photoTop);
        photoLeft = findViewById(R.id.photoLeft);
        photoRight = findViewById(R.id.photoRight);

        desc = findViewById(R.id.desc);

        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(photoTop, photoLeft, photoRight);

        photoMarginBetweenLR = context.getResources().getDimensionPixelSize(R.dimen.youcard_photo_three_photo_margin_between_left_and_right);
    }

    public void onBind(Photo card) {
        desc.setText(card.getDesc());

        // The array order (top, left, right) decides which photo from the list goes into which
        // view.
        UiUtil.setPhotoItems(new ImageView[]{photoTop, photoLeft, photoRight}, card.getPhotos(), R.drawable.bg_youcard_fallback);
        sourceViewHelper.bindPhotos(card.getPhotos());
    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, getListener());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The top photo's width comes from the measure super.onMeasure just ran, so it follows the
        // layout's own width rules rather than a ratio.
        int newSize = photoTop.getMeasuredWidth();
        if (newSize > 0 && photoTopSize != newSize) {
            photoTopSize = newSize;
            MarginLayoutParams topLP = (MarginLayoutParams) photoTop.getLayoutParams();
            MarginLayoutParams leftLP = (MarginLayoutParams) photoLeft.getLayoutParams();
            MarginLayoutParams rightLP = (MarginLayoutParams) photoRight.getLayoutParams();
            MarginLayoutParams descLP = (MarginLayoutParams) desc.getLayoutParams();

            // The top photo is made square: its height is set to its measured width.
            topLP.height = newSize;

            // Integer division splits what is left after the gap: a 900 px top photo and a 20 px
            // gap give (900 - 20) / 2 = 440 px squares, and an odd remainder drops one pixel.
            int leftRightSize = (newSize - photoMarginBetweenLR) / 2;
            rightLP.height = leftRightSize;
            rightLP.width = leftRightSize;
            leftLP.height = leftRightSize;
            leftLP.width = leftRightSize;

            // The right photo starts after the left photo's left margin, its width and its right
            // margin, so the two sit side by side.
            rightLP.leftMargin = leftLP.leftMargin + leftRightSize + leftLP.rightMargin;
            // Both lower photos start under the top photo's top margin, its height and its bottom
            // margin; the right one copies this value so the row lines up.
            leftLP.topMargin = topLP.topMargin + topLP.height + topLP.bottomMargin;
            rightLP.topMargin = leftLP.topMargin;

            // The description starts under the lower row; setLayoutParams asks for a new layout
            // pass so all the changed margins take effect.
            descLP.topMargin = leftLP.topMargin + leftLP.height + leftLP.bottomMargin;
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
        // Photos animate in the order passed: top, left, right.
        AnimationHelper.onScrolledInScaleSequential(id, photoTop, photoLeft, photoRight);
    }

    @Override
    public void onScrolledOut(int id) {
        AnimationHelper.onScrolledOutScaleSequential(id, photoTop, photoLeft, photoRight);
    }

    @Override
    public int getLayoutType() {
        return Photo.LAYOUT_THREE;
    }

    @Override
    public void onReleasedFromCache() {

    }
}

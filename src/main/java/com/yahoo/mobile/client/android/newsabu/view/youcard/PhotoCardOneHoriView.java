/*
 * Shows a photo card with one image above a description, where the image's top offset depends on
 * how long the text is. init inflates the layout, wires SourceViewHelper to the description and
 * gives the photo a starting top margin taken from the display height. onBind fills the text and
 * the first photo, and onMeasure then sizes the photo from the measured width. onMeasure also
 * moves the photo up when the text is long and stacks the description under it. Each new positive
 * measured height is passed to SourceViewHelper, and scroll callbacks drive the photo's scale
 * animation.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;

import java.util.List;

public class PhotoCardOneHoriView extends PhotoCardView implements View.OnClickListener {

    /**
     * Applied to the width left after both horizontal margins to get the photo height; at 1000 px
     * wide with 20 px margins, (1000 - 40) * 0.66558444 truncates to 638.
     */
    private static final float PHOTO_ASPECT = 0.66558444f;
    /**
     * Fraction of the display height used as the photo's top margin while the text is short; a
     * 2000 px tall display gives 571.
     */
    private static final float PHOTO_START_Y_RATIO = 0.28580657f;

    /**
     * Last height reported to SourceViewHelper, so a repeat measure with the same height does not
     * report again.
     */
    private int totalHeight;
    private int photoSize;
    private int photoHorizontalMargin;
    private int photoTopMarginForAlignCenter;

    private ImageView photo;
    private TextView desc;

    private SourceViewHelper sourceViewHelper;

    public PhotoCardOneHoriView(Context context) {
        super(context);
    }

    public PhotoCardOneHoriView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCardOneHoriView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_photo_one, this);
        photo = findViewById(R.id.photo);
        desc = findViewById(R.id.desc);

        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(photo);

        Resources r = context.getResources();
        photoHorizontalMargin = r.getDimensionPixelSize(R.dimen.youcard_photo_one_photo_horizontal_margin);
        // Comes from the whole display's height, not this view's size, so it is known before the
        // first measure and the first layout already uses it.
        photoTopMarginForAlignCenter = (int) (DisplayUtils.getDisplayHeightPixels(context) * PHOTO_START_Y_RATIO);
        ((MarginLayoutParams) photo.getLayoutParams()).topMargin = photoTopMarginForAlignCenter;
    }

    public void onBind(Photo card) {
        desc.setText(card.getDesc());
        Photo.Item photoItem = null;
        List<Photo.Item> items = card.getPhotos();
        if (items != null && !items.isEmpty()) {
            // Only the first photo is shown; a null or empty list leaves photoItem null, so UiUtil
            // gets the fallback drawable and SourceViewHelper gets null.
            photoItem = items.get(0);
        }
        UiUtil.setPhotoItem(photo, photoItem, R.drawable.bg_youcard_fallback);
        sourceViewHelper.bind(photoItem);
    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, getListener());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int newSize = (int) ((measuredWidth - photoHorizontalMargin * 2) * PHOTO_ASPECT);
        // The line count comes from the pass super.onMeasure just ran; with more than three lines
        // the photo moves up to the horizontal margin to make room for the text, otherwise it
        // keeps the display-based offset.
        int newTopMargin = desc.getLineCount() > 3 ? photoHorizontalMargin : photoTopMarginForAlignCenter;
        MarginLayoutParams photoLP = (MarginLayoutParams) photo.getLayoutParams();
        // Layout params change only when the derived size is positive and the size or top margin
        // differs from the last one, so repeated measure passes leave them alone.
        if (newSize > 0 && (photoSize != newSize || photoLP.topMargin != newTopMargin)) {
            photoSize = newSize;
            photoLP.height = newSize;
            photoLP.topMargin = newTopMargin;
            // The description's top margin is the photo's top margin plus its height and bottom
            // margin, so the text starts right under the photo; setLayoutParams asks for a new
            // layout so the next pass uses it.
            int descTop = photoLP.topMargin + photoLP.height + photoLP.bottomMargin;
            MarginLayoutParams descLP = (MarginLayoutParams) desc.getLayoutParams();
            descLP.topMargin = descTop;
            desc.setLayoutParams(descLP);
        }

        // Read after super.onMeasure, so it reflects this pass and not the margins just changed.
        int newHeight = getMeasuredHeight();
        if (newHeight > 0 && totalHeight != newHeight) {
            totalHeight = newHeight;
            sourceViewHelper.onHeightMeasured(newHeight);
        }
    }

    @Override
    public void onScrolledIn(int id) {
        AnimationHelper.onScrolledInScale(id, photo);
    }

    @Override
    public void onScrolledOut(int id) {
        AnimationHelper.onScrolledOutScale(id, photo);
    }

    @Override
    public int getLayoutType() {
        return Photo.LAYOUT_ONE_HORI;
    }

    @Override
    public void onReleasedFromCache() {

    }
}

/*
 * Lays out four photos in a two-by-two grid with a description, as one kind of photo card. `init`
 * inflates the layout and creates a SourceViewHelper tied to the bottom-left photo. `onBind` fills
 * the photos, text and source info. `onMeasure` sizes each photo to half the width, less margins,
 * at a fixed aspect ratio. It passes the measured height to the helper whenever that height
 * changes. Scroll offsets animate the photos one after another.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;

public class PhotoCardFourView extends PhotoCardView implements View.OnClickListener {

    /**
     * Photo height is width times 1.6.
     */
    private static final float PHOTO_ASPECT = 1.6f;

    private ImageView photoTL;
    private ImageView photoTR;
    private ImageView photoBL;
    private ImageView photoBR;
    private TextView desc;

    private SourceViewHelper sourceViewHelper;

    /**
     * The last measured width and height; both start at 0, so the first positive measurement
     * always triggers the resizing work.
     */
    private int totalWidth;
    private int totalHeight;

    public PhotoCardFourView(Context context) {
        super(context);
    }

    public PhotoCardFourView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCardFourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutType() {
        return Photo.LAYOUT_FOUR;
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_photo_four, this);
        photoTL = findViewById(R.id.photoTL);
        photoTR = findViewById(R.id.photoTR);
        photoBL = findViewById(R.id.photoBL);
        photoBR = findViewById(R.id.photoBR);
        desc = findViewById(R.id.desc);

        sourceViewHelper = new SourceViewHelper(this, photoBL.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(photoTL, photoTR, photoBL, photoBR);
    }

    @Override
    public void onBind(Photo data) {
        desc.setText(data.getDesc());
        // Photos are handed over in row order: top-left, top-right, bottom-left, bottom-right.
        ImageView[] photoArrays = new ImageView[]{photoTL, photoTR, photoBL, photoBR};
        UiUtil.setPhotoItems(photoArrays, data.getPhotos(), R.drawable.bg_youcard_fallback);

        sourceViewHelper.bindPhotos(data.getPhotos());
    }

    @Override
    public void onClick(View v) {
        // Click handling is delegated to the helper along with this card's listener.
        sourceViewHelper.handleOnClick(v, getListener());
    }

    @Override
    public void onScrolledIn(int positionOffsetPixels) {
        // Animation order runs clockwise (TL, TR, BR, BL), which differs from the bind order.
        AnimationHelper.onScrolledInScaleSequential(positionOffsetPixels, photoTL, photoTR, photoBR, photoBL);
    }

    @Override
    public void onScrolledOut(int positionOffsetPixels) {
        AnimationHelper.onScrolledOutScaleSequential(positionOffsetPixels, photoTL, photoTR, photoBR, photoBL);
    }

    @Override
    public void onReleasedFromCache() {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Only the top row's margins are subtracted, and all four photos get the result. For
        // example, width 1080 with four 16 px margins gives (1080 - 64) / 2 = 508 wide and 812
        // tall (508 × 1.6 = 812.8, truncated).
        if (width > 0 && totalWidth != width) {
            totalWidth = width;

            ViewGroup.MarginLayoutParams paramsTL = (ViewGroup.MarginLayoutParams) photoTL.getLayoutParams();
            ViewGroup.MarginLayoutParams paramsTR = (ViewGroup.MarginLayoutParams) photoTR.getLayoutParams();
            ViewGroup.MarginLayoutParams paramsBL = (ViewGroup.MarginLayoutParams) photoBL.getLayoutParams();
            ViewGroup.MarginLayoutParams paramsBR = (ViewGroup.MarginLayoutParams) photoBR.getLayoutParams();

            int photoWidth = (width - paramsTL.leftMargin - paramsTL.rightMargin
                    - paramsTR.leftMargin -paramsTR.rightMargin) / 2;
            int photoHeight = (int)(photoWidth * PHOTO_ASPECT);

            paramsBR.width = photoWidth;
            paramsBL.width = photoWidth;
            paramsTR.width = photoWidth;
            paramsTL.width = photoWidth;

            paramsBR.height = photoHeight;
            paramsBL.height = photoHeight;
            paramsTR.height = photoHeight;
            paramsTL.height = photoHeight;

            photoBR.setLayoutParams(paramsBR); // requests a relayout that applies the updated params
        }

        // This height comes from super.onMeasure, before the new photo sizes apply. When the
        // relayout changes it, a later pass notifies the helper again.
        int height = getMeasuredHeight();
        if (height > 0 && totalHeight != height) {
            totalHeight = height;
            sourceViewHelper.onHeightMeasured(height);
        }
    }
}

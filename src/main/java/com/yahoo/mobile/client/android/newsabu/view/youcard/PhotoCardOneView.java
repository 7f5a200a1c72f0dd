/*
 * Shows a photo card with one image above a description and keeps the image's height proportional
 * to the card width. init inflates the layout, links SourceViewHelper to the description and reads
 * the horizontal margin. onBind fills the text and the first photo. onMeasure resizes the photo
 * and puts the description below it, then reports any new height to SourceViewHelper. Scrolling in
 * and out runs the photo's scale animation.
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

import java.util.List;

public class PhotoCardOneView extends PhotoCardView implements View.OnClickListener {

    /**
     * Turns the width left after both horizontal margins into the photo height, so the photo is
     * taller than it is wide: 1000 px wide with 20 px margins gives 960 * 1.4909091, which
     * truncates to 1431.
     */
    private static final float PHOTO_ASPECT = 1.4909091f;

    private int totalHeight;
    /**
     * Last photo height applied; recalculation happens only when the width gives a different
     * positive value.
     */
    private int photoSize;
    private int photoHorizontalMargin;

    private ImageView photo;
    private TextView desc;

    private SourceViewHelper sourceViewHelper;

    public PhotoCardOneView(Context context) {
        super(context);
    }

    public PhotoCardOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCardOneView(Context context, AttributeSet attrs, int defStyle) {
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
    }

    public void onBind(Photo card) {
        desc.setText(card.getDesc());
        Photo.Item photoItem = null;
        List<Photo.Item> items = card.getPhotos();
        if (items != null && !items.isEmpty()) {
            // Only the first item is used; with no photos the fallback drawable is shown and
            // SourceViewHelper is bound with null.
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
        // A zero width from an early pass makes newSize zero or negative, so the photo keeps its
        // current layout params.
        if (newSize > 0 && photoSize != newSize) {
            photoSize = newSize;
            MarginLayoutParams photoLP = (MarginLayoutParams) photo.getLayoutParams();
            photoLP.height = newSize;
            // Places the description directly under the photo; setLayoutParams asks for another
            // layout so this offset takes effect.
            int descTop = photoLP.topMargin + photoLP.height + photoLP.bottomMargin;
            MarginLayoutParams descLP = (MarginLayoutParams) desc.getLayoutParams();
            descLP.topMargin = descTop;
            desc.setLayoutParams(descLP);
        }

        // The reported height comes from this pass, before the changed params are applied.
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
        return Photo.LAYOUT_ONE;
    }

    @Override
    public void onReleasedFromCache() {

    }
}

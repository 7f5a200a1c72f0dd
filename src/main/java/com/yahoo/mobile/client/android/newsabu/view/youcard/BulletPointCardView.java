/*
 * Renders a BulletPoint card as a title over a vertical list of text rows, with either a top
 * background image or an icon above them. bind picks image or icon mode, reuses, adds or trims row
 * views to match the item count, and makes rows that have a URL clickable. onMeasure then sizes
 * the image, diagonal cut and foreground from the measured width and reports the measured height
 * to SourceViewHelper. Clicks on link rows go to the listener, and every other click is handed to
 * SourceViewHelper, while scroll callbacks drive AnimationHelper on the image or icon and on the
 * row container.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.BulletPoint;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.BulletPointItem;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.TypefaceUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BulletPointCardView extends FrameLayout implements YouCardView<BulletPoint>, View.OnClickListener {
    /**
     * Appended after the text of rows whose item has a non-empty URL, marking them as links.
     */
    private static final String POSTFIX_FOR_LINK_ITEM = " ＞";
    /**
     * The image height is this fraction of the measured card width: a 1080 px wide card gets
     * (int)(1080 * 0.64705884) = 698 px.
     */
    private static final float IMAGE_ASPECT = 0.64705884f;

    //view
    private ImageView image;
    private View triangle;
    private View foreground;
    private View icon;
    private TextView title;
    private LinearLayout bulletPointContainer;
    private SourceViewHelper sourceViewHelper;

    /**
     * Image height last applied in onMeasure; 0 means not yet applied, which forces the next
     * measure pass to set the image-dependent margins again.
     */
    private int imageSize;
    @ColorInt
    private int itemTextColor;
    /**
     * Text size in pixels, so rows apply it with COMPLEX_UNIT_PX rather than as sp.
     */
    private float itemTextSize;
    /**
     * One drawable shared by every row, wrapped so it is shifted toward the first line of text.
     */
    private Drawable itemPoint;
    private int itemDrawablePadding;
    private int itemInterval;
    /**
     * Display width in pixels, passed to AnimationHelper as the starting x offset for the row
     * views.
     */
    private int animationInitX;

    // data
    private BulletPoint data;

    /**
     * Last height sent to SourceViewHelper, so it is only notified when the height changes.
     */
    private int totalHeight = 0;

    // YouCardView
    @Nullable
    private YouCardView.Listener listener;

    public BulletPointCardView(Context context) {
        super(context);
        init(context);
    }

    public BulletPointCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BulletPointCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // util
    private void init(Context context) {
        // Inflating into this attaches the layout's children directly to this view, so the
        // findViewById calls below resolve in them.
        LayoutInflater.from(context).inflate(R.layout.view_youcard_bullet_point, this);

        //find view
        image = (ImageView)findViewById(R.id.image);
        triangle = findViewById(R.id.triangle);
        foreground = findViewById(R.id.foreground);
        icon = findViewById(R.id.icon);
        title = (TextView)findViewById(R.id.title);
        bulletPointContainer = (LinearLayout)findViewById(R.id.bulletPointContainer);

        //init
        sourceViewHelper = new SourceViewHelper(this, bulletPointContainer.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(image, icon);

        Resources resources = context.getResources();
        itemTextColor = ContextCompat.getColor(context, R.color.yahoo_color_moduel);
        itemTextSize = resources.getDimensionPixelSize(R.dimen.youcard_bullet_point_item_text_size);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.youcard_bullet_point);
        // topPadding is half the gap between 1.33 times the text size and the bullet height: text
        // 30 px and bullet 20 px give (39.9 - 20) / 2 = 9.95 px.
        itemPoint = new AlignTopDrawable(drawable, (itemTextSize * 1.33f - drawable.getIntrinsicHeight())/2);
        itemDrawablePadding = resources.getDimensionPixelSize(R.dimen.youcard_bullet_point_item_drawable_padding);
        itemInterval = resources.getDimensionPixelSize(R.dimen.youcard_bullet_point_item_interval);
        animationInitX = DisplayUtils.getDisplayWidthPixels(context);
    }

    /**
     * Image mode needs bound data, a bgImage and a non-empty URL; in every other case the icon is
     * shown instead.
     */
    private boolean shouldShowImage() {
        return data != null && data.getBgImage() != null && StringUtils.isNotEmpty(data.getBgImage().getUrl());
    }

    /**
     * Builds one row at full width and wrap height with itemInterval above it and the bullet on
     * its left, then lets AnimationHelper place it at the animation start x so it can slide in
     * later.
     */
    private TextView createBulletPointItemView(Context context) {
        TextView textView = new TextView(context);

        textView.setTextColor(itemTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        textView.setTextIsSelectable(false);
        // setCompoundDrawables uses the drawable's existing bounds, which AlignTopDrawable sets in
        // its constructor.
        textView.setCompoundDrawables(itemPoint, null, null, null);
        textView.setCompoundDrawablePadding(itemDrawablePadding);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemInterval;
        textView.setLayoutParams(layoutParams);

        AnimationHelper.setInitialXAtRightOutside(animationInitX, textView);

        return textView;
    }


    // YouCardView
    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_BULLET_POINT;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public BulletPoint getNewsCard() {
        return data;
    }

    @Override
    public BulletPointCardView cast() {
        return this;
    }

    @Override
    public boolean isSameCard(NewsCard newsCard) {
        // False before the first bind; otherwise the answer comes from BulletPoint.equals.
        return data != null && data.equals(newsCard);
    }

    @Override
    public void bind(NewsCard newsCard) {

        // A null card or one of another type is ignored and leaves the current content untouched.
        if (newsCard == null || newsCard.getType() != getNewsCardType()) {
            return;
        }

        data = (BulletPoint) newsCard;

        List<BulletPointItem> bulletPointItems = data.getBulletPointItems();
        if (bulletPointItems == null) {
            return;
        }

        // Reset so the next onMeasure reapplies the image height and margins even if the width has
        // not changed, because an icon-mode bind may have zeroed the foreground margin in between.
        imageSize = 0;

        if (shouldShowImage()) {
            image.setVisibility(VISIBLE);
            triangle.setVisibility(VISIBLE);
            icon.setVisibility(GONE);

            UiUtil.setBgImage(image, data.getBgImage(), R.drawable.bg_youcard_fallback);
            sourceViewHelper.bind(data.getBgImage(), data.getReferences());

            // In image mode the card background is cleared; icon mode uses bg_bullet_point_card
            // instead.
            this.setBackground(null);
        } else {
            image.setVisibility(GONE);
            triangle.setVisibility(GONE);
            icon.setVisibility(VISIBLE);

            sourceViewHelper.bind(data.getReferences());
            this.setBackgroundResource(R.drawable.bg_bullet_point_card);
        }

        title.setText(data.getTitle());

        //bullet point items
        int itemViewNum = bulletPointContainer.getChildCount();
        // Row views are reused across binds: with 5 rows and 3 items diff is -2 and removeViews(3,
        // 2) drops the last two, while with 2 rows and 3 items one new row is appended.
        int diff = bulletPointItems.size() - itemViewNum;
        if (diff > 0) {
            Context context = getContext();

            for (int i = 0; i < diff; i++) {
                bulletPointContainer.addView(createBulletPointItemView(context));
            }
            itemViewNum = bulletPointContainer.getChildCount();
        } else if (diff < 0) {
            bulletPointContainer.removeViews(itemViewNum + diff, -diff);
            itemViewNum = bulletPointContainer.getChildCount();
        }

        Context context = getContext();
        // After the resize above, itemViewNum equals the item count, so each row has a matching
        // item.
        for (int i = 0; i < itemViewNum; i++) {
            BulletPointItem item = bulletPointItems.get(i);
            TextView itemText = (TextView)bulletPointContainer.getChildAt(i);

            itemText.setText(item.getText());

            // Rows are reused, so both branches reset every property a previous item may have set
            // on the row.
            if (StringUtils.isNotEmpty(item.getUrl())) {
                itemText.append(POSTFIX_FOR_LINK_ITEM);
                itemText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context), Typeface.BOLD);
                itemText.setTag(item);
                itemText.setOnClickListener(this);
            } else {
                itemText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context), Typeface.NORMAL);
                itemText.setTag(null);
                itemText.setOnClickListener(null);
                // setOnClickListener(null) still marks the view clickable, so clickability is
                // turned off explicitly here.
                itemText.setClickable(false);
            }

            // add bottom margin for the last item
            if (i == itemViewNum - 1) {
                ((MarginLayoutParams) itemText.getLayoutParams()).bottomMargin = itemInterval;
            } else {
                ((MarginLayoutParams) itemText.getLayoutParams()).bottomMargin = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled here only when a listener exists and the tag is a BulletPointItem
        // with a non-empty URL; anything else, including link rows while the listener is null,
        // falls through to SourceViewHelper.
        boolean handled = false;
        if(listener != null) {
            Object tag = v.getTag();
            if (tag instanceof BulletPointItem) {
                String url = ((BulletPointItem) tag).getUrl();
                if (StringUtils.isNotEmpty(url)) {
                    listener.onBulletPointLinkClicked(v.getContext(), url);
                    handled = true;
                }
            }
        }

        if (!handled) {
            sourceViewHelper.handleOnClick(v, listener);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the normal FrameLayout measure first, so the sizes below use the width and height
        // measured in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (shouldShowImage()) {
            int newImageSize = (int) (getMeasuredWidth() * IMAGE_ASPECT);
            // Skipped while the width is still 0 or the size is unchanged, so repeated measure
            // passes do no layout work.
            if (newImageSize > 0 && imageSize != newImageSize) {
                imageSize = newImageSize;

                MarginLayoutParams imageParams = (MarginLayoutParams) image.getLayoutParams();
                imageParams.height = newImageSize;

                int diagonalCutHeight = getResources().getDimensionPixelSize(R.dimen.youcard_image_diagonal_cut_height);
                MarginLayoutParams imageDiagonalCutParams = (MarginLayoutParams) triangle.getLayoutParams();
                // The triangle starts diagonalCutHeight above the bottom of the image, so it
                // overlaps the image's lower edge: a 698 px image with a 40 px cut puts it at 658
                // px.
                imageDiagonalCutParams.topMargin = newImageSize - diagonalCutHeight;

                MarginLayoutParams foregroundParams = (MarginLayoutParams) foreground.getLayoutParams();
                // The foreground begins exactly where the image ends.
                foregroundParams.topMargin = newImageSize;
                foreground.setLayoutParams(foregroundParams);
            }
        } else {
            MarginLayoutParams foregroundParams = (MarginLayoutParams) foreground.getLayoutParams();
            // Only touched when nonzero, since setLayoutParams requests a new layout.
            if (foregroundParams.topMargin != 0) {
                foregroundParams.topMargin = 0;
                foreground.setLayoutParams(foregroundParams);
            }
        }

        int newTotalHeight = getMeasuredHeight();
        // Reported only when positive and changed, so SourceViewHelper hears of each distinct
        // height once.
        if (newTotalHeight > 0
                && totalHeight != newTotalHeight) {
            totalHeight = newTotalHeight;

            sourceViewHelper.onHeightMeasured(newTotalHeight);
        }
    }

    @Override
    public void onScrolledIn(int scrollY) {
        // Scroll in and scroll out pass identical arguments, on whichever of image or icon bind
        // made visible.
        if (image.getVisibility() == VISIBLE) {
            AnimationHelper.onScrolledInScale(image, scrollY, 0.45f, 1.0f, 0.0f, 1.0f, 320, 0);
        } else {
            AnimationHelper.onScrolledInScale(icon, scrollY, 0.45f, 1.0f, 0.0f, 1.0f, 320, 0);
        }
        AnimationHelper.onScrolledInTranslateXSequential(scrollY, animationInitX, bulletPointContainer);
    }

    @Override
    public void onScrolledOut(int scrollY) {
        if (image.getVisibility() == VISIBLE) {
            AnimationHelper.onScrolledOutScale(image, scrollY, 0.45f, 1.0f, 0.0f, 1.0f, 320, 0);
        } else {
            AnimationHelper.onScrolledOutScale(icon, scrollY, 0.45f, 1.0f, 0.0f, 1.0f, 320, 0);
        }
        AnimationHelper.onScrolledOutTranslateXSequential(scrollY, animationInitX, bulletPointContainer);
    }

    @Override
    public void onReleasedFromCache() {

    }


    /**
     * Wraps a drawable at its intrinsic size and shifts it vertically while drawing; alpha, color
     * filter and opacity are delegated to the wrapped drawable, which must be non-null because the
     * constructor reads its size.
     */
    public static class AlignTopDrawable extends Drawable {
        private final Drawable drawable;
        private final float topPadding;

        public AlignTopDrawable(Drawable drawable, float topPadding) {
            this.drawable = drawable;
            this.topPadding = topPadding;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasHeightHalf = canvas.getHeight()/2;
            int drawableHeightHalf = drawable.getIntrinsicHeight()/2;

            // save and restore keep the translation from affecting anything drawn on the same
            // canvas afterwards.
            canvas.save();
            // Moves up by half the canvas height, back down by half the drawable height, then down
            // by topPadding: canvas 100, drawable 20 and padding 10 translate by -50 + 10 + 10 =
            // -30.
            canvas.translate(0, (-canvasHeightHalf + drawableHeightHalf) + topPadding);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        @Override
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getOpacity() {
            return drawable.getOpacity();
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int i) {
            drawable.setAlpha(i);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            drawable.setColorFilter(colorFilter);
        }
    }
}

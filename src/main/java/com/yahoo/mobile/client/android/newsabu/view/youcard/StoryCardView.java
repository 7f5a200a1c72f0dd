/*
 * Renders a story card with a title, a description, an optional "more" link, a background image
 * sized by the card's width, and a source icon crediting that image. init inflates the layout,
 * hooks "more" to this view, and builds a SourceViewHelper anchored below "more". bind fills the
 * text, toggles "more" on whether a more-URL exists, loads the image with a fallback and binds the
 * image credit. onMeasure sizes the image and aligns the triangle and foreground to its bottom,
 * then reports the height to the helper. Clicks on "more" go straight to the listener; all other
 * clicks go through the helper.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Story;

import org.apache.commons.lang3.StringUtils;

/**
 * Self-measured FrameLayout is used to host story card
 */
public class StoryCardView extends FrameLayout implements YouCardView<Story>, View.OnClickListener {

    private ImageView image;
    private TextView title;
    private TextView desc;
    private TextView more;
    private YouCardView.Listener listener;
    private Story data;
    private View triangle;
    private View foreground;
    private SourceViewHelper sourceViewHelper;
    private int imageSize;
    private int totalHeight;

    /**
     * Image height as a fraction of the card's measured width, applied in onMeasure.
     */
    private static final float IMAGE_ASPECT = 0.64705884F;

    public StoryCardView(Context context) {
        super(context);
        init(context);
    }

    public StoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public StoryCardView cast() {
        return this;
    }

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_STORY;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_story, this);
        image = (ImageView)findViewById(R.id.image);
        triangle = findViewById(R.id.triangle);
        foreground = findViewById(R.id.foreground);

        title = (TextView)findViewById(R.id.title);
        desc = (TextView)findViewById(R.id.desc);
        more = (TextView)findViewById(R.id.more);
        more.setOnClickListener(this);
        // Anchoring the icon below "more" ties its default place to that view, which is why bind
        // hides "more" with INVISIBLE rather than GONE, keeping its space.
        sourceViewHelper = new SourceViewHelper(this, more.getId(), this);

        AnimationHelper.setInitialScaleAndAlpha(image);

    }

    @Override
    public void onReleasedFromCache() {

    }

    @Override
    public void bind(NewsCard newsCard) {
        // A null card or one of another type leaves the old content in place.
        if (newsCard == null || newsCard.getType() != getNewsCardType()) {
            return;
        }

        data = (Story)newsCard;
        title.setText(data.getTitle());
        desc.setText(data.getDesc());
        if (StringUtils.isNotEmpty(data.getMoreUrl())) {
            more.setVisibility(VISIBLE);
        } else {
            more.setVisibility(INVISIBLE);
        }

        // The same BgImage feeds both the picture and the credit, so a card with an image URL but
        // no source name shows the image with no source icon.
        UiUtil.setBgImage(image, data.getBgImage(), R.drawable.bg_youcard_fallback);
        sourceViewHelper.bind(data.getBgImage());
    }

    @Override
    public boolean isSameCard(NewsCard newsCard) {
        return data != null && data.equals(newsCard);
    }

    @Override
    public void onClick(View v) {
        // "more" is clickable only while VISIBLE, which bind allows only with a non-empty
        // more-URL, so the title and URL sent here come from a bound card.
        if (v == more) {
            if (listener != null) {
                listener.onSourceLinkClicked(getContext(), data.getTitle(), data.getMoreUrl());
            }
        } else {
            sourceViewHelper.handleOnClick(v, listener);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a measured width of 1080 px gives an image 698 px tall, the triangle's top
        // margin is 698 minus the cut height, and the foreground starts at 698. The cached size
        // skips this work when the width has not changed.
        int imageSize = (int)(getMeasuredWidth() * IMAGE_ASPECT);
        // keep the triangle and foreground aligned with the bottom of the image
        if (imageSize > 0 && this.imageSize != imageSize) {
            this.imageSize = imageSize;

            MarginLayoutParams imageLp = (MarginLayoutParams)image.getLayoutParams();
            imageLp.height = imageSize;

            // place the triangle over the bottom edge of the image
            int pixelCut = getResources().getDimensionPixelSize(R.dimen.youcard_image_diagonal_cut_height);
            MarginLayoutParams triangleLp = (MarginLayoutParams)triangle.getLayoutParams();
            triangleLp.topMargin = imageSize - pixelCut;

            MarginLayoutParams fLp = (MarginLayoutParams)foreground.getLayoutParams();
            fLp.topMargin = imageSize;
            foreground.setLayoutParams(fLp);
        }

        // the source icon position depends on the total height, so update it once that height is known
        int totalHeight = getMeasuredHeight();
        // Measured after the image adjustments are applied; an unchanged or zero height does not
        // re-run the icon placement.
        if (totalHeight > 0 && this.totalHeight != totalHeight) {
            this.totalHeight = totalHeight;
            sourceViewHelper.onHeightMeasured(this.totalHeight);
        }
    }

    @Override
    public void onScrolledIn(int pos) {
        AnimationHelper.onScrolledInScale(pos, image);
    }

    @Override
    public void onScrolledOut(int pos) {
        AnimationHelper.onScrolledOutScale(pos, image);
    }

    @Override
    public Story getNewsCard() {
        return data;
    }

    @Override
    public void setListener(YouCardView.Listener listener) {
        this.listener = listener;
    }


}

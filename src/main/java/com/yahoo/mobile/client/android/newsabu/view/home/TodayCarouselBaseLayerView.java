/*
 * Builds a carousel background layer from an inflated layout. The layout holds two stacked image
 * views, a fallback image, an icon and a tab strip, and all of them start hidden. Each new image
 * goes into whichever of the two image views is not current, and the current one fades out, so the
 * pair cross-fade in turn. prevImageView is the shared state that records the current view.
 * Resource images fade in at once, while URL images fade in only when the fetcher reports
 * completion. Tab strip calls pass straight through.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import org.apache.commons.lang3.StringUtils;

/**
 * The base layer of the Today Carousel view.
 */
public class TodayCarouselBaseLayerView extends RelativeLayout implements TodayCarouselView.BaseLayer,
        ImageFetcher.ImageLoadingListener {

    /**
     * Both fades last 640 ms, so the outgoing and incoming images cross over in step.
     */
    private static final long FADE_IN_DURATION_IN_MILLIS = 640L;
    private static final long FADE_OUT_DURATION_IN_MILLIS = 640L;

    private PagerSlidingTabStrip tabStrip;
    private ImageView image0;
    private ImageView image1;
    private ImageView fallbackImage;
    private ImageView icon;

    // For controlling the image views
    private ImageView prevImageView;

    public TodayCarouselBaseLayerView(Context context) {
        super(context);
        init(context);
    }

    public TodayCarouselBaseLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TodayCarouselBaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void hideIcon() {
        // The guard makes a repeat call on an already hidden icon do nothing.
        if (icon.getVisibility() == VISIBLE) {
            icon.setImageDrawable(null);
            icon.setVisibility(GONE);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public boolean onLoadingComplete(String imageUri, View view, Drawable loadedBitmap) {
        // The view here is the one setImageUrl chose, so a remote image appears only once it has
        // loaded.
        fadeIn(view);
        return false;
    }

    @Override
    public boolean onLoadingFailed(String imageUri, View view) {
        return false;
    }

    @Override
    public void setImageFallback(@DrawableRes int resId) {
        fallbackImage.setImageResource(resId);
        fallbackImage.setVisibility(VISIBLE);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        fadeOut(prevImageView);
        // This picks the other view of the pair. If prevImageView is image0, the next view is
        // image1, and the assignment below makes the following call pick image0 again.
        ImageView nextImageView = (prevImageView == image0)? image1 : image0;
        ImageFetcher.clear(nextImageView);
        nextImageView.setVisibility(VISIBLE);
        nextImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        nextImageView.setImageResource(resId);
        fadeIn(nextImageView);
        prevImageView = nextImageView;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        fadeOut(prevImageView);
        ImageView nextImageView = (prevImageView == image0)? image1 : image0;
        ImageFetcher.clear(nextImageView);
        // The old drawable is cleared so the reused view does not flash its previous image before
        // the download finishes. No fade-in is started here; onLoadingComplete does that.
        nextImageView.setImageDrawable(null);
        nextImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // A null or empty URL leaves the view invisible. It still becomes prevImageView, so the
        // next call fades it out and swaps to the other view.
        if (StringUtils.isEmpty(imageUrl)) {
            nextImageView.setVisibility(INVISIBLE);
        } else {
            nextImageView.setVisibility(VISIBLE);
            ImageFetcher.getInstance().displayImage(imageUrl, nextImageView, this);
        }
        prevImageView = nextImageView;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        tabStrip.setViewPager(pager);
    }

    @Override
    public void showIcon(@DrawableRes int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }

    private void fadeIn(View view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        anim.setDuration(FADE_IN_DURATION_IN_MILLIS);
        anim.setFillEnabled(true);
        // Fill-after keeps the end state, so a faded-out view stays transparent and a faded-in
        // view stays opaque after the animation ends.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private void fadeOut(View view) {

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        anim.setDuration(FADE_OUT_DURATION_IN_MILLIS);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private void init(Context context) {

        // Set the layout and assign the views
        LayoutInflater.from(context).inflate(R.layout.view_today_carousel, this);
        image0 = (ImageView) findViewById(R.id.image0);
        image1 = (ImageView) findViewById(R.id.image1);
        // Starting with image0 means the first image lands in image1, and the first fadeOut runs
        // on the hidden image0.
        prevImageView = image0;
        fallbackImage = (ImageView) findViewById(R.id.fallbackImage);
        icon = (ImageView) findViewById(R.id.icon);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);

        // Hide all the views initially
        image0.setVisibility(GONE);
        image1.setVisibility(GONE);
        fallbackImage.setVisibility(GONE);
        icon.setVisibility(GONE);
        tabStrip.setVisibility(GONE);

        // Start with a 16dp height
        setLayoutParams(new RelativeLayout.LayoutParams(0, DisplayUtils.toPixels(context, 16.0F)));
    }
}

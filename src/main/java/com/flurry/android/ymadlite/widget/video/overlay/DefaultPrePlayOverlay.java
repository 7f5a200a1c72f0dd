package com.flurry.android.ymadlite.widget.video.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.common.util.Dips;
import com.flurry.android.common.util.ImageUtils;
import com.flurry.android.ymadlite.R;
import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * Default pre play overlay, which is shown over video content before video player starts playing
 * new clip.
 * <p/>
 * This overlay displays a background image according to
 * {@linkplain YahooNativeAdUnit.VideoSection#getPrePlayUrl()}. It will be automatically scaled
 * to fit current screen view.
 * <p/>
 * On user click event, this overlay triggers video view to play new clip, or to play in full
 * screen if full screen is enabled on the controller.
 */
public final class DefaultPrePlayOverlay extends VideoAdOverlay implements View.OnClickListener {

    /**
     * Compared against $_getClassId() in onClick to decide whether the click hook runs before
     * playback.
     */
    public static long $_classId = 1625614171L;

    /**
     * Creates a pre play overlay based on specified controller and configurations.
     */
    public DefaultPrePlayOverlay(VideoNativeAdController videoController) {
        mVideoController = videoController;
    }

    private void onClick$swazzle0(View v) {
        // Full screen takes precedence when enabled; otherwise playback starts in place with
        // play(), not replay().
        if (mVideoController.fullScreenEnabled()) {
            mVideoController.playInFullScreen();
        } else {
            mVideoController.play();
        }
    }

    @Override
    public void inflateIn(FrameLayout container) {
        Context context = container.getContext();
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView backgroundImage = new ImageView(context);
        backgroundImage.setLayoutParams(fillParams);
        backgroundImage.setBackgroundColor(Color.BLACK);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image and the play icon share this listener, so a click on either starts playback.
        backgroundImage.setOnClickListener(this);
        container.addView(backgroundImage);

        // Load background image
        String imageUrl = mVideoController.getNativeAdUnit().
                getVideoSection().getPrePlayUrl().toString();
        ImageUtils.loadImageIntoView(backgroundImage,
                mVideoController.getNativeAdUnit().getAdUnitData().getId(), imageUrl);

        // Impl. a play button
        int playIconSize = Dips.dipsToIntPixels(70, context);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
                playIconSize, playIconSize, Gravity.CENTER);
        ImageView playIcon = new ImageView(context);
        playIcon.setLayoutParams(playParams);
        playIcon.setOnClickListener(this);
        playIcon.setImageResource(R.drawable.icon_play);
        container.addView(playIcon);
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View v) {
        // Only run the click hook when this exact class handles the click
        if ($_getClassId() != $_classId) {
            onClick$swazzle0(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onClick$swazzle0(v);
    }

    private VideoNativeAdController mVideoController;
}

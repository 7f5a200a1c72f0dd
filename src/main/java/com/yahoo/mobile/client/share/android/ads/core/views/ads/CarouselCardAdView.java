package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.ui.R;

/**
 * Card ad used inside a carousel. The ad image is always shown, with a black background behind the
 * video.
 */
public class CarouselCardAdView extends CardAdView {

    private static final String TAG = "CarouselCardAdView";

    public CarouselCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates and returns an instance of the view represented by {@code R.layout.carousel_card_ad}
     * @param context The context
     * @param viewState The IAdView.ViewState
     * @param listener The IAdView.InteractionListener
     * @return An updated instance of the created view.
     */
    public static CarouselCardAdView createCarouselCardAdView(Context context, IAdView.ViewState viewState,
            IAdView.InteractionListener listener) {
        CarouselCardAdView cardAdView = (CarouselCardAdView) FrameLayout.inflate(context, R.layout.carousel_card_ad,
                null);
        cardAdView.update(viewState, listener);
        return cardAdView;
    }

    /**
     * Shows the ad image with a black background behind the carousel video
     */
    private void setExtraBlackPaddingForCarouselVideo() {
        ivAdImage.setVisibility(View.VISIBLE);
        // Opaque black in ARGB.
        ivAdImage.setBackgroundColor(0xFF000000);        
    }

    @Override
    public void postUpdate() {
        // Replaces the base postUpdate without calling super.
        setExtraBlackPaddingForCarouselVideo();
    }

    @Override
    public void updateMediaAspectRatio(Ad ad) {
        // Keep an aspect ratio that has already been set
        if (getMediaAspectRatio() > 0) {
            return;
        }
        super.updateMediaAspectRatio(ad);
    }
}

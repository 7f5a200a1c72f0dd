package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.flurry.android.common.util.NetworkUtils;
import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.internal.YahooNativeAdUnit.VideoSection;
import com.flurry.android.ymadlite.widget.gif.GifImageView;
import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.Ad.CPIAd;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.YahooAdUISettings;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.feedback.AdFeedback;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.loader.ImageLoader;
import com.yahoo.mobile.client.share.android.ads.core.loader.ImageLoader.LoadCallback;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy.CPCAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy.CPIAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.tiles.TilesPreTap;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.YMAdAspectRatioImageView;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.IllegalFormatException;

/**
 * A base class for implementing an ad view. This implementation of the ad view deals with the various render
 * policies, their effect on a variety of UI elements, as well as how an ad is loaded and rendered.
 *
 */
public abstract class AdViewBase extends FrameLayout implements IAdView {

    public class ImageLoaderContext implements LoadCallback {
        public int imageType;
        public ImageView imageView;

        /**
         * @param imageType
         * @param imageView
         */
        public ImageLoaderContext(int imageType, ImageView imageView) {
            this.imageType = imageType;
            this.imageView = imageView;
        }

        public Drawable applyIconTheme(Drawable drawable) {
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource. Clearing first removes a tint left by an
            // earlier theme when the current theme does not set the 0x2000 flag.
            Drawable d = drawable.mutate();
            d.clearColorFilter();

            Ad ad = getAd();

            if (ad != null) {
                AdCustomTheme theme = ((YahooAdUnitImpl) ad.getAdUnit()).getTheme();

                if (theme != null) {
                    if ((theme.getFlags() & AdCustomTheme.FLAG_AD_ICON_COLOR_FILTER) != 0L) {
                        int adIconColorFilter = theme.getAdIconColorFilter();
                        d.setColorFilter(adIconColorFilter, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            return d;
        }

        @Override
        public void apply(Drawable image) {
            // Type 1 is themed before display. Type 7 is never shown by this callback. Every other
            // type is shown unchanged.
            switch (imageType) {
            case ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON:
                image = applyIconTheme(image);
                break;

            case ImageUtil.IMAGE_FETCH_ATTR_VIDEO_PREPLAY:
                return;
            }
            showDrawable(image);
        }

        /**
         * Does the actual work of showing the drawable on the appropriate view.
         *
         * @param image NOT NULL
         */
        public void showDrawable(Drawable image) {
            imageView.setImageDrawable(image);
            // Tags the view with the URL under its own id, which ties the view to the ad it
            // currently shows. loadMedia clears this tag when it resets the view.
            imageView.setTag(imageView.getId(), ImageUtil.getImageUrl(getAd(), imageType));
        }

        /**
         * Drops a finished load unless its URL still equals the current ad's URL for this image
         * type. A slow load for an earlier ad then cannot overwrite a view that has been rebound
         * to another ad. Returns false when the current ad has no URL for this type.
         */
        @Override
        public boolean shouldUpdate(ImageLoader loader, Drawable image, String url) {
            URL currentUrl = ImageUtil.getImageUrl(getAd(), imageType);

            return currentUrl != null && url.equals(currentUrl.toExternalForm());
        }
    }

    private static final String TAG = AdViewBase.class.getSimpleName();

    public int lastTouchX;

    public int lastTouchY;

    /** VideoAdController object */
    private VideoNativeAdController mVideoAdController;

    private TilesPreTap tilesModule;

    public InteractionListener interactionListener;
    private IAdView.ViewState currentViewState;
    public boolean shouldRefreshLayout = true;
    private float aspectRatio = 0;

    /**
     * @param context non-null instance of application context
     * @param attrs
     */
    public AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only for AdImpl ads with a native tile unit. The tiles module is created once and
     * reused. The learn-more button is hidden for tile ads.
     */
    private void addTileAdIconLoader(Ad ad) {
        YahooNativeAdUnit flurryAdUnit = getFlurryAdUnit(ad);

        if (flurryAdUnit == null) {
            return;
        }

        if (flurryAdUnit.isTileAd()) {
            if (tilesModule == null) {
                tilesModule = new TilesPreTap();
            }

            tilesModule.addTileAdIconLoader(ad, this, getAssetContainer());

            updateLearnMoreVisibility(View.GONE, ad);
            updateLearnMoreButton();
        }
    }

    /**
     * Apply CPC render policy, updating or adding content based on the current state
     *
     * @param ad
     * @param renderPolicy
     * @param locale
     */
    private void applyCPCRenderPolicy(Ad ad,

            AdRenderPolicy renderPolicy, String locale) {

        // Text precedence, last assignment wins: the call-to-action text, then the video post-play
        // overlay, then the policy's learn-more text, then getDefaultLearnMoreText(). The
        // call-to-action text replaces the overlay even when it is empty, and then the fallbacks
        // apply.
        String ctaText = null;
        CPCAdRenderPolicy cpcPolicy = (CPCAdRenderPolicy) renderPolicy;

        if (cpcPolicy != null) {
            getLearnMoreTextView().setTextColor(cpcPolicy.getLearnMoreTextColor());
        }

        // media type 1 is a video
        if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
            String overlayText = ad.getVideoSection().getPostPlayOverlayString();
            if (!StringUtil.isEmpty(overlayText)) {
                ctaText = overlayText;
            }
        }

        // if the publisher added a dynamic CTA text with non-call action type, we should use that text instead of the default text
        if (ad.isCallActionAvailable() || ad.isDynamicNonCallCTAAvailable()) {
            ctaText = ad.getCallToActionSection().getCallToActionText();
        }

        // use default text if no CTA text is available
        if (StringUtil.isEmpty(ctaText)) {
            if (cpcPolicy != null) {
                ctaText = cpcPolicy.getLearnMoreText(locale);
            }

            if (StringUtil.isEmpty(ctaText)) {
                ctaText = getDefaultLearnMoreText();
            }
        }

        updateLearnMoreText(ad, ctaText);

        updateLearnMoreVisibility(View.VISIBLE, ad);

        // The call button styling is applied only for call actions. Otherwise the plain button is
        // restored, so a view reused from a call ad loses its call styling.
        if (ad.isCallActionAvailable()) {
            decorateCtaButton(cpcPolicy);
        } else {
            resetLearnMoreButton();
        }
    }

    /**
     * Customize the CPC-specific CTA button with one from render policy
     *
     * @param cpcPolicy
     */
    private void decorateCtaButton(final CPCAdRenderPolicy cpcPolicy) {
        final TextView installTextView = getLearnMoreTextView();
        installTextView.setBackgroundResource(R.drawable.btn_c2c_install_card);

        // update the text size and color
        if (cpcPolicy != null) {
            installTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cpcPolicy.getCtaButtonTextSize());
            installTextView.setTextColor(cpcPolicy.getCtaButtonTextColor());
        }

        // update border/background color
        GradientDrawable shape = (GradientDrawable) installTextView.getBackground();
        if (shape != null && cpcPolicy != null) {
            // A 2-unit border converted to pixels for the current display.
            int borderSize = DisplayUtils.toPixels(getContext(), 2);
            shape.setStroke(borderSize, cpcPolicy.getCtaButtonBorderColor());
            shape.setColor(cpcPolicy.getCtaButtonBackgroundColor());
        }

        // update icon url
        if (cpcPolicy != null) {
            URL iconUrl = null;
            // If the policy's icon URL cannot be parsed, only an error is logged, and the button
            // keeps its styling with no icon.
            try {
                iconUrl = new URL(cpcPolicy.getC2cButtonIconUrl());
                LoadCallback c = new LoadCallback() {
                    @Override
                    public void apply(Drawable image) {
                        // The icon is tinted with the button text colour so both match.
                        Drawable wrappedDrawable = DrawableCompat.wrap(image);
                        DrawableCompat.setTint(wrappedDrawable, cpcPolicy.getCtaButtonTextColor());
                        installTextView.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
                        installTextView.setCompoundDrawablePadding(5);
                    }

                    @Override
                    public boolean shouldUpdate(ImageLoader loader, Drawable image, String url) {
                        return true;
                    }
                };
                new ImageLoader(iconUrl, "action icon", c, getContext()).fetch();
            } catch (MalformedURLException e) {
                Log.e(TAG, "url is not valid");
            }
        }
    }

    /**
     * Determine the displayed app rating depending on the ad's rating and the
     * minimum rating criteria set in the render policy
     *
     * @param cpiAd
     * @return the rating, or null if it should not be shown
     */

    public static Double determineDisplayedRating(final CPIAd cpiAd) {
        // A negative value means no rating, and null is returned. Without a CPI render policy the
        // minimum is 0, so any non-negative rating shows. For example, 70 against a minimum of 80
        // returns null, and 85 returns 85.0.
        double ratingValue = cpiAd.getRatingPercent();

        if (ratingValue < 0) {
            return null;
        }

        // Throws ClassCastException for a CPIAd that is not an AdImpl.
        AdImpl adImpl = (AdImpl) cpiAd;
        AdRenderPolicy policy = adImpl.getRenderPolicy();

        double minRatingToShow = 0;
        if (policy != null && (policy instanceof AdRenderPolicy.CPIAdRenderPolicy)) {
            CPIAdRenderPolicy cpiRenderPolicy = (CPIAdRenderPolicy) policy;
            minRatingToShow = cpiRenderPolicy.getMinAppRatingVisibility();
        }
        if (ratingValue < minRatingToShow) {
            return null;
        }
        return ratingValue;
    }

    private YahooNativeAdUnit getFlurryAdUnit(Ad ad) {
        // Ads that are not AdImpl never have a native unit here, so callers treat them as non-tile
        // ads.
        if (!(ad instanceof AdImpl)) {
            return null;
        }

        return ad.getFlurryAdUnit();
    }
    /**
     * The ad is visible unless feedback is enabled and its feedback state is other than 0 or 1
     */
    private boolean isAdVisible(Ad ad) {
        // Feedback states 0 and 1 still show the ad. Any other state hides it once feedback is
        // enabled.
        return !(ad.isFeedbackEnabled())
                || (ad.getFeedbackState() == AdFeedback.FEEDBACK_STATE_DISABLED)
                || (ad.getFeedbackState() == AdFeedback.FEEDBACK_STATE_INIT);
    }

    /**
     * check auto play setting
     *
     * @return true if the video may start playing automatically
     */
    private boolean isAutoPlayEnable() {
        boolean canAutoPlay = false;
        int autoPlayState = YahooAdUISettings.getVideoAdAutoPlayState();
        // 0 never autoplays, 1 autoplays only on Wi-Fi, and 2 always autoplays. Any other value
        // needs both the app's autoplay setting and Wi-Fi.
        switch (autoPlayState) {
        case YahooAdUISettings.AUTOPLAY_NEVER:
            canAutoPlay = false;
            break;
        case YahooAdUISettings.AUTOPLAY_WIFI_ONLY:
            canAutoPlay = NetworkUtils.isWifiConnected(getContext());
            break;
        case YahooAdUISettings.AUTOPLAY_ALWAYS:
            canAutoPlay = true;
            break;
        default:
            canAutoPlay = (YahooAdUISettings.canAutoPlayVideoAppSetting()
                    && NetworkUtils.isWifiConnected(getContext()));
            break;
        }
        return canAutoPlay;
    }

    /**
     * Load and (animate if applicable) the GIF image specified by the given gif URL
     *
     * @param gifUrl
     */
    private void loadGifImage(String gifUrl) {
        GifImageView image = (GifImageView) getAdImageView();
        image.loadGifImage(gifUrl);
    }

    // Loads the ad's image or video into the view, unless the ad is hidden by feedback.
    private void loadMedia(Ad ad, ViewState currentViewState) {
        if (!(isAdVisible(ad))) {
            return;
        }

        // load image to target
        final ImageView image = getAdImageView();

        int mediaType = ad.getMediaType();

        // The image path is taken for media type 0, or for any type when there is no asset
        // container, since video needs that container. Media types other than 0 and 1 with a
        // container load nothing.
        if (mediaType == 0 || getAssetContainer() == null) {
            // hide any video object that may be showing
            FrameLayout videoContainer = getVideoContainer();
            if (videoContainer != null) {
                videoContainer.setVisibility(View.GONE);
            }

            if (image != null) {
                // Clearing the drawable and its URL tag keeps the previous ad's picture from
                // showing while the new one loads.
                image.setImageDrawable(null);
                image.setTag(image.getId(), null);
                image.setBackgroundColor(0x00000000);
                if (image instanceof YMAdAspectRatioImageView) {
                    ((YMAdAspectRatioImageView) image).setAspectRatio(getMediaAspectRatio());
                }
                image.setVisibility(View.VISIBLE);
            }

            showAdImage(currentViewState);
        } else {
            if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {// video cases
              // Handle the video

                // hide the ImageView and its containers, in case the video Icon is still showing
                if (image != null) {
                    image.setImageDrawable(null);
                    image.setTag(image.getId(), null);
                    image.setBackgroundColor(0xFF000000);    //Sets ImageView background to black
                    image.setVisibility(View.GONE);
                }

                // Created once and reused for later ads shown in this view.
                if (mVideoAdController == null) {
                    mVideoAdController = new VideoNativeAdController();
                }

                YahooNativeAdUnit flurryAdUnit = ad.getFlurryAdUnit();

                boolean canAutoPlay = isAutoPlayEnable();
                // Display type 2 is treated as full width, here and in showAdImage.
                boolean isFullWidth = (ad.getAdUnit().getDisplayType() == YahooAdUnit.DISPLAY_TYPE_CAROUSEL);

                // only videos that are neither tile ads, auto-looping nor full width offer full screen;
                // the others show the audio icon instead
                final boolean isTileAd = flurryAdUnit.isTileAd();
                final boolean offerFullScreen = (!isTileAd
                        && !flurryAdUnit.getVideoSection().getIsAutoLoop()
                        && !isFullWidth);

                AdRenderPolicy renderPolicy = ((AdImpl) ad).getRenderPolicy();
                String locale = getContext().getResources().getConfiguration().locale.toString();
                String errorText = "";
                String replayText = "";
                // if render policy does not have error text, use the resource
                if (renderPolicy != null) {
                    errorText = renderPolicy.getVideoErrorText(locale);
                }
                if (TextUtils.isEmpty(errorText)) {
                    errorText = getContext().getResources().getString(R.string.ymad_video_error);
                }

                // if render policy does not have replay text, use the resource
                if (renderPolicy != null) {
                    replayText = renderPolicy.getVideoReplayText(locale);
                }

                if (TextUtils.isEmpty(replayText)) {
                    replayText = getContext().getResources().getString(R.string.ymad_video_replay);
                }

                String defaultOverlayText = null;
                // Interaction type 1 expects a CPC policy and type 2 a CPI policy. A policy of the
                // other kind throws ClassCastException.
                if (ad.getInteractionType() == Ad.INTERACTION_TYPE_CPC) {
                    if (renderPolicy != null) {
                        defaultOverlayText = ((CPCAdRenderPolicy) renderPolicy).getLearnMoreText(locale);
                    }

                } else if (ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI) {
                    if (renderPolicy != null) {
                        defaultOverlayText = ((CPIAdRenderPolicy) renderPolicy).getInstallText(locale);
                    }
                }
                // when default overlay text is empty, then use default learn more text
                if (StringUtil.isEmpty(defaultOverlayText)) {
                    if (StringUtil.isEmpty(defaultOverlayText)) {
                        defaultOverlayText = getDefaultLearnMoreText();
                    }
                }

                mVideoAdController.setNativeVideoAd(ad.getFlurryAdUnit(), getAssetContainer())
                        .setAudioEnabled(false)  // set mute initially
                        .setAutoLoopEnabled(ad.getVideoSection().getIsAutoLoop())
                        .setAutoPlayEnabled(canAutoPlay)
                        .setAudioIconVisible(!offerFullScreen)
                        .setFullScreenEnabled(offerFullScreen)
                        .setFullScreenIconVisible(offerFullScreen)
                        .setDefaultOverlayProvider(replayText, errorText, defaultOverlayText);

                // Split view is configured only when a policy exists. Otherwise the controller
                // keeps whatever it already had.
                if (renderPolicy != null) {
                    mVideoAdController.setFullScreenSplitViewEnabled(renderPolicy.isVideoSplitViewEnabled());
                }

                // Unlike the image path, this assumes getVideoContainer() is non-null.
                mVideoAdController.loadVideoAdView(getVideoContainer(), currentViewState.getPosition());
                getVideoContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    private void resetLearnMoreButton() {
        TextView installTextView = getLearnMoreTextView();
        installTextView.setBackgroundResource(R.drawable.btn_install_card);
        // getDimension() already returns pixels, hence PX here, while decorateCtaButton sets its
        // size in SP.
        installTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.source_font_size));
    }

    /**
     * Show an ad image with the required size
     *
     * @param currentViewState - The view state to base the view on
     */
    private void showAdImage(ViewState currentViewState) {
        Ad ad = currentViewState.getAd();

        int imageType;
        // Full-width ads use image type 9, all others type 0.
        if (ad.getAdUnit().getDisplayType() == YahooAdUnit.DISPLAY_TYPE_CAROUSEL) {
            imageType = ImageUtil.IMAGE_FETCH_ATTR_CAROUSEL;
        } else {
            imageType = ImageUtil.IMAGE_FETCH_ATTR_HQ;
        }
        URL imageUrl = ImageUtil.getImageUrl(ad, imageType);

        ImageView image = getAdImageView();
        // The image is hidden only when neither the 1200x627 nor the 627x627 image exists.
        if (ad.get1200By627Image() == null && ad.get627By627Image() == null) {
            image.setVisibility(View.GONE);
        } else {
            // --- Check how to decode the image. Use 'GIF Decoder' if this is a '.gif' image
            if (imageUrl.getPath().endsWith(".gif") && image instanceof GifImageView) {

                loadGifImage(imageUrl.toExternalForm());
            } else {
                ImageUtil.triggerImageFetch(image, imageUrl, imageType, false,
                        getImageLoaderContext(imageType, image), getContext());
            }

            // Forces the next onMeasure to size the media view for the new image.
            shouldRefreshLayout = true;
        }

    }

    private float updateVideoAspectRatio(Ad ad) {
        //calculate the video aspect ratio
        float videoAspectRatio = 1;
        VideoSection videoSection = ad.getVideoSection();
        // Always at most 1, the shorter side over the longer, whatever the orientation. For
        // example, 1920x1080 and 1080x1920 both give 0.5625. Missing or zero dimensions give 1.
        if (videoSection.getHeight() > 0 && videoSection.getWidth() > 0) {
            int videoHeight = videoSection.getHeight();
            int videoWidth = videoSection.getWidth();

            if (videoWidth > videoHeight) {
                videoAspectRatio = (float) videoHeight / videoWidth;
            } else {
                videoAspectRatio = (float) videoWidth / videoHeight;
            }
        }
        return videoAspectRatio;
    }

    /**
     * Action the details of CPI ad type
     *
     * @param ad
     * @param renderPolicy
     * @param locale
     */
    public void applyCPIRenderPolicy(Ad ad,

            AdRenderPolicy renderPolicy, String locale) {
        CPIAdRenderPolicy cpiPolicy = (CPIAdRenderPolicy) renderPolicy;

        // configure theme
        if (cpiPolicy != null) {
            updateRelatedTextColor(cpiPolicy);
        }

        // Same precedence as the CPC case: call-to-action text over overlay, then the policy's
        // install text, then ymad_install_now.
        String ctaText = null;

        // media type 1 is a video
        if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
            String overlayText = ad.getVideoSection().getPostPlayOverlayString();
            if (!StringUtil.isEmpty(overlayText)) {
                ctaText = overlayText;
            }
        }

      //if the publisher added a dynamic CTA text with non-call action type, we should use that text instead of the default text
        if (ad.isCallActionAvailable() || ad.isDynamicNonCallCTAAvailable()) {
            ctaText = ad.getCallToActionSection().getCallToActionText();
        }

        // use default text if no CTA text is available
        if (StringUtil.isEmpty(ctaText)) {
            if (cpiPolicy != null) {
                ctaText = cpiPolicy.getInstallText(locale);
            }

            if (StringUtil.isEmpty(ctaText)) {
                ctaText = getContext().getString(R.string.ymad_install_now);
            }
        }

        updateInstallText(ad, ctaText);
    }

    /**
     * Apply the ad's render policy according to its interaction type
     *
     * @param currentViewState
     */
    public void applyRenderPolicy(ViewState currentViewState) {
        // Returns without touching any view when shouldApplyRenderPolicy reports false.
        if (!(shouldApplyRenderPolicy(currentViewState))) {
            return;
        }

        setRenderPolicyOnRelatedViews(currentViewState);

        // apply type-dependent priorities
        Ad ad = currentViewState.getAd();

        AdImpl adImpl = (AdImpl) ad;
        AdRenderPolicy renderPolicy = adImpl.getRenderPolicy();
        String locale = getContext().getResources().getConfiguration().locale.toString();

        // Interaction types other than 1 and 2 get no policy, but tile icons are still loaded
        // below.
        switch (ad.getInteractionType()) {
        case Ad.INTERACTION_TYPE_CPC:
            applyCPCRenderPolicy(ad, renderPolicy, locale);
            break;

        case Ad.INTERACTION_TYPE_CPI:
            applyCPIRenderPolicy(ad, renderPolicy, locale);
            break;
        }

        // add the images loader for all tile ad icon image views
        addTileAdIconLoader(ad);
    }

    public String downloadCountString(CPIAd cpiAd) {
        int downloadCountValue = cpiAd.getDownloadCountValue();
        // Zero or negative counts show nothing.
        if (downloadCountValue <= 0)
            return null;

        String downloadText = null;
        AdImpl adImpl = (AdImpl) cpiAd;
        if (adImpl.getRenderPolicy() instanceof AdRenderPolicy.CPIAdRenderPolicy) {
            AdRenderPolicy.CPIAdRenderPolicy cpiRenderPolicy = (AdRenderPolicy.CPIAdRenderPolicy) adImpl.getRenderPolicy();
            String currentLocale = getContext().getResources().getConfiguration().locale.toString();
            String textFormat = cpiRenderPolicy.getDownloadsText(currentLocale);
            if (!StringUtil.isEmpty(textFormat)) {
                try {
                    // The policy text is a format pattern taking the count, so "%d downloads" with
                    // 1500 gives "1500 downloads". An invalid pattern for an int falls back to the
                    // resource string.
                    downloadText = String.format(textFormat, downloadCountValue);
                } catch (IllegalFormatException e) {
                }
            }

        }

        if (downloadText == null) {
            downloadText = getContext().getString(R.string.ymad_app_download_count_format, downloadCountValue);
        }

        return downloadText;
    }

    public View findChildViewAtLastTouch() {
        ViewGroup contentWrapper = getContentWrapper();
        if (null == contentWrapper) {
            return null;
        }
        View childView = null;
        Rect tempRect = new Rect();
        // Returns the first visible child, in child order, whose hit rectangle contains the last
        // recorded touch. Returns null when there is none or no wrapper.
        for (int i = 0; i < contentWrapper.getChildCount(); ++i) {
            View candidateView = contentWrapper.getChildAt(i);
            if (candidateView.getVisibility() != View.VISIBLE) {
                continue;
            }

            tempRect.setEmpty();
            candidateView.getHitRect(tempRect);
            if (tempRect.contains(lastTouchX, lastTouchY)) {
                childView = candidateView;
                break;
            }
        }
        return childView;
    }

    @Override
    public Ad getAd() {
        return currentViewState == null ? null : currentViewState.getAd();
    }

    public abstract FrameLayout getAssetContainer();

    public abstract ImageView getAdIcon();

    public abstract ImageView getAppIcon();

    public abstract ImageView getAdImageView();

    public abstract String getDefaultLearnMoreText();

    public ImageLoaderContext getImageLoaderContext(int imageType, ImageView imageView) {

        return new ImageLoaderContext(imageType, imageView);
    }

    public abstract Point getInstallButtonPadding();

    public abstract TextView getInstallButtonTextView();

    public abstract TextView getLearnMoreTextView();

    public float getMediaAspectRatio() {
        return aspectRatio;
    }

    public abstract ViewGroup getContentWrapper();

    public AdCustomTheme getTheme() {
        return currentViewState == null ? null : currentViewState.getTheme();
    }

    /**
     * @return the mVideoAdController
     */
    public VideoNativeAdController getVideoAdController() {
        return mVideoAdController;
    }

    public abstract FrameLayout getVideoContainer();

    public abstract void initializeElements();

    /**
     * return true if this view is in a collapsed state
     */
    @Override
    public boolean isViewCollapsed() {
        return false;
    }

    /**
     * Load the app icon for the given ad view state
     *
     * @param currentViewState
     */
    public void loadAdAppIcon(ViewState currentViewState) {
        URL iconUrl = ImageUtil.getImageUrl(currentViewState.getAd(),
                ImageUtil.IMAGE_FETCH_ATTR_APP_ICON);
        ImageView iconImageView = getAppIcon();
        // With no URL the icon is made INVISIBLE, so it keeps its space in the layout.
        if (iconUrl != null) {
            iconImageView.setVisibility(View.VISIBLE);
            ImageUtil.triggerImageFetch(iconImageView, iconUrl,
                    ImageUtil.IMAGE_FETCH_ATTR_APP_ICON, false,
                    getImageLoaderContext(ImageUtil.IMAGE_FETCH_ATTR_APP_ICON, iconImageView),
                    getContext());
        } else {
            iconImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void loadAdDollarSignIcon(ViewState currentViewState) {
        URL adIconUrl = ImageUtil.getImageUrl(currentViewState.getAd(),
                ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON);
        ImageView adIconImageView = getAdIcon();
        if (adIconUrl != null) {
            ImageUtil.triggerImageFetch(adIconImageView, adIconUrl,
                    ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON, true,
                    getImageLoaderContext(ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON, adIconImageView),
                    getContext());
        } else {
            AdCustomTheme theme = getTheme();
            // The built-in sponsored icon is tinted under the same theme flag as applyIconTheme.
            // Otherwise its filter is cleared.
            if (theme != null && (theme.getFlags() & AdCustomTheme.FLAG_AD_ICON_COLOR_FILTER) != 0L) {
                Drawable sponsorIcon = getResources().getDrawable(R.drawable.ic_sponsored);
                if (sponsorIcon != null) {
                    sponsorIcon.setColorFilter(theme.getAdIconColorFilter(), PorterDuff.Mode.SRC_ATOP);
                    adIconImageView.setImageDrawable(sponsorIcon);
                }
            } else {
                Drawable sponsorIcon = getResources().getDrawable(R.drawable.ic_sponsored);
                if (sponsorIcon != null) {
                    sponsorIcon.setColorFilter(null);
                    adIconImageView.setImageDrawable(sponsorIcon);
                }
            }
        }
    }

    /**
     * @param actionContext
     */
    public void notifyAdClicked(InteractionContext actionContext) {
        if (interactionListener != null) {
            interactionListener.onAdClicked(this, actionContext);
        }
    }

    /**
     * @param actionContext
     */
    public void notifyCallClicked(InteractionContext actionContext) {

        if (interactionListener != null) {
            interactionListener.onCallButtonClicked(this, actionContext);
        }
    }

    public void notifyInfoIconClicked(InteractionContext actionContext) {

        if (interactionListener != null) {
            interactionListener.onInfoIconClicked(this, actionContext);
        }
    }

    public void notifyShowFeedback(InteractionContext actionContext) {

        if (interactionListener != null) {
            interactionListener.onShowFeedback(this, actionContext);
        }
    }

    public void notifyShowFeedbackLearnMore(InteractionContext actionContext) {

        if (interactionListener != null) {
            interactionListener.onFeedbackLearnMoreClicked(this, actionContext);
        }
    }

    /**
     * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the next onMeasure recompute the media size for the new configuration.
        shouldRefreshLayout = true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Called after the children exist, so the abstract view getters can find them.
        initializeElements();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The asset container is sized when present, otherwise the image view. Its layout params
        // must be RelativeLayout.LayoutParams or the cast throws.
        View view = (getAssetContainer() != null) ? getAssetContainer() : getAdImageView();
        if (view != null) {
            if (shouldRefreshLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Width is the measured width minus this view's padding, the child's margins and
                // the child's padding. Height is that width times the height-to-width ratio. For
                // example, 1080 with 16 padding on each side and nothing else gives 1048, and a
                // ratio of 0.5225 gives 547. A ratio of 0 collapses the height to 0.
                params.width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight()
                        - params.leftMargin - params.rightMargin - view.getPaddingLeft() - view.getPaddingRight();
                params.height = (int) (getMediaAspectRatio() * params.width);
            }
            getAdImageView().setScaleType(ScaleType.FIT_CENTER);
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded before super handles the event, so click handling can use
        // findChildViewAtLastTouch.
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * Records the clicked hit region on the ad and performs the user action with an interaction context for it.
     *
     * @param actionId the user action to perform
     * @param whichClicked the hit region that was clicked
     */
    public final void performUserAction(int actionId, int whichClicked) {
        // The hit region is stored on the ad before the subclass acts, so getAd() must be non-null
        // here.
        InteractionContext actionContext = createInteractionContext(whichClicked);
        getAd().setClickHitRegion(whichClicked);

        performUserAction(actionId, actionContext);
    }

    /**
     * Override to perform any view-specific actions associated with the a user interaction.
     *
     * @param actionId the user action to perform
     * @param context
     *
     */
    public abstract void performUserAction(int actionId, InteractionContext context);

    /**
     * Stores the interaction listener and tells whether the ad or the theme differ from the current ones.
     *
     * @param currentViewState
     * @param interactionListener
     * @return true If the view data or theme changed.
     */
    public boolean preUpdate(ViewState currentViewState, InteractionListener interactionListener) {
        Ad ad1 = getAd();
        Ad ad2 = currentViewState.getAd();

        AdCustomTheme customTheme1 = getTheme();
        AdCustomTheme customTheme2 = currentViewState.getTheme();

        setInteractionListener(interactionListener);

        // Compares by reference, not equals(). A new but equal ad or theme object still counts as
        // a change. The listener is replaced even when nothing changed.
        return (ad1 != ad2 || customTheme1 != customTheme2);
    }

    /**
     * Set media aspect ratio.
     *
     * @param aspectRatio ratio of height to width.
     */
    @Override
    public void setMediaAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setInteractionListener(InteractionListener interactionListener) {

        this.interactionListener = interactionListener;
    }

    /**
     * Check whether there was a change to the ad's media type or call to action, or the new ad has no render policy.
     *
     * @return false if any of these changed, true otherwise
     */
    public boolean shouldApplyRenderPolicy(ViewState currentViewState) {
        Ad currentAd = null;
        AdCustomTheme currentTheme = null;
        boolean applyRenderPolicy = false;

        Ad newAd = currentViewState.getAd();
        currentAd = getAd();
        currentTheme = getTheme();
        AdCustomTheme newTheme = currentViewState.getTheme();

        AdImpl adImpl = (AdImpl) newAd;
        AdRenderPolicy newPolicy = adImpl.getRenderPolicy();

        // Each clause can only turn the flag on. A null policy, a changed media type, a
        // call-to-action section appearing or disappearing, or a changed call-to-action type or
        // text each make this method return false. With no previous ad, only a null policy does.
        applyRenderPolicy = newPolicy == null;
        applyRenderPolicy = applyRenderPolicy || (currentAd != null && currentAd.getMediaType() != newAd.getMediaType());
        applyRenderPolicy = applyRenderPolicy || (currentAd != null && currentAd.getCallToActionSection()  == null && newAd.getCallToActionSection() != null);
        applyRenderPolicy = applyRenderPolicy || (currentAd != null && currentAd.getCallToActionSection()  != null && newAd.getCallToActionSection() == null);
        applyRenderPolicy = applyRenderPolicy || (currentAd != null && currentAd.getCallToActionSection()  != null && newAd.getCallToActionSection() != null
          && (!currentAd.getCallToActionSection().getCallToActionType().equals(newAd.getCallToActionSection().getCallToActionType())
            ||!currentAd.getCallToActionSection().getCallToActionText().equals(newAd.getCallToActionSection().getCallToActionText())));
        return !applyRenderPolicy;
    }

    /**
     * Let appropriate elements/components in the view match the styles specified in currentViewState.getTheme()
     *
     * @param currentViewState STRICTLY NON-NULL
     */
    public abstract void applyTheme(ViewState currentViewState);

    /**
     * This helper method is only used to create interaction context with different hit region
     *
     * @param whichClicked
     * @return
     */
    public abstract InteractionContext createInteractionContext(int whichClicked);

    @Override
    public void update(ViewState currentViewState, InteractionListener interactionListener) {
        if (currentViewState == null) {
            return;
        }

        //step 1, preUpdate() check models and render policies
        boolean isChanged = preUpdate(currentViewState, interactionListener);
        if (isChanged) {
            //step 2, apply render policy and theme
            applyRenderPolicy(currentViewState);
            applyTheme(currentViewState);

            //step 3, Update the view state
            updateAdView(currentViewState);

            postUpdate();
        }

        // Finish updating: Save the current state
        this.currentViewState = currentViewState;
    }

    public void postUpdate() {
    }

    /**
     * Set ViewState to supporting views, such as AdInfoView and FeedbackView etc
     *
     * @param currentViewState STRICTLY NON-NULL
     */
    public abstract void setRenderPolicyOnRelatedViews(ViewState currentViewState);

    /**
     * Update the view for a CPC ad - used by {@link #updateAdView(ViewState)}
     *
     * @param ad, ad
     */
    public abstract void updateCPCAdView(Ad ad);

    /**
     * Update the view for a CPI ad - used by {@link #updateAdView(ViewState)}
     *
     * @param currentViewState
     */
    public abstract void updateCPIAdView(ViewState currentViewState);

    /**
     * This will populate the card content. It will also ensure that the right height and style of the card are used,
     * based on the state and theme.
     *
     * @param currentViewState NON-NULL
     */
    public abstract void updateContentView(ViewState currentViewState);

    /**
     * The timer will be updated separately.
     *
     * @param ad NON-NULL
     */
    public abstract void updateCountdownTime(Ad ad);

    public void updateInstallText(Ad ad, String text) {
        getInstallButtonTextView().setText(text);
    }

    public abstract void updateRelatedTextColor(CPIAdRenderPolicy cpiPolicy);

    public void updateLearnMoreButton() {
    }
    public void updateLearnMoreText(Ad ad, String text) {
        getLearnMoreTextView().setText(text);
    }

    /**
     * Set the visibility of the learn more button.
     *
     * @param position the visibility to apply
     * @param ad
     */
    public void updateLearnMoreVisibility(int position, Ad ad) {
        YahooNativeAdUnit flurryAdUnit = getFlurryAdUnit(ad);
        TextView learnMoreTextView = getLearnMoreTextView();

        // tile ads keep the learn more button hidden
        if (flurryAdUnit != null && flurryAdUnit.isTileAd()) {
            // reserve the space of its size while invisible
            learnMoreTextView.setVisibility(View.INVISIBLE);
        } else {
            if (learnMoreTextView.getVisibility() != position) {
                learnMoreTextView.setVisibility(position);
            }
        }
    }

    /**
     * update the aspect ratio that is used for image rendering
     *
     * @param ad
     */
    public void updateMediaAspectRatio(Ad ad) {
        // update media aspect ratio
        float mediaAspectRatio = 0;

        if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
            mediaAspectRatio = updateVideoAspectRatio(ad);
        } else {
            AdImage image = ad.get1200By627Image();
            // Only the 1200x627 image sets the ratio, giving 627/1200 ≈ 0.5225. Without it the
            // ratio stays 0.
            if (image != null && image.getHeight() > 0 && image.getWidth() > 0) {
                mediaAspectRatio = (float) image.getHeight() / image.getWidth();
            }
        }

        setMediaAspectRatio(mediaAspectRatio);
    }

    /**
     * Update the content, media and type-specific parts of the view for the given view state.
     *
     * @param currentViewState
     */

    public void updateAdView(ViewState currentViewState) {
        Ad ad = currentViewState.getAd();
        // Content is filled first. The media and the type-specific parts follow.
        updateContentView(currentViewState);

        // only reload the media when the ad changed
        if (ad != getAd()) {
            updateMediaAspectRatio(ad);
            loadMedia(ad, currentViewState);
        }

        switch (ad.getInteractionType()) {
        case Ad.INTERACTION_TYPE_CPC:
            updateCPCAdView(ad);
            break;

        case Ad.INTERACTION_TYPE_CPI:
            updateCPIAdView(currentViewState);
            break;
        }

        updateCountdownTime(ad);
    }

}

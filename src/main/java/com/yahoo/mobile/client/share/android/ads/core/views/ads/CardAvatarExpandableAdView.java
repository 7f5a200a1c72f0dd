/*
 * Renders an expandable ad card whose app icon is drawn as a circle. For media type 1 ads, the
 * call-to-action first shows play-video text and a first tap expands the card; toggleVideoCTAText
 * then crossfades between collapsed and expanded CTA strings. updateAdView fills in the app name,
 * icon, title line count and rating count. The icon is fetched through RoundedImageLoaderContext,
 * which crops it into a circle using the view's shared paint. During layout, the bottom padding
 * switches by current height and header views that would overlap are hidden.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.InteractionContext;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.loader.AdImageCache;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.ExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Expandable ad view shown as a card, with a round avatar image for the app icon.
 */
public class CardAvatarExpandableAdView extends ExpandableAdView {
    public static final int ZERO_VALUE = 0;

    public TextView tvRatingCount;

    public FrameLayout videoContainer;
    public ImageView ivVideoPlay;

    public String collapsedCtaText;
    public String expandedCtaText;
    public String playVideoText;

    public int collapsedCTABottomMargin;
    public int expandedPaddingBottom;

    /**
     * Collapsed height in dp; it is converted to pixels once in the constructor and not recomputed
     * if this field changes later.
     */
    public int initCollapsedHeightInDP = 62;
    public int initCollapsedHeightInPx = ZERO_VALUE;

    public CardAvatarExpandableAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created up front so the image loader context usually finds a paint to reuse; it still
        // creates one if this is null.
        paint = new Paint();
        initCollapsedHeightInPx = DisplayUtils.toPixels(getContext(), initCollapsedHeightInDP);
    }

    public static CardAvatarExpandableAdView createExpandableAdView(
            Context context, IAdView.ViewState viewState, IAdView.InteractionListener interactionListener) {
        // Inflated with a null root, so the layout's root element must be this class or the cast
        // fails; update then binds the state and listener.
        CardAvatarExpandableAdView adView = (CardAvatarExpandableAdView) FrameLayout.inflate(
                context, R.layout.card_avatar_expandable_ad, null);
        adView.update(viewState, interactionListener);
        return adView;
    }

    /**
     * initialize views
     */
    @Override
    public void initializeElements() {
        super.initializeElements();

        // Views are looked up by tag, not id; each field stays null if the layout has no view with
        // that tag.
        ivVideoPlay = (ImageView) findViewWithTag("ads_ivVideoPlay");
        tvRatingCount = (TextView) findViewWithTag("ads_tvRatingCount");
        videoContainer = (FrameLayout) findViewWithTag("ads_flVideoContainer");

        TextFontUtils.setFont(getContext(), tvRatingCount, TextFontUtils.Font.ROBOTO_MEDIUM);

        // Bottom padding for the collapsed and expanded states, read once here and chosen by
        // getExpandablePaddingBottom.
        collapsedCTABottomMargin = (int) getResources().getDimension(R.dimen.card_avatar_expandable_padding_bottom);
        expandedPaddingBottom = (int) getResources().getDimension(
                R.dimen.card_avatar_expandable_padding_bottom_expanded);
    }

    @Override
    public AdViewBase.ImageLoaderContext getImageLoaderContext(int imageType, ImageView view) {
        return new RoundedImageLoaderContext(imageType, view);
    }

    @Override
    public void applyRenderPolicy(IAdView.ViewState viewState) {
        Ad ad = viewState.getAd();
        AdImpl adImpl = (AdImpl) ad;
        // Assumes the ad is an AdImpl with an ExpandablePhoneAdRenderPolicy; any other type throws
        // ClassCastException here.
        ExpandablePhoneAdRenderPolicy policy = (ExpandablePhoneAdRenderPolicy) adImpl.getRenderPolicy();
        
        // The policy text is looked up by the locale string, and the resource string is the
        // fallback when it is empty. It is resolved before the superclass call.
        playVideoText = policy.getPlayVideoText(getResources().getConfiguration().locale.toString());
        if (StringUtil.isEmpty(playVideoText)) {
            playVideoText = getResources().getString(R.string.ymad_play_video);
        }

        super.applyRenderPolicy(viewState);
    }

    @Override
    public void addExpansionViews() {
        allExpansionViews.add(assetContainer);
        allExpansionViews.add(tvSummary);
        allExpansionViews.add(tvDownloads);
        allExpansionViews.add(tvAppName);
        allExpansionViews.add(vCpiBottomPadding);
    }

    @Override
    public void updateAppNameVisibility(int visibility, Ad ad) {
        // The visibility argument is ignored: the app name is always made visible.
        tvAppName.setVisibility(View.VISIBLE);
    }

    @Override
    public int getRegionOfChild(View childView) {
        if (childView != null && childView.getId() == R.id.ivAppIcon) {
            // The app icon child is mapped to the fixed region 6; every other child gets the
            // superclass result.
            return 6;
        }

        return super.getRegionOfChild(childView);
    }

    @Override
    public void adjustTextMargins(Ad ad) {
        AdRenderPolicy policy = ((AdImpl) ad).getRenderPolicy();
        if (policy instanceof ExpandablePhoneAdRenderPolicy) {
            ExpandablePhoneAdRenderPolicy pp = (ExpandablePhoneAdRenderPolicy) policy;
            setMarginInfoIcon(pp);
        }

        if (expandable || ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI) {
            int iconSize = 0;
            View actionView = getActionView(ad);
            if (actionView != null) {
                // Measuring with UNSPECIFIED on both axes gives the action view's natural width.
                // The title margin selected by 2 is then set to that width plus titleMargin, or to
                // titleMargin alone when there is no action view.
                actionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                iconSize = actionView.getMeasuredWidth();
            }
            DisplayUtils.setMargin(tvTitle, 2, iconSize + titleMargin);
        }
    }

    @Override
    public int getInitCollapsedHeight() {
        return initCollapsedHeightInPx;
    }

    @Override
    public int getExpandablePaddingBottom() {
        // Once the ad view is more than half way animated towards the full expanded view, use the expanded padding
        if (getHeight() > getInitCollapsedHeight() + getInitCollapsedHeight() / 2) {
            return expandedPaddingBottom;
        } else {
            return collapsedCTABottomMargin;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Hide views that would overlap the views to their right
        if (ivAdIcon.getRight() >= tvSponsorText.getLeft()) {
            ivAdIcon.setVisibility(View.GONE);
        }
        if (tvSponsorName.getRight() >= tvSponsorText.getLeft()) {
            tvSponsorText.setVisibility(View.GONE);
        }
        // The arrow is looked up by tag on every layout pass; a layout without that tag would make
        // the getLeft call fail.
        ImageView ivExpandArrow = (ImageView) findViewWithTag("ads_ivExpandArrow");
        if (tvSponsorName.getRight() >= ivExpandArrow.getLeft()) {
            ivExpandArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateLearnMoreVisibility(int visibility, Ad ad) {
        // The passed visibility is replaced: learn-more is hidden for interaction type 2 or when
        // the card is not expandable, and shown otherwise.
        super.updateLearnMoreVisibility((ad.getInteractionType() == 2 || !expandable) ? View.GONE
                : View.VISIBLE, ad);
    }

    @Override
    public void updateInstallText(Ad ad, String ctaText) {
        // For media type 1, the button starts with the play-video text. The given CTA is kept in
        // expandedCtaText for toggleVideoCTAText to show once the card expands.
        if (ad.getMediaType() == 1) {
            collapsedCtaText = playVideoText;
            expandedCtaText = ctaText;
            tvInstallButton.setText(collapsedCtaText);
        } else {
            tvInstallButton.setText(ctaText);
        }
    }

    @Override
    public void updateLearnMoreText(Ad ad, String ctaText) {
        if (ad.getMediaType() == 1) {
            collapsedCtaText = playVideoText;
            expandedCtaText = ctaText;
            tvLearnMore.setText(collapsedCtaText);
        } else {
            tvLearnMore.setText(ctaText);
        }
    }

    @Override
    public void updateAdView(IAdView.ViewState viewState) {
        super.updateAdView(viewState);
        Ad ad = viewState.getAd();

        tvAppName.setText(ad.getSponsor());
        // The downloads view is reused to show the sponsored label.
        tvDownloads.setText(getResources().getString(R.string.ymad_sponsored));

        if (ad.getInteractionType() == 1) {
            this.ivAppIcon.setVisibility(View.VISIBLE);
            updateLearnMoreVisibility(View.GONE, ad);

            AdImage icon = null;
            // Icon sizes are tried in the order 180, 82, then 627; the first non-null image wins.
            if (ad.get180By180Image() != null) {
                icon = ad.get180By180Image();
            } else if (ad.get82By82Image() != null) {
                icon = ad.get82By82Image();
            } else if (ad.get627By627Image() != null) {
                icon = ad.get627By627Image();
            }

            if (icon != null) {
                URL imageURL = icon.getURL();
                if (imageURL != null) {
                    ImageUtil.triggerImageFetch(this.ivAppIcon, imageURL,
                            ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL, false,
                            getImageLoaderContext(ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL,
                                    this.ivAppIcon), getContext());
                }
            } else {
                YahooAdUnitImpl adUnitImpl = (YahooAdUnitImpl) ad.getAdUnit();
                // No icon image was found, so action code 105003 is logged through the ad unit's
                // analytics instead of fetching.
                adUnitImpl.getAdManager().getAnalytics().logAdAction(ad, 105003, "", "", false);
            }

            // The title reserves two lines when there is no countdown and one line when there is
            // one, but it may grow to two lines in both cases.
            tvTitle.setLines(ad.getCountdownTime() == null ? 2 : 1);
            tvTitle.setMaxLines(2);
        } else {
            tvTitle.setLines(1);
            tvTitle.setMaxLines(1);
        }

        // Updating rating accordingly
        if (!(ad instanceof Ad.CPIAd)) {
            tvRatingCount.setVisibility(View.GONE);
        } else {
            Ad.CPIAd cpiAd = (Ad.CPIAd) ad;
            // The count is shown only for a CPI ad that has a displayed rating and a positive
            // count. It is formatted with the default locale's grouping, e.g. 12345 becomes
            // "(12,345)" under a US English locale.
            if (AdViewBase.determineDisplayedRating(cpiAd) != null) {
                int ratingCount = cpiAd.getRatingCount();
                if (ratingCount > 0) {
                    tvRatingCount.setVisibility(View.VISIBLE);

                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                    String prettyPrintRatingCount = numberFormat.format(ratingCount);
                    tvRatingCount.setText("(" + prettyPrintRatingCount + ")");
                } else {
                    tvRatingCount.setVisibility(View.GONE);
                }
            } else {
                // Hides the rating count when there is no rating
                tvRatingCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image loader context that post-processes fetched images before showing them. Info icons get
     * the icon theme, while app icons and thumbnails are cropped into circles. Any other image
     * type is shown unchanged.
     */
    public class RoundedImageLoaderContext extends AdViewBase.ImageLoaderContext {
        public RoundedImageLoaderContext(int imageType, ImageView view) {
            super(imageType, view);
        }

        @Override
        public void apply(Drawable image) {
            Bitmap src;
            Bitmap dst;
            Drawable finalDrawable = image;

            switch (imageType) {
                // Visual theme
                case ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON:
                    finalDrawable = applyIconTheme(image);
                    break;

                // App Icon
                case ImageUtil.IMAGE_FETCH_ATTR_APP_ICON:
                case ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL:
                    src = AdImageCache.getBitmapfromDrawable(image);
                    if (src != null) {
                        int w = CardAvatarExpandableAdView.this.getResources()
                                .getDimensionPixelSize(R.dimen.avatar_expandable_app_icon_size);
                        // Scales to a w×w square, so non-square images are stretched to square
                        // before the circle is cut.
                        src = Bitmap.createScaledBitmap(src, w, w, false);
                        dst = null;
                        if (src != null) {
                            // The new ARGB_8888 bitmap starts fully transparent, so only the
                            // circle drawn below becomes opaque. The corners stay transparent.
                            dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                            final Shader shader = new BitmapShader(src, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            if (CardAvatarExpandableAdView.this.paint == null) {
                                CardAvatarExpandableAdView.this.paint = new Paint();
                            }
                            // The view's single paint is reused, so its shader is replaced on
                            // every image applied.
                            CardAvatarExpandableAdView.this.paint.setShader(shader);
                            CardAvatarExpandableAdView.this.paint.setAntiAlias(true);
                            if (dst != null) {
                                Canvas c = new Canvas(dst);
                                // Centre and radius use integer halves of the width. For example,
                                // w = 96 gives a circle centred at (48, 48) with radius 48 that
                                // fills the square.
                                c.drawCircle(src.getWidth() / 2, src.getHeight() / 2, src.getWidth() / 2,
                                        CardAvatarExpandableAdView.this.paint);
                            } else {
                                Ylog.p(5, "CardAvatarExpandableAdView", "Could n't create circle bitmap");
                            }
                        }
                        // If the bitmap could not be extracted or built, the original drawable is
                        // shown.
                        if (dst != null) {
                            finalDrawable = new BitmapDrawable(CardAvatarExpandableAdView.this.getResources(), dst);
                        }
                    }
                    break;
            }
            showDrawable(finalDrawable);
        }
    }

    @Override
    public void performUserAction(int interactionType, InteractionContext context) {
        Ad ad = getAd();

        // Interaction type 2 always toggles expansion. For an expandable, collapsed media type 1
        // ad, the first action expands the card instead of running the superclass action.
        if (interactionType == 2) {
            toggleExpansion(true);
            notifyAdExpansionChange(context);
        } else if (expandable && !expanded && ad.getMediaType() == 1) {
            toggleExpansion(true);
            notifyAdExpansionChange(context);
        } else {
            super.performUserAction(interactionType, context);
        }
    }

    @Override
    public void setMarginInfoIcon(ExpandablePhoneAdRenderPolicy policy) {
        // A positive policy width is taken as dp and converted; otherwise the dimension resource,
        // already in pixels, is used. Margin 0 of the sponsor name is set to the result.
        int infoIconBoundDim = policy.getInfoIconAreaWidth();
        if (infoIconBoundDim <= 0) {
            infoIconBoundDim = (int) getResources().getDimension(R.dimen.avatar_expandable_info_icon_bound_width);
        } else {
            infoIconBoundDim = DisplayUtils.toPixels(getContext(), infoIconBoundDim);
        }

        DisplayUtils.setMargin(tvSponsorName, 0, infoIconBoundDim);
    }

    @Override
    public void setBackgroundForInstallButton(int buttonsBgResourceId) {
        // The passed resource id is ignored; the card avatar install drawable is always used.
        tvInstallButton.setBackgroundResource(R.drawable.btn_install_card_avatar);
    }

    @Override
    public void updateInstallButtonPosition(Ad ad, int mediaType) {
        // Do Nothing
    }

    @Override
    public void populateExpansionViews(Ad ad) {
        // If the visible expansion views haven't changed, no need to repopulate
        if (getAd() != null && ad.getInteractionType() == getAd().getInteractionType()) {
            return;
        }

        if (ad.getInteractionType() == 2) {
            expansionViews.add(this.vCpiBottomPadding);
        } else {
            expansionViews.clear();
        }

        expansionViews.add(tvAppName);
        expansionViews.add(this.assetContainer);
        expansionViews.add(this.tvSummary);
        expansionViews.add(tvDownloads);
        expansionViews.add(this.vCpiBottomPadding);
    }

    @Override
    public void toggleVideoCTAText() {
        // Interaction type 1 ads use the learn-more view for their CTA, and others use the install
        // button.
        final TextView ctaView = getAd().getInteractionType() == 1 ? tvLearnMore
                : tvInstallButton;
        DisplayUtils.createFakeCrossfade(getContext(), ctaView, new DisplayUtils.FakeCrossfadeUpdater() {
            @Override
            public void doMidCrossfadeUpdate() {
                // The text is chosen by the expanded flag at the middle of the crossfade.
                // collapsedCtaText and expandedCtaText are only assigned for media type 1 ads in
                // updateInstallText and updateLearnMoreText.
                if (expanded) {
                    ctaView.setText(expandedCtaText);
                } else {
                    ctaView.setText(collapsedCtaText);
                }
            }

        }).start();
    }

}

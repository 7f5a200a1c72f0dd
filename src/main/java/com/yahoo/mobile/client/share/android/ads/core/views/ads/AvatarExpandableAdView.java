/*
 * Renders an expandable ad whose app icon is drawn as a circle. It extends ExpandableAdView by
 * supplying the views that show or hide on expansion, a fixed collapsed height and layout fixes
 * for overlapping header elements. The constructor sets up a Paint, the install button padding and
 * a 58 dp collapsed height. createExpandableAdView inflates the layout and calls update, which
 * fetches an app icon for ads of interaction type 1 after the base update. Icons and thumbnails
 * are shown through RoundedImageLoaderContext, which scales the bitmap and redraws it through a
 * circular shader using the outer view's Paint.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.internal.AdImage;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.loader.AdImageCache;
import com.yahoo.mobile.client.share.android.ads.core.policy.ExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.net.URL;

/**
 * Expandable ad view that shows the app icon as a round avatar.
 */
public class AvatarExpandableAdView extends ExpandableAdView {
    
    public static final int UNUSED_DEFAULT = 0;
    
    /**
     * Height in px returned by getInitCollapsedHeight; the initializer value of 0 only holds until
     * the constructor replaces it with 58 dp.
     */
    public int collapsedHeight = 0;

    /**
     * View is constructed and installed.
     * 
     * @param context
     *            App's context.
     */
    public AvatarExpandableAdView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // This Paint is shared with RoundedImageLoaderContext, which recreates it if it is null
        // and sets a new shader on it for each rounded image.
        this.paint = new Paint();
        // Install button padding of 6 dp horizontal and 5 dp vertical, converted to px.
        this.installButtonPadding = new Point(DisplayUtils.toPixels(context, 6), DisplayUtils.toPixels(context, 5));
        this.collapsedHeight = DisplayUtils.toPixels(this.getContext(), 58);
    }

    /**
     * Inflates the view and updates it with the given state.
     * 
     * @param context
     *            App's context.
     * @param viewState
     *            View state for this view.
     * @param listener
     *            Interaction listener used to receive info on which events happened on ad.
     */
    public static AvatarExpandableAdView createExpandableAdView(final Context context, final IAdView.ViewState viewState,
            final IAdView.InteractionListener listener) {
        // Inflates with no parent, so the layout's root must be an AvatarExpandableAdView for the
        // cast to succeed; update runs before returning, so callers get a populated view.
        final AvatarExpandableAdView adView = (AvatarExpandableAdView) FrameLayout
                .inflate(context, R.layout.avatar_expandable_ad, null);
        adView.update(viewState, listener);
        return adView;
    }

    @Override
    public void addExpansionViews() {
        // Every view that expansion can toggle, whatever the ad type; populateExpansionViews picks
        // the subset for the current ad.
        this.allExpansionViews.add(this.ivAdImage);
        this.allExpansionViews.add(this.tvSummary);
        this.allExpansionViews.add(this.tvDownloads);
        this.allExpansionViews.add(this.tvAppName);
        this.allExpansionViews.add(this.tvCategory);
        this.allExpansionViews.add(this.ratingBar);
        this.allExpansionViews.add(this.vCpiBottomPadding);
    }

    @Override
    public int getExpandablePaddingBottom() {
        return (int) this.getResources().getDimension(R.dimen.avatar_expandable_padding_bottom);
    }

    @Override
    public AdViewBase.ImageLoaderContext getImageLoaderContext(final int imageType, final ImageView view) {
        // Every image load for this view goes through the rounding context, but apply only rounds
        // icons and thumbnails.
        return this.new RoundedImageLoaderContext(imageType, view);
    }

    @Override
    public int getInitCollapsedHeight() {
        return this.collapsedHeight;
    }

    @Override
    public int getRegionOfChild(final View child) {
        // The app icon maps to region 6; every other child, and null, falls through to the base
        // class mapping.
        if (child != null && child.getId() == R.id.ivAppIcon) {
            return 6; 
        }
        return super.getRegionOfChild(child);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After the base layout, hide whatever would overlap: the ad icon if it reaches the
        // sponsor text, and the sponsor text if the sponsor name reaches it.
        if (this.ivAdIcon.getRight() >= this.tvSponsorText.getLeft()) {
            this.ivAdIcon.setVisibility(GONE);
        }

        if (this.tvSponsorName.getRight() >= this.tvSponsorText.getLeft()) {
            this.tvSponsorText.setVisibility(GONE);
        }

        // The expand arrow is found by tag and hidden when the sponsor name reaches its left edge.
        ImageView ivExpandArrow = (ImageView) this.findViewWithTag("ads_ivExpandArrow");
        if (this.tvSponsorName.getRight() >= ivExpandArrow.getLeft()) {
            ivExpandArrow.setVisibility(GONE);
        }
        
        // Align tvLearnMore with the top of tvTitle when the title fits on one line
        View child = this.tvLearnMore;
        Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        // Example: with a one-line title at top 12 and tvLearnMore at top 40, diff is 28, so the
        // rect moves up to top 12 and keeps its height; with several title lines diff is 0 and the
        // view stays put.
        int diff = (this.tvTitle.getLineCount() == 1) ? (rect.top - this.tvTitle.getTop()) : 0;
        rect.top -= diff;
        rect.bottom -= diff;
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void populateExpansionViews(final Ad ad) {
        // Skip when the interaction type has not changed.
        if (this.getAd() != null && ad.getInteractionType() == this.getAd().getInteractionType()) {
            return;
        }
        // For interaction type 2 the five app-detail views are appended to whatever expansionViews
        // holds; for any other type the list is cleared first. Both paths then add the ad image
        // and summary.
        if (ad.getInteractionType() == 2) {
            this.expansionViews.add(this.tvDownloads);
            this.expansionViews.add(this.tvAppName);
            this.expansionViews.add(this.tvCategory);
            this.expansionViews.add(this.vCpiBottomPadding);
            this.expansionViews.add(this.ratingBar);
        }
        else {
            this.expansionViews.clear();
        }
        this.expansionViews.add(this.ivAdImage);
        this.expansionViews.add(this.tvSummary);
    }

    @Override
    public void setMarginInfoIcon(final ExpandablePhoneAdRenderPolicy renderPolicy) {
        // Reserves room for the info icon to the right of the sponsor name. A policy width of zero
        // or less falls back to the dimension resource, already in px; a positive width is taken
        // as dp, so 24 becomes 24 dp in px.
        int marginRight = 0;
        int infoIconAreaWidth = renderPolicy.getInfoIconAreaWidth();
        if (infoIconAreaWidth <= 0) {
            marginRight = (int) this.getResources().getDimension(R.dimen.avatar_expandable_info_icon_bound_width);
        }
        else {
            marginRight = DisplayUtils.toPixels(this.getContext(), infoIconAreaWidth);
        }
        DisplayUtils.setMargin(this.tvSponsorName, 0, marginRight);
    }

    @Override
    public void update(final IAdView.ViewState viewState, final IAdView.InteractionListener interactionListener) {
        // The base update runs first. Only ads of interaction type 1 show and fill ivAppIcon here;
        // other types leave it as the base update left it.
        super.update(viewState, interactionListener);

        final Ad ad = viewState.getAd();

        if (ad.getInteractionType() == 1) {

            this.ivAppIcon.setVisibility(View.VISIBLE);

            AdImage appIcon;
            // Takes the first non-null of the 180x180, 82x82 and 627x627 images, in that order.
            if (ad.get180By180Image() != null) {
                appIcon = ad.get180By180Image();
            }
            else if (ad.get82By82Image() != null) {
                appIcon = ad.get82By82Image();
            }
            else if (ad.get627By627Image() != null) {
                appIcon = ad.get627By627Image();
            }
            else {
                appIcon = null;
            }

            // With an icon, the fetch uses the thumbnail attribute and this view's rounding
            // context, so the image is drawn as a circle; a null URL skips the fetch without
            // logging. With no icon, action 105003 is logged through the ad unit's analytics,
            // which needs the ad unit to be a YahooAdUnitImpl.
            if (appIcon != null) {
                URL uri = appIcon.getURL();
                if (null != uri) {
                    // Round the corners for the app icon.
                    ImageUtil.triggerImageFetch(this.ivAppIcon, uri, ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL,
                            false, this.getImageLoaderContext(ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL,
                            this.ivAppIcon), this.getContext());
                }
            }
            else {
                ((YahooAdUnitImpl) ad.getAdUnit()).getAdManager().getAnalytics()
                        .logAdAction(ad, 105003, "", "", false);
            }

        }
    }

    /**
     * Info icons get the icon theme, app icons and thumbnails become circles, and any other
     * drawable is shown unchanged. As an inner class it uses the outer view's resources and Paint.
     */
    public class RoundedImageLoaderContext extends AdViewBase.ImageLoaderContext {

        /**
         * Constructor
         * 
         * @param imageType
         * @param targetView
         */
        public RoundedImageLoaderContext(int imageType, ImageView targetView) {
            super(imageType, targetView);
        }

        @Override
        public void apply(Drawable d) {
            if (this.imageType == ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON) {
                d = this.applyIconTheme(d);
            }
            else if (this.imageType == ImageUtil.IMAGE_FETCH_ATTR_APP_ICON
                    || this.imageType == ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL) {
                // If no bitmap can be taken from the drawable, or scaling returns null, the
                // drawable is shown as received.
                final Bitmap srcBitmap = AdImageCache.getBitmapfromDrawable(d);
                if (srcBitmap != null) {
                    final int appIconSize = AvatarExpandableAdView.this.getResources().getDimensionPixelSize(
                            R.dimen.avatar_expandable_app_icon_size);
                    // Scales to a square of avatar_expandable_app_icon_size px without filtering,
                    // so a non-square source is stretched.
                    final Bitmap bitmap = Bitmap.createScaledBitmap(srcBitmap, appIconSize, appIconSize, false);
                    if (bitmap != null) {
                        final Bitmap circle = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        if (AvatarExpandableAdView.this.paint == null) {
                            AvatarExpandableAdView.this.paint = new Paint();
                        }
                        AvatarExpandableAdView.this.paint.setShader(shader);
                        AvatarExpandableAdView.this.paint.setAntiAlias(true);
                        if (circle != null) {
                            Canvas c = new Canvas(circle);
                            // The CLAMP shader paints the scaled bitmap inside a circle that fills
                            // the square. For a 96 px icon, the centre is (48, 48) and the radius
                            // is 48. Pixels outside the circle stay transparent in the ARGB_8888
                            // bitmap.
                            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2,
                                    AvatarExpandableAdView.this.paint);
                            d = new BitmapDrawable(AvatarExpandableAdView.this.getResources(), circle);
                        }
                        else {
                            Ylog.p(5, AvatarExpandableAdView.class.getSimpleName(), "Could n't create circle bitmap");
                        }
                    }
                }
            }
            // Every branch reaches here, so a drawable is shown even when rounding was skipped.
            this.showDrawable(d);
        }

    }
}

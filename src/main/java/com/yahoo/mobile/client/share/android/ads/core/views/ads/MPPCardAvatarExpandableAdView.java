/*
 * Builds an expandable card ad whose app icons and thumbnails are drawn onto a shared ORB template
 * bitmap. createExpandableAdView reads the ad unit's theme to pick an avatar or no-avatar layout,
 * inflates it, records the choice and fills the view with update. The constructor fixes the
 * collapsed height and creates the static template on first use. Image loads then pass through
 * ORBImageLoaderContext, which sends icons and thumbnails through orbify. The remaining overrides
 * point fonts, button backgrounds, margins and the bottom CTA spacing at this card's own
 * resources.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.android.fuji.utils.OrbUtil;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.ExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MPPCardAvatarExpandableAdView extends CardAvatarExpandableAdView {

    // ORB template bitmap, created once and shared by all instances
    public static Bitmap orb;
    /**
     * Set by createExpandableAdView from the theme; it stays true when no theme decides otherwise.
     */
    public boolean showAvatar = true;

    public static MPPCardAvatarExpandableAdView createExpandableAdView(Context context,
            IAdView.ViewState vs, IAdView.InteractionListener l, boolean isExpRequired){
        boolean isShowAvatar = true;

        // The cast throws ClassCastException if the ad unit is not a YahooAdUnitImpl.
        AdCustomTheme theme = ((YahooAdUnitImpl) vs.getAd().getAdUnit()).getTheme();
        if(theme != null) {
            // The theme's isShowAvatar counts only when theme.has(524288L) is true; otherwise, and
            // with a null theme, the avatar is shown.
            isShowAvatar = theme.has(524288L)
                    ? theme.isShowAvatar() : true;
        }

        // There are three layouts. With an avatar, isExpRequired chooses the learn-more variant.
        // The no-avatar layout ignores isExpRequired.
        int layoutId = isShowAvatar
                ? (isExpRequired
                   ? R.layout.mpp_card_avatar_expandable_ad_learn_more
                   : R.layout.mpp_card_avatar_expandable_ad)
                : R.layout.mpp_card_no_avatar_expandable_ad;
        // inflate with a null root returns the layout's root view, so every one of the three
        // layouts must have this class as its root, or the cast fails.
        MPPCardAvatarExpandableAdView card = (MPPCardAvatarExpandableAdView)
                inflate(context, layoutId, null);
        // The choice is stored before update runs, so showAvatar already holds the theme's
        // decision while the view is filled.
        card.setShowAvatar(isShowAvatar);
        card.update(vs, l);
        return card;
    }

    public MPPCardAvatarExpandableAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCollapsedHeightInDP = 95;
        // The pixel height is recomputed from the new dp value so that the two stay in step.
        initCollapsedHeightInPx = DisplayUtils.toPixels(getContext(), initCollapsedHeightInDP);

        // The template is built only while orb is null. Later instances reuse it at the size of
        // the first context's avatar dimension.
        if (orb == null) {
            final Resources androidRes = context.getResources();
            int orbSize = (int)androidRes.getDimension(R.dimen.ad_orb_image_size_expandable_mpp_avatar);
            orb = OrbUtil.orbCreate(null, orbSize);
        }
    }

    @Override
    public void initializeElements() {
        super.initializeElements();
        tvLearnMore.setBackgroundResource(R.drawable.btn_install_mpp_card_avatar);
        tvInstallButton.setBackgroundResource(R.drawable.btn_install_mpp_card_avatar);
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Reads the card's bottom padding dimension, truncated to whole pixels, into the collapsed
        // CTA margin once the child views exist.
        collapsedCTABottomMargin = (int) getResources().getDimension(
                R.dimen.mpp_card_avatar_expandable_padding_bottom);
    }

    @Override
    public ImageLoaderContext getImageLoaderContext(int drawableType, ImageView view) {
        // Every image load for this card goes through ORBImageLoaderContext, so its apply method
        // decides how each image is shown.
        return new ORBImageLoaderContext(drawableType, view);
    }

    @Override
    public void setFonts(Context context){
        super.setFonts(context);
        TextFontUtils.setFont(context, tvSponsorText, TextFontUtils.Font.ROBOTO_LIGHT);
        TextFontUtils.setFont(context, tvSponsorName, TextFontUtils.Font.ROBOTO_REGULAR);
        TextFontUtils.setFont(context, tvInstallButton, TextFontUtils.Font.ROBOTO_REGULAR);
    }

    @Override
    public void setBackgroundForInstallButton(int viewState) {

        /* Ignoring rest of the states, only one background*/

        tvInstallButton.setBackgroundResource(R.drawable.btn_install_mpp_card_avatar);
    }

    @Override
    public void setMarginInfoIcon(ExpandablePhoneAdRenderPolicy policy) {
        int infoIconAreaWidth = policy.getInfoIconAreaWidth();
        // A width of zero or less falls back to the bound-width dimension; a positive width is
        // converted with DisplayUtils.toPixels.
        int margin = infoIconAreaWidth <= 0
                ? (int) getResources().getDimension(R.dimen.mpp_expandable_info_icon_bound_width)
                : DisplayUtils.toPixels(getContext(), infoIconAreaWidth);
        DisplayUtils.setMargin(tvSponsorName, 0, margin);
    }

    /**
     * Routes loaded images by imageType. Types 2 and 5 are orbified, type 1 is transformed, and
     * type 7 is dropped without calling gotDrawable. Any other type is passed through unchanged.
     */
    public class ORBImageLoaderContext extends ImageLoaderContext {

        public ORBImageLoaderContext(int drawableType, ImageView view) {
            super(drawableType, view);
        }

        @Override
        public void apply(Drawable image) {
            switch (imageType) {
            case ImageUtil.IMAGE_FETCH_ATTR_APP_ICON:
            case ImageUtil.IMAGE_FETCH_ATTR_THUMBNAIL:
                showDrawable(MPPCardAvatarExpandableAdView.this.orbify(image));
                break;
            case ImageUtil.IMAGE_FETCH_ATTR_AD_INFO_ICON:
                showDrawable(applyIconTheme(image));
                break;
            case ImageUtil.IMAGE_FETCH_ATTR_VIDEO_PREPLAY:
                break;
            default:
                showDrawable(image);
                break;
            }
        }
    }

    /**
     * Renders the given drawable into a copy of the ORB bitmap.
     *
     * @param drawable
     *            the source drawable
     * @return the ORB drawable, or the source drawable if it is not a bitmap or rendering failed
     */
    public Drawable orbify(final Drawable drawable) {

        // With no template there is nothing to draw on, so the image is shown unchanged.
        if (orb == null) {
            return drawable;
        }

        // render into a fresh mutable copy so previous contents are not reused
        Bitmap orbBitmap = orb.copy(Bitmap.Config.ARGB_8888, true /* isMutable */);

        // This is the same dimension used to size the template, so the scaled image matches the
        // orb.
        final int imageSize = (int) getResources().getDimension(
                R.dimen.ad_orb_image_size_expandable_mpp_avatar);

        // convert to bitmap
        Bitmap bitmap = null;
        // Only BitmapDrawable sources can be orbified; any other drawable leaves bitmap null and
        // is returned unchanged below.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Scales to a square of imageSize, ignoring the aspect ratio; with filtering off,
            // pixels are sampled without smoothing.
            bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
        }

        if (bitmap == null) {
            return drawable;
        }

        // convert bitmap to PNG stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);

        // Draws the encoded image into layer 1 of the copy. Only a positive tile index counts as
        // success; otherwise the copy is discarded.
        int tileIndex = OrbUtil.orbRenderTile(orbBitmap, 1 /* layer */, 0 /* baseLayerTileIndex */ , bais);
        if (tileIndex > 0) {

            return new BitmapDrawable(getResources(), orbBitmap);

        } else {

            // return original drawable back
            return drawable;
        }
    }
}

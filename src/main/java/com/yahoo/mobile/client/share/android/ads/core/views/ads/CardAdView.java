/*
 * Card-style ad view that gives its install and learn-more buttons a card button background with
 * 16 dp by 8 dp padding. It applies custom theme colours and backgrounds by interaction type and
 * assigns Roboto fonts. createCardAdView inflates the card layout and updates it.
 * initializeElements sets the default padding and backgrounds, and applyTheme replaces them for
 * themes that carry the matching flags. Both also forward to feedbackModule.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.ui.R;

/**
 * A subclass of the base Ad View. This version represents a card ad style view.
 */

public class CardAdView extends CardAdViewBase {
    private static final String TAG = CardAdView.class.getSimpleName();

    /**
     * View is constructed and installed.
     * 
     * @param context
     *            App's context.
     */
    public CardAdView(Context context, AttributeSet attributes) {
        super(context, attributes);

        // Install padding of 16 dp horizontal and 8 dp vertical, read back through
        // getInstallButtonPadding.
        this.installButtonPadding = new Point(DisplayUtils.toPixels(context, 16), DisplayUtils.toPixels(context, 8));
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
    public static CardAdView createCardAdView(final Context context, final IAdView.ViewState viewState,
            final IAdView.InteractionListener listener) {
        // The layout root must be a CardAdView for the cast; update runs before the view is
        // returned.
        CardAdView adView = (CardAdView) FrameLayout.inflate(context, R.layout.card_ad, null);
        adView.update(viewState, listener);
        return adView;
    }

    @Override
    public void applyCPIRenderPolicy(final Ad ad, final AdRenderPolicy renderPolicy, final String landingText) {
        // After the base policy, the install button gets the card padding on all sides and the
        // card background, replacing any background the base set.
        super.applyCPIRenderPolicy(ad, renderPolicy, landingText);
        Point padding = this.getInstallButtonPadding();
        TextView installButton = this.tvInstallButton;
        installButton.setPadding(padding.x, padding.y, padding.x, padding.y);
        this.tvInstallButton.setBackgroundResource(R.drawable.btn_install_card);

    }

    @Override
    public void applyTheme(final IAdView.ViewState state) {
        super.applyTheme(state);
        Ad ad = state.getAd();
        AdCustomTheme customTheme = state.getTheme();
        // Returns when there is no custom theme or when it is the same object as the current one;
        // super.applyTheme has already run, but feedbackModule.applyTheme is skipped in that case.
        if (customTheme == null || this.getTheme() == customTheme) {
            // nothing to set if its the same theme
            return;
        }
        final long flags = customTheme.getFlags();
        switch (ad.getInteractionType()) {
        case Ad.INTERACTION_TYPE_CPC:
            // For CPC ads, flag bit 0x80 gates the learn-more text colour. The install-background
            // flag restyles tvLearnMore as a padded button, using the theme drawable or the card
            // default when that drawable is null.
            if ((flags & 0x80L) != 0) {
                this.tvLearnMore.setTextColor(customTheme.getLearnMoreTextColor());
            }
            if ((flags & AdCustomTheme.FLAG_CPI_INSTALL_BACKGROUND) != 0) {
                Drawable background = customTheme.getCPIInstallButtonBackground();
                Point padding = this.getInstallButtonPadding();
                this.tvLearnMore.setPadding(padding.x, padding.y, padding.x, padding.y);
                if (background != null) {
                    this.tvLearnMore.setBackground(background);
                }
                else {
                    this.tvLearnMore.setBackgroundResource(R.drawable.btn_install_card);
                }
            }
            break;
        case Ad.INTERACTION_TYPE_CPI:
            // CPI ads apply the same background rule to tvInstallButton. Other interaction types
            // change nothing in the switch but still reach feedbackModule.applyTheme.
            if ((flags & AdCustomTheme.FLAG_CPI_INSTALL_BACKGROUND) != 0) {
                Drawable background = customTheme.getCPIInstallButtonBackground();
                Point padding = this.getInstallButtonPadding();
                this.tvInstallButton.setPadding(padding.x, padding.y, padding.x, padding.y);
                if (background != null) {
                    this.tvInstallButton.setBackground(background);
                }
                else {
                    this.tvInstallButton.setBackgroundResource(R.drawable.btn_install_card);
                }
            }
            break;
        }
        this.feedbackModule.applyTheme(state);
    }

    @Override
    public void initializeElements() {
        super.initializeElements();
        Point padding = this.getInstallButtonPadding();
        // Default card styling, set after the base initializes the elements; applyTheme may later
        // swap these backgrounds for theme drawables.
        this.tvLearnMore.setPadding(padding.x, padding.y, padding.x, padding.y);
        this.tvLearnMore.setBackgroundResource(R.drawable.btn_install_card);
        this.tvInstallButton.setBackgroundResource(R.drawable.btn_install_card);
        feedbackModule.initializeElements(this);
    }

    @Override
    public void setFonts(final Context context) {
        // Fonts are set per element; tvLearnMore and tvSummary get no font here.
        TextFontUtils.setFont(context, this.tvTitle, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, this.tvSponsorName, TextFontUtils.Font.ROBOTO_REGULAR);
        TextFontUtils.setFont(context, this.tvSponsorText, TextFontUtils.Font.ROBOTO_BOLD);
        TextFontUtils.setFont(context, this.tvInstallButton, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, this.tvDownloads, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, this.tvCategory, TextFontUtils.Font.ROBOTO_LIGHT);
        TextFontUtils.setFont(context, this.tvAppName, TextFontUtils.Font.ROBOTO_MEDIUM);
    }

    @Override
    public int getLayoutType() {
        // Card layout type, reported so callers can tell this view from other ad layouts.
        return Ad.LAYOUT_TYPE_CARD;
    }

}

/*
 * Full-page card ad view that builds on CardAdViewBase with a rich summary text view and an
 * optional learn-more button, both found by tag in initializeElements. The install and learn-more
 * views get the card button background, and the install button also gets fixed padding under the
 * CPI render policy. The learn-more button is always hidden. The rich summary takes its text from
 * the ad and its colour from the render policy, or from the theme when its summary colour flag is
 * set. Both added fields stay null until initializeElements runs, and each method that uses them
 * checks for null first.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.ui.R;

/**
 * Full page card ad view
 *
 */
public class FullPageCardAdView extends CardAdViewBase {

    public Button btnLearnMore;
    public TextView tvRichSummary;

    public FullPageCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // x is the horizontal padding (16 dp) and y the vertical padding (8 dp).
        // applyCPIRenderPolicy applies the padding from getInstallButtonPadding as left/right and
        // top/bottom.
        installButtonPadding = new Point(DisplayUtils.toPixels(context,16), DisplayUtils.toPixels(context,8));
    }

    public static FullPageCardAdView createFullPageCardAdView(Context context, IAdView.ViewState viewState,
            IAdView.InteractionListener listener) {
        FullPageCardAdView cardAdView = (FullPageCardAdView) FrameLayout.inflate(context, R.layout.fullpage_card_ad,
                null);
        cardAdView.update(viewState, listener);
        return cardAdView;
    }

    @Override
    public void applyCPIRenderPolicy(Ad ad, AdRenderPolicy policy, String ctaText) {
        super.applyCPIRenderPolicy(ad, policy, ctaText);
        Point padding = getInstallButtonPadding();
        tvInstallButton.setPadding(padding.x, padding.y, padding.x, padding.y);
        // The background is set after the superclass policy is applied, so it overrides any
        // background the superclass chose.
        tvInstallButton.setBackgroundResource(R.drawable.btn_install_card);
    }

    @Override
    public int getLayoutType() {
        return Ad.LAYOUT_TYPE_FULLPAGE_CARD;
    }

    @Override
    public void setRenderPolicyOnRelatedViews(IAdView.ViewState viewState) {
        // When the policy should not be applied, the superclass step and the rich summary colour
        // are both skipped.
        if (!shouldApplyRenderPolicy(viewState)) {
            return;
        }

        super.setRenderPolicyOnRelatedViews(viewState);
        Ad ad = viewState.getAd();
        AdRenderPolicy policy = ((AdImpl) ad).getRenderPolicy();

        if (tvRichSummary != null) {
            tvRichSummary.setTextColor(policy.getDescTextColor());
        }
    }

    @Override
    public void adjustLearnMorePositionForSponsorName(String sponsorText) {
        // The learn more position is not adjusted on FullPageCard
    }

    @Override
    public void applyTheme(IAdView.ViewState viewState) {
        super.applyTheme(viewState);

        AdCustomTheme curTheme = getTheme();
        AdCustomTheme newTheme = viewState.getTheme();

        // A null theme or one equal to the current theme leaves the rich summary untouched; the
        // superclass theme step has already run by then.
        if (newTheme == null || newTheme.equals(curTheme)) {
            return;
        }

        long themeFlag = newTheme.getFlags();

        if (tvRichSummary != null) {
            // The summary colour is applied only when its bit is set in the theme flags; otherwise
            // the rich summary keeps its current colour.
            if ((themeFlag & AdCustomTheme.FLAG_SUMMARY_COLOR) != 0) {
                tvRichSummary.setTextColor(newTheme.getSummaryColor());
            }
        }
    }

    @Override
    public void updateContentView(IAdView.ViewState viewState) {
        super.updateContentView(viewState);

        Ad ad = viewState.getAd();

        if (tvRichSummary != null) {
            tvRichSummary.setText(ad.getRichSummary());
        }
    }

    @Override
    public void updateLearnMoreButton() {
        if (btnLearnMore != null) {
            // The learn-more button is hidden on every update, whatever the ad.
            btnLearnMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFonts(Context context) {
        TextFontUtils.setFont(context, tvTitle, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, tvSponsorName, TextFontUtils.Font.ROBOTO_BOLD);
        // Unlike the other views, the sponsor text font call passes an extra argument of 1.
        TextFontUtils.setFont(context, tvSponsorText, TextFontUtils.Font.ROBOTO_REGULAR, 1);
        TextFontUtils.setFont(context, tvInstallButton, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, tvDownloads, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, tvCategory, TextFontUtils.Font.ROBOTO_LIGHT);
        TextFontUtils.setFont(context, tvAppName, TextFontUtils.Font.ROBOTO_MEDIUM);
        TextFontUtils.setFont(context, tvRichSummary, TextFontUtils.Font.ROBOTO_REGULAR);
    }

    @Override
    public void initializeElements() {
        super.initializeElements();

        btnLearnMore = (Button) findViewWithTag("ads_tvLearnMoreButton");
        tvRichSummary = (TextView) findViewWithTag("ads_tvSummary");

        // Set up click listener for learn more button
        if (btnLearnMore != null) {
            // Clicks on the learn-more button are routed to this view's own click handler.
            btnLearnMore.setOnClickListener(this);
        }

        // apply background for learn more and install button
        tvLearnMore.setBackgroundResource(R.drawable.btn_install_card);
        // Both call-to-action views get the card button background at setup, before any render
        // policy is applied.
        tvInstallButton.setBackgroundResource(R.drawable.btn_install_card);

        // view initialization for feedback module
        feedbackModule.initializeElements(this);
    }
}

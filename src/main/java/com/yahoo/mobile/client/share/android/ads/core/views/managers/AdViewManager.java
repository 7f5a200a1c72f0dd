package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.InteractionContext;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.feedback.FeedbackActivity;
import com.yahoo.mobile.client.share.android.ads.core.feedback.FeedbackStaticData;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AvatarExpandableAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.ExpandableAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.IAdView;

/**
 * Makes and fills the view of one ad and handles what the user does on it: it is the view's state
 * (ad, theme, stream position) and its interaction listener. Stream layouts are made here; card
 * layouts by {@link CardAdViewManager}.
 */
public class AdViewManager extends ViewManager implements IAdView.ViewState, IAdView.InteractionListener {
    public final Ad ad;
    public int position;
    public AdParams interactionParams = AdParams.EMPTY;

    public AdViewManager(YahooAdUIManager uiManager, Ad ad) {
        super(uiManager);
        this.ad = ad;
    }

    /** Layout types 6, 7 and 9 to 14 are card layouts; the others are stream layouts. */
    public static AdViewManager createViewManager(YahooAdUIManager uiManager, Ad ad) {
        if (ad == null) {
            return null;
        }
        int layoutType = ad.getLayoutType();
        if (layoutType == Ad.LAYOUT_TYPE_CARD || layoutType == Ad.LAYOUT_TYPE_FULLPAGE_CARD
                || (layoutType >= Ad.LAYOUT_TYPE_AVATAR_PENCIL_V2
                        && layoutType <= Ad.LAYOUT_TYPE_MPP_CARD_AVATAR_PENCIL_SPONSORED)) {
            return new CardAdViewManager(uiManager, ad);
        }
        return new AdViewManager(uiManager, ad);
    }

    /** Layout type 8 is the stream avatar layout; every other stream layout is the expandable one. */
    public View createView(Context context) {
        if (ad.getLayoutType() == Ad.LAYOUT_TYPE_AVATAR_EXPANDABLE) {
            return AvatarExpandableAdView.createExpandableAdView(context, this, this);
        }
        return ExpandableAdView.createExpandableAdView(context, this, this);
    }

    /** A view can be reused when it is of the class this manager would make. */
    public boolean canConvertView(View view) {
        if (view == null) {
            return false;
        }
        Class<?> wanted = ad.getLayoutType() == Ad.LAYOUT_TYPE_AVATAR_EXPANDABLE
                ? AvatarExpandableAdView.class : ExpandableAdView.class;
        return view.getClass() == wanted;
    }

    public void convertView(View view, AdContainerView container) {
        ((IAdView) view).update(this, this);
    }

    public void setInteractionParams(AdParams params) {
        this.interactionParams = params == null ? AdParams.EMPTY : params;
    }

    @Override
    public Ad getAd() {
        return ad;
    }

    @Override
    public AdCustomTheme getTheme() {
        return ad.getAdUnit() instanceof YahooAdUnitImpl ? ((YahooAdUnitImpl) ad.getAdUnit()).getTheme() : null;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void onAdClicked(AdViewBase view, InteractionContext interactionContext) {
        ad.notifyClicked(interactionParams);
    }

    @Override
    public void onInfoIconClicked(AdViewBase view, InteractionContext interactionContext) {
        ad.notifyAdIconClicked(interactionContext);
    }

    @Override
    public void onFeedbackInfoClicked(InteractionContext interactionContext) {
        ad.notifyFeedbackInfoClicked(interactionContext);
    }

    @Override
    public void onFeedbackLearnMoreClicked(AdViewBase view, InteractionContext interactionContext) {
        ad.notifyFeedbackLearnMoreClicked(interactionContext);
    }

    @Override
    public void onCallButtonClicked(AdViewBase view, InteractionContext interactionContext) {
        ad.notifyCallToActionClicked(interactionParams);
    }

    @Override
    public void onHideIconClicked(AdViewBase view, InteractionContext interactionContext) {
        ad.notifyHideIconClicked(interactionContext);
    }

    /** Opens the feedback screen for this ad; the screen finds the ad through FeedbackStaticData. */
    @Override
    public void onShowFeedback(AdViewBase view, InteractionContext interactionContext) {
        FeedbackStaticData.getShared().adViewManager = this;
        Context context = view.getContext();
        Intent intent = new Intent(context, FeedbackActivity.class)
                .putExtra(FeedbackActivity.EXTRA_LAYOUT_TYPE, ad.getLayoutType())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

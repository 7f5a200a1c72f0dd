package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import com.flurry.android.internal.InteractionContext;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;

/**
 * Contract shared by the ad views. Each view renders one Ad from a ViewState and reports user
 * actions to an InteractionListener.
 */
public interface IAdView {

    /**
     * Returns the {@link Ad} associated with this view
     */
    public Ad getAd();

    /**
     * What a view renders from: the ad, an optional theme and a position. FullPageCardAdView
     * treats a null theme as no change.
     */
    public interface ViewState {
        public AdCustomTheme getTheme();

        public Ad getAd();

        public int getPosition();
    }

    /**
     * Updates an {@code IAdView} using the provided {@link ViewState} and {@link InteractionListener}.
     * 
     * @param state the view state
     * @param listener the interaction listener
     */
    public void update(final ViewState state, final InteractionListener listener);

    /**
     * Callbacks for user actions on an ad view. onFeedbackInfoClicked is the only one that is not
     * passed the view.
     */
    interface InteractionListener {
        public void onAdClicked(AdViewBase view, InteractionContext interactionContext);

        public void onInfoIconClicked(AdViewBase view, InteractionContext interactionContext);

        public void onFeedbackInfoClicked(InteractionContext interactionContext);

        public void onFeedbackLearnMoreClicked(AdViewBase view, InteractionContext interactionContext);

        public void onCallButtonClicked(AdViewBase view, InteractionContext interactionContext);

        public void onHideIconClicked(AdViewBase view, InteractionContext interactionContext);

        public void onShowFeedback(AdViewBase view, InteractionContext interactionContext);
    }

    /**
     * Returns whether the Ad view is currently collapsed.
     * 
     * @return {@code true} if the Ad view is collapsed, or {@code false} if it is not.
     */
    public boolean isViewCollapsed();

    /**
     * Sets the new media aspect ratio.
     * 
     * @param mediaAspectRatio The new media aspect ratio
     */
    void setMediaAspectRatio(float mediaAspectRatio);
}

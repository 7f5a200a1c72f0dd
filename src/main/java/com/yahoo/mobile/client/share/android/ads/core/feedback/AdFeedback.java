/*
 * Drives the feedback UI attached to an ad view. A small icon opens a dimmed popup window with
 * info and hide entries, and an overlay replaces the ad content once the ad is hidden or feedback
 * is submitted. initializeElements must run first to find the tagged child views and build the
 * popup. updateAdView then records the view state and switches between icon and overlay by the
 * ad's feedback state, while applyRenderPolicy and applyTheme restyle texts, colors and icons only
 * when the state or theme differs from the last recorded one. Event bus messages matching this
 * ad's unit and domain trigger refresh, which runs those three steps in that order; card layouts
 * also animate the shrink into the overlay.
 */
package com.yahoo.mobile.client.share.android.ads.core.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.internal.EventBus;
import com.flurry.android.internal.FeedbackEvent;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.YmadEvent;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.IAdView;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * {@link AdFeedback} encompasses all feedback UI and
 * functionality. This class handles user interaction,
 * events, and UI for feedback functionality on supported
 * ad views only.
 * 
 */
public class AdFeedback implements EventBus.EventListener, View.OnClickListener {

    /**
     * Compared with Ad.getFeedbackState(). DISABLED and INIT keep the ad content visible, without
     * or with the feedback icon. HIDDEN and SUBMITTED replace the content with the feedback
     * overlay.
     */
    public static final int FEEDBACK_STATE_DISABLED = 0;
    public static final int FEEDBACK_STATE_INIT = 1;
    public static final int FEEDBACK_STATE_HIDDEN = 2;
    public static final int FEEDBACK_STATE_SUBMITTED = 3;
    public static final String FEEDBACK_STATE = "FEEDBACK_STATE";

    public Ad ad;
    public AdCustomTheme theme;
    public IAdView.ViewState viewState;
    /**
     * Feedback state recorded by the latest updateAdView. preUpdate, applyRenderPolicy and
     * applyTheme compare against it to skip work when nothing changed.
     */
    public int lastFeedbackState;
    /**
     * contentWrapper holds the normal ad content and feedbackWrapper the overlay. They are
     * switched by visibility, and cross-faded in the card animation.
     */
    public RelativeLayout contentWrapper, feedbackWrapper;

    // Interaction listener
    public IAdView.InteractionListener interactionListener;

    // Feedback Elements
    public AdViewBase adView;
    /**
     * All are looked up by tag in initializeElements. feedbackIcon is the only view that opens the
     * popup; feedbackMoreIcon sits in the overlay; the policy and hide icons sit in the popup.
     */
    public ImageView feedbackIcon, feedbackMoreIcon, feedbackPolicyIcon, feedbackHideIcon;
    /**
     * Title and subtitle belong to the overlay and are filled per state. Policy and hide texts
     * belong to the popup and are filled in the INIT state.
     */
    public TextView feedbackTitle, feedbackSubtitle, feedbackPolicyText, feedbackHideText;
    /**
     * anchorView comes from the listener. Its right margin is widened to leave room for
     * feedbackIcon and narrowed again when the icon is hidden.
     */
    public View feedbackBackground, anchorView;

    // Popup window
    public ViewGroup popupContainer = null;
    /**
     * popupView is inflated once and re-parented into popupContainer on every showPopup.
     * popupPeak's right margin lines the popup's pointer up with the icon.
     */
    public View popupView = null;
    public ImageView popupPeak = null;
    /**
     * Obtained in the constructor and used to add the popup window. dismissPopup fetches its own
     * window manager from the context instead.
     */
    public WindowManager windowManager;

    // Refs
    public WeakReference<Context> contextRef = new WeakReference<Context>(null);
    /**
     * Selects the card-only behaviour: the resize animation, the popup x offset and the Roboto
     * font choices.
     */
    public int placement;
    public final AdFeedbackListener listener;

    /**
     * Stays -1 until updateIconVisibility first measures the icon, so the measurement happens only
     * once per instance.
     */
    public int cachedIconWidth = -1;

    /**
     * Registers for feedback and ad update events.
     * 
     * @param placement ad placement type
     * @param listener callbacks into the hosting ad view
     * @param context context used for the popup window
     */
    public AdFeedback(int placement, final AdFeedbackListener listener, Context context) {
        // The context is held weakly, but it is dereferenced right away for the window manager, so
        // it must be non-null here. The listener is registered for ids 0 and 1 before any view
        // state exists, which is why onMessage first checks that ad is set.
        this.placement = placement;
        this.listener = listener;
        contextRef = new WeakReference<Context>(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        EventBus.getInstance().registerListener(0, this);
        EventBus.getInstance().registerListener(1, this);
    }

    /**
     * Callbacks into the ad view that hosts the feedback UI.
     */
    public static interface AdFeedbackListener {
        /**
         * Called with false when the overlay takes over and with true when the icon states show
         * the content.
         */
        public void showAdContents(boolean visibility);

        /**
         * Receives packed MeasureSpec values. onMessage uses it to find the height of the view
         * with only the overlay shown.
         */
        public void measureAdView(int wPackedSpec, int hPackedSpec);

        public View getFeedbackAnchorViewLeft();

        public int getAdViewWidth();

        public int getAdViewHeight();

        public int getAdViewMeasuredHeight();

        public void setAdViewLayoutParamsHeight(int h);

        public void setAdViewLayoutParamsWidth(int w);

        public void requestAdViewLayout();

        /**
         * Receives the combined resize and fade set built in onMessage.
         */
        void startAdViewAnimation(AnimationSet animation);

        void invalidateAdView();

        /**
         * Loads a remote icon into the given view. imageType is one of the ImageUtil fetch
         * attributes.
         */
        void triggerImageFetch(ImageView feedbackIcon, URL feedbackIconUrl, int imageType);
    }

    /**
     * Fixed value checked in onClick. A subclass returning another value gets showPopup without
     * the Embrace click hook.
     */
    public long $_getClassId() {
        return 3415491231L;
    }

    @Override
    public void onClick(final View view) {
        // Only the matching id runs the hook call below; either way the tap goes to showPopup.
        if ($_getClassId() != 3415491231L) {
            showPopup(view);
            return;
        }
        // Notifies the Embrace SDK click hook before the popup logic runs.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        showPopup(view);
    }

    /**
     * Both animations are built lazily on the first card event and then reused. The two heights
     * are cached once they are positive and never measured again, so later size changes of the ad
     * view are not reflected.
     */
    public Animation resizeAnimation = null;
    public Animation fadeAnimation = null;
    public int adViewHeight = 0;
    public int adViewMeasuredHeight = 0;

    @Override
    public void onMessage(int id, Object obj, YmadEvent event) {
        // Nothing can be matched until updateAdView has stored an ad.
        if (ad == null) {
            return;
        }

        // Every event is cast to FeedbackEvent whatever its id.
        FeedbackEvent feedbackEvent = (FeedbackEvent) event;

        // Events with an empty domain are dropped before any comparison.
        if (StringUtil.isEmpty(feedbackEvent.domain)) {
            return; // ignore these events;
        }

        // Check to see if this notification is intended for us
        if (!ad.getFlurryAdUnit().equals(feedbackEvent.ad)) {
            return;
        }

        // All four checks must pass before anything refreshes: an ad is set, the unit matches,
        // feedback is enabled and the domain matches.
        if (!ad.isFeedbackEnabled()) {
            return;
        }

        if (!ad.getAdDomain().equals(feedbackEvent.domain)) {
            return;
        }

        switch (id) {
            case 0:

                // Only card layouts animate. Every other placement just refreshes and invalidates.
                if (placement == Ad.LAYOUT_TYPE_CARD) {
                    // Setup the animations if needed
                    if (adViewHeight <= 0) {
                        // Height with the content still showing, captured once as the animation's
                        // starting height.
                        adViewHeight = listener.getAdViewHeight();
                    }

                    // Refresh runs before measuring so the overlay's texts and icons are set when
                    // its height is taken.
                    refresh();

                    int widthSpec = listener.getAdViewWidth();
                    // EXACTLY pins the width to the current ad width. The UNSPECIFIED height spec
                    // below lets the overlay report its natural height.
                    int wMSpec = View.MeasureSpec.makeMeasureSpec(widthSpec,
                            View.MeasureSpec.EXACTLY);

                    if (adViewMeasuredHeight <= 0) {
                        // Measure the ad view with only the feedback wrapper shown
                        feedbackWrapper.setVisibility(View.VISIBLE);
                        // Hiding the content makes the measurement count the overlay alone. Both
                        // wrappers are made visible again before the animation starts.
                        contentWrapper.setVisibility(View.GONE);
                        int hMSpec = View.MeasureSpec.makeMeasureSpec(adViewHeight,
                                View.MeasureSpec.UNSPECIFIED);
                        listener.measureAdView(wMSpec, hMSpec);
                        adViewMeasuredHeight = listener.getAdViewMeasuredHeight();
                    }

                    // Build the resize animation
                    if (resizeAnimation == null) {
                        resizeAnimation = new Animation() {
                            @Override
                            public void applyTransformation(float interpolatedTime, Transformation t) {
                                // On the last frame the layout returns to MATCH_PARENT by
                                // WRAP_CONTENT, so the view settles at its real overlay height
                                // instead of a fixed number.
                                if (interpolatedTime == 1) {
                                    listener.setAdViewLayoutParamsWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                                    listener.setAdViewLayoutParamsHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                    listener.requestAdViewLayout();
                                } else {
                                    // Example: with adViewHeight 300 and adViewMeasuredHeight 100,
                                    // at time 0.5 the delta is 100 and the height is set to 200.
                                    int deltaHeight = (int) ((adViewHeight - adViewMeasuredHeight) * interpolatedTime);
                                    listener.setAdViewLayoutParamsHeight(adViewHeight - deltaHeight);
                                    listener.requestAdViewLayout();
                                }
                            }
                        };
                        // The resize runs 400 ms and the fade 200 ms, so the fade finishes halfway
                        // through the shrink.
                        resizeAnimation.setDuration(400);
                    }

                    // Build the fade animation
                    if (fadeAnimation == null) {
                        fadeAnimation = new Animation() {
                            @Override
                            public void applyTransformation(float interpolatedTime, Transformation t) {
                                // The final frame leaves only the overlay visible and resets both
                                // alphas, so later visibility changes start fully opaque.
                                if (interpolatedTime == 1) {
                                    contentWrapper.setVisibility(View.GONE);
                                    feedbackWrapper.setVisibility(View.VISIBLE);
                                    // Reset to fully opaque
                                    contentWrapper.setAlpha(1);
                                    feedbackWrapper.setAlpha(1);
                                } else {
                                    // Example: at time 0.25 the overlay has alpha 0.25 and the
                                    // content 0.75.
                                    feedbackWrapper.setAlpha(interpolatedTime);
                                    contentWrapper.setAlpha(1 - interpolatedTime);
                                }
                            }
                        };
                        fadeAnimation.setDuration(200);
                    }

                    // Show the animations
                    contentWrapper.setAlpha(1);
                    feedbackWrapper.setAlpha(0);
                    contentWrapper.setVisibility(View.VISIBLE);
                    feedbackWrapper.setVisibility(View.VISIBLE);
                    // false lets each child keep its own interpolator and timing.
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(resizeAnimation);
                    animationSet.addAnimation(fadeAnimation);
                    listener.startAdViewAnimation(animationSet);
                } else {
                    refresh();
                    listener.invalidateAdView(); // will trigger UI update
                } // end if/else (placement)
                break;
            case 1:
                // For this id, any placement just refreshes and invalidates, with no animation.
                refresh();
                listener.invalidateAdView();
                break;

        } // end switch
    }

    // -------------------------------------------------------------------------
    // Viewstate interaction
    // -------------------------------------------------------------------------
    public boolean preUpdate(IAdView.ViewState state) {
        // Returns true when an update is needed: no ad has been stored yet, or the feedback state
        // differs from the recorded one.
        if (ad == null) {
            return true;
        }

        int feedbackState = state.getAd().getFeedbackState();
        if (lastFeedbackState == feedbackState) {
            return false;
        } else {
            return true;
        }

    }

    public void setInteractionListener(IAdView.InteractionListener interactionListener) {
        // handleInteraction calls this listener, so it must be set before any popup entry is
        // tapped.
        this.interactionListener = interactionListener;
    }

    /**
     * NEEDS TO BE UI THREAD
     * 
     * @param viewState the current view state
     * @return true if this view is modifying content visibility
     */
    public boolean updateAdView(IAdView.ViewState viewState) {

        // Stores the state and records lastFeedbackState. Returns true only when the overlay
        // replaces the content.
        ad = viewState.getAd();
        theme = viewState.getTheme();
        this.viewState = viewState;
        lastFeedbackState = viewState.getAd().getFeedbackState();

        // A disabled ad is shown as DISABLED whatever its stored state.
        if (!ad.isFeedbackEnabled()) {
            updateIconVisibility(FEEDBACK_STATE_DISABLED);
            return false;
        }

        switch (ad.getFeedbackState()) {
            case FEEDBACK_STATE_DISABLED:
            case FEEDBACK_STATE_INIT:
                updateIconVisibility(ad.getFeedbackState());
                return false;
            case FEEDBACK_STATE_HIDDEN:
            case FEEDBACK_STATE_SUBMITTED:

                // Overlay states: content hidden, overlay shown, and the background shown only if
                // the layout has one.
                listener.showAdContents(false);// will trigger UI update

                feedbackWrapper.setVisibility(View.VISIBLE);// will trigger UI
                                                            // update
                if (feedbackBackground != null)
                    feedbackBackground.setVisibility(View.VISIBLE);// will
                                                                   // trigger UI
                                                                   // update

                switch (ad.getFeedbackState()) {
                    case FEEDBACK_STATE_HIDDEN:
                        // The more icon shows only while hidden and is removed once feedback is
                        // submitted.
                        feedbackMoreIcon.setVisibility(View.VISIBLE);
                        break;
                    case FEEDBACK_STATE_SUBMITTED:
                        feedbackMoreIcon.setVisibility(View.GONE);
                        break;
                }
                return true;
        }
        // Unknown feedback state
        return false;
    }

    // Our render policy can change with every user interaction. To avoid
    // performing too many layout operations, we cache the previous view state
    // from the
    // previous update to determine if the render policy needs to be performed.
    public void applyRenderPolicy(IAdView.ViewState state) {

        // Uses the ad and theme from the given state, not the fields. Returns early when feedback
        // is off, when the ad has no feedback policy, or when the state is unchanged and themeFlag
        // holds.
        Ad ad = state.getAd();
        AdCustomTheme theme = state.getTheme();
        boolean autoFlag = (ad.getFeedbackState() == lastFeedbackState);
        boolean themeFlag = (this.theme == theme || theme != null);
        AdFeedbackPolicy feedbackPolicy = ((AdImpl) ad).getFeedbackPolicy();
        boolean policyFlag = feedbackPolicy == null;

        if ((!ad.isFeedbackEnabled()) || (autoFlag && themeFlag) || policyFlag) {
            return; // Nothing changed, no need to apply render policy
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Locale string such as "en_US", passed to each policy text lookup.
        final String locale = context.getResources().getConfiguration().locale.toString();

        switch (ad.getFeedbackState()) {
            case FEEDBACK_STATE_INIT:
                // Policy text wins. When the policy has no text, as StringUtil.isEmpty judges, the
                // bundled string is used.
                String text = feedbackPolicy.getFeedbackInfoText(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackPolicyText.setText(text);
                } else {
                    feedbackPolicyText.setText(R.string.ymad_feedback_info);
                }

                text = feedbackPolicy.getHideText(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackHideText.setText(text);
                } else {
                    feedbackHideText.setText(R.string.ymad_feedback_hide);
                }

                // A fresh default icon with its filter cleared drops any earlier tint. applyTheme
                // runs after this in refresh and may tint it again.
                Drawable icon = context.getResources().getDrawable(R.drawable.ic_down);

                // Clear any previously set colorFilter
                icon.setColorFilter(null);
                feedbackIcon.setImageDrawable(icon);
                break;
            case FEEDBACK_STATE_HIDDEN:
                text = feedbackPolicy.getHiddenText(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackTitle.setText(text);
                } else {
                    feedbackTitle.setText(R.string.ymad_feedback_hidden_text);
                }
                // Colors come from the policy. applyTheme, which runs later, may override them
                // with theme headline and sponsor colors.
                feedbackTitle.setTextColor(feedbackPolicy.getHiddenTextColor());

                text = feedbackPolicy.getHiddenSubtext(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackSubtitle.setText(text);
                } else {
                    feedbackSubtitle.setText(R.string.ymad_feedback_hidden_subtext);
                }
                feedbackSubtitle.setTextColor(feedbackPolicy.getHiddenSubtextColor());

                icon = context.getResources().getDrawable(R.drawable.ic_feedback);

                // Clear any previously set colorFilter
                icon.setColorFilter(null);
                feedbackMoreIcon.setImageDrawable(icon);
                break;
            case FEEDBACK_STATE_SUBMITTED:
                // Same layout as the hidden case, using the submitted texts and colors.
                text = feedbackPolicy.getSubmittedText(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackTitle.setText(text);
                } else {
                    feedbackTitle.setText(R.string.ymad_feedback_submitted_text);
                }
                feedbackTitle.setTextColor(feedbackPolicy.getSubmittedTextColor());

                text = feedbackPolicy.getSubmittedSubtext(locale);
                if (!StringUtil.isEmpty(text)) {
                    feedbackSubtitle.setText(text);
                } else {
                    feedbackSubtitle.setText(R.string.ymad_feedback_submitted_subtext);
                }
                feedbackSubtitle.setTextColor(feedbackPolicy.getSubmittedSubtextColor());

                icon = context.getResources().getDrawable(R.drawable.ic_feedback);

                // Clear any previously set colorFilter
                icon.setColorFilter(null);
                feedbackMoreIcon.setImageDrawable(icon);
                break;

        }

    }

    // Our theme rendering policy can change with every user interaction. To
    // avoid
    // performing too many layout operations, we cache the previous view state
    // from the
    // previous update to determine if the theme rendering policy needs to be
    // performed.
    public void applyTheme(IAdView.ViewState state) {

        // Skips when there is no theme, or when the same theme instance (compared by reference)
        // arrives with an unchanged feedback state.
        AdCustomTheme theme = state.getTheme();
        boolean themeFlag = (this.theme == theme);
        boolean autoFlag = (lastFeedbackState == state.getAd().getFeedbackState());

        if (theme == null || (themeFlag && autoFlag)) {
            return; // Don't need to apply themes, nothing changed
        }

        Context context;
        URL adIconUrl;

        switch (state.getAd().getFeedbackState()) {
            case FEEDBACK_STATE_INIT:
                // Attempt to retrieve the ad icon data
                adIconUrl = null;
                AdImpl adImpl = (AdImpl) state.getAd();
                if (adImpl != null) {
                    AdFeedbackPolicy feedbackPolicy = adImpl.getFeedbackPolicy();
                    if (feedbackPolicy != null) {
                        if (feedbackPolicy.getFeedbackIcon() != null) {
                            if (feedbackPolicy.getFeedbackIcon().getURL() != null) {
                                adIconUrl = feedbackPolicy.getFeedbackIcon().getURL();
                            }
                        }
                    }
                }

                context = contextRef.get();
                if (context != null) {
                    if (adIconUrl != null) {
                        // Order of choice: a remote icon first, then the default icon tinted if
                        // the theme flag is set, otherwise the default icon untinted.
                        listener.triggerImageFetch(feedbackIcon, adIconUrl, ImageUtil.IMAGE_FETCH_ATTR_HIDE_ICON);
                    } else if ((theme.getFlags() & AdCustomTheme.FLAG_AD_ICON_COLOR_FILTER) != 0) {
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_down);

                        if (icon != null) {
                            // SRC_ATOP paints the theme color only over the icon's opaque pixels,
                            // so the icon keeps its shape.
                            icon.setColorFilter(theme.getAdIconColorFilter(), PorterDuff.Mode.SRC_ATOP);
                            feedbackIcon.setImageDrawable(icon);
                        }
                    } else {
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_down);

                        // Set the icon back to the default
                        if (icon != null) {
                            icon.setColorFilter(null);
                            feedbackIcon.setImageDrawable(icon);
                        }
                    }
                }
                break;
            case FEEDBACK_STATE_HIDDEN:
            case FEEDBACK_STATE_SUBMITTED:
                // Attempt to retrieve the ad icon data
                adIconUrl = null;
                AdImpl adImplSave = (AdImpl) state.getAd();
                if (adImplSave != null) {
                    AdFeedbackPolicy feedbackPolicy = adImplSave.getFeedbackPolicy();
                    if (feedbackPolicy != null) {
                        if (feedbackPolicy.getFeedbackIcon() != null) {
                            if (feedbackPolicy.getFeedbackIcon().getURL() != null) {
                                adIconUrl = feedbackPolicy.getFeedbackIcon().getURL();
                            }
                        }
                    }
                }

                context = contextRef.get();
                if (context != null) {
                    if (adIconUrl != null) {
                        // Same choice as the INIT case, applied to the overlay's more icon with
                        // the feedback fetch attribute.
                        listener.triggerImageFetch(feedbackMoreIcon, adIconUrl,
                                ImageUtil.IMAGE_FETCH_ATTR_FEEDBACK_ICON);
                    } else if ((theme.getFlags() & AdCustomTheme.FLAG_AD_ICON_COLOR_FILTER) != 0) {
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_feedback);

                        if (icon != null) {
                            icon.setColorFilter(theme.getAdIconColorFilter(), PorterDuff.Mode.SRC_ATOP);
                            feedbackMoreIcon.setImageDrawable(icon);
                        }
                    } else {
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_feedback);

                        // Set the icon back to the default
                        if (icon != null) {
                            icon.setColorFilter(null);
                            feedbackMoreIcon.setImageDrawable(icon);
                        }
                    }
                }

                // Theme colors override the policy's text colors only in overlay states, and only
                // for the flag bits that are set.
                long customThemeFlag = theme.getFlags();
                if ((customThemeFlag & AdCustomTheme.FLAG_HEADLINE_COLOR) != 0) {
                    feedbackTitle.setTextColor(theme.getHeadlineColor());
                }

                if ((customThemeFlag & AdCustomTheme.FLAG_SPONSOR_COLOR) != 0) {
                    feedbackSubtitle.setTextColor(theme.getSponsorColor());
                }
                break;
        }
    }

    /**
     * Both apply steps compare against lastFeedbackState before updateAdView overwrites it, so
     * they see the change. Running updateAdView first would make them skip.
     */
    public final void refresh() {
        applyRenderPolicy(viewState);
        applyTheme(viewState);
        updateAdView(viewState);
    }

    /**
     * Show popup menu on tap of info/hide buttons
     * 
     * @param view the tapped view
     */
    public final void showPopup(View view) {
        
        // Opens only from feedbackIcon, only with feedback enabled, and only in the INIT state.
        if (view != feedbackIcon) {
            // Ignore if called by anything except the ad feedback icon.
            return;
        }

        if (!ad.isFeedbackEnabled() || ad.getFeedbackState() != FEEDBACK_STATE_INIT) {
            return; // Feedback disabled
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Show popup window just below tapped view and align based on xOffset
        boolean fullscreen = (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        // 1 when the host window is not fullscreen, so the status bar height is subtracted below.
        int hideStatusBar = fullscreen ? 0 : 1;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen y of the icon's top edge.
        int y = location[1];

        // 12 dp for cards, 8 dp for full-page cards, 0 otherwise, then converted to pixels. This
        // becomes the peak's right margin.
        int xOffset = 0;
        if (placement == Ad.LAYOUT_TYPE_CARD) {
            xOffset = 12;
        } else if (placement == Ad.LAYOUT_TYPE_FULLPAGE_CARD) {
            xOffset = 8;
        }
        xOffset = DisplayUtils.toPixels(context, xOffset);

        RelativeLayout.LayoutParams anchorViewLayoutParams = (RelativeLayout.LayoutParams) popupPeak
                .getLayoutParams();
        anchorViewLayoutParams.rightMargin = xOffset;
        popupPeak.setLayoutParams(anchorViewLayoutParams);

        // Adjust for the view's top padding
        y -= view.getPaddingTop();
        // Example: icon at y 500 with top padding 10 and height 40 gives 530 when fullscreen, or
        // 506 with a 24 px status bar.
        if (hideStatusBar == 1) {
            // Status bar is shown, so offset by its height
            y = y + view.getHeight() - DisplayUtils.getStatusBarHeightPixels(context);
        } else {
            y += view.getHeight();
        }

        // The popup spans the width minus 10 dp on each side and sits at the computed y.
        int marginScreenStream = DisplayUtils.toPixels(context, 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = y;
        params.leftMargin = marginScreenStream;
        params.rightMargin = marginScreenStream;

        // popupView is removed from its old parent first, because adding a view that already has a
        // parent throws IllegalStateException.
        if (popupContainer != null) {
            // Re-attach the popup view to the container
            ViewParent oldParent = popupView.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(popupView);
            }
            popupContainer.addView(popupView, params);
        }

        // Translucent window, 50% dim behind, dialog animation. When the host is fullscreen the
        // popup window is fullscreen too.
        WindowManager.LayoutParams popupLayoutParams = new WindowManager.LayoutParams();
        popupLayoutParams.format = PixelFormat.TRANSLUCENT;
        popupLayoutParams.dimAmount = 0.5f;
        popupLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
        popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (hideStatusBar == 0) {
            popupLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // The container is also detached from any parent before it is handed to the window
        // manager.
        ViewParent oldParent = popupContainer.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(popupContainer);
        }
        windowManager.addView(popupContainer, popupLayoutParams);
    }

    /**
     * Removes the popup from the window.
     */
    public static void dismissPopup(AdFeedback adFeedback) {
        // Does nothing once the context is gone. Emptying the container lets showPopup re-add
        // popupView next time.
        Context context = adFeedback.contextRef.get();
        if (context != null) {
            adFeedback.popupContainer.removeAllViews();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(adFeedback.popupContainer);
        }
    }

    /**
     * Handle interaction with ad.
     * 
     * @param adFeedback -- the feedback instance whose listener is notified
     * @param id -- for determining which feedback UI or interaction button was
     *            pressed (0 hide, 1 feedback info)
     * @param source -- for determining which interaction source triggered the
     *            interaction
     */
    public static void handleInteraction(AdFeedback adFeedback, int id, int source) {
        // Stamps the interaction with elapsed realtime and the source. Id 0 reports a hide tap
        // with the ad view, id 1 an info tap, and other ids do nothing.
        InteractionContext interactionContext = new InteractionContext(
                SystemClock.elapsedRealtime(), source);
        AdViewBase adView = adFeedback.adView;
        switch (id) {
            case 0:
                adFeedback.interactionListener.onHideIconClicked(adView, interactionContext);
                break;
            case 1:
                adFeedback.interactionListener.onFeedbackInfoClicked(interactionContext);
                break;
        }
    }

    /**
     * Updates UI to show/hide feedback text or icon
     * 
     * @param state FEEDBACK_STATE_DISABLED or FEEDBACK_STATE_INIT
     */
    public final void updateIconVisibility(int state) {
        // Content is shown and the overlay hidden even when the context is gone; only the icon and
        // margin work needs the context.
        listener.showAdContents(true);// update contents
        feedbackWrapper.setVisibility(View.GONE);

        if (feedbackBackground != null) // Set if using full feedback overlay
            feedbackBackground.setVisibility(View.GONE);

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        switch (state) {
            case FEEDBACK_STATE_DISABLED:
                // Hide the feedback icon and drop its margin from the anchor
                if (feedbackIcon.getVisibility() == View.VISIBLE) {
                    feedbackIcon.setVisibility(View.GONE);
                    // Remove feedback icon pad for layout
                    RelativeLayout.LayoutParams anchorViewLayoutParams = (RelativeLayout.LayoutParams) anchorView
                            .getLayoutParams();
                    anchorViewLayoutParams.rightMargin = (int) context.getResources().getDimension(
                            R.dimen.stream_ad_padding_right);
                    anchorView.setLayoutParams(anchorViewLayoutParams);
                }
                break;
            case FEEDBACK_STATE_INIT:
                // Only add margin amount if feedback icon is not already
                // visible from previous refresh operations
                if (feedbackIcon.getVisibility() != View.VISIBLE) {
                    feedbackIcon.setVisibility(View.VISIBLE);

                    // Pad the anchor view on the right to make room for the
                    // feedback icon
                    RelativeLayout.LayoutParams anchorViewLayoutParams = (RelativeLayout.LayoutParams) anchorView
                            .getLayoutParams();
                    // Measuring with two UNSPECIFIED specs yields the icon's natural width, which
                    // is cached.
                    if (cachedIconWidth <= 0) {
                        feedbackIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        cachedIconWidth = feedbackIcon.getMeasuredWidth();
                    }

                    // Example: a 48 px icon with dimensions of 8 and 12 px gives a right margin of
                    // 68.
                    anchorViewLayoutParams.rightMargin = (int) (cachedIconWidth
                            + 	context.getResources().getDimension(R.dimen.ad_hide_icon_margin_left)
                                + 	context.getResources().getDimension(R.dimen.stream_ad_padding_right));
                    anchorView.setLayoutParams(anchorViewLayoutParams);
                }
                break;
        }
    }

    /**
     * Sets up the feedback elements of the given layout
     * 
     * @param view the ad view holding the feedback elements
     */
    public void initializeElements(AdViewBase view) {
        // The parent layout from where we should set up all elements
        adView = view;

        // Views are found by tag. The title, subtitle and more icon are searched inside
        // feedbackWrapper, so the wrapper tag must be present.
        anchorView = listener.getFeedbackAnchorViewLeft();

        // Initialize references to all interesting UI elements
        feedbackWrapper = (RelativeLayout) view.findViewWithTag("ads_rlFeedbackWrapper");

        // Feedback elements
        feedbackIcon = (ImageView) view.findViewWithTag("ads_ivAdFeedbackIcon");
        feedbackTitle = (TextView) feedbackWrapper.findViewWithTag("ads_tvFeedbackTitle");
        feedbackSubtitle = (TextView) feedbackWrapper.findViewWithTag("ads_tvFeedbackSubtitle");
        feedbackMoreIcon = (ImageView) feedbackWrapper.findViewWithTag("ads_ivFeedbackMore");
        feedbackBackground = view.findViewWithTag("ads_vWBackground");

        // Set resources for default icons
        feedbackMoreIcon.setImageResource(R.drawable.ic_feedback);

        // The click listener is this object, which routes taps to showPopup.
        feedbackIcon.setImageResource(R.drawable.ic_down);
        feedbackIcon.setOnClickListener(this);

        // Content wrapper
        contentWrapper = (RelativeLayout) view.findViewWithTag("ads_rlContenWrapper");

        // The popup is built only while the context is alive. The container and popupView are
        // created once and reused, while the text and icon references are looked up again on each
        // call.
        Context context = contextRef.get();

        // Popup
        if (context != null) {
            // Popup container
            if (popupContainer == null) {
                // The back key dismisses the popup and is consumed. Other keys return false and
                // are not handled here.
                popupContainer = new RelativeLayout(context) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        // Close popup on back button
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            dismissPopup(AdFeedback.this);
                            return true;
                        } else {
                            return false;
                        }
                    }

                };
                // A tap on the container, the dimmed area around the popup, dismisses it.
                popupContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        dismissPopup(AdFeedback.this);
                    }
                });
            }

            if (popupView == null) {
                // Inflated without a parent. Each entry dismisses the popup, then forwards the
                // tap: policy with id 1, hide with id 0.
                popupView = View.inflate(context, R.layout.feedback_popup, null);
                popupPeak = (ImageView) popupView.findViewById(R.id.ivFeedbackPeak);
                popupView.findViewWithTag("ads_llFeedbackPolicy").setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                            	dismissPopup(AdFeedback.this);
                            	handleInteraction(AdFeedback.this, 1, 7);
                            }
                        });
                popupView.findViewWithTag("ads_llFeedbackHide").setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                            	dismissPopup(AdFeedback.this);
                            	handleInteraction(AdFeedback.this, 0, 7);
                            }
                        });
            }

            // These belong to the popup and are filled by applyRenderPolicy in the INIT state.
            feedbackPolicyText = (TextView) popupView.findViewWithTag("ads_tvFeedbackPolicy");
            feedbackPolicyIcon = (ImageView) popupView.findViewWithTag("ads_ivFeedbackPolicy");
            feedbackHideText = (TextView) popupView.findViewWithTag("ads_tvFeedbackHide");
            feedbackHideIcon = (ImageView) popupView.findViewWithTag("ads_ivFeedbackHide");

            // Set fonts if needed
            if (placement == Ad.LAYOUT_TYPE_CARD
                    || placement == Ad.LAYOUT_TYPE_FULLPAGE_CARD) {
                // Card layouts use Roboto Regular for the popup entries; other placements keep the
                // layout's fonts.
                TextFontUtils.setFont(context, feedbackPolicyText, TextFontUtils.Font.ROBOTO_REGULAR);
                TextFontUtils.setFont(context, feedbackHideText, TextFontUtils.Font.ROBOTO_REGULAR);
            }

            feedbackHideIcon.setImageResource(R.drawable.ic_hide);
            feedbackPolicyIcon.setImageResource(R.drawable.ic_info_popup);
        }

        // Overlay fonts: medium and regular for cards, light for both texts otherwise.
        if ((context = contextRef.get()) != null) {
            if (placement == Ad.LAYOUT_TYPE_CARD
                    || placement == Ad.LAYOUT_TYPE_FULLPAGE_CARD) {
                TextFontUtils.setFont(context, feedbackTitle, TextFontUtils.Font.ROBOTO_MEDIUM);
                TextFontUtils.setFont(context, feedbackSubtitle, TextFontUtils.Font.ROBOTO_REGULAR);
            } else {
                TextFontUtils.setFont(context, feedbackTitle, TextFontUtils.Font.ROBOTO_LIGHT);
                TextFontUtils.setFont(context, feedbackSubtitle, TextFontUtils.Font.ROBOTO_LIGHT);
            }
        }
    }

    // EventBus standard implementation
    @Override
    public int getPriority() {
        // Same value for every instance. The event bus reads it through the EventListener
        // interface.
        return 10;

    }

}

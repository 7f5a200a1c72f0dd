/*
 * An Android ad view that shows a collapsed card and can grow to reveal extra content, such as a
 * large image, summary or app-install details. Each update runs preUpdate, which resets the expand
 * state from the view state and hides every candidate expansion view. The render policy, theme and
 * content are then applied, and postUpdate shows the expansion set for the current state. Clicks,
 * or changeVisualState, call toggleExpansion. It flips expanded, works out the target height from
 * the HeightCache or by measuring, and animates the height, the expansion views, the arrow and the
 * install-button margin together. The expanded and expandable flags, the expansionViews set and
 * the height cache are shared by these methods.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.internal.InteractionContext;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.ExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.RegionUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.ChangeableVisualState;
import com.yahoo.mobile.client.share.android.ads.core.views.VectorRatingBar;
import com.yahoo.mobile.client.share.android.ads.core.views.ViewPropertyEvaluator;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** UI Ad View that can expand */
public class ExpandableAdView extends AdViewBase implements ChangeableVisualState, View.OnClickListener {
	public interface InteractionListener extends IAdView.InteractionListener {
		void onAdExpansionChanged(ExpandableAdView adView, boolean isExpanded, InteractionContext adInteractionContext);
	}

	public interface HeightCache {
		boolean hasCollapsedHeight();
		boolean hasExpandedHeight();
		int getCollapsedHeight();
		int getExpandedHeight();
		void cacheCollapsedHeight(int height);
		void cacheExpandedHeight(int height);
		void resetHeights();
	}

	public interface ExpandableViewState extends IAdView.ViewState {
		boolean isExpandable();
		boolean isExpanded();
		HeightCache getHeightCache();
	}

	/**
	 * Public constant fixed to 0 by the static block below; nothing else in this class reads it.
	 */
	public static final int zero;

	static {
		zero = 0;
	}

	/**
	 * Converts the fixed dp sizes to pixels once for this context: an 8dp title gap, 4dp spacing,
	 * and install-button padding of 7dp horizontal by 6dp vertical. These final values are reused
	 * on every later layout pass.
	 */
	public ExpandableAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleMargin = DisplayUtils.toPixels(context, 8);
		spacing = DisplayUtils.toPixels(context, 4);
		installButtonPadding = new Point(DisplayUtils.toPixels(context, 7), DisplayUtils.toPixels(context, 6));
	}

	/**
	 * Create a new view from default inflation and update it with the
	 * provided state and listener.
	 *
	 * @param context
	 * @param state
	 * @param interactionListener
	 * */
	public static ExpandableAdView createExpandableAdView(
			final Context context, final IAdView.ViewState state,
			final IAdView.InteractionListener interactionListener) {
		// The layout root must be an ExpandableAdView or this cast throws. Passing a null root
		// means no parent layout params are applied until the caller adds the view to a parent.
		final ExpandableAdView adView = (ExpandableAdView) inflate(context, R.layout.expandable_ad, null);
		adView.update(state, interactionListener);
		return adView;
	}

	/**
	 * Returns the expand/collapse animation duration for the ad. The number returned is parsed by
	 * the expand policy. If the policy doesn't specify what Duration to use, a default of 1/2 a
	 * second will be used.
	 *
	 * @return The expand/collapse animation duration for the ad if specified,
	 *         otherwise the default duration (1/2 a second).
	 */
	private int getExpandAnimationDuration() {
		// getAd() must already return an AdImpl, because the cast is unconditional. For example, a
		// policy returning 300 yields 300 ms, while 0, a negative value or a non-expandable policy
		// yields 500.
		final Ad ad = getAd();
		AdImpl adImpl = (AdImpl) ad;
		int duration = 0;
		if (adImpl.getRenderPolicy() instanceof ExpandablePhoneAdRenderPolicy) {
			ExpandablePhoneAdRenderPolicy expandablePolicy = (ExpandablePhoneAdRenderPolicy) adImpl.getRenderPolicy();
			duration = expandablePolicy.getExpandAnimDuration();
		}
		// Default to 500 ms if the policy did not specify a duration.
		return duration > 0 ? duration : 500;
	}

	/**
	 * Only positions the view by modifying the layout coordinates without
	 * measuring the view.
	 *
	 * @param view
	 * @param bottom
	 */
	public final void layoutBottomAligned(final View view, int bottom) {
		// A GONE view gets no layout pass, so it is left where it is.
		if (view.getVisibility() == View.GONE) {
			return;
		}

		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			// Moves the target up by the bottom margin. For example, bottom 200 with margin 8 puts
			// the view's bottom edge at 192.
			bottom -= ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin;
		}

		// Keeps the current width and height and only shifts the view vertically. For example, a
		// view with top 10 and bottom 40 (height 30) moved to bottom 192 ends with top 162.
		final Rect bounds = new Rect(view.getLeft(), view.getTop(),
				view.getRight(), view.getBottom());
		bounds.offsetTo(bounds.left, bottom - bounds.height());
		view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}



	/**
	 * Lists every view that may ever act as expansion content. preUpdate uses this list to hide
	 * all of them before the set for the current ad type is chosen.
	 */
	public void addExpansionViews() {
		allExpansionViews.add(ivAdImage);
		allExpansionViews.add(tvSummary);
		allExpansionViews.add(tvDownloads);
		allExpansionViews.add(tvAppName);
		allExpansionViews.add(tvCategory);
		allExpansionViews.add(ratingBar);
		allExpansionViews.add(ivAppIcon);
		allExpansionViews.add(vCpiBottomPadding);
	}

	/**
	 * Sizes the title's left gap to leave room for the call-to-action view, and pads the summary
	 * for CPC ads. It must run after the action view's text is set, because it measures that view
	 * unconstrained.
	 */
	public void adjustTextMargins(final Ad ad) {
		int actionWidth = 0;
		AdImpl adImpl = (AdImpl) ad;
		// Only an expandable phone policy can change the info-icon area width; with any other
		// policy the icon keeps its layout size.
		if (adImpl.getRenderPolicy() instanceof ExpandablePhoneAdRenderPolicy) {
			ExpandablePhoneAdRenderPolicy expandableRenderPolicy = (ExpandablePhoneAdRenderPolicy) adImpl.getRenderPolicy();
			setMarginInfoIcon(expandableRenderPolicy);
		}
		final View actionView = getActionView(ad);
		if (actionView != null) {
			actionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			actionWidth = actionView.getMeasuredWidth();
		}
		// For example, an install button measuring 120px plus a titleMargin of 16px (8dp at
		// density 2) gives the title a gap of 136px.
		final int titleLeftMargin = actionWidth + titleMargin;

		DisplayUtils.setMargin(tvTitle, 2, titleLeftMargin);

		// Add padding to bottom of summary so it doesn't crash into the
		// learn more.
		int summaryBottomPadding = 0;
		// Only CPC ads show Learn More, so other ad types get zero padding. This clears any
		// padding left over from a previously bound CPC ad.
		if (ad.getInteractionType() == Ad.INTERACTION_TYPE_CPC) {
			tvLearnMore.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			summaryBottomPadding = tvLearnMore.getMeasuredHeight() + spacing;
		}
		tvSummary.setPadding(0, 0, 0, summaryBottomPadding);
	}

	/**
	 * Applies the render policy and resolves the sponsor, expand and
	 * collapse texts.
	 *
	 * @param state
	 */
	@Override
	public void applyRenderPolicy(IAdView.ViewState state) {
		// The base class runs first, then the margins and texts are computed from the new ad.
		super.applyRenderPolicy(state);

		final Ad ad = state.getAd();

		// Update button status
		updateInstallButtonPosition(ad, 0);

		adjustTextMargins(ad);

		// The locale string is the key the policy uses to look up localized sponsor, expand and
		// collapse texts.
		final String language = getResources().getConfiguration().locale.toString();

		// A non-expandable ad shows the sponsor label. An expandable ad instead shows an expand or
		// collapse prompt in the same text view.
		if (!expandable) {
			AdImpl adImpl = (AdImpl) ad;
			if (adImpl.getRenderPolicy() != null) {
				sponsorText = adImpl.getRenderPolicy().getSponsorTextText(language);
			} else {
				sponsorText = null;
			}
			// An empty or null policy text falls back to the bundled sponsored string.
			if (TextUtils.isEmpty(sponsorText)) {
				sponsorText = getResources().getString(R.string.ymad_sponsored);
			}
		} else {
			// Precondition: an expandable ad's policy must be an ExpandablePhoneAdRenderPolicy,
			// and the ad unit must be a YahooAdUnitImpl, because both casts are unconditional.
			final ExpandablePhoneAdRenderPolicy policy =
					(ExpandablePhoneAdRenderPolicy) ((AdImpl) ad).getRenderPolicy();
			AdCustomTheme theme = ((YahooAdUnitImpl)ad.getAdUnit()).getTheme();
			if (theme != null && theme.has(65536L)) {
				ivExpandArrow.setColorFilter(theme.getAdExpandableArrowColorFilter());
			} else {
				ivExpandArrow.setColorFilter(policy.getSponsorTextTextColor());
			}

			expandText = policy.getExpandText(language);
			collapseText = policy.getCollapseText(language);

			// Only null triggers the fallback here, so a policy that returns an empty string
			// leaves the prompt blank. The sponsor text above uses isEmpty instead.
			if (expandText == null) {
				expandText = getResources().getString(R.string.ymad_ad_expand);
			}

			if (collapseText == null) {
				collapseText = getResources().getString(R.string.ymad_ad_collapse);
			}
		}

		// Pushes whichever of the three texts fits the current expandable and expanded state into
		// tvSponsorText.
		updateSponsorText();
	}

	@Override
	public void applyTheme(final IAdView.ViewState state) {
		// Skip when there is no theme or nothing has changed
		final Ad ad = state.getAd();
		AdCustomTheme theme = getTheme();
		// Skips when the theme object is unchanged and the render policy needs no reapplying. A
		// state with no theme always skips. So an identical theme is still reapplied when the
		// policy is reapplied, because the policy may have overwritten the themed colours.
		boolean skip = theme == state.getTheme() && (!shouldApplyRenderPolicy(state));
		skip = (state.getTheme() == null) ? true : skip;
		if (!skip) {
			theme = state.getTheme();
			final long flag = theme.getFlags();
			if ((flag & AdCustomTheme.FLAG_AD_BACKGROUND_COLOR) != 0) {
				final int bgColor = theme.getAdBackgroundColor();
				setBackgroundColor(bgColor);
				if (ratingBar != null) {
					ratingBar.setEmptyColor(bgColor);
				}
			}

			// When both background flags are set, the drawable is applied after the colour and
			// replaces it. The rating bar only follows the drawable when it is a plain
			// ColorDrawable.
			if ((flag & AdCustomTheme.FLAG_AD_BACKGROUND_DRAWABLE) != 0) {
				final Drawable bgDrawable = theme.getAdBackgroundDrawable();
				setBackgroundDrawable(bgDrawable);
				if (ratingBar != null && bgDrawable instanceof ColorDrawable) {
					ratingBar.setEmptyColor(((ColorDrawable)bgDrawable).getColor());
				}
			}
			if ((flag & AdCustomTheme.FLAG_HEADLINE_COLOR) != 0) {
				tvTitle.setTextColor(theme.getHeadlineColor());
			}
			if(tvSummary != null){
				if ((flag & AdCustomTheme.FLAG_SUMMARY_COLOR) != 0) {
					tvSummary.setTextColor(theme.getSummaryColor());
				}
			}
			if ((flag & AdCustomTheme.FLAG_SPONSOR_TEXT_COLOR) != 0) {
				tvSponsorText.setTextColor(theme.getSponsorTextColor());
			}

			if ((flag & AdCustomTheme.FLAG_SPONSOR_COLOR) != 0) {
				tvSponsorName.setTextColor(theme.getSponsorColor());
			}

			// Set Install and Learn more CTA customize color.
			switch (ad.getInteractionType()) {
			case Ad.INTERACTION_TYPE_CPC:
				if ((flag & AdCustomTheme.FLAG_LEARN_MORE_COLOR) != 0) {
					tvLearnMore.setTextColor(theme.getLearnMoreTextColor());
				}
				break;
			case Ad.INTERACTION_TYPE_CPI:
				if ((flag & AdCustomTheme.FLAG_CPI_APP_NAME_COLOR) != 0) {
					tvAppName.setTextColor(theme.getCPIAppNameColor());
				}
				if ((flag & AdCustomTheme.FLAG_CPI_INSTALL_NOW_TEXT_COLOR) != 0) {
					tvInstallButton.setTextColor(theme.getCPIInstallNowTextColor());
				}
				if ((flag & AdCustomTheme.FLAG_CPI_DOWNLOADS_TEXT_COLOR) != 0) {
					tvDownloads.setTextColor(theme.getCPIDownloadsColor());
				}
				if ((flag & AdCustomTheme.FLAG_CPI_CATEGORY_COLOR) != 0) {
					tvCategory.setTextColor(theme.getCPICategoryColor());
				}
				if ((flag & AdCustomTheme.FLAG_CPI_INSTALL_BACKGROUND) != 0) {
					// Ability to customize color
					final Drawable bgDrawable = theme.getCPIInstallButtonBackground();
					// Re-applies the standard padding because a custom background drawable can
					// bring its own padding.
					final Point padding = getInstallButtonPadding();
					tvInstallButton.setPadding(padding.x, padding.y, padding.x, padding.y);
					if (bgDrawable != null) {
						tvInstallButton.setBackgroundDrawable(bgDrawable);
					} else {
						// A null custom drawable falls back to the default install button
						// background.
						setBackgroundForInstallButton(R.drawable.btn_install_stream);
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Acts only on the current expansionViews set, not on allExpansionViews. Passing
	 * clearAnimation drops any leftover transformation so the views show in their final state at
	 * once.
	 */
	public final void setExpansionVisible(boolean isExpanded, boolean clearAnimation) {
		for (final View view : expansionViews) {
			view.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			if (clearAnimation) {
				view.clearAnimation();
			}
		}
	}

	public final void setViewVisible(final View view, final boolean isVisible) {
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The result depends on both flags. Non-expandable ads show the sponsor text; expandable ads
	 * show the expand prompt while collapsed and the collapse prompt while expanded.
	 */
	public final void updateSponsorText() {
		if (!expandable) {
			tvSponsorText.setText(sponsorText);
		} else if (!expanded) {
			tvSponsorText.setText(expandText);
		} else {
			tvSponsorText.setText(collapseText);
		}
	}

	// Collapsed height, taken from the height cache when one is available
	public int calculateCollapsedHeight() {
		// Once a collapsed height is cached, later calls reuse it without reading the layout.
		// onSizeChanged clears the cache when the width changes.
		if (heightCache != null && heightCache.hasCollapsedHeight()) {
			return heightCache.getCollapsedHeight();
		}
		// The first measured value is stored so that later collapses, and click checks against
		// lastTouchY, reuse the same height.
		int cellHeight = getInitCollapsedHeight();
		if (heightCache != null) {
			heightCache.cacheCollapsedHeight(cellHeight);
		}

		return cellHeight;
	}

	@Override
	public void changeVisualState(final int id, final Object value, final boolean animated) {
		// Only visual state id 1 is handled. A null value always toggles, while a Boolean toggles
		// only when it differs from the current expanded flag, so repeating the current state does
		// nothing.
		if (id == 1 &&
				(value == null || (value instanceof Boolean && (Boolean)value != expanded))) {
			toggleExpansion(animated);
		}
	}

	@Override
	public InteractionContext createInteractionContext(int defaultPageRegion) {
		final long timestamp = SystemClock.elapsedRealtime();
		// The page type reported with the interaction depends on whether the ad is expanded when
		// the context is created.
		final int pageType = expanded ? 257 : 256;
		return new InteractionContext(timestamp, defaultPageRegion, pageType);
	}

	// /////////////////////////////////////
	// Accessors, setters and getters
	// /////////////////////////////////////
	public View getActionView(final Ad ad) {
		// CPI ads use the install button and CPC ads use Learn More; any other type returns null,
		// and callers such as adjustTextMargins treat that as zero width.
		View view = null;
		switch (ad.getInteractionType()) {
		case Ad.INTERACTION_TYPE_CPI:
			view = tvInstallButton;
			break;
		case Ad.INTERACTION_TYPE_CPC:
			view = tvLearnMore;
			break;
		default:
			break;

		}
		return view;
	}

	@Override
	public ImageView getAdIcon() {
		return ivAdIcon;
	}

	@Override
	public ImageView getAdImageView() {
		return ivAdImage;
	}

	@Override
	public ImageView getAppIcon() {
		return ivAppIcon;
	}

	@Override
	public FrameLayout getAssetContainer() {
		return assetContainer;
	}

	@Override
	public FrameLayout getVideoContainer() {
		// This view has no video container, so callers always receive null here.
		return null;
	}

	@Override
	public ViewGroup getContentWrapper() {
		return rlContentWrapper;
	}

	@Override
	public String getDefaultLearnMoreText() {
		return getContext().getString(R.string.ymad_learn_more);
	}

	public int getExpandablePaddingBottom() {
		// The dimension resource is already in pixels; the cast truncates any fraction.
		return (int) getResources().getDimension(R.dimen.expandable_padding_bottom);
	}

	public int getInitCollapsedHeight() {
		// The collapsed height is the bottom edge of the collapse-edge marker view within its
		// parent.
		return collapseEdge.getBottom();
	}

	@Override
	public Point getInstallButtonPadding() {
		return installButtonPadding;
	}

	@Override
	public TextView getInstallButtonTextView() {
		return tvInstallButton;
	}

	@Override
	public TextView getLearnMoreTextView() {
		return tvLearnMore;
	}

	public int getRegionOfChild(View view) {
		return RegionUtil.getRegionOfChild(view);
	}

	@Override
	public void initializeElements() {
		// Every child is found by tag, so the inflated layout must carry each of these tags. Most
		// of the views found here are dereferenced without a null check, either below or in later
		// updates.
		rlContentWrapper = (RelativeLayout) findViewWithTag("ads_rlContenWrapper");
		tvTitle = (TextView) findViewWithTag("ads_tvTitle");
		tvSponsorText = (TextView) findViewWithTag("ads_tvSponsorText");
		tvSponsorName = (TextView) findViewWithTag("ads_tvSponsorName");
		ivAdIcon = (ImageView) findViewWithTag("ads_ivAdIcon");
		tvSummary = (TextView) findViewWithTag("ads_tvSummary");

		tvLearnMore = (TextView) findViewWithTag("ads_tvLearnMore");
		ivAppIcon = (ImageView) findViewWithTag("ads_ivAppIcon");
		tvInstallButton = (TextView) findViewWithTag("ads_tvInstallButton");
		tvDownloads = (TextView) findViewWithTag("ads_tvDownloads");
		tvAppName = (TextView) findViewWithTag("ads_tvAppName");
		ivAdImage = (ImageView) findViewWithTag("ads_ivAdImage");
		tvCategory = (TextView) findViewWithTag("ads_tvCategory");
		tvCountdownTime = (TextView) findViewWithTag("ads_tvCountdownTime");
		ratingBar = (VectorRatingBar) findViewWithTag("ads_ivRatingBar");
		assetContainer = (FrameLayout) findViewWithTag("ads_flAssetContainer");

		ivAdIcon.setImageResource(R.drawable.ic_sponsored);
		final Point padding = getInstallButtonPadding();
		// The install and Learn More buttons share the same dp-based padding computed in the
		// constructor.
		tvInstallButton.setPadding(padding.x, padding.y, padding.x, padding.y);
		tvLearnMore.setPadding(padding.x, padding.y, padding.x, padding.y);
		setBackgroundForInstallButton(R.drawable.btn_install_stream);

		// This view is the listener for its own clicks and for each button's clicks; onClick tells
		// the sources apart by identity or view id.
		setOnClickListener(this);
		ivAdIcon.setOnClickListener(this);
		tvLearnMore.setOnClickListener(this);
		tvInstallButton.setOnClickListener(this);

		// Fonts
		setFonts(getContext());

		// Initialize expand/collapse vars
		ivExpandArrow = (ImageView) findViewWithTag("ads_ivExpandArrow");
		ivExpandArrow.setImageResource(R.drawable.icn_expand_white);
		vCpiBottomPadding = findViewWithTag("ads_vCpiBottomPadding");
		collapseEdge = findViewWithTag("ads_collapseEdge");

		ivAdIcon.setOnClickListener(this);
		this.setOnClickListener(this);

		// Must run after every expansion view is found, or the list would hold nulls.
		this.addExpansionViews();
	}


	@Override
	public boolean isViewCollapsed() {
		return !expanded;
	}


	public void notifyAdExpansionChange(InteractionContext iContext) {
		// Only a listener that implements the expandable InteractionListener is told about
		// expansion changes; a plain listener is skipped.
		if (interactionListener instanceof InteractionListener) {
			InteractionListener expandableInteractionListener = (InteractionListener) interactionListener;
			expandableInteractionListener.onAdExpansionChanged(this, expanded, iContext);
		}
	}

	/**
	 * Specific controller layers can call to toggle video CTA text, etc...
	 */
	public void toggleVideoCTAText() {
	}

	@Override
	public void onClick(final View v) {
		// A click on the body or on the Learn More button id is routed by the child under the last
		// touch point.
		if (v == this || v.getId() == R.id.tvLearnMoreButton) {
			final int region = getRegionOfChild(findChildViewAtLastTouch());

			// Non-expandable ads, and taps on clickable regions, count as ad clicks. Taps on a
			// non-clickable region of an expandable ad toggle expansion only when they land above
			// the collapsed height.
			if (!expandable || RegionUtil.isRegionClickable(region)) {
				performUserAction(0, region);
			}
			// An expandable ad touched in a non-clickable region above the
			// collapsed height triggers expand/collapse
			else if (expandable && lastTouchY < calculateCollapsedHeight()) {
				performUserAction(2, region);
			}
		} else if (v.getId() == R.id.ivAdIcon) {
			performUserAction(1, 3);
		} else if (v.getId() == R.id.tvInstallButton && getAd().isCallActionAvailable()) {
			performUserAction(3, 8);
		} else if (v.getId() == R.id.tvInstallButton) {
			performUserAction(0, 2);
		} else if (v.getId() == R.id.tvLearnMore && getAd().isCallActionAvailable()) {
			performUserAction(3, 8);
		} else if (v.getId() == R.id.tvLearnMore) {
			performUserAction(0, 1);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Height minus bottom padding. For example, a layout from top 0 to bottom 300 with 12px
		// padding pins both buttons' bottom edges at 288 px.
		int installButtonBottom = bottom - top - this.getExpandablePaddingBottom();
		layoutBottomAligned(tvInstallButton, installButtonBottom);
		layoutBottomAligned(tvLearnMore, installButtonBottom);

		// If the sponsor name reaches into the sponsor text, the sponsor text is hidden rather
		// than allowed to overlap. Nothing in this method makes it visible again.
		if (tvSponsorName.getRight() >= tvSponsorText.getLeft()) {
			tvSponsorText.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		// Cached heights depend on the width, because toggleExpansion measures with the current
		// width, so they are dropped only on a width change; a height change alone, as during the
		// expand animation, keeps them.
		if (oldw != w && heightCache != null) {
			heightCache.resetHeights();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void performUserAction(int newEvent, InteractionContext iContext) {
		// Event codes: 0 reports an ad click, 1 the info icon, 2 toggles expansion and then
		// reports the new state, and 3 reports a call click. Other codes are ignored.
		switch (newEvent) {
			case 0:
				notifyAdClicked(iContext);
				break;
			case 1:
				notifyInfoIconClicked(iContext);
				break;
			case 2:
				toggleExpansion(true);
				notifyAdExpansionChange(iContext);
				break;
			case 3:
				notifyCallClicked(iContext);
				break;
			default:
				break;
		}
	}


	public void populateExpansionViews(Ad newAd) {
		// The set is rebuilt only when there is no previous ad or the interaction type changes.
		// For the same type it is reused as it is.
		if (getAd() == null || newAd.getInteractionType() != getAd().getInteractionType()) {
			// Add different Ad type from Render Policy.
			if (newAd.getInteractionType() == Ad.INTERACTION_TYPE_CPI) {
				expansionViews.add(tvDownloads);
				expansionViews.add(tvAppName);
				expansionViews.add(tvCategory);
				expansionViews.add(ivAppIcon);
				expansionViews.add(ratingBar);
				expansionViews.add(tvCategory);
				expansionViews.add(vCpiBottomPadding);
			} else {
				// Any other type clears the set, so only the image and summary below remain.
				expansionViews.clear();
			}
			expansionViews.add(ivAdImage);
			expansionViews.add(tvSummary);
		}
	}

	@Override
	public void postUpdate() {
		// Shows or hides the expansion set for the current state and clears leftover animations,
		// so a rebound view starts in its final state.
		this.setExpansionVisible(expanded, true);
	}

	@Override
	public boolean preUpdate(IAdView.ViewState state,
			IAdView.InteractionListener interactionListener) {
		final boolean superSuccessful = super.preUpdate(state, interactionListener);
		if (superSuccessful) {
			// Resets every expansion flag before reading the new state, so a state that is not
			// expandable never inherits a previous ad's expansion or height cache.
			expandable = expanded = false;
			heightCache = null;
			if (state instanceof ExpandableViewState) {
				final ExpandableViewState expState = (ExpandableViewState) state;
				expandable = expState.isExpandable();
				// expanded can be true only if the ad is also expandable.
				expanded = expandable && expState.isExpanded();
				heightCache = expState.getHeightCache();
			}

			populateExpansionViews(state.getAd());
			final Ad ad = state.getAd();
			boolean showLearnMoreCTA = ad.getInteractionType() == Ad.INTERACTION_TYPE_CPC;

			boolean showInstallCTA = ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI;

			// Hides every candidate view. postUpdate later shows only the expansion set, and only
			// when expanded.
			for (final View view : allExpansionViews) {
				setViewVisible(view, false);
			}

			final int learnMoreVisibility = showLearnMoreCTA ? View.VISIBLE : View.GONE;
			updateLearnMoreVisibility(learnMoreVisibility, ad);
			setViewVisible(tvInstallButton, showInstallCTA);

			if (expandable) {
				// A duration of 0 snaps the arrow to the orientation for the current state, with
				// no animation.
				DisplayUtils.applyTransformation(ivExpandArrow, 2, expanded, 0);
			} else {
				ivExpandArrow.clearAnimation();
			}
			setViewVisible(ivExpandArrow, expandable);
		}
		return superSuccessful;
	}

	public void setBackgroundForInstallButton(int id) {
		tvInstallButton.setBackgroundResource(id);
	}

	public void setFonts(Context context) {
		TextFontUtils.setFont(context, tvTitle, TextFontUtils.Font.ROBOTO_LIGHT);
		TextFontUtils.setFont(context, tvSponsorName, TextFontUtils.Font.ROBOTO_LIGHT);
		TextFontUtils.setFont(context, tvSponsorText, TextFontUtils.Font.ROBOTO_MEDIUM);
		TextFontUtils.setFont(context, tvLearnMore, TextFontUtils.Font.ROBOTO_MEDIUM);
		TextFontUtils.setFont(context, tvInstallButton, TextFontUtils.Font.ROBOTO_MEDIUM);
		TextFontUtils.setFont(context, tvDownloads, TextFontUtils.Font.ROBOTO_MEDIUM);
		TextFontUtils.setFont(context, tvCategory, TextFontUtils.Font.ROBOTO_LIGHT);
		TextFontUtils.setFont(context, tvAppName, TextFontUtils.Font.ROBOTO_MEDIUM);
		TextFontUtils.setFont(context, tvSummary, TextFontUtils.Font.ROBOTO_LIGHT);

	}

	public void setMarginInfoIcon(ExpandablePhoneAdRenderPolicy policy) {
		// The policy width is in dp and is converted to pixels; zero or less falls back to a pixel
		// dimension resource.
		int ivAdIconWidth = policy.getInfoIconAreaWidth();
		if (ivAdIconWidth <= 0) {
			ivAdIconWidth = (int) getResources().getDimension(R.dimen.expandable_info_icon_bound_width);
		} else {
			ivAdIconWidth = DisplayUtils.toPixels(getContext(), ivAdIconWidth);
		}
		DisplayUtils.setMargin(tvSponsorName, 0, ivAdIconWidth);
		// Widens the icon's tap area to also cover the content wrapper's left padding. For
		// example, 16px padding plus a 40px area gives a 56px icon.
		ivAdIcon.getLayoutParams().width = rlContentWrapper.getPaddingLeft() + ivAdIconWidth;
	}

	@Override
	public void setRenderPolicyOnRelatedViews(IAdView.ViewState state) {
		// Applies the base policy colours and sponsor text. The cast assumes the state's ad is an
		// AdImpl with a non-null policy.
		final AdRenderPolicy policy = ((AdImpl)state.getAd()).getRenderPolicy();
		final Context context = getContext();
		String language = context.getResources().getConfiguration().locale.toString();

		/** BACKGROUND COLOR */
		final int backgroundColor = policy.getBackgroundColor();
		setBackgroundColor(backgroundColor);
		if (ratingBar != null) {
			ratingBar.setEmptyColor(backgroundColor);
		}

		/** TITLE AND DESCRIPTION TEXT COLOR */
		tvTitle.setTextColor(policy.getTitleTextColor());
		tvSponsorName.setTextColor(policy.getSponsorTextColor());
		if(tvSummary != null){
			tvSummary.setTextColor(policy.getDescTextColor());
		}

		/** TEXT AND COLOR FOR SPONSORED*/
		final String sponsorText = policy.getSponsorTextText(language);
		// An empty or null policy text falls back to the bundled sponsored string.
		final String resultSponsorText = (TextUtils.isEmpty(sponsorText)) ?
				context.getString(R.string.ymad_sponsored) : sponsorText;
		tvSponsorText.setText(resultSponsorText);
		tvSponsorText.setTextColor(policy.getSponsorTextTextColor());

	}

	/**
	 * Handles showing / hiding expand view.
	 *
	 * @param animate
	 *            true to animate the expansion, false to change it
	 *            immediately
	 */
	public void toggleExpansion(boolean animate) {
		final Ad ad = getAd();

		// The flag is flipped first, so every step below and the animation end listener see the
		// new state.
		expanded = !expanded;

		// With animate false, every animation below is given a duration of 0, and the height
		// animator still runs and fires its end listener.
		int animationDurationMs = animate ? getExpandAnimationDuration() : 0;

		int startHeight = getHeight();
		int endHeight;
		if (expanded) {
			// Expansion views are made visible before measuring, so the measured height includes
			// them.
			setExpansionVisible(true, false);
			if (heightCache != null && heightCache.hasExpandedHeight()) {
				endHeight = heightCache.getExpandedHeight();
			} else {
				// Measures at the current exact width with no height limit to find the natural
				// expanded height. The result is cached because the width-based cache stays valid
				// until onSizeChanged sees a new width.
				measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				endHeight = getMeasuredHeight();
				if (heightCache != null) {
					heightCache.cacheExpandedHeight(endHeight);
				}
			}
		} else {
			// Collapsing targets the cached or freshly read collapsed height, while the expansion
			// views stay visible until the animation ends.
			endHeight = calculateCollapsedHeight();
		}

		if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
			toggleVideoCTAText();
		}

		for (final View view : expansionViews) {
			DisplayUtils.applyTransformation(view, 1, expanded, animationDurationMs);
		}

		// A hidden sponsor text is left alone. A visible one fades out and back in, with its text
		// swapped halfway through.
		if (tvSponsorText.getVisibility() == View.VISIBLE) {
			DisplayUtils.FakeCrossfadeUpdater crossfadeUpdater = new DisplayUtils.FakeCrossfadeUpdater() {
				@Override
				public void doMidCrossfadeUpdate() {
					updateSponsorText();
				}
			};
			DisplayUtils.createFakeCrossfade(getContext(), tvSponsorText, crossfadeUpdater).start();
		}

		DisplayUtils.applyTransformation(ivExpandArrow, 2, expanded, animationDurationMs);

		// Only CPI ads move the install button, using the same duration as the height change so
		// both stay in step.
		if (ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI) {
			updateInstallButtonPosition(getAd(), animationDurationMs);
		}

		// Animates this view's height from the current height to the target height.
		Animator animator = ValueAnimator.ofObject(new ViewPropertyEvaluator.HeightEvaluator(this),
				startHeight, endHeight);

		animator.setDuration(animationDurationMs);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Collapsing hides the expansion views only once the shrink finishes, so they
				// don't vanish before the card has shrunk. This checks expanded when the animation
				// ends, not when it starts.
				if (!expanded) {
					setExpansionVisible(false, false);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		animator.start();
	}

	public void updateAppNameVisibility(int bottomPadding, Ad ad) {
		// The parameter is passed straight to setVisibility, so callers pass View visibility
		// constants in it.
		tvAppName.setVisibility(bottomPadding);
	}

	@Override
	public void updateCPCAdView(final Ad ad) {
		// Hides every CPI-only view, including the countdown when the layout has one, so a reused
		// view shows no leftover install details.
		tvDownloads.setVisibility(View.GONE);
		ivAppIcon.setVisibility(View.GONE);
		tvInstallButton.setVisibility(View.GONE);
		tvAppName.setVisibility(View.GONE);
		tvCategory.setVisibility(View.GONE);
		ratingBar.setVisibility(View.GONE);
		if (tvCountdownTime != null) {
			tvCountdownTime.setVisibility(View.GONE);
		}
		this.updateLearnMoreVisibility(View.VISIBLE, ad);
		this.updateAppNameVisibility(View.GONE, ad);
	}

	@Override
	public void updateCPIAdView(final IAdView.ViewState state) {
		Ad ad = state.getAd();
		this.updateLearnMoreVisibility(View.GONE, ad);
		this.updateAppNameVisibility(View.VISIBLE, ad);
		tvAppName.setVisibility(View.VISIBLE);
		ivAppIcon.setVisibility(View.VISIBLE);
		tvInstallButton.setVisibility(View.VISIBLE);
		tvDownloads.setVisibility(View.VISIBLE);
		tvCategory.setVisibility(View.GONE);
		ratingBar.setVisibility(View.GONE);
		if (tvCountdownTime != null) {
			tvCountdownTime.setVisibility(View.GONE);
		}

		// Precondition: the ad must implement Ad.CPIAd, because the cast is unconditional.
		Ad.CPIAd cpiAd = (Ad.CPIAd) ad;
		tvAppName.setText(cpiAd.getAppName());
		// A null download count clears the text instead of keeping the previous ad's value.
		final String downloadCount = downloadCountString(cpiAd);
		if (downloadCount != null) {
			tvDownloads.setText(downloadCount);
		} else {
			tvDownloads.setText("");
		}

		final Double rating = determineDisplayedRating(cpiAd);

		// Priority is countdown first, then rating, then category. A countdown hides the download
		// count, and the rating replaces the category.
		if (ad.getCountdownTime() != null && tvCountdownTime != null) {
			tvCountdownTime.setVisibility(View.VISIBLE);
			tvDownloads.setVisibility(View.GONE);
		} else if (rating != null) {
			ratingBar.setRating(rating.floatValue());
			ratingBar.setVisibility(View.VISIBLE);
			tvCategory.setVisibility(View.GONE);
		} else {
			// With an empty category the text is cleared; the view is then made visible either
			// way, with text or blank.
			if (!TextUtils.isEmpty(cpiAd.getCategory())) {
				tvCategory.setText(cpiAd.getCategory());
			} else {
				tvCategory.setVisibility(View.GONE);
				tvCategory.setText("");
			}
			tvCategory.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
		}
		loadAdAppIcon(state);
	}

	/**
	 * Updates the view with the assets from the {@code Ad}.
	 * In this case, the title, sponsor name and summary are shown.
	 *
	 * Any additional content assets are handled via overriding code, e.g. {@link #updateCPIAdView(IAdView.ViewState)} and
	 * {@link #updateCPCAdView(Ad)}.
	 */
	@Override
	public void updateContentView(IAdView.ViewState state) {
		Ad ad = state.getAd();
		// Add the text
		tvTitle.setText(ad.getRichHeadline());
		// A null sponsor becomes an empty string, so a reused view shows no stale name.
		tvSponsorName.setText(ad.getSponsor() != null ? ad.getSponsor() : "");
		if(tvSummary != null){
			tvSummary.setText(ad.getRichSummary());
		}
		this.loadAdDollarSignIcon(state);
	}

	@Override
	public void updateCountdownTime(Ad ad) {
		// Drops any pending countdown tick before starting again, so a rebound view never runs two
		// countdowns at once.
		synchronized (this) {
			if (tvCountdownTime != null) {
				handler.removeMessages(0);
				Long countdownTime = ad.getCountdownTime();
				if (countdownTime == null) {
					tvCountdownTime.setVisibility(View.GONE);
				} else {
					tvCountdownTime.setVisibility(View.VISIBLE);
					// The template is chosen once from the target time and then reused by every
					// later tick.
					countdownTemplate = StringUtil.getCountdownTimeTemplate(countdownTime, getResources());
					updateTimerDisplay(ad);
				}
			}
		}
	}

	public void updateInstallButtonPosition(Ad ad, int animationDuration) {
		int endMargin = 0;
		// Only an expanded CPI ad gets a non-zero margin. For example, a 96px app icon and a 40px
		// button give (96-40)/2 = 28px, which centres the button against the icon. Collapsing
		// targets 0.
		if (ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI && this.expanded) {
			final int ivAdIconHeight = ivAppIcon.getLayoutParams().height;
			// Uses the button's laid-out height, which is 0 before the first layout.
			int tvInstallButtonHeight = tvInstallButton.getHeight();
			endMargin = (ivAdIconHeight - tvInstallButtonHeight) / 2;
		}
		// A duration of 0 sets the margin at once. Otherwise the margin animates from the current
		// bottom margin to the target.
		if (animationDuration == 0) {
			DisplayUtils.setMargin(tvInstallButton, 3, endMargin);
		} else {
			ViewGroup.LayoutParams lp = tvInstallButton.getLayoutParams();
			int startMargin = 0;
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams= (ViewGroup.MarginLayoutParams) lp;
				startMargin = marginLayoutParams.bottomMargin;
			}
			Animator animator = ValueAnimator.ofObject(new ViewPropertyEvaluator.MarginEvaluator(tvInstallButton, 3),
					startMargin, endMargin);
			animator.setDuration(animationDuration);
			animator.start();
		}
	}

	@Override
	public void updateRelatedTextColor(AdRenderPolicy.CPIAdRenderPolicy cpiAdPolicy) {
		tvInstallButton.setTextColor(cpiAdPolicy.getInstallTextColor());
		tvDownloads.setTextColor(cpiAdPolicy.getDownloadsTextColor());
		tvAppName.setTextColor(cpiAdPolicy.getAppNameTextColor());
		tvCategory.setTextColor(cpiAdPolicy.getCategoryTextColor());
	}

	public void updateTimerDisplay(final Ad ad) {
		synchronized (this) {
			final Long countdownTime = ad.getCountdownTime();

			// Refresh the display every second until the countdown has passed
			if (countdownTime >= System.currentTimeMillis()) {
				handler.postDelayed(new DispatchRunnable(this, ad, 0), 1000);
			}

			// The colour and text are recomputed on every tick from the target time and the cached
			// template.
			tvCountdownTime.setTextColor(getResources()
					.getColor(DisplayUtils.getCountdownTextColor(countdownTime)));
			tvCountdownTime.setText(StringUtil.convertCountdownTimeToDisplay(
					countdownTime, getResources(), countdownTemplate));
		}
	}

	public ImageView ivExpandArrow;
	public View vCpiBottomPadding;
	/**
	 * Every view that can ever be expansion content; used to hide them all at the start of each
	 * update.
	 */
	public final ArrayList<View> allExpansionViews = new ArrayList<View>();
	/**
	 * The views shown or hidden for the current ad type. As a set it keeps each view once, however
	 * often it is added.
	 */
	public Set<View> expansionViews = new HashSet<View>();
	/**
	 * Marker view whose bottom edge defines the collapsed height.
	 */
	public View collapseEdge;
	// HeightCache to avoid redundant measurements
	public HeightCache heightCache;

	/**
	 * Texts shown in tvSponsorText: sponsorText when not expandable, otherwise expandText while
	 * collapsed and collapseText while expanded.
	 */
	public String sponsorText, expandText, collapseText;
	/**
	 * Set in preUpdate. expanded is flipped by toggleExpansion and stays false unless expandable
	 * is true.
	 */
	public boolean expandable, expanded;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built the view; countdown ticks are posted here.
	 */
	public Handler handler = new Handler();
	/**
	 * Set by updateCountdownTime and read on each timer tick.
	 */
	public String countdownTemplate;
	public ViewGroup rlContentWrapper;
	public ImageView ivAdIcon;
	public TextView tvSponsorText;
	public TextView tvSponsorName;
	public TextView tvTitle;
	public TextView tvSummary;
	public TextView tvLearnMore;
	public TextView tvInstallButton;
	public ImageView ivAdImage;
	public ImageView ivAppIcon;
	public TextView tvDownloads;
	public TextView tvAppName;
	public TextView tvCategory;
	public TextView tvCountdownTime;
	public VectorRatingBar ratingBar;
	public FrameLayout assetContainer;
	public Paint paint;
	/**
	 * Pixel values computed in the constructor from 8dp and 4dp.
	 */
	public final int titleMargin;
	public final int spacing;
	/**
	 * Pixel padding, 7dp horizontal and 6dp vertical, used by both call-to-action buttons.
	 */
	public Point installButtonPadding;
}

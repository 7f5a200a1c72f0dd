/*
 * Renders a card-style ad on top of AdViewBase: initializeElements finds child views by tag and
 * wires clicks, then the update methods fill in the title and sponsor and show either the CPC or
 * the CPI block, while applyTheme and setRenderPolicyOnRelatedViews recolor them. Taps on the card
 * or its children are mapped in handleClick to an action code and a region, then dispatched
 * through performUserAction to notify methods. An AdFeedback module built in the constructor
 * receives render policy, listener, preUpdate and updateAdView calls alongside the base class. A
 * Handler drives a once-per-second countdown display, guarded by a lock on the view.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.internal.InteractionContext;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.android.newsabu.minibrowser.ForwardingRunnable;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.core.feedback.AdFeedback;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.info.YahooConstants;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.ImageUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.RegionUtil;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.VectorRatingBar;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.net.URL;

public abstract class CardAdViewBase extends AdViewBase implements
    AdFeedback.AdFeedbackListener, View.OnClickListener {

    /**
     * Compared in onClick with getClassId(); the click hook runs only while the two match.
     */
    public static long classId = 3091880202L;

    // views
    public ViewGroup rlContentWrapper;
    /**
     * Only one of the CPC and CPI wrappers is visible at a time; updateCPCAdView and
     * updateCPIAdView each show one and hide the other.
     */
    public ViewGroup rlCPCWrapper;
    public ViewGroup rlCPIWrapper;

    public TextView tvLearnMore;
    public TextView tvTitle;
    public TextView tvSponsorText;
    public TextView tvSponsorName;
    public TextView tvCountdownTime;
    public ImageView ivAdIcon;
    public TextView tvInstallButton;

    public ImageView ivAppIcon;
    public TextView tvDownloads;
    public TextView tvAppName;
    public ImageView ivAdImage;
    public TextView tvCategory;
    public VectorRatingBar ratingBar;
    public FrameLayout assetContainer;
    public ImageView ivVideoPlay;
    public FrameLayout videoContainer;
    public FrameLayout countdownTimerContainer;

    // A feedback module that controls the ui of thumbs up/down and comment
    public AdFeedback feedbackModule;

    /**
     * Read by initializeElements and applyTheme without a null check, so it must be set before
     * either runs; x is used as left and right padding, y as top and bottom.
     */
    public Point installButtonPadding;
    private static final String TAG = "CardAdViewBase";

    /**
     * Created with the no-argument constructor, so ticks run on the looper of the thread that
     * constructed the view.
     */
    private Handler countdownTimerHandler = new Handler();
    /**
     * Built once per updateCountdownTime call and reused by every later tick until the next call
     * replaces it.
     */
    private String countdownTimerTemplate;

    /**
     * Private target of runTimerDisplayUpdate; each tick redraws the timer and may schedule the
     * next one.
     */
    private void onTimerTick(final Ad ad) {
        updateTimerDisplay(ad);
    }

    /**
     * Horizontal space in pixels from the sponsor name's left edge to the learn-more button's left
     * edge, measured in onLayout; -1 means not measured yet.
     */
    private int sponsorPixelDistance =-1;
    /**
     * getLayoutType() is called here, before any subclass field initializers have run, so
     * implementations must not depend on subclass instance fields.
     */
    public CardAdViewBase(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        feedbackModule = new AdFeedback(getLayoutType(), this, getContext());
    }

    public abstract int getLayoutType();

    // This is used to adjust learn more position based on whether sponsor name text is too long
    public void adjustLearnMorePositionForSponsorName(String sponsorNameText) {
        // The measured text width plus a fixed buffer is compared with the available space. For
        // example, with 300 px available, 250 px of text plus a 20 px buffer gives 270 and the
        // button stays visible, while 290 px gives 310 and hides it. While the space is unmeasured
        // (-1) or zero, the button is always shown.
        if (sponsorNameText != null) {
            float sponsorDistance = tvSponsorName.getPaint().measureText(sponsorNameText) + DisplayUtils.toPixels(getContext(), YahooConstants.SPONSOR_NAME_BUFFER);
            if (sponsorDistance > sponsorPixelDistance && sponsorPixelDistance > 0) {
                // The current visibility is checked first so updateLearnMoreVisibility runs only
                // when the state actually changes.
                if (tvLearnMore.getVisibility() != View.INVISIBLE) {
                    updateLearnMoreVisibility(View.INVISIBLE, getAd());
                }
            } else {
                if (tvLearnMore.getVisibility() != View.VISIBLE) {
                    updateLearnMoreVisibility(View.VISIBLE, getAd());
                }
            }
        } else {
            // A null sponsor name takes no room, so the button is shown.
            if (tvLearnMore.getVisibility() != View.VISIBLE) {
                updateLearnMoreVisibility(View.VISIBLE, getAd());
            }
        }
    }

    @Override
    public void applyRenderPolicy(IAdView.ViewState stateModel) {
        // The base class is updated first, then the feedback module gets the same state so its
        // controls follow the same policy.
        super.applyRenderPolicy(stateModel);
        feedbackModule.applyRenderPolicy(stateModel);
    }

    @Override
    public void setRenderPolicyOnRelatedViews(IAdView.ViewState m) {
        // The cast assumes every ad reaching this view is an AdImpl. A null policy returns early
        // and leaves all colors and texts as they were.
        AdImpl ad = (AdImpl) m.getAd();
        AdRenderPolicy adPolicy = ad.getRenderPolicy();
        if (adPolicy == null) {
            return;
        }

        // The locale string (for example en_US) selects the policy's sponsor label for that
        // language.
        String lang = this.getContext().getResources().getConfiguration().locale.toString();

        int backgroundColor = adPolicy.getBackgroundColor();
        this.setBackgroundColor(backgroundColor);
        // The rating bar's empty stars are drawn in the background color, so they blend in instead
        // of showing a separate fill.
        if (ratingBar != null) {
        	ratingBar.setEmptyColor(backgroundColor);
        } 
        tvTitle.setTextColor(adPolicy.getTitleTextColor());
        tvSponsorName.setTextColor(adPolicy.getSponsorTextColor());

        // The fallback order for the label is the ad unit's own text, then the policy text for the
        // locale, then the bundled resource string; each is used only if the one before it is null
        // or empty.
        String sponsoredText = ad.getFlurryAdUnit().getSponsoredText();
        if (TextUtils.isEmpty(sponsoredText)) {
            sponsoredText = adPolicy.getSponsorTextText(lang);
            if (TextUtils.isEmpty(sponsoredText)) {
                sponsoredText = getContext().getString(R.string.ymad_sponsored);
            }
        }
        tvSponsorText.setText(sponsoredText);
        tvSponsorText.setTextColor(adPolicy.getSponsorTextTextColor());
    }

    @Override
    public void updateAdView(IAdView.ViewState stateModel) {
        // The feedback module gets the first chance; when it returns true it has taken over the
        // view and the base update is skipped.
        if (!feedbackModule.updateAdView(stateModel)) {
            super.updateAdView(stateModel);
        }
    }

    @Override
    public void applyTheme(IAdView.ViewState stateModel) {
        final Ad ad = stateModel.getAd();
        final AdCustomTheme prevTheme = getTheme();
        final AdCustomTheme newTheme = stateModel.getTheme();
        // Theming runs only for a non-null theme, and only when it differs from the current one or
        // the render policy still needs applying. Otherwise an unchanged theme leaves the views
        // untouched.
        if (newTheme != null
                && (!newTheme.equals(prevTheme) || shouldApplyRenderPolicy(stateModel))) {

            // Common colors/drawables
            long themeAttrs = newTheme.getFlags();

            // background color
            if ((themeAttrs & AdCustomTheme.FLAG_AD_BACKGROUND_COLOR) != 0) {
            	int adBgColor = newTheme.getAdBackgroundColor();
                setBackgroundColor(adBgColor);
                if (ratingBar != null) {
                	ratingBar.setEmptyColor(adBgColor);
                }
            }
            // background drawable
            if ((themeAttrs & AdCustomTheme.FLAG_AD_BACKGROUND_DRAWABLE) != 0) {
                Drawable drawable = newTheme.getAdBackgroundDrawable();
                setBackgroundDrawable(drawable);
                // Update the empty color of the VectorRatingBar to match the
                // ad background color
                if (ratingBar != null
                        && (drawable instanceof ColorDrawable)) {
                    ratingBar.setEmptyColor(((ColorDrawable) drawable).getColor());
                }
            }
            // background resource
            if ((themeAttrs & AdCustomTheme.FLAG_AD_BACKGROUND_RESOURCE) != 0) {
                // The background flags are checked in order color, drawable, resource, so when
                // several are set the last one applied wins and a resource overrides both.
                setBackgroundResource(newTheme.getAdBackgroundResource());
            }
            // headline color
            if ((themeAttrs & AdCustomTheme.FLAG_HEADLINE_COLOR) != 0) {
                tvTitle.setTextColor(newTheme.getHeadlineColor());
            }
            // sponsor text color
            if ((themeAttrs & AdCustomTheme.FLAG_SPONSOR_TEXT_COLOR) != 0) {
                tvSponsorText.setTextColor(newTheme.getSponsorTextColor());
            }
            // sponsor name color
            if ((themeAttrs & AdCustomTheme.FLAG_SPONSOR_COLOR) != 0) {
                tvSponsorName.setTextColor(newTheme.getSponsorColor());
            }

            // CPC-CPI specific colors/drawables
            switch (ad.getInteractionType()) {
                case Ad.INTERACTION_TYPE_CPC:
                    // learn more text color
                    if ((themeAttrs & AdCustomTheme.FLAG_LEARN_MORE_COLOR) != 0) {
                        tvLearnMore.setTextColor(newTheme.getLearnMoreTextColor());
                    }
                    // install button background
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_INSTALL_BACKGROUND) != 0) {
                        // CPC ads reuse the CPI install-button background flag to style the
                        // learn-more button. Padding is reapplied before the background, and a
                        // null drawable falls back to the stock install-button resource.
                        Drawable installBtnBgDrawable = newTheme
                                .getCPIInstallButtonBackground();
                        Point paddingPoint = getInstallButtonPadding();
                        tvLearnMore.setPadding(paddingPoint.x, paddingPoint.y, paddingPoint.x,
                                paddingPoint.y);
                        if (installBtnBgDrawable != null) {
                            tvLearnMore.setBackgroundDrawable(installBtnBgDrawable);
                        } else {
                            tvLearnMore.setBackgroundResource(R.drawable.btn_install_stream);
                        }
                    }
                    break;
                case Ad.INTERACTION_TYPE_CPI:
                    // app name color
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_APP_NAME_COLOR) != 0) {
                        tvAppName.setTextColor(newTheme.getCPIAppNameColor());
                    }
                    // install button text color
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_INSTALL_NOW_TEXT_COLOR) != 0) {
                        tvInstallButton.setTextColor(newTheme.getCPIInstallNowTextColor());
                    }
                    // download count color
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_DOWNLOADS_TEXT_COLOR) != 0) {
                        tvDownloads.setTextColor(newTheme.getCPIDownloadsColor());
                    }
                    // category color
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_CATEGORY_COLOR) != 0) {
                        tvCategory.setTextColor(newTheme.getCPICategoryColor());
                    }
                    // install button background
                    if ((themeAttrs & AdCustomTheme.FLAG_CPI_INSTALL_BACKGROUND) != 0) {
                        // If the theme gives no drawable, the default install-button resource is
                        // set through setBackgroundForInstallButton, so subclasses that override
                        // it also control this fallback.
                        Drawable installBtnBgDrawable = newTheme
                                .getCPIInstallButtonBackground();
                        Point paddingPoint = getInstallButtonPadding();
                        tvInstallButton.setPadding(paddingPoint.x, paddingPoint.y, paddingPoint.x,
                                paddingPoint.y);
                        if (installBtnBgDrawable != null) {
                            tvInstallButton.setBackgroundDrawable(installBtnBgDrawable);
                        } else {
                            setBackgroundForInstallButton(R.drawable.btn_install_stream);
                        }
                    }
                default:
                    break;
            }
        }

    }

    @Override
    public TextView getLearnMoreTextView() {
        return tvLearnMore;
    }

    @Override
    public void updateCPIAdView(IAdView.ViewState stateModel) {
        Ad ad = stateModel.getAd();
        // Switching wrappers first means the CPC block is hidden even if the CPI fields below are
        // empty.
        rlCPIWrapper.setVisibility(View.VISIBLE);
        rlCPCWrapper.setVisibility(View.GONE);

        // The ad is cast to Ad.CPIAd throughout, so this method must only be called for ads that
        // implement it.
        tvAppName.setText(((Ad.CPIAd) ad).getAppName());

        String downloadCountString = downloadCountString(((Ad.CPIAd) ad));
        // A null download count clears the text, so no value from an earlier ad stays on screen.
        if (downloadCountString != null) {
            tvDownloads.setText(downloadCountString);
        } else {
            tvDownloads.setText("");
        }

        Double ratingValue = determineDisplayedRating(((Ad.CPIAd) ad));
        // When a rating exists the rating bar is shown and the category is hidden. Otherwise the
        // category line takes the bar's place and shows empty text if the ad has no category.
        if (ratingValue != null) {
            ratingBar.setRating(ratingValue.floatValue());
            ratingBar.setVisibility(View.VISIBLE);
            tvCategory.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(((Ad.CPIAd) ad).getCategory())) {
                tvCategory.setText(((Ad.CPIAd) ad).getCategory());
            } else {
                tvCategory.setVisibility(View.GONE);
                tvCategory.setText("");
            }
            tvCategory.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        // The app icon is loaded after the texts are set, using the same state model.
        loadAdAppIcon(stateModel);
    }

    @Override
    public void updateCPCAdView(Ad ad) {
        rlCPIWrapper.setVisibility(View.GONE);
        rlCPCWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateContentView(IAdView.ViewState stateModel) {
        Ad ad = stateModel.getAd();

        tvTitle.setText(ad.getRichHeadline());

        // A null sponsor is shown as empty text rather than keeping whatever the view held before.
        tvSponsorName.setText(ad.getSponsor() != null ? ad.getSponsor() : "");

        loadAdDollarSignIcon(stateModel);
    }

    @Override
    public void showAdContents(boolean show) {
        // GONE rather than INVISIBLE, so a hidden content block also gives up its layout space.
        if (show) {
            rlContentWrapper.setVisibility(View.VISIBLE);
        } else {
            rlContentWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewGroup getContentWrapper() {
        return rlContentWrapper;
    }

    @Override
    public String getDefaultLearnMoreText() {
        return getContext().getString(R.string.ymad_learn_more);
    }

    @Override
    public View getFeedbackAnchorViewLeft() {
        return ivAdIcon;
    }

    @Override
    public int getAdViewMeasuredHeight() {
        return getMeasuredHeight();
    }

    @Override
    public void requestAdViewLayout() {
        requestLayout();
    }

    @Override
    public void setAdViewLayoutParamsHeight(int params) {
        // Changes the existing params in place without requesting a layout; pair it with
        // requestAdViewLayout so the new height takes effect. It requires the view to already have
        // layout params.
        getLayoutParams().height = params;
    }

    @Override
    public int getAdViewWidth() {
        return getWidth();
    }

    @Override
    public int getAdViewHeight() {
        return getHeight();
    }

    @Override
    public void setAdViewLayoutParamsWidth(int params) {
        getLayoutParams().width = params;
    }

    @Override
    public void startAdViewAnimation(AnimationSet animation) {
        startAnimation(animation);
    }

    @Override
    public void measureAdView(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void invalidateAdView() {
        invalidate();
    }

    @Override
    public boolean preUpdate(IAdView.ViewState stateModel, IAdView.InteractionListener listener) {
        // The bitwise OR does not short-circuit, so the feedback module's preUpdate always runs.
        // The result is true if either part asks for an update.
        boolean retVal = super.preUpdate(stateModel, listener);
        retVal |= feedbackModule.preUpdate(stateModel);
        return retVal;
    }

    @Override
    public void setInteractionListener(IAdView.InteractionListener listener) {
        // The same listener is handed to the feedback module, so its thumbs and comment events
        // reach the same receiver.
        super.setInteractionListener(listener);
        feedbackModule.setInteractionListener(listener);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Ad ad = getAd();
        // 1 is the CPC interaction type
        if (ad != null && ad.getInteractionType() == Ad.INTERACTION_TYPE_CPC) {
            // The space is measured on the first layout and again whenever the bounds change. The
            // check then runs against the sponsor text already set on the view.
            if (sponsorPixelDistance < 0 || changed) {
                sponsorPixelDistance = tvLearnMore.getLeft() - tvSponsorName.getLeft();
                adjustLearnMorePositionForSponsorName(tvSponsorName.getText().toString());
            }
        }
    }

    @Override
    public void initializeElements() {
        // Views are found by tag, and the casts require the inflated layout to use these exact
        // tags and view types; the lookups that are dereferenced below fail if their view is
        // missing.
        rlContentWrapper = (RelativeLayout) findViewWithTag("ads_rlContenWrapper");
        rlCPCWrapper = (RelativeLayout) findViewWithTag("ads_rlCPCWrapper");
        rlCPIWrapper = (RelativeLayout) findViewWithTag("ads_rlCPIWrapper");

        tvTitle = (TextView) findViewWithTag("ads_tvTitle");
        tvSponsorText = (TextView) findViewWithTag("ads_tvSponsorText");
        tvSponsorName = (TextView) findViewWithTag("ads_tvSponsorName");
        ivAdIcon = (ImageView) findViewWithTag("ads_ivAdIcon");
        tvLearnMore = (TextView) findViewWithTag("ads_tvLearnMore");
    	tvCountdownTime = (TextView) findViewWithTag("ads_tvCountdownTime");

        ivAppIcon = (ImageView) findViewWithTag("ads_ivAppIcon");
        tvInstallButton = (TextView) findViewWithTag("ads_tvInstallButton");
        tvDownloads = (TextView) findViewWithTag("ads_tvDownloads");
        tvAppName = (TextView) findViewWithTag("ads_tvAppName");

        ivAdImage = (ImageView) findViewWithTag("ads_ivAdImage");
        tvCategory = (TextView) findViewWithTag("ads_tvCategory");
        ratingBar = (VectorRatingBar) findViewWithTag("ads_ivRatingBar");
        assetContainer = (FrameLayout) findViewWithTag("ads_flAssetContainer");
        ivVideoPlay = (ImageView) findViewWithTag("ads_ivVideoPlay");
        videoContainer = (FrameLayout) findViewWithTag("ads_flVideoContainer");
        countdownTimerContainer = (FrameLayout) findViewWithTag("ads_flCountdownTime");

        ivAdIcon.setImageResource(R.drawable.ic_sponsored);

        // The same padding is given to both the install and learn-more buttons, so the two
        // call-to-action styles line up.
        Point paddingPoint = getInstallButtonPadding();
        tvInstallButton.setPadding(paddingPoint.x, paddingPoint.y, paddingPoint.x, paddingPoint.y);
        tvLearnMore.setPadding(paddingPoint.x, paddingPoint.y, paddingPoint.x, paddingPoint.y);

        setBackgroundForInstallButton(R.drawable.btn_install_stream);

        // The card and three of its children share this listener; onClick tells them apart in
        // handleClick.
        setOnClickListener(this);
        ivAdIcon.setOnClickListener(this);
        tvLearnMore.setOnClickListener(this);
        tvInstallButton.setOnClickListener(this);

        // Fonts are set last, after every text view it touches has been found.
        setFonts(this.getContext());

    }

    @Override
    public ImageView getAdImageView() {
        return ivAdImage;
    }

    @Override
    public ImageView getAdIcon() {
        return ivAdIcon;
    }

    @Override
    public ImageView getAppIcon() {
        return ivAppIcon;
    }

    @Override
    public Point getInstallButtonPadding() {
        return installButtonPadding;
    }

    @Override
    public TextView getInstallButtonTextView() {
        return tvInstallButton;
    }

    public void setBackgroundForInstallButton(int resId) {
        tvInstallButton.setBackgroundResource(resId);
    }

    @Override
    public FrameLayout getAssetContainer() {
        return assetContainer;
    }

    @Override
    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    @Override
    public void triggerImageFetch(ImageView imageView, URL imageURL, int imageType) {
        ImageUtil.triggerImageFetch(imageView, imageURL, imageType, false,
                getImageLoaderContext(imageType, imageView), getContext());
    }

    @Override
    public void performUserAction(int actionType, InteractionContext adInteractionContext) {

        // Action 0 is a click on the card or a call-to-action, 1 is the ad icon, and 3 is a call;
        // any other code is ignored.
        switch (actionType) {
            case 0: {
                // ad click: the feedback state decides what is shown
                int feedbackState = getAd().getFeedbackState();
                switch (feedbackState) {
                    case AdFeedback.FEEDBACK_STATE_HIDDEN:
                        notifyShowFeedback(adInteractionContext);
                        break;
                    case AdFeedback.FEEDBACK_STATE_SUBMITTED:
                        notifyShowFeedbackLearnMore(adInteractionContext);
                        break;
                    default:
                        notifyAdClicked(adInteractionContext);
                        break;
                }
                break;
            }
            case 1:
                notifyInfoIconClicked(adInteractionContext);
                break;
            case 3:
                notifyCallClicked(adInteractionContext);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
    	// The pre-click hook runs before the click is handled, and only when getClassId() still
    	// returns the static classId; a subclass that returns another value skips it.
    	if (getClassId() == classId) {
    		ViewSwazzledHooks.OnClickListener._preOnClick(this, v);    		
    	}
        handleClick(v);
    }

    @Override
    public InteractionContext createInteractionContext(int actionBarLocation) {
        InteractionContext adInteractionContext;
        // elapsedRealtime counts milliseconds since boot and does not jump when the wall clock is
        // changed, so interaction times stay ordered.
        adInteractionContext = new InteractionContext(SystemClock.elapsedRealtime(),
                actionBarLocation);
        return adInteractionContext;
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
    }

    // Maps the clicked view to an action type and an interaction region
    private void handleClick(View v) {
        // Taps on the card itself take their region from the child under the last touch; child
        // views are matched by resource id, so the tagged views must carry these ids too.
        if (v == this) {
            performUserAction(0, RegionUtil.getRegionOfChild(findChildViewAtLastTouch()));
        } else if (v.getId() == R.id.ivAdIcon) {
            performUserAction(1, 3);
        } else if (v.getId() == R.id.tvLearnMore && getAd().isCallActionAvailable()) {
            performUserAction(3, 8);
        } else if (v.getId() == R.id.tvLearnMore) {
            // Without a call action, learn-more and install taps are both treated as an ad click
            // (action 0) and differ only in the region value.
            performUserAction(0, 1);
        } else if (v.getId() == R.id.tvInstallButton && getAd().isCallActionAvailable()) {
            performUserAction(3, 8);
        } else if (v.getId() == R.id.tvInstallButton) {
            performUserAction(0, 2);
        }
    }

    
    // Called by the runnable posted from updateTimerDisplay to refresh the timer.
    public static void runTimerDisplayUpdate(final CardAdViewBase adView, final Ad ad) {
        // Static so a runnable can reach the private onTimerTick without holding any other
        // reference.
        adView.onTimerTick(ad);
    }
    
    @Override
    public void updateRelatedTextColor(AdRenderPolicy.CPIAdRenderPolicy render) {
    	// Applies the CPI policy colors to the four CPI text views; null views here would throw,
    	// so it assumes initializeElements has run.
    	tvInstallButton.setTextColor(render.getInstallTextColor());
    	tvDownloads.setTextColor(render.getDownloadsTextColor());
    	tvAppName.setTextColor(render.getAppNameTextColor());
    	tvCategory.setTextColor(render.getCategoryTextColor());
    }
    
	@Override
	public void updateCountdownTime(Ad ad) {
		
		// Locks on the view so timer setup, ticks and the detach cleanup cannot interleave.
		synchronized(this) {
			
			// Returns before touching the handler when the layout has no countdown views, so no
			// ticks are ever scheduled for it.
			if (countdownTimerContainer == null || tvCountdownTime == null) {
				return;
			}
			// Pending posted runnables carry message code 0, so this drops ticks left from an
			// earlier call before the display restarts, and only one tick chain runs.
			countdownTimerHandler.removeMessages(0);
	
			Long expirationTime = ad.getCountdownTime(); // expiration time in milliseconds
			if (expirationTime == null) {
				countdownTimerContainer.setVisibility(View.GONE);
			} else {
				countdownTimerContainer.setVisibility(View.VISIBLE);
				// Alpha is reset to full because an earlier expired countdown may have left the
				// container grayed out at 0.5.
				countdownTimerContainer.setAlpha(1f);
				
				// Template the remaining time is later formatted into.
				countdownTimerTemplate = StringUtil.getCountdownTimeTemplate(expirationTime, getResources());
	
				// Display the timer immediately.
				updateTimerDisplay(ad);
			}
		}
	}

	public void updateTimerDisplay(Ad ad) {	
		synchronized(this) {
			// The expiration is compared with System.currentTimeMillis, so it is an epoch time in
			// milliseconds. For example, if it lies 5000 ms ahead, a tick is posted in 1000 ms;
			// once it is passed, no further tick is posted and the chain stops.
			Long expirationTime = ad.getCountdownTime();
			if (expirationTime >= System.currentTimeMillis()) {
				countdownTimerHandler.postDelayed(new ForwardingRunnable(this, ad, 1), 1000);
			} else {
				// Expired, gray out the view.
				if (countdownTimerContainer != null) {
					countdownTimerContainer.setAlpha(0.5f);
				}
			}
			if (countdownTimerContainer != null) {
				// The background color is chosen from the expiration time, so it can change as the
				// deadline nears; it is recomputed on every tick.
				countdownTimerContainer.setBackgroundColor(getResources().getColor(DisplayUtils.getCountdownBackgroundColor(expirationTime)));
			}
			tvCountdownTime.setBackgroundColor(getResources().getColor(DisplayUtils.getCountdownBackgroundColor(expirationTime)));
			// inserts the numbers for the countdown timer into the template
			tvCountdownTime.setText(StringUtil.convertCountdownTimeToDisplay(expirationTime, getResources(), countdownTimerTemplate));
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Ad ad = getAd();
        // Detaching removes every pending tick, so the countdown is restarted here when a view
        // with a timed ad is attached again.
        if (ad != null && ad.getCountdownTime() != null) {
            updateCountdownTime(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized(this) {
            // Passing null removes all callbacks and messages, stopping the tick chain so no
            // runnable keeps updating a detached view.
            countdownTimerHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns the static classId; subclasses can override it to opt out of the click hook in
     * onClick.
     */
    public long getClassId() {
        return classId;
    }
}

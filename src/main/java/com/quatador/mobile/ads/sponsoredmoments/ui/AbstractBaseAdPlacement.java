/*
 * Base layout for ad placements that handles the ad feedback and ad fetch listener callbacks and
 * offers helpers built on the current ad and placement config. The feedback callbacks log, do
 * nothing, or forward to the integrating app's callback, which is held through a weak reference.
 * The ad-hide callback first hides the ad through the subclass's hideAdInContainer. Subclasses
 * supply hiding, expanding and closing in the container. The helpers pick the large-card layout,
 * resolve the ad unit string and image request options with fallbacks, and build beacon
 * parameters; any helper that reads mCurrentSMAd or mSMAdPlacementConfig needs it set first.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.listener.helper.ListenScrollChangesHelper;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

abstract class AbstractBaseAdPlacement extends RelativeLayout implements AdFeedbackManager.IAdFeedbackListener, SMAdFetcher.ISMAdFetchListener {

  public enum LargeCardAdType {
    STATIC,
    VIDEO,
    CAROUSEL,
    GRAPHICAL_CAROUSEL,
    HTML_3D,
    PENCIL,
    SCROLLABLE_VIDEO,
    COLLECTION
  }

  public boolean isNotifyShown = false;
  /**
   * This container is the parent whose layout params the inflated large-card layouts take; the
   * layouts are not attached to it.
   */
  public ViewGroup mMainContainer;
  public final ListenScrollChangesHelper mScrollChangesHelper = new ListenScrollChangesHelper();
  public AdFeedbackManager mAdFeedbackManager = null;

  // Configuration
  public SMAdPlacementConfig mSMAdPlacementConfig;
  /**
   * Held weakly so the placement does not keep the app's callback alive. Every forward checks both
   * the reference and its referent.
   */
  public WeakReference<SMAdPlacementConfig.ISMAdPlacementCallback> mSMAdPlacementCallback;

  public SMAd mCurrentSMAd;

  public AbstractBaseAdPlacement(Context context) {
    super(context);
  }

  public AbstractBaseAdPlacement(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractBaseAdPlacement(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AbstractBaseAdPlacement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onAdError(int adErrorCode, String adErrorReason) {
    // Not handled
  }

  @Override
  public String getAdUnitString() {
    // Returns null here; subclasses may override it.
    return null;
  }

  @Override
  public void onAdEnqueued() {
    // Not handled.
  }

  @Override
  public void onAdvertiseWithUs() {
    Log.i("AbstractBaseAdPlacement", "Ad Feedback Advertise With Us");
  }

  @Override
  public void onAdFeedbackComplete() {
    Log.i("AbstractBaseAdPlacement", "Ad feedback completed");
  }

  @Override
  public void onGoAdFree() {
    // Bubble the callback to the integrating SDK/App
    if (mSMAdPlacementCallback != null && mSMAdPlacementCallback.get() != null) {
      mSMAdPlacementCallback.get().onGoAdFree();
    }
  }

  @Override
  public void onGoPremium() {
    // Bubble the callback to the integrating SDK/App
    if (mSMAdPlacementCallback != null && mSMAdPlacementCallback.get() != null) {
      mSMAdPlacementCallback.get().onGoPremium();
    }
  }

  @Override
  public void onAdFeedbackAdHide() {
    // The ad is hidden in the container before the app's onAdHide is called.
    hideAdInContainer();
    // Bubble the callback to the integrating SDK/App
    if (mSMAdPlacementCallback != null && mSMAdPlacementCallback.get() != null) {
      mSMAdPlacementCallback.get().onAdHide();
    }
  }

  /**
   * onAdFeedbackAdHide calls this before notifying the app callback.
   */
  public abstract void hideAdInContainer();

  public abstract View expandAdInContainer(@LayoutRes final int layoutId);

  public abstract void closeAdInContainer();

  /**
   * Example: a config ad unit string of null or "" gives the SMAdManager default. Any non-empty
   * string, even one of spaces, is returned as it is.
   */
  public String getAdUnitStringOrDefault() {
    // Get the ad unit string and if it's null/empty, get the default
    String adUnitString = mSMAdPlacementConfig.getAdUnitString();

    // Verify that it's not empty. If it is, fallback to default
    if (adUnitString == null || adUnitString.isEmpty()) {
      // Fallback to default
      adUnitString = SMAdManager.getInstance().getDefaultAdUnitString();
    }

    return adUnitString;
  }

  public View inflateLargeCardLayout() {
    int layoutId;
    // The checks run in priority order and the first match wins: collection, 3D HTML, large-card
    // carousel, carousel, then the default layout. So an ad flagged as both collection and
    // carousel gets the collections layout. mCurrentSMAd must be a GraphicalLargeCardAd or the
    // cast throws.
    if (((GraphicalLargeCardAd)mCurrentSMAd).isCollectionLargeCard()) {
      layoutId = R.layout.large_card_collections;
    } else if (((GraphicalLargeCardAd)mCurrentSMAd).getLargeCardHas3DHtml()) {
      layoutId = R.layout.graphical_large_card_html_3d;
    } else if (((GraphicalLargeCardAd)mCurrentSMAd).isLargeCardCarousel()) {
      layoutId = R.layout.large_card_carousel;
    } else if (((GraphicalLargeCardAd)mCurrentSMAd).isCarousel()) {
      layoutId = R.layout.graphical_large_card_carousel;
    } else {
      layoutId = R.layout.graphical_large_card_ad_default;
    }
    // attachToRoot is false, so the container only supplies layout params; the caller must add the
    // returned view.
    return LayoutInflater.from(getContext()).inflate(layoutId, mMainContainer, false);
  }

  public RequestOptions getRequestOptions() {
    // Passing null gives the manager's options or, without those, a new RequestOptions.
    return getRequestOptions(null);
  }

  /**
   * Never returns null: without options set on the manager, the given defaults are returned, or a
   * fresh RequestOptions when none are given.
   */
  public RequestOptions getRequestOptions(@Nullable RequestOptions defaultOptions) {
    // Get set request options in SM Ad manager.
    RequestOptions sdkRequestOptions = SMAdManager.getInstance().getRequestOptions();
    if (sdkRequestOptions == null) {
      sdkRequestOptions = defaultOptions != null ? defaultOptions : new RequestOptions();
    }
    return sdkRequestOptions;
  }

  /**
   * Helper method to get the Generic beacon query parameters
   * @return Map of values to be used as additional ad parameters at time of beacon firing/logging
   */
  public Map<String, String> getAdditionalBeaconsParams() {
    final Map<String, String> extraParams = new HashMap<>();
    // AD_PS gets the touchpoint value for a pass-through ad and the non-touchpoint value
    // otherwise, as a string.
    extraParams.put("AD_PS", String.valueOf(mCurrentSMAd.isPassThrough() ? SMAd.AS_TOUCHPOINT_VALUE : SMAd.AS_NON_TOUCHPOINT_VALUE));
    return extraParams;
  }

  public void updateAdParams() {
    // Passes the config and the beacon params built above to the current ad; mCurrentSMAd and
    // mSMAdPlacementConfig must both be set.
    mCurrentSMAd.updateAdParams(mSMAdPlacementConfig,
        getAdditionalBeaconsParams());
  }
}

/*
 * Base Ad implementation wrapping a native ad unit: nearly every getter and notify call forwards
 * straight to nativeAdUnit, while the owning ad unit and the render and feedback policies are kept
 * here. The policy setters return this so they can be chained after construction.
 * setFeedbackPolicy also marks the feedback state on the native unit when the policy is enabled,
 * and isFeedbackEnabled combines the policy with fields of the native unit. The nested final
 * subclasses CPCAdImpl and CPIAdImpl add an interaction type and, for CPIAdImpl, app details and
 * an interaction policy, all read from the native unit except the policy.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.view.View;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.FeedbackEvent;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.feedback.AdFeedback;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIAdInteractionPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;

import java.net.URL;
import java.util.List;

public abstract class AdImpl implements Ad {

   /**
    * Null until setRenderPolicy is called.
    */
   public AdRenderPolicy renderPolicy;
   /**
    * Null until setFeedbackPolicy is called; FeedbackActivity finishes immediately when it finds
    * this null.
    */
   public AdFeedbackPolicy feedbackPolicy;
   /**
    * Source of almost all ad data; each forwarding method dereferences it, so it must be non-null.
    */
   public YahooNativeAdUnit nativeAdUnit;
   public YahooAdUnit adUnit;

   /**
    * Stores both units; the policies are attached afterwards through their setters.
    */
   public AdImpl(final YahooAdUnit adUnit, final YahooNativeAdUnit nativeAdUnit) {
      this.adUnit = adUnit;
      this.nativeAdUnit = nativeAdUnit;
   }

   @Override
   public AdImage get1200By627Image() {
      return nativeAdUnit.get1200By627Image();
   }

   @Override
   public AdImage get180By180Image() {
      return nativeAdUnit.get180By180Image();
   }

   @Override
   public AdImage get627By627Image() {
      return nativeAdUnit.get627By627Image();
   }

   @Override
   public AdImage get82By82Image() {
      return nativeAdUnit.get82By82Image();
   }

   @Override
   public String getAdDomain() {
      return nativeAdUnit.getAdDomain();
   }

   @Override
   public List<String> getAdGuIds() {
      return nativeAdUnit.getAdGuIds();
   }

   @Override
   public YahooAdUnit getAdUnit() {
      return adUnit;
   }

   @Override
   public YahooNativeAdUnit.CallToActionSection getCallToActionSection() {
      return nativeAdUnit.getCallToActionSection();
   }

   @Override
   public String getClickURLFormat() {
      return nativeAdUnit.getClickURLFormat();
   }

   public String getClickUrl() {
      return nativeAdUnit.getClickUrl();
   }

   @Override
   public String getClickUrlForFlurry() {
      return nativeAdUnit.getClickUrlForFlurry();
   }

   @Override
   public Long getCountdownTime() {
      return nativeAdUnit.getCountdownTime();
   }

   @Override
   public String getCreativeId() {
      return nativeAdUnit.getCreativeId();
   }

   @Override
   public String getFeedbackBeaconUrlFormat() {
      return nativeAdUnit.getFeedbackBeaconUrlFormat();
   }

   @Override
   public URL getFeedbackInfoUrl() {
      return nativeAdUnit.getFeedbackInfoUrl();
   }

   public AdFeedbackPolicy getFeedbackPolicy() {
      return feedbackPolicy;
   }

   @Override
   public int getFeedbackState() {
      return nativeAdUnit.getFeedbackState();
   }

   /**
    * Returns the wrapped native unit itself, through which the subclasses read their extra fields.
    */
   @Override
   public YahooNativeAdUnit getFlurryAdUnit() {
      return nativeAdUnit;
   }

   @Override
   public String getHeadline() {
      return nativeAdUnit.getHeadline();
   }

   @Override
   public String getId() {
      return nativeAdUnit.getId();
   }

   @Override
   public String getInventorySourceId() {
      return nativeAdUnit.getInventorySourceId();
   }

   @Override
   public String getLandingPageUrl() {
      return nativeAdUnit.getLandingPageUrl();
   }

   @Override
   public int getLayoutType() {
      return nativeAdUnit.getLayoutType();
   }

   @Override
   public int getMediaType() {
      return nativeAdUnit.getMediaType();
   }

   public AdRenderPolicy getRenderPolicy() {
      return renderPolicy;
   }

   @Override
   public CharSequence getRichHeadline() {
      return nativeAdUnit.getRichHeadline();
   }

   @Override
   public CharSequence getRichSummary() {
      return nativeAdUnit.getRichSummary();
   }

   @Override
   public URL getShareURL() {
      return nativeAdUnit.getShareURL();
   }

   @Override
   public String getShowURLFormat() {
      return nativeAdUnit.getShowURLFormat();
   }

   @Override
   public String getSponsor() {
      return nativeAdUnit.getSponsor();
   }

   @Override
   public String getSummary() {
      return nativeAdUnit.getSummary();
   }

   public short getTrackedFlags() {
      return nativeAdUnit.getTrackedFlags();
   }

   @Override
   public YahooNativeAdUnit.VideoSection getVideoSection() {
      return nativeAdUnit.getVideoSection();
   }

   @Override
   public boolean isCallActionAvailable() {
      return nativeAdUnit.isCallActionAvailable();
   }

   @Override
   public boolean isDynamicNonCallCTAAvailable() {
      return nativeAdUnit.isDynamicNonCallCTAAvailable();
   }

   /**
    * True only when all five checks pass: a policy is set, it is enabled, the beacon URL format is
    * non-empty, the info URL is non-null and the ad domain is non-empty. Example: an enabled
    * policy with an empty ad domain gives false.
    */
   @Override
   public boolean isFeedbackEnabled() {
      return getFeedbackPolicy() != null && getFeedbackPolicy().isEnabled()
            && !StringUtil.isEmpty(getFeedbackBeaconUrlFormat()) && getFeedbackInfoUrl() != null
            && !StringUtil.isEmpty(getAdDomain());
   }

   @Override
   public void notifyAdIconClicked(final InteractionContext context) {
      nativeAdUnit.notifyAdIconClicked(context);
   }

   @Override
   public void notifyCallToActionClicked(final AdParams eventParams) {
      nativeAdUnit.notifyCallToActionClicked(eventParams);
   }

   @Override
   public void notifyCarouselCardShown(final AdParams params, final View view) {
      // Forwards under a different native method name and with the arguments in the order view,
      // params.
      nativeAdUnit.setTrackingViewForCarouselCard(view, params);
   }

   @Override
   public void notifyClicked(AdParams params) {
      // Unlike the other notify methods, which pass their arguments as given, a null params is
      // replaced with AdParams.EMPTY before forwarding.
      if (params == null) {
         params = AdParams.EMPTY;
      }
      nativeAdUnit.notifyClicked(params);
   }

   @Override
   public void notifyEvent(final int eventId, final AdParams params) {
      nativeAdUnit.notifyEvent(eventId, params);
   }

   @Override
   public void notifyFeedback(final FeedbackEvent event) {
      nativeAdUnit.notifyFeedback(event);
   }

   @Override
   public void notifyFeedbackInfoClicked(final InteractionContext context) {
      nativeAdUnit.notifyFeedbackInfoClicked(context);
   }

   @Override
   public void notifyFeedbackLearnMoreClicked(final InteractionContext context) {
      nativeAdUnit.notifyFeedbackLearnMoreClicked(context);
   }

   @Override
   public void notifyHideIconClicked(final InteractionContext context) {
      nativeAdUnit.notifyHideIconClicked(context);
   }

   @Override
   public void notifyRemoved() {
      nativeAdUnit.notifyRemoved();
   }

   @Override
   public void notifyShown(final AdParams eventParams, final View view) {
      nativeAdUnit.notifyShown(eventParams, view);
   }

   public void setCallToActionSectionImpl(final YahooNativeAdUnit.CallToActionSection section) {
      nativeAdUnit.setCallToActionSection(section);
   }

   @Override
   public void setClickHitRegion(final int clickHitRegion) {
      nativeAdUnit.setClickHitRegion(clickHitRegion);
   }

   public void setClickUrlForFlurry(final String clickUrl) {
      nativeAdUnit.setClickUrlForFlurry(clickUrl);
   }

   /**
    * The policy must be non-null, since isEnabled is called on it directly. An enabled policy sets
    * the native state to FEEDBACK_STATE_INIT, while a disabled one leaves the native state as it
    * was.
    */
   public AdImpl setFeedbackPolicy(final AdFeedbackPolicy policy) {
      this.feedbackPolicy = policy;
      if (this.feedbackPolicy.isEnabled()) {
         // Mark feedback as enabled on the native ad unit
         this.nativeAdUnit.setFeedbackState(AdFeedback.FEEDBACK_STATE_INIT);
      }
      return this;
   }

   public AdImpl setRenderPolicy(final AdRenderPolicy policy) {
      this.renderPolicy = policy;
      return this;
   }

   /**
    * The flags are stored on the native unit rather than here, and getTrackedFlags reads them back
    * from there.
    */
   public AdImpl setTrackedFlags(final short flags) {
      this.nativeAdUnit.setTrackedFlags(flags);
      return this;
   }

   @Override
   public String toString() {
      return nativeAdUnit.toString();
   }

   /**
    * Adds the interaction type, read from the native unit's getInteractionTypeVal.
    */
   public static final class CPCAdImpl extends AdImpl implements Ad.CPCAd {
      public CPCAdImpl(final YahooAdUnit adUnit, final YahooNativeAdUnit nativeAdUnit) {
         super(adUnit, nativeAdUnit);
      }

      @Override
      public int getInteractionType() {
         return getFlurryAdUnit().getInteractionTypeVal();
      }
   }

   public static final class CPIAdImpl extends AdImpl implements Ad.CPIAd {
      /**
       * Kept on this object rather than the native unit; null until setInteractionPolicy is
       * called.
       */
      public CPIAdInteractionPolicy interactionPolicy;

      public CPIAdImpl(final YahooAdUnit adUnit, final YahooNativeAdUnit nativeAdUnit) {
         super(adUnit, nativeAdUnit);
      }

      @Override
      public AdImage getAppIcon() {
         return getFlurryAdUnit().getAppIcon();
      }

      @Override
      public String getAppName() {
         return getFlurryAdUnit().getAppName();
      }

      @Override
      public String getCategory() {
         return getFlurryAdUnit().getCategory();
      }

      @Override
      public int getDownloadCountValue() {
         return getFlurryAdUnit().getDownloadCountValue();
      }

      public CPIAdInteractionPolicy getInteractionPolicy() {
         return interactionPolicy;
      }

      @Override
      public int getInteractionType() {
         return getFlurryAdUnit().getInteractionTypeVal();
      }

      @Override
      public String getPackageName() {
         return getFlurryAdUnit().getPackageName();
      }

      @Override
      public int getRatingCount() {
         return getFlurryAdUnit().getRatingCount();
      }

      @Override
      public double getRatingPercent() {
         return getFlurryAdUnit().getRatingPercent();
      }

      @Override
      public String getRatingString() {
         return getFlurryAdUnit().getRatingString();
      }

      /**
       * Returns the CPIAdImpl type so further CPIAdImpl calls can be chained.
       */
      public AdImpl.CPIAdImpl setInteractionPolicy(final CPIAdInteractionPolicy policy) {
         this.interactionPolicy = policy;
         return this;
      }
   }
}

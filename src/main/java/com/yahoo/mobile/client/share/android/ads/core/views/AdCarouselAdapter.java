/*
 * Feeds a horizontal RecyclerView carousel of card ads from one YahooAdUnit, with the
 * AdViewManager at each index binding the card at the same adapter position. update() takes in a
 * new unit and its managers, works out one media aspect ratio shared by all cards and refreshes
 * the list. createLayoutParams() sizes cards from a cached width and the spacing set by
 * applyRenderPolicy, and keeps a weak reference to the parent container. onBindViewHolder() routes
 * video clicks to the manager for the holder's current position and reports impressions, but only
 * after a container has been recorded.
 */
package com.yahoo.mobile.client.share.android.ads.core.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;
import com.flurry.android.ymadlite.widget.video.manager.OnVideoClickListener;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.CarouselAdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdCarouselContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdViewManager;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.CardAdViewManager;

import java.lang.ref.WeakReference;

/**
 * An adapter for the carousel ad component
 */
public final class AdCarouselAdapter extends RecyclerView.Adapter<AdCarouselAdapter.ViewHolder> {
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AdViewBase adView;

        public ViewHolder(AdViewBase adView) {
            super(adView);
            this.adView = adView;
        }
    }

    public YahooAdUnit adUnit;
    /**
     * Indexed in parallel with adapter positions; getItemViewType, onBindViewHolder and the click
     * handler all read it by position.
     */
    public AdViewManager[] adViewManagers;
    public AdCarouselContainerView.CarouselImpressionListener impressionListener;
    public AdCustomTheme theme = null;
    public int cardSpacing = 0;
    /**
     * Zero means not yet computed; createLayoutParams fills it once and later calls reuse it.
     */
    public int cardWidth = 0;
    /**
     * Largest short-side to long-side media ratio across the unit's ads, pushed to every card on
     * bind.
     */
    public float mediaAspectRatio = 0.0f;
    /**
     * Weak so the adapter does not keep the carousel's parent view alive; an empty reference also
     * blocks impression reporting.
     */
    public WeakReference<ViewGroup> containerRef = new WeakReference<>(null);

    public void applyRenderPolicy(Context context, CarouselAdUnitPolicy carouselPolicy) {
        // The policy margin is converted to pixels; each card later gets half of it on each inner
        // side.
        cardSpacing = DisplayUtils.toPixels(context, carouselPolicy.getAdMargin());
    }

    /**
     * Creates a LayoutParams for the ViewHolder.
     *
     * @param parent The rootView for which this view will create a LinearLayout.LayoutParams
     * @param left Boolean indicating if the layout is on the left side
     * @param right Boolean indicating if the layout is on the right side
     * @return A LayoutParams instance corresponding the ViewHolder
     */
    public final LinearLayout.LayoutParams createLayoutParams(final ViewGroup parent, boolean left, boolean right) {

        // Remembers the newest parent so onBindViewHolder can rebuild layout params without being
        // passed one.
        if (parent != containerRef.get()) {
            containerRef.clear();
            containerRef = new WeakReference<>(parent);
        }

        // First call fixes the width at 80% of the screen, e.g. 1080 px wide gives 864 px.
        if (cardWidth <= 0) {
            final Context context = parent.getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            cardWidth = (int) (0.8 * displayMetrics.widthPixels);
        }

        int width = cardWidth;
        // Only reached when the truncated 80% width comes out 0, on a screen under 2 px wide.
        if (width == 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        // Half spacing per side gives a full gap between neighbours, e.g. spacing 16 gives 8 + 8;
        // the outermost edges get none.
        layoutParams.leftMargin = left ? 0 : cardSpacing / 2;
        layoutParams.rightMargin = right ? 0 : cardSpacing / 2;
        layoutParams.topMargin = DisplayUtils.toPixels(parent.getContext(), 0);
        layoutParams.bottomMargin = DisplayUtils.toPixels(parent.getContext(), 0);
        return layoutParams;
    }

    public int getCardSpacing() {
        return cardSpacing;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    @Override
    public int getItemCount() {
        if (adUnit == null) {
            return 0;
        }
        return adUnit.getAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on adViewManagers being at least as long as the unit's ad count.
        return adViewManagers[position].getAd().getLayoutType();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (adUnit == null) {
            return null;
        }

        switch (viewType) {
            // carousel card layout type
            case Ad.LAYOUT_TYPE_CARD:
                // Only the card layout type produces a view; any other type gets no holder.
                AdViewBase cardView = (AdViewBase) CardAdViewManager.createCarouselCardView(parent.getContext(), null, null);
                if (cardView == null) {
                    return null;
                }

                // Both sides get half margins here because the position is unknown;
                // onBindViewHolder replaces these params.
                cardView.setLayoutParams(createLayoutParams(parent, false, false));
                return new ViewHolder(cardView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        if (adUnit == null) {
            return;
        }

        final AdViewManager adViewManager = adViewManagers[i];

        // Set before update() so the card can size its media with the shared ratio.
        holder.adView.setMediaAspectRatio(mediaAspectRatio);
        holder.adView.update(adViewManager, adViewManager);

        final Ad ad = holder.adView.getAd();
        // media type 1 is video
        if (ad != null && ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
            VideoNativeAdController videoAdController = holder.adView.getVideoAdController();
            if (videoAdController != null) {
                videoAdController.setOnVideoClickListener(new OnVideoClickListener() {
                    @Override
                    public void onClick() {
                        // The position is read at click time, not captured at bind, because
                        // recycling can move the holder; a detached holder reports a negative
                        // position and is skipped.
                        int position = holder.getAdapterPosition();
                        if (position >= 0 && adViewManagers.length >= position + 1) {
                            long eventTime = SystemClock.elapsedRealtime();
                            // click hit region 4 marks a click on the media
                            InteractionContext eventContext = new InteractionContext(eventTime, 4);
                            holder.adView.getAd().setClickHitRegion(4);
                            // The hit region is written onto the ad before the manager handles the
                            // click.
                            final AdViewManager manager = adViewManagers[position];
                            if (manager != null) {
                                manager.onAdClicked(holder.adView, eventContext);
                            }
                        }
                    }
                });
            }
        }

        // Edge flags drop the outer margin on the first and last cards.
        final boolean left = i == 0;
        final boolean right = i == (adViewManagers.length - 1);

        ViewGroup rootView = containerRef.get();
        if (rootView != null) {
            holder.adView.setLayoutParams(createLayoutParams(rootView, left, right));
        }

        final AdViewBase adView = holder.adView;
        // Impressions are reported on every bind, so a card scrolled back into view reports again.
        if (containerRef.get() != null && impressionListener != null) {
            impressionListener.onAdShown(adView, i);
        }
    }

    public void notifyViewChange(int position, AdViewBase adView) {
        try {
            // Repeats the bind-time checks for a view that changed outside binding; any failure is
            // logged instead of thrown.
            boolean isValidPosition = position >= 0 && position < adViewManagers.length;
            boolean isContainerRetained = containerRef.get() != null;
            if (isValidPosition && adViewManagers[position] != null &&
                    adViewManagers[position].getAd() != null && adView != null && isContainerRetained
                    && impressionListener != null) {
                impressionListener.onAdShown(adView, position);
            }
        } catch (Exception ex) {
            Log.e("AdCarouselAdapter", "Error during notifyViewChange: " + ex.getMessage());
        }
    }

    public void setImpressionListener(AdCarouselContainerView.CarouselImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    /**
     * Updates this AdCarouselAdapter with the latest YahooAdUnit and associated views.
     *
     * @param adUnit The YahooAdUnit to use for this adapter
     * @param adViewManagers The AdViewManager's for each ad in adUnit
     */
    public void update(YahooAdUnit adUnit, AdViewManager[] adViewManagers) {
        // A new unit is detected by reference; the same unit with new managers keeps the old
        // managers.
        boolean newAdUnit = this.adUnit == null || this.adUnit != adUnit;
        if (newAdUnit) {
            this.adUnit = adUnit;
            this.adViewManagers = adViewManagers;

            if (this.adUnit instanceof YahooAdUnitImpl) {
                this.theme = ((YahooAdUnitImpl) adUnit).getTheme();
            }

            // Reset so the ratio reflects only the incoming unit.
            mediaAspectRatio = 0.0f;
            if (this.adUnit != null) {
                for (Ad ad : this.adUnit.getAds()) {
                    int height = 0;
                    int width = 0;
                    float aspectRatio = 0.0f;

                    if (ad.getMediaType() == Ad.MEDIA_TYPE_VIDEO) {
                        YahooNativeAdUnit.VideoSection videoSection = ad.getVideoSection();
                        height = videoSection.getHeight();
                        width = videoSection.getWidth();
                    } else {
                        AdImage image;
                        // The first image is preferred; the second is only used when the first is
                        // null.
                        if (ad.get627By627Image() != null) {
                            image = ad.get627By627Image();
                        } else {
                            image = ad.get1200By627Image();
                        }
                        height = image.getHeight();
                        width = image.getWidth();
                    }

                    // A square item ends the scan at 1.0, since no ratio can exceed it.
                    if (height > 0 && width > 0) {
                        if (height == width) {
                            mediaAspectRatio = 1.0f;
                            break;
                        } else if (height < width) {
                            // Short side over long side, e.g. 627 high by 1200 wide gives about
                            // 0.52; a tall 600 by 400 gives about 0.67.
                            aspectRatio = (float) height / width;
                        } else {
                            aspectRatio = (float) width / height;
                        }
                    }
                    // Keeps the most square ratio seen; an item with a missing dimension adds 0
                    // and changes nothing.
                    mediaAspectRatio = Math.max(mediaAspectRatio, aspectRatio);
                }
            }

            // Everything is rebound, so each card picks up the new managers and ratio.
            notifyDataSetChanged();
        }

        // Runs even for an unchanged unit so a theme swap on the same unit still refreshes the
        // cards.
        if (adUnit instanceof YahooAdUnitImpl) {
            if (theme != ((YahooAdUnitImpl) adUnit).getTheme()) {
                theme = ((YahooAdUnitImpl) adUnit).getTheme();
                notifyDataSetChanged();
            }
        }
   }
}

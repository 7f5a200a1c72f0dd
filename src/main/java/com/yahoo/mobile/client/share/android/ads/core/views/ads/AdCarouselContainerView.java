package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CarouselAdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.views.AdCarouselAdapter;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdContainerViewManager;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdViewManager;

/**
 * Ad carousel container view class. Owns carousel adapter and linearlayout manager for scrolling / determining position. Has gesture
 * detector to perform fling gesture for swipe.
 */
@SuppressLint("ViewConstructor") // This class has only one constructor
public final class AdCarouselContainerView extends RecyclerView implements AdContainerView {

    public static final int DEFAULT_HEIGHT_CPI_DP = 350;
    public static final int DEFAULT_HEIGHT_CPC_DP = 350;
    public static final int DEFAULT_HEIGHT_CARD_CPI_DP = 330;
    public static final int DEFAULT_HEIGHT_CARD_CPC_DP = 330;

    /**
     * Listener to communicate view changes to the outside world.
     */
    public interface CarouselImpressionListener {
        abstract void onAdShown(AdViewBase adView, int position);
    }

    // This offset is an increasing value - by how much we've scrolled, where this value is in px
    public int scrollOffset;
    public LinearLayoutManager layoutManager;
    public AdCarouselAdapter adapter;
    public GestureDetectorCompat gestureDetector;
    public ViewState viewState;
    public int minHeight;

    /**
     * View state for carousel. Provides current ad index.
     */
    public interface ViewState extends AdContainerView.ViewState {

        int getCurrentAdIndex();

        void setCurrentAdIndex(int index);
    }

    /**
     * Listener that keeps track of the horizontal scroll offset.
     */
    public class ScrollListener extends OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The offset only grows while scrolling toward later cards and shrinks when scrolling
            // back. Both getCurrentPosition and scrollToPosition depend on it, so it must track
            // every dx, including those from scrollBy and smoothScrollBy.
            scrollOffset += dx;
        }
    }

    /**
     * This class is used to detect Gesture. The class detects simple fling swipes.
     */

    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        public MotionEvent lastDownEvent;

        @Override
        public boolean onDown(final MotionEvent e) {
            // The down event is kept so onFling can fall back to it. Returning true is required,
            // or GestureDetector delivers no later fling for this gesture.
            if (this.lastDownEvent != null) {
                this.lastDownEvent.recycle();
            }
            this.lastDownEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // Fall back to the last down event when the fling start event is missing
            if (e1 == null) {
                e1 = this.lastDownEvent;
            }

            if (e1 == null || e2 == null) {
                return false;
            }

            boolean returnValue = false;
            final float distanceX = e2.getX() - e1.getX();
            // A fling needs at least 300 px/s and more than 5 px of horizontal travel. A rightward
            // swipe (positive distance) moves to the previous card, a leftward one to the next.
            // The target is then clamped to the last ad index.
            if (Math.abs(velocityX) >= 300 && Math.abs(distanceX) > 5) {
                final int currentPosition = getCurrentPosition();
                final int nextPosition = currentPosition + (distanceX > 0 ? -1 : 1);
                scrollToPosition(Math.min(Math.max(nextPosition, 0), viewState.getYahooAdUnit().getAdCount() - 1), true, true);
                returnValue = true;
            }
            return returnValue;
        }

    }

    /**
     * Default constructor.
     * 
     * @param context
     *            App's context.
     * @param adapter
     *            Carousel adapter.
     * @param minHeight
     *            Minimum height of the view in px.
     */
    public AdCarouselContainerView(Context context, AdCarouselAdapter adapter, int minHeight) {
        super(context);

        this.adapter = adapter;
        this.minHeight = minHeight;
        this.gestureDetector = new GestureDetectorCompat(context, new SwipeDetector());
        this.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(this.layoutManager);
        this.setMinimumHeight(minHeight);
        this.addOnScrollListener(new ScrollListener());
        this.setFocusable(false);
    }

    /**
     * Get current position. Can be used to determine scroll position of card.
     * 
     * @return current position.
     */
    public final int getCurrentPosition() {
        // This rounds to the nearest card. For example, cardWidth 300, spacing 20 and scrollOffset 440
        // give (440 + 160) / 320 = 1. A width of zero or less, before cards are sized, yields 0 instead
        // of dividing by zero.
        final int cardWidth = this.adapter.getCardWidth();
        final int step = cardWidth + this.adapter.getCardSpacing();
        return  (cardWidth <= 0 || step <= 0) ? 0 : ((this.scrollOffset + step / 2) / step);
    }

    /**
     * Perform scroll to ad at specified position.
     * 
     * @param index
     *            Index of ad to scroll to.
     * @param smoothScroll
     *            true if scrolling should be smooth, or immediate.
     * @param dispatchEvent
     *            true if the current ad index should be stored and the view change notified.
     */
    public final void scrollToPosition(final int index, final boolean smoothScroll, final boolean dispatchEvent) {
        // Calculate the scroll position. Position 0 is at exactly 0 offset, instead of regular offset to account for width of card +
        // card spacing.
        final int scrollX = (index == 0) ? 0 : (this.adapter.getCardWidth() + this.adapter.getCardSpacing()) * index
                - (this.getWidth() - this.adapter.getCardWidth()) / 2;
        // The card is centred in the view. For example, width 300, spacing 20, view width 400 and
        // index 2 give 320 * 2 - (400 - 300) / 2 = 590. Only the difference from the current
        // offset is scrolled, so scrollOffset must be accurate.
        if (smoothScroll) {
            this.smoothScrollBy(scrollX - this.scrollOffset, 0);
        }
        else {
            this.scrollBy(scrollX - this.scrollOffset, 0);
        }
        if (dispatchEvent) {
            // viewState is only set by update(), which must run before any dispatching scroll.
            // findViewByPosition returns null when the card is not laid out, so the adapter may
            // receive a null view.
            this.viewState.setCurrentAdIndex(index);
            final AdViewBase view = (AdViewBase) this.layoutManager.findViewByPosition(index);
            this.adapter.notifyViewChange(index, view);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The adapter is released on detach and reattached here, so the carousel holds no adapter
        // while off screen.
        if (getAdapter() == null) {
            setAdapter(this.adapter);
        }

        // Re-apply the stored scroll offset once, starting from 0.
        final int offset = this.scrollOffset;
        // The offset is zeroed before scrolling so that ScrollListener rebuilds it from the dx
        // actually applied.
        this.scrollOffset = 0;
        scrollBy(offset, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getAdapter() != null) {
            setAdapter(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Flings are tracked even when a child would take the touch. Interception itself is still
        // left to RecyclerView.
        this.gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // When the content measures zero height, for example with no items laid out yet, minHeight
        // keeps the carousel visible.
        if (getMeasuredHeight() == 0) {
            setMeasuredDimension(getMeasuredWidth(), this.minHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Any release or cancel that was not a fling snaps to the nearest card. Returning true
        // means RecyclerView never sees that event.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.scrollToPosition(this.getCurrentPosition(), true, true);
            return true;
        }

        // An IllegalArgumentException from RecyclerView is swallowed and the event is reported as
        // not handled.
        try {
            return super.onTouchEvent(event);
        }
        catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * @param listener
     *            Impression listener to receive events about which ads are being shown.
     */
    public void setImpressionListener(final CarouselImpressionListener listener) {
        this.adapter.setImpressionListener(listener);
    }

    public void update(final YahooAdUnit adUnit, final AdViewManager[] managers, final ViewState viewState,
            final CarouselImpressionListener listener) {
        // viewState is assigned first because the policy lookup, the clamp below and later scrolls
        // all read it. The cast below requires a YahooAdUnitImpl.
        this.viewState = viewState;

        this.adapter.update(adUnit, managers);

        YahooAdUnit actualAdUnit = viewState.getYahooAdUnit();
        AdContainerViewManager.applyRenderPolicy(this, actualAdUnit);

        // Configure render policy
        AdUnitPolicy renderPolicy = ((YahooAdUnitImpl) actualAdUnit).getRenderPolicy();
        if (renderPolicy instanceof CarouselAdUnitPolicy) {
            this.adapter.applyRenderPolicy(getContext(), (CarouselAdUnitPolicy) renderPolicy);
        }

        this.setImpressionListener(listener);

        // The stored index is clamped to the ad range. The scroll is immediate and does not
        // dispatch, so restoring the state neither stores the index nor notifies the adapter.
        int initialIndex = this.viewState.getCurrentAdIndex();
        initialIndex     = (initialIndex >= 0) ? initialIndex : 0;
        int count        = this.viewState.getYahooAdUnit().getAdCount();
        initialIndex     = initialIndex >= count ? count - 1 : initialIndex;
        this.scrollToPosition(initialIndex, false, false);
    }

}

/*
 * Draws a horizontally scrolling row of text tabs, one per ViewPager page, and paints a rounded
 * indicator behind or beneath the selected tab. setViewPager stores the pager, installs
 * PageListener on it and calls notifyDataSetChanged, which rebuilds the tab views and flags the
 * LayoutListener to restyle and scroll once the next global layout runs. While the pager scrolls,
 * PageListener updates currentPosition and positionOffset, scrolls the strip and invalidates, so
 * onDraw slides the indicator toward the next tab. onMeasure spreads tabs evenly once per rebuild
 * when they fit, onLayout pads the row by half the edge tabs' widths, and draw optionally fades
 * both sides through an offscreen bitmap.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import app.strings.StringHelper;

import com.seven.news.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.common.util.NewsLog;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Values for indicatorMode: MASK fills most of the strip's height behind the tab, UNDERLINE
     * draws a bar near the bottom edge.
     */
    public static final int MODE_INDICATER_MASK = 0;
    public static final int MODE_INDICATER_UNDERLINE = 1;

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public static final String TAG = "PagerSlidingTabStrip";

    public final PageListener pageChangeListener = new PageListener();

    public LinearLayout tabsContainer;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    public int tabCount;
    /**
     * Starting tab index, which depends on HomerunApplication.isTW(); it can be overridden by an
     * attribute, restored state, the pager's current item or page scrolling.
     */
    public int currentPosition = HomerunApplication.isTW() ? 1 : 2;

    /**
     * Fraction (0 to 1) of the way from currentPosition to the next page, as reported by the
     * pager; onDraw uses it to slide the indicator.
     */
    public float positionOffset = 0f;

    public Paint indicatorPaint;

    /**
     * Set after onMeasure has tried to spread the tabs, and cleared by notifyDataSetChanged, so
     * the margins are worked out once per set of tabs.
     */
    public boolean tabsMeasured = false;

    public int indicatorMode = MODE_INDICATER_MASK;
    public int indicatorColor = 0xFF666666;
    /**
     * These defaults are in dp (tabTextSize in sp) and are converted to pixels in the constructor
     * before the XML attributes are read.
     */
    public int indicatorHorizontalInset = 3;
    public int indicatorVerticalMargin = 3;
    public int indicatorCornerRadius = 5;
    public int underlineHeight = 0;
    public int edgePadding = 0;

    /**
     * Pixel distance from the strip's left edge at which scrollToChild places the target position;
     * onLayout replaces it with half the view width on every layout.
     */
    public int scrollOffset = 52;
    public int tabPaddingHorizontal = 24;
    public int tabPaddingTop = 24;
    public int tabPaddingBottom = 24;

    public int tabTextSize = 16;
    public int tabTextColor = 0xFF666666;
    public int selectedTabTextColor = 0xFFFFFFFF;
    public boolean selectedTabBold = true;

    public boolean expandTabs = false;
    public boolean useMeasuredWidth = false;

    public LinearLayout.LayoutParams tabLayoutParams;

    public Locale locale;

    public boolean fadeSideTabs = false;
    /**
     * Offscreen buffer for the side fade: draw renders the normal content here, then paints it
     * through fadeGradient. It is rebuilt when its size no longer matches the view.
     */
    public Bitmap fadeBitmap;
    public Canvas fadeCanvas;
    public BitmapShader fadeShader;
    public LinearGradient fadeGradient = null;
    public int gradientWidth = 0;
    public int gradientHeight = 0;
    public Matrix fadeMatrix = new Matrix();
    public Paint fadePaint = new Paint();

    /**
     * Last X passed to scrollTo, kept so repeated calls with the same target skip scrolling.
     */
    public int lastScrollX = 0;

    public int tabGravity = Gravity.LEFT;

    public Rect lineBounds = new Rect();
    public RectF indicatorRect = new RectF();

    /**
     * Syncs styles and scroll after notifyDataSetChanged. It is registered on attach and removed
     * on detach.
     */
    public LayoutListener globalLayoutListener = new LayoutListener();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        tabsContainer.setGravity(tabGravity);
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Convert the dp/sp defaults first so an attribute that is absent still falls back to a
        // pixel value.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHorizontalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHorizontalInset, dm);
        indicatorVerticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorVerticalMargin, dm);
        tabPaddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingHorizontal, dm);
        tabPaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingTop, dm);
        tabPaddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingBottom, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.yahoo.mobile.client.android.newsabu.R.styleable.PagerSlidingTabStrip);
        // Attributes are read by index into the PagerSlidingTabStrip styleable, so these numbers
        // must follow the order of that styleable's attributes.
        tabTextSize = a.getDimensionPixelSize(17, tabTextSize);
        tabTextColor = a.getColor(16, tabTextColor);
        selectedTabTextColor = a.getColor(15, selectedTabTextColor);
        selectedTabBold = a.getBoolean(14, selectedTabBold);
        indicatorMode = a.getInt(4, indicatorMode);
        indicatorColor = a.getColor(1, indicatorColor);
        indicatorHorizontalInset = a.getDimensionPixelSize(2, indicatorHorizontalInset);
        indicatorVerticalMargin = a.getDimensionPixelSize(3, indicatorVerticalMargin);
        tabPaddingHorizontal = a.getDimensionPixelSize(11, tabPaddingHorizontal);
        tabPaddingTop = a.getDimensionPixelSize(12, tabPaddingTop);
        tabPaddingBottom = a.getDimensionPixelSize(10, tabPaddingBottom);
        scrollOffset = a.getDimensionPixelSize(5, scrollOffset);
        currentPosition = a.getInt(9, currentPosition);
        fadeSideTabs = a.getBoolean(0, fadeSideTabs);
        // When the attribute is absent, the underline height comes from the underline_height
        // dimension resource, not a field default.
        underlineHeight = a.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.underline_height));
        edgePadding = a.getDimensionPixelSize(8, 0);
        expandTabs = a.getBoolean(6, false);
        useMeasuredWidth = a.getBoolean(7, false);

        // The TypedArray must be recycled after use and cannot be read afterward.
        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // locale is never set before this point, so it always takes the configuration locale here.
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    public boolean areSideTabsFaded() {
        return this.fadeSideTabs;
    }

    /**
     * Only children of tabsContainer that carry an Integer position tag switch pages. The pager
     * then reports the change back through PageListener.
     */
    public final void onTabClick(View tab) {
        if (tab.getParent() == tabsContainer) {
            Object position = tab.getTag(R.id.position);
            if (position instanceof Integer) {
                viewPager.setCurrentItem((Integer) position);
            }
        }
    }

    /**
     * Scrolls so the point offset pixels right of the tab's left edge sits scrollOffset from the
     * strip's left edge. For example, tab left 400, offset 0 and scrollOffset 540 give
     * scrollTo(-140, 0). Position 0 with zero offset leaves the scroll as it is. The position must
     * be a valid child index when tabCount is non-zero.
     */
    public final void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

        // the first tab without offset is left where it is
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;

            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * Applies the selected color, and bold if enabled, to the tab at currentPosition and the
     * normal style to the rest. It only touches children that are TextViews.
     */
    public final void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

                if (i == currentPosition) {
                    tab.setTextColor(selectedTabTextColor);
                    tab.setTypeface(null, selectedTabBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    tab.setTextColor(tabTextColor);
                    tab.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * With fading on, the normal content is rendered into fadeBitmap and the visible part is
     * painted through a gradient. The gradient is clear at both ends and opaque from 25% to 75% of
     * the diagonal. fadeGradient is built in onLayout, so a layout must run before the first faded
     * draw.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!fadeSideTabs) {
            super.draw(canvas);
            return;
        }

        int width = this.getWidth();
        int height = this.getHeight();
        // The bitmap is created lazily at the current view size; onLayout nulls it when the size
        // changes so it is recreated here.
        if (fadeCanvas == null) {
            fadeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fadeShader = new BitmapShader(fadeBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            fadeCanvas = new Canvas(fadeBitmap);
        } else {
            // erase the contents of the fade bitmap when not first run
            fadeBitmap.eraseColor(0);
        }

        int scrollX = getScrollX();

        // Shift by -scrollX so the visible window lands at the bitmap's origin.
        fadeMatrix.setTranslate(-scrollX, 0);
        fadeCanvas.setMatrix(fadeMatrix);
        super.draw(fadeCanvas);

        // Shift the shaders back by +scrollX so they line up with the canvas's scrolled
        // coordinates, where the rectangle below is drawn.
        fadeMatrix.setTranslate(scrollX, 0);
        fadeGradient.setLocalMatrix(fadeMatrix);
        fadeShader.setLocalMatrix(fadeMatrix);

        // MULTIPLY combines the rendered content with the gradient's alpha, so content fades out
        // toward the side edges.
        fadePaint.setShader(new ComposeShader(fadeShader, fadeGradient, PorterDuff.Mode.MULTIPLY));

        canvas.drawRect(scrollX, 0, scrollX + width, height, fadePaint);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns an empty string when the position has no child or the child is not a TextView.
     */
    public CharSequence getTextTab(int position) {
        CharSequence tabTitle = "";
        View tab = tabsContainer.getChildAt(position);
        if (tab instanceof TextView) {
            tabTitle = ((TextView) tab).getText();
        }
        return tabTitle;
    }

    /**
     * Counts the pager's child views, not the adapter's pages.
     */
    public boolean hasChild() {
        return viewPager != null && viewPager.getChildCount() > 0;
    }

    /**
     * Rebuilds every tab from the adapter and requires a ViewPager with an adapter to be set. Each
     * page title must be non-null, because toString is called on it.
     */
    public void notifyDataSetChanged() {


        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        TextView tabTextView;

        for (int i = 0; i < tabCount; i++) {

            String title  = viewPager.getAdapter().getPageTitle(i).toString();
            tabTextView = new AppCompatTextView(getContext());
            tabTextView.setText(title);
            tabTextView.setFocusable(true);
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setSingleLine();
            // The position tag is what onTabClick reads to pick the page.
            tabTextView.setTag(R.id.position, i);
            tabTextView.setOnClickListener(this);
            // Each tab gets its own copy of the shared params, so onMeasure can set margins per
            // tab.
            tabTextView.setLayoutParams(new LinearLayout.LayoutParams(tabLayoutParams));
            tabTextView.setPadding(tabPaddingHorizontal, tabPaddingTop, tabPaddingHorizontal, tabPaddingBottom);

            tabsContainer.addView(tabTextView);
        }

        // Re-arm even spreading in onMeasure, and have the next global layout restyle the tabs and
        // scroll to the pager's current item, once the new children have been laid out.
        tabsMeasured = false;
        globalLayoutListener.pendingUpdate = true;
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener keeps a reference back to this strip only while attached;
        // onDetachedFromWindow clears it.
        globalLayoutListener.tabStrip = this;

        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null && vto.isAlive()) {
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override public void onDetachedFromWindow() {
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null && vto.isAlive()) {
            vto.removeOnGlobalLayoutListener(globalLayoutListener);
        }

        globalLayoutListener.tabStrip = null;

        super.onDetachedFromWindow();
    }

    /**
     * Draws the indicator around the current tab's text, widened by the horizontal padding. For
     * example, a tab at 100..300 with 120px of text gives 140..260, then 116..284 with 24px
     * padding, before the indicator inset is applied. The first line's width from getLayout is
     * used unless useMeasuredWidth is set or there is no layout yet, in which case the whole
     * measured width is used.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();
        // The cast assumes every tab is a TextView, which holds for tabs built by
        // notifyDataSetChanged.
        final TextView currentTab = (TextView) tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }

        currentTab.getLineBounds(0, lineBounds);

        final Layout layout = !useMeasuredWidth ? currentTab.getLayout() : null;

        // Draw indicator
        float lineLeft = (layout != null ? layout.getLineWidth(0) : currentTab.getMeasuredWidth()) / 2;
        float lineRight = lineLeft;
        lineLeft = (currentTab.getLeft() + currentTab.getRight()) / 2 - lineLeft;
        lineRight = (currentTab.getLeft() + currentTab.getRight()) / 2 + lineRight;

        lineLeft -= tabPaddingHorizontal;
        lineRight += tabPaddingHorizontal;

        // If we are not on the last tab slide indicator.
        if ((positionOffset > 0.0F) && (currentPosition < (tabCount - 1))) {
            TextView nextTab = (TextView) tabsContainer.getChildAt(currentPosition + 1);
            final Layout nextLayout = !useMeasuredWidth ? nextTab.getLayout() : null;
            nextTab.getLineBounds(0, lineBounds);

            float nextTabCenter = (nextTab.getLeft() + nextTab.getRight()) / 2;
            float nextLineWidth = nextLayout != null ? nextLayout.getLineWidth(0) : nextTab.getMeasuredWidth();
            float nextLineLeft = nextTabCenter - nextLineWidth / 2;
            float nextLineRight = nextTabCenter + nextLineWidth / 2;

            nextLineLeft -= tabPaddingHorizontal;
            nextLineRight += tabPaddingHorizontal;

            lineLeft = (int) StringHelper.scaleAndOffset(1F, positionOffset, lineLeft, (nextLineLeft * positionOffset));
            lineRight = (int) StringHelper.scaleAndOffset(1F, positionOffset, lineRight, (nextLineRight * positionOffset));
        }

        // Draw the tab indicator
        indicatorPaint.setColor(indicatorColor);
        // MASK spans from indicatorVerticalMargin to the same distance above the bottom. UNDERLINE
        // starts indicatorVerticalMargin above the bottom and is underlineHeight tall.
        if (indicatorMode == MODE_INDICATER_MASK) {
            int indicatorTop = indicatorVerticalMargin;
            int indicatorBottom = height - indicatorTop;
            indicatorRect.set((int)lineLeft + indicatorHorizontalInset, indicatorTop, (int)lineRight - indicatorHorizontalInset, indicatorBottom);
        } else {
            int indicatorTop = height - indicatorVerticalMargin;
            int indicatorBottom = indicatorTop + underlineHeight;
            indicatorRect.set((int)lineLeft + indicatorHorizontalInset, indicatorTop, (int)lineRight - indicatorHorizontalInset, indicatorBottom);
        }

        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();

        // Half the width, so scrollToChild puts the target tab's left edge at the centre of the
        // strip.
        scrollOffset = width /2;

        if (fadeSideTabs) {

            // reset the fade bitmap if it does not fit
            if ((fadeBitmap != null)
                    && ((fadeBitmap.getWidth() != (right-left)) || (fadeBitmap.getHeight() != (bottom-top)))) {
                fadeCanvas = null;
                fadeBitmap = null;
                fadeShader = null;
            }
            if ((fadeGradient == null) || (width != gradientWidth) || (height != gradientHeight)) {
                int solidColor = 0xFFFFFFFF;
                int transColor = 0x00FFFFFF;
                fadeGradient = new LinearGradient(0, 0, width, height,
                        new int[] { transColor, solidColor, solidColor, transColor },
                        new float[] { 0.0F, 0.25F, 0.75F, 1.0F },
                        Shader.TileMode.CLAMP);
                gradientWidth = width;
                gradientHeight= height;
            }
        }

        // Without expandTabs, padding the row by half the first and last tab widths plus
        // edgePadding lets the edge tabs scroll in from the ends.
        final int count = tabsContainer.getChildCount();
        if (count > 0) {
            final View first = tabsContainer.getChildAt(0);
            final View last = tabsContainer.getChildAt(count - 1);

            if (!expandTabs) {
                tabsContainer.setPadding(
                        (first.getWidth() / 2) + edgePadding, 0,
                        (last.getWidth() / 2) + edgePadding, 0);
            }
        }
    }

    /**
     * With expandTabs and tabs that fit, the leftover width is split into gaps. For example, a
     * 1000px strip, 700px of tabs and 4 tabs give 300/5 = 60, halved to 30px margins on each side.
     * The outer edges of the first and last tab get none. setLayoutParams requests another layout,
     * so the margins apply on the following measure pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // nothing to spread when the width is unconstrained
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return;
        }

        // spread the tabs evenly when they fit
        int containerWidth = getMeasuredWidth();

        int tabTotalWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            tabTotalWidth += tabsContainer.getChildAt(i).getMeasuredWidth();
        }

        // Skipped until the children have widths, and after one attempt per rebuild, whether or
        // not the tabs were spread.
        if (!tabsMeasured && tabTotalWidth > 0 && containerWidth > 0) {

            if (tabTotalWidth <= containerWidth && expandTabs) {
                int extVal = (containerWidth - tabTotalWidth) / (tabCount + 1);
                extVal = extVal >> 1;
                for (int i = 0; i < tabCount; i++) {
                    View v = tabsContainer.getChildAt(i);
                    if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.rightMargin = extVal;
                        layoutParams.leftMargin = extVal;

                        if (i == 0) {
                            layoutParams.leftMargin = 0;
                        }
                        if (i == tabCount - 1) {
                            layoutParams.rightMargin = 0;
                        }
                        v.setLayoutParams(layoutParams);
                    }
                }
            }
            tabsMeasured = true;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    /**
     * The stored listener receives every pager event after this strip has handled it; this is how
     * other code observes the pager, since setViewPager installs the strip's own listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * requestLayout lets onLayout build the fade gradient before the next faded draw.
     */
    public void setShouldFadeSideTabs(boolean shouldFade)
    {
        fadeSideTabs = shouldFade;
        requestLayout();
        invalidate();
    }

    /**
     * Set the alignment of the tabs.
     */
    public void setTabGravity(int tabGravity) {
        this.tabGravity = tabGravity;
        tabsContainer.setGravity(tabGravity);
    }

    /**
     * Throws IllegalStateException if the pager has no adapter; viewPager is already assigned by
     * then.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.setOnPageChangeListener(pageChangeListener);

        notifyDataSetChanged();
    }

    public class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tabCount == 0) {
                return;
            }
            View childView = tabsContainer.getChildAt(position);
            if (childView == null) {
                NewsLog.e(TAG, "onPageScrolled: getChildAt(position) is null, position = " + position);
                return;
            }
            currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            // The offset is the same fraction of the current tab's width. For example, 0.5 of a
            // 200px tab scrolls 100px past its left edge.
            scrollToChild(position, (int) (positionOffset * childView.getWidth()));

            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, snap to the pager's current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only styles change here; currentPosition and positionOffset for the indicator come
            // from onPageScrolled.
            PagerSlidingTabStrip.this.currentPosition = position;
            updateTabStyles();

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

    }

    public static class SavedState extends BaseSavedState {
        public int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: superclass state first, then
         * currentPosition.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public PagerSlidingTabStrip tabStrip;

        public boolean pendingUpdate = false;

        @Override
        public void onGlobalLayout() {

            // Runs once per notifyDataSetChanged, after the new tabs have been laid out, and does
            // nothing while detached.
            if (!pendingUpdate) {
                return;
            }

            if (tabStrip == null) {
                return;
            }

            pendingUpdate = false;

            // Takes the pager's current item as the selection, so styles and scroll match the page
            // actually shown.
            tabStrip.currentPosition = tabStrip.viewPager.getCurrentItem();
            tabStrip.updateTabStyles();
            tabStrip.scrollToChild(tabStrip.currentPosition, 0);
        }
    }

    // class id checked by the click instrumentation
    public long $_getClassId() {
        return 1478776494L;
    }

    @Override
    public void onClick(View view) {
        // When the id differs from the constant, the tab click is handled without the pre-click
        // hook. Either way, onTabClick runs exactly once.
        if ($_getClassId() != 1478776494L) {
            onTabClick(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        onTabClick(view);
    }
}

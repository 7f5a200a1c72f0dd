/*
 * Hosts a VerticalViewPager inside a RelativeLayout, with a column of per-page markers beside it
 * that slide between the header, the pager and the footer as the user pages. The nested
 * PagerAdapterWrapper wraps a client adapter and, for each page it instantiates, wraps the client
 * page in a FrameLayout. It also adds a marker container and a title view to this layout and
 * records them in a TimeIndexInfo kept in timeIndexInfos. onLayout pins every marker at the bottom
 * edge, and updateTransition moves markers only through negative translationY: state 1 on page
 * selection, state 2 on each scroll frame. Consumed touches brighten the header and footer
 * markers, which dim five seconds after release, and header or footer taps page backward or
 * forward. onFinishInflate must run before setAdapterWrapper, because it creates timeIndexInfos
 * and finds verticalViewPager.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.views.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects child views with ids verticalviewpager, header, footer, line_header and line_footer,
 * which onFinishInflate looks up and uses immediately.
 */
public class TimeLineViewPager extends RelativeLayout {
    private final String TAG = "TimeLineViewPager";

    /**
     * Length in milliseconds of every header and footer fade-in or fade-out set.
     */
    private static final int FADE_DURATION_MILI = 500;

    /**
     * These mirror ViewPager's scroll state values 0, 1 and 2 (idle, dragging, settling); the page
     * listener stores the raw value in scrollState.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SET = 1;
    private static final int SCROLL_STATE_SCROLLING = 2;
    /**
     * Passed to the pager, so up to two pages on each side of the selection stay instantiated and
     * therefore have markers in timeIndexInfos.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 2;

    /**
     * DIMED after a fade-out ends, FADING from the start of any fade, LIGHT after a fade-in ends;
     * onFinishInflate sets it to LIGHT.
     */
    public enum  HeaderState {DIMED, FADING, LIGHT}
    private HeaderState headerState;
    private int scrollState = SCROLL_STATE_IDLE;
    private PagerAdapterWrapper adapterWrapper;
    /**
     * Holds one entry per page the pager currently has instantiated; instantiateItem adds and
     * destroyItem removes, so the order is instantiation order, not page order.
     */
    private ArrayList<TimeIndexInfo> timeIndexInfos;
    /**
     * The last header fade started; it is ended and cleared when the user starts dragging the
     * pager.
     */
    private Animator fadeAnimator;

    /**
     * False until the first state-1 updateTransition run from onLayout snaps every marker into
     * place; the data observer resets it so the next layout snaps again.
     */
    private boolean initTranslation;
    /**
     * The page last passed to updateTransition with state 1; it is written only after that
     * method's loop, so branches inside it compare against the previous selection.
     */
    private int currentPosition;
    /**
     * The delayed fade-out posted after a touch release or a data change; ACTION_DOWN removes it.
     */
    private Runnable pendingAnimationRunnable;

    private VerticalViewPager verticalViewPager;
    /**
     * Client listener, called after the internal listener has moved the markers.
     */
    private ViewPager.OnPageChangeListener viewPagerListener;

    private View header;
    private View headerLine;
    private View footerLine;
    private View footer;
    private HeaderFooterClickListener headerFooterClickListener;
    private ITimelineIndexHelper iTimelineIndexHelper;

    /**
     * All three constructors only defer to RelativeLayout; views and lists are set up in
     * onFinishInflate, so fields stay null until the view is inflated with its children.
     */
    public TimeLineViewPager(Context context) {
        super(context);
    }

    public TimeLineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brings the header and footer lines and the two neighbouring markers (currentPosition - 1 and
     * + 1) to full alpha over FADE_DURATION_MILI, and returns at once when already LIGHT.
     */
    private void fadeInHeaders() {
        if (headerState == HeaderState.LIGHT) {
            return;
        }
        if (headerState == HeaderState.FADING) {
            // Cancelling makes the old set's end listener fire first (setting its end state), and
            // the new set's start listener then sets FADING again.
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
        }

        List<Animator> animators = new ArrayList<>();
        // Starting from the current alpha lets an interrupted fade continue from where it stopped
        // instead of jumping.
        animators.add(ObjectAnimator.ofFloat(headerLine, "alpha", headerLine.getAlpha(), 1f));
        animators.add(ObjectAnimator.ofFloat(footerLine, "alpha", footerLine.getAlpha(), 1f));
        for (TimeIndexInfo info : timeIndexInfos) {
            // Only the immediate neighbours are faded; the current page's marker and markers
            // further away keep their alpha.
            if (info.position == currentPosition - 1 || info.position == currentPosition + 1) {
                animators.add(ObjectAnimator.ofFloat(info.ivTimeIndex, "alpha", info.ivTimeIndex.getAlpha(), 1f));
                animators.add(ObjectAnimator.ofFloat(info.tvTitle, "alpha", info.tvTitle.getAlpha(), 1f));
            }
        }
        AnimatorSet animatorSet = new AnimatorSet().setDuration(FADE_DURATION_MILI);
        animatorSet.playTogether(animators);
        fadeAnimator = animatorSet;
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                headerState = HeaderState.LIGHT;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                headerState = HeaderState.FADING;
            }
        });
        fadeAnimator.start();
    }

    /**
     * Mirror of fadeInHeaders that takes the same views to 0.1 alpha, so they stay faintly
     * visible; it has no early return for the DIMED state.
     */
    private void fadeOutHeaders() {
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(headerLine, "alpha", headerLine.getAlpha(), .1f));
        animators.add(ObjectAnimator.ofFloat(footerLine, "alpha", footerLine.getAlpha(), .1f));
        for (TimeIndexInfo info : timeIndexInfos) {
            if (info.position == currentPosition - 1 || info.position == currentPosition + 1) {
                animators.add(ObjectAnimator.ofFloat(info.ivTimeIndex, "alpha", info.ivTimeIndex.getAlpha(), .1f));
                animators.add(ObjectAnimator.ofFloat(info.tvTitle, "alpha", info.tvTitle.getAlpha(), .1f));
            }
        }
        AnimatorSet animatorSet = new AnimatorSet().setDuration(FADE_DURATION_MILI);
        animatorSet.playTogether(animators);
        fadeAnimator = animatorSet;
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                headerState = HeaderState.DIMED;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                headerState = HeaderState.FADING;
            }
        });
        fadeAnimator.start();
    }

    /**
     * One listener serves both header and footer. When LIGHT, a header tap goes to the previous
     * page and a footer tap to the next; when DIMED a tap only starts a fade-in; while FADING taps
     * do nothing.
     */
    private void initClickListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.header || id == R.id.footer) {
                    if (headerState == HeaderState.LIGHT) {
                        if (id == R.id.header) {
                            toPre();
                        } else {
                            toNext();
                        }
                    } else if (headerState == HeaderState.DIMED) {
                        fadeInHeaders();
                    }
                }
            }
        };
        header.setOnClickListener(clickListener);
        footer.setOnClickListener(clickListener);
    }

    /**
     * Does nothing on the last page; for example, with 5 pages and currentPosition 4, 4 + 1 < 5
     * fails.
     */
    private void toNext() {
        if (currentPosition + 1 < adapterWrapper.getCount()) {
            setCurrentItem(currentPosition + 1);
        }
    }

    /**
     * Does nothing on the first page.
     */
    private void toPre() {
        if ((currentPosition - 1) >= 0) {
            setCurrentItem(currentPosition - 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = super.dispatchTouchEvent(ev);
        Log.e(TAG, "dispatchTouchEvent action = " + ev.getAction() + " consumed = " + consumed);
        if (consumed) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (headerState != HeaderState.LIGHT) {
                        fadeInHeaders();
                    }
                    // Stops a fade-out scheduled by an earlier release or data change from dimming
                    // the headers during this touch.
                    removeCallbacks(pendingAnimationRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                    // The reference is kept so the next ACTION_DOWN can remove this runnable.
                    postDelayed(pendingAnimationRunnable = new Runnable() {
                        @Override
                        public void run() {
                            fadeOutHeaders();
                        }
                    }, 5000);
                    break;
                default:
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
        verticalViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
        verticalViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last page reported by onPageSelected, passed back when scrolling returns to idle.
            public int current = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == 0) {
                    updateTransition(0, current, 0);
                } else if (state == 1) {
                    if (fadeAnimator != null) {
                        fadeAnimator.end();
                        fadeAnimator = null;
                    }
                }

                if (viewPagerListener != null) {
                    viewPagerListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pixel offset is negated because markers move up (more negative translation)
                // as content scrolls; on an 800 px pager, half-way through a swipe passes -400.
                updateTransition(2, position, -positionOffsetPixels);
                if (viewPagerListener != null) {
                    viewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection snaps the marker offsets through state 1, which also updates
                // currentPosition; ViewPager can report it before its settle scroll ends, so later
                // state-2 frames already see the new page.
                current = position;
                updateTransition(1, position, 0);
                if (viewPagerListener != null) {
                    viewPagerListener.onPageSelected(position);
                }
            }
        });

        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        headerLine = findViewById(R.id.line_header);
        footerLine = findViewById(R.id.line_footer);

        // The data observer decides line visibility from the page count; until then neither line
        // shows.
        headerLine.setVisibility(View.GONE);
        footerLine.setVisibility(View.GONE);

        timeIndexInfos = new ArrayList<>();
        // Markers start fully visible; the observer's first change schedules the first dimming.
        headerState = HeaderState.LIGHT;

        initClickListener();

    }

    /**
     * Each marker and title is laid out at the bottom edge, b - t. All vertical placement comes from
     * negative translations measured from there. The icon is centred on time_point_offset: with 40
     * px and a 20 px icon, left is 30.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (TimeIndexInfo info : timeIndexInfos) {
            View indexContainer = info.indexContainer;
            View indexIcon = info.ivTimeIndex;

            int indexLeft = getResources().getDimensionPixelSize(R.dimen.time_point_offset) - (indexIcon.getWidth() /2);
            // indexes and titles are placed at the bottom and moved up by translation
            int indexTop = b - t;
            indexContainer.layout(indexLeft, indexTop, indexLeft + indexContainer.getWidth(),
                    indexTop + indexContainer.getHeight());

            TextView textView = info.tvTitle;
            // The title starts after the icon plus title_margin and stretches to the right edge;
            // with icon left 30, a 20 px icon and an 8 px margin, it starts at 58.
            int tvLeft = indexLeft + indexIcon.getWidth() +
                    getResources().getDimensionPixelSize(R.dimen.title_margin);
            textView.layout(tvLeft, indexTop, r - l, indexTop + textView.getHeight());

        }
        // Snapping needs measured heights of the header, footer, pager and containers, so it waits
        // for a layout that happens after markers exist, and runs once per data change.
        if (!initTranslation && timeIndexInfos.size() > 0) {
            updateTransition(1, currentPosition, 0);
            initTranslation = true;
        }
    }

    /**
     * Places every marker for a page event. State 1 stores each marker's rest translation in
     * info.offset (and applies it only before initTranslation is set). State 2 adds the scroll
     * pixels, which are zero or negative, to interpolate translation, icon scale and title alphas.
     * Any other state changes no marker.
     */
    private void updateTransition(int state, int position, int positionOffsetPixels) {
        // Worked example with header 100, pager 800, footer 100 and a 40 px container: offsetShow
        // 50, T0 70, T1 -70, T2 -870, T3 -170, T4 -100, T5 -900, T6 -970, T7 -1090.
        int offsetShow = footer.getHeight() / 2;
        for (TimeIndexInfo info : timeIndexInfos) {
            View container = info.indexContainer;
            View indexIcon = info.ivTimeIndex;
            TextView tvTitleCurrent = info.tvTitleCurrent;
            TextView textView = info.tvTitle;

            //index translation below the footer
            int offsetTranslation0 = container.getHeight() / 2 + offsetShow;
            //index translation round line
            int offsetTranslation1 = -offsetShow - container.getHeight() / 2;
            //index translation square
            int offsetTranslation2 = -(verticalViewPager.getHeight() + footer.getHeight() - offsetShow) - container.getHeight() / 2;
            //index translation round point
            int offsetTranslation3 = -(container.getHeight() / 2 + footer.getHeight() + offsetShow);
            //index translation within viewpager
            int offsetTranslation4 = -footer.getHeight();
            //index translation square line
            int offsetTranslation5 = -(footer.getHeight() + verticalViewPager.getHeight());
            //index translation center line
            int offsetTranslation6 = -(header.getHeight() / 2) - (verticalViewPager.getHeight() + footer.getHeight()) - container.getHeight() / 2;
            //index translation center point
            int offsetTranslation7 = -header.getHeight() - (verticalViewPager.getHeight() + footer.getHeight()) - container.getHeight() - offsetShow;

            // Scaling markers show at 0.6 when not current and grow to 1.0 as they become current.
            boolean shouldScaleIndex = info.shouldScaleIndex;

            switch (state) {
                case 1: {
                    // finalPos is the page being selected, while currentPosition still holds the
                    // previous selection here.
                    int finalPos = position;

                    // Only offset is stored for later scroll frames; the container itself moves
                    // only in the initTranslation block below, so after the first snap it stays
                    // where scrolling left it.
                    if (info.position == finalPos) {
                        info.offset = offsetTranslation2;

                        //translation title current
                        textView.setTranslationY(-(verticalViewPager.getHeight() + footer.getHeight() - offsetShow)
                                - textView.getHeight() / 2);
                    } else if (info.position == finalPos - 1) {
                        info.offset = offsetTranslation6;

                        //translation title previous
                        textView.setTranslationY(-(header.getHeight() / 2 + verticalViewPager.getHeight() + footer.getHeight())
                                - textView.getHeight() / 2);
                        // True only after moving forward one page: the old current marker becomes
                        // the previous one, so the previous-page title shows and the in-marker
                        // current title hides.
                        if (info.position == currentPosition) {
                            textView.setAlpha(1f);
                            tvTitleCurrent.setAlpha(0f);
                            indexIcon.setAlpha(1f);
                        }
                    } else if (info.position == finalPos + 1) {
                        // The next page's marker rests at T1 in the footer, with its title and
                        // icon visible.
                        info.offset = offsetTranslation1;

                        //translation title next
                        textView.setTranslationY(-offsetShow - textView.getHeight() / 2);
                        textView.setAlpha(1);
                        tvTitleCurrent.setAlpha(0);
                        indexIcon.setAlpha(1f);
                    } else if (info.position < finalPos - 1) {
                        // Markers two or more pages above are parked at twice the view height
                        // above the bottom edge, out of sight.
                        info.offset = -(getHeight() * 2);

                        //translation hidden title
                        textView.setTranslationY(-(header.getHeight() / 2 + verticalViewPager.getHeight() + footer.getHeight())
                                - textView.getHeight() / 2);
                        textView.setAlpha(0);
                    } else {
                        // Pages two or more below keep their old offset unless the move was one
                        // page back; then finalPos + 2 waits just below the bottom at T0 and
                        // farther pages at the view height. Going from 5 to 4, page 6 gets T0 and
                        // page 7 gets getHeight().
                        if (currentPosition == finalPos + 1) {
                            if (info.position == finalPos + 2) {
                                info.offset = offsetTranslation0;
                            } else {
                                info.offset = getHeight();
                            }
                        }

                        //translation title behind next
                        textView.setTranslationY(-offsetShow - textView.getHeight() / 2);
                        textView.setAlpha(0);
                    }

                    // First snap after layout or a data change: positions, icon alpha and scale,
                    // and both titles are set directly from the selection.
                    if (!initTranslation) {
                        float alpha = 0f, alphaIcon = 1f, alphaCurrent = 0f;
                        int offly;
                        if (info.position == finalPos) {
                            offly = offsetTranslation2;
                            alphaIcon = 0f;
                            alphaCurrent = 1f;
                        } else if (info.position == finalPos - 1) {
                            offly = offsetTranslation6;
                            alpha = 1f;
                        } else if (info.position == finalPos + 1) {
                            offly = offsetTranslation1;
                            alpha = 1f;
                        } else if (info.position < finalPos - 1) {
                            offly = -(getHeight() * 2);
                        } else {
                            offly = offsetTranslation0;
                        }
                        // Every marker except the selected one is shrunk to 0.6 when its helper
                        // asked for scaling.
                        float scale = (info.shouldScaleIndex && info.position != finalPos) ? 0.6f : 1.0f;
                        container.setTranslationY(offly);
                        indexIcon.setAlpha(alphaIcon);
                        indexIcon.setScaleX(scale);
                        indexIcon.setScaleY(scale);

                        textView.setAlpha(alpha);
                        tvTitleCurrent.setAlpha(alphaCurrent);
                    }
                    break;
                }
                case 2: {
                    // previewPos is the upper of the two pages on screen. A forward drag from page
                    // c reports c with pixels falling from 0; a backward drag reports c - 1 with
                    // pixels rising from -pager height toward 0.
                    int previewPos = position;
                    if (info.position == previewPos) {
                        // Forward drag on the current marker: it rises from T2 toward T6 and stays
                        // at T6 once the offset passes above it.
                        if (currentPosition == previewPos) {
                            int offset = info.offset + positionOffsetPixels;
                            int translation = offsetTranslation6;

                            //translation title previous
                            int titleTranslation = -(header.getHeight() / 2 + verticalViewPager.getHeight() + footer.getHeight())
                                    - textView.getHeight() / 2;

                            float alphaIcon = 1f;
                            float alphaCurrent = 0f;
                            float alphaPrevious = 1f;
                            float scale = shouldScaleIndex ? 0.6f : 1.0f;
                            if (offset >= offsetTranslation6) {
                                translation = offset;
                                if (offset < offsetTranslation2) {
                                    // Scale falls linearly from 1.0 at T2 to 0.6 at T6; with T2
                                    // -870 and T6 -970, offset -920 gives 1 - 0.4 × 50/100 = 0.8.
                                    scale = (shouldScaleIndex) ? 1.0f - 0.4f * ((float) (offsetTranslation2 - offset)
                                            / (offsetTranslation2 - offsetTranslation6)) : 1.0f;
                                    // Above the pager top (T5) the previous-page title fades in:
                                    // with T5 -900 and T6 -970, offset -935 gives 35/70 = 0.5.
                                    if (offset < offsetTranslation5) {
                                        alphaPrevious = (float) (offsetTranslation5 - offset)
                                                / (offsetTranslation5 - offsetTranslation6);
                                    } else {
                                        //translation title current
                                        titleTranslation = -(verticalViewPager.getHeight() + footer.getHeight() - offsetShow)
                                                - textView.getHeight() / 2;
                                        // Between T2 and T5 the in-marker current title goes from
                                        // 1 at T2 to 0 at T5, and the icon does the opposite.
                                        alphaCurrent = 1.0f - (float) (offset - offsetTranslation2)
                                                / (offsetTranslation5 - offsetTranslation2);
                                        alphaIcon = 1.0f - alphaCurrent;
                                        alphaPrevious = 0f;
                                    }
                                } else {
                                    //translation title current
                                    titleTranslation = -(verticalViewPager.getHeight() + footer.getHeight() - offsetShow)
                                            - textView.getHeight() / 2;
                                    // An offset at or below T2 means the marker has not left its
                                    // rest line, so it keeps the current-page look.
                                    scale = 1.0f;
                                    alphaPrevious = 0f;
                                    alphaCurrent = 1.0f;
                                    alphaIcon = 0.0f;
                                }
                            }

                            indexIcon.setScaleX(scale);
                            indexIcon.setScaleY(scale);
                            indexIcon.setAlpha(alphaIcon);

                            container.setTranslationY(translation);
                            textView.setAlpha(alphaPrevious);
                            textView.setTranslationY(titleTranslation);
                            tvTitleCurrent.setAlpha(alphaCurrent);
                        } else {
                            // Backward drag onto this page: the marker moves with the drag only
                            // during the last header-height of pixels, starting from T2 shifted up
                            // by that amount, and the scale grows from 0.6 at T6 to 1.0 at T2.
                            if (positionOffsetPixels > -header.getHeight()) {
                                int offset = offsetTranslation2 + positionOffsetPixels;
                                if (shouldScaleIndex) {
                                    float scale = 0.6f + 0.4f
                                            * ((float) (offset - offsetTranslation6) / (offsetTranslation2 - offsetTranslation6));
                                    indexIcon.setScaleX(scale);
                                    indexIcon.setScaleY(scale);
                                }
                                container.setTranslationY(offset);

                                float alphaCurrent;
                                float alphaIcon;
                                float alphaPrevious;

                                // Below T5 the previous-page title fades out as the marker
                                // descends from T6; past T5 the current title fades in until T2.
                                if (offset < offsetTranslation5) {
                                    alphaIcon = 1.0f;
                                    alphaCurrent = 0.0f;
                                    alphaPrevious = 1.0f -
                                            (float) (offset - offsetTranslation6) / (offsetTranslation5 - offsetTranslation6);
                                } else {
                                    alphaCurrent = (float) (offset - offsetTranslation5) / (offsetTranslation2 - offsetTranslation5);
                                    alphaIcon = 1.0f - alphaCurrent;
                                    alphaPrevious = 0.0f;
                                }
                                textView.setAlpha(alphaPrevious);
                                tvTitleCurrent.setAlpha(alphaCurrent);
                                indexIcon.setAlpha(alphaIcon);
                            } else {
                                // Earlier in the backward drag the marker moves only while it
                                // still sits more than half its height below T6 and the computed
                                // offset is above T2.
                                if (container.getTranslationY() - offsetTranslation6 > container.getHeight() / 2) {
                                    int offset = info.offset + verticalViewPager.getHeight() + positionOffsetPixels;
                                    if (shouldScaleIndex && container.getScaleX() != 0.6f) {
                                        if (offset < offsetTranslation2) {
                                            float scale = (shouldScaleIndex) ? 1f - 0.4f *
                                                    (((float) (offset - offsetTranslation2)) / (offsetTranslation6 - offsetTranslation2))
                                                    : 1.0f;
                                            indexIcon.setScaleX(scale);
                                            indexIcon.setScaleY(scale);

                                            container.setTranslationY(offset);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (info.position == previewPos + 1) {
                        // Forward drag on the next marker: it rises from T1 in the footer and
                        // stops at the current rest line T2.
                        if (currentPosition == previewPos) {
                            int offset = info.offset + positionOffsetPixels;
                            int translation = offsetTranslation2;
                            if (offset >= offsetTranslation2) {
                                if (offset < offsetTranslation1) {
                                    float alphaPrevious;
                                    float alphaCurrent;
                                    float alphaIndex;
                                    // Between T1 and T4 the next-page title fades out; between T4
                                    // and T3 the current title fades in. With T1 -70, T4 -100 and
                                    // T3 -170, offset -135 gives alphaCurrent 0.5.
                                    if (offset > offsetTranslation4) {
                                        alphaPrevious = 1.0f - (float) (offset - offsetTranslation1)
                                                / (offsetTranslation4 - offsetTranslation1);
                                        alphaCurrent = 0.0f;
                                        alphaIndex = 1.0f;
                                    } else if (offset > offsetTranslation3) {
                                        alphaCurrent = (float) (offset - offsetTranslation4)
                                                / (offsetTranslation3 - offsetTranslation4);
                                        alphaIndex = 1.0f - alphaCurrent;
                                        alphaPrevious = 0.0f;
                                    } else {
                                        alphaIndex = 0.0f;
                                        alphaPrevious = 0.0f;
                                        alphaCurrent = 1.0f;
                                    }

                                    textView.setAlpha(alphaPrevious);
                                    tvTitleCurrent.setAlpha(alphaCurrent);
                                    indexIcon.setAlpha(alphaIndex);
                                    translation = offset;
                                } else if (offset > offsetTranslation0) {
                                    translation = offsetTranslation0;
                                } else {
                                    translation = offset;
                                }
                            }

                            float scale;
                            // Scale grows from 0.6 at T1 to 1.0 at T3 and stays 1.0 above T3.
                            if (shouldScaleIndex && offsetTranslation3 < translation) {
                                scale = 0.6f + 0.4f
                                        * ((float) (translation - offsetTranslation1) / (offsetTranslation3 - offsetTranslation1));
                            } else {
                                scale = 1.0f;
                            }
                            indexIcon.setScaleX(scale);
                            indexIcon.setScaleY(scale);

                            // A marker parked at the view height is re-based to T0 after its first
                            // frame, so later frames measure from just below the bottom.
                            if (info.offset == getHeight()) {
                                info.offset = offsetTranslation0;
                            }
                            container.setTranslationY(translation);
                        } else if (currentPosition == info.position) {
                            // Backward drag on the current marker: adding the pager height makes
                            // the offset run from its rest T2 down to T2 + pager height. With the
                            // example sizes that is -870 + 800 = -70, the footer rest T1, exactly
                            // when the footer height is even.
                            int offset = info.offset + verticalViewPager.getHeight() + positionOffsetPixels;
                            float scale = 1.0f;
                            if (shouldScaleIndex) {
                                if (offset > offsetTranslation3) {
                                    scale = 0.6f + 0.4f *
                                            ((float) (offset - offsetTranslation1) / (offsetTranslation3 - offsetTranslation1));
                                } else if (offset < offsetTranslation2) {
                                    scale = 1.0f -
                                            (float) (offset - offsetTranslation6) / (offsetTranslation2 - offsetTranslation6) * 0.4f;
                                } else {
                                    scale = 1.0f;
                                }
                            }

                            // The marker is moved only while it is still above the bottom edge.
                            if (offset < 0) {
                                container.setTranslationY(offset);

                                indexIcon.setScaleX(scale);
                                indexIcon.setScaleY(scale);

                                // The title phases of the forward case are used in reverse: near
                                // the footer the next-page title shows, and between T4 and T3 the
                                // in-marker title fades against the icon.
                                if (offset < offsetTranslation1) {
                                    if (offset > offsetTranslation4) {
                                        //translation title next
                                        textView.setTranslationY(-footer.getHeight() / 2 - textView.getHeight() / 2);
                                        textView.setAlpha(1.0f - (float) (offset - offsetTranslation1)
                                                / (offsetTranslation4 - offsetTranslation1));
                                    } else {
                                        float alphaCurrent = 0;
                                        float alphaIndex = 0;
                                        if (offset > offsetTranslation3) {
                                            alphaCurrent = (float) (offset - offsetTranslation4)
                                                    / (offsetTranslation3 - offsetTranslation4);
                                            alphaIndex = 1.0f - alphaCurrent;
                                        } else {
                                            alphaCurrent = 1.0f;
                                            alphaIndex = 0.0f;
                                        }

                                        tvTitleCurrent.setAlpha(alphaCurrent);
                                        indexIcon.setAlpha(alphaIndex);
                                    }
                                }
                            }
                        } else {
                            // Any other case keeps the marker one pager-height below the current
                            // rest line, shifted by the drag.
                            container.setTranslationY(verticalViewPager.getHeight() + offsetTranslation2 + positionOffsetPixels);
                        }
                    } else if (info.position == previewPos - 1) {
                        // Forward drag on the previous marker: it climbs from T6 and is clamped at
                        // T7. Its title fades to 0 as the offset reaches -getHeight(); with T6
                        // -970 and height 1000, offset -985 gives 1 - (-15)/(-30) = 0.5.
                        if (currentPosition == previewPos) {
                            int offset = info.offset + positionOffsetPixels;
                            if (offset < offsetTranslation7) {
                                offset = offsetTranslation7;
                            } else if (offset < offsetTranslation6) {
                                int offsetAlpha = offset - offsetTranslation6;
                                textView.setAlpha(1.0f -
                                        (float) offsetAlpha / (-getHeight() - offsetTranslation6));
                            }

                            container.setTranslationY(offset);
                        } else if (currentPosition == previewPos + 1) {
                            if (positionOffsetPixels > (-header.getHeight())) {
                                container.setTranslationY(offsetTranslation6 + positionOffsetPixels);

                                float alpha = 1.0f - -positionOffsetPixels / (float) header.getHeight();
                                //translation title previous
                                textView.setTranslationY(-(header.getHeight() / 2 + verticalViewPager.getHeight() + footer.getHeight())
                                        - textView.getHeight() / 2);
                                textView.setAlpha(alpha);
                            }
                        } else if (currentPosition == previewPos - 1) {
                            // Here the marker follows the drag down from T6 only during the last
                            // header-height of pixels.
                            if (positionOffsetPixels > (-header.getHeight())) {
                                container.setTranslationY(offsetTranslation6 + positionOffsetPixels);
                            }
                        }
                    } else if (info.position < previewPos - 1) {
                        // Far-above markers are kept parked off screen during forward drags.
                        if (currentPosition == previewPos) {
                            container.setTranslationY(-(getHeight() * 2));
                        }
                    } else {
                        // Forward drag on markers two or more below: the marker rises from below,
                        // clamped between T0 and T1. Its title alpha is offset / T1 once above the
                        // bottom edge; with T1 -70, offset -35 gives 0.5.
                        if (currentPosition == previewPos) {
                            int offset = info.offset + positionOffsetPixels;

                            float alpha = 0.0f;
                            if (offset < offsetTranslation1) {
                                alpha = 1.0f;
                                offset = offsetTranslation1;
                            } else if (offset > offsetTranslation0) {
                                offset = offsetTranslation0;
                            } else if (offset < 0) {
                                alpha = (float) offset / offsetTranslation1;
                            }

                            if (shouldScaleIndex) {
                                indexIcon.setScaleX(0.6f);
                                indexIcon.setScaleY(0.6f);
                            } else {
                                indexIcon.setScaleX(1.0f);
                                indexIcon.setScaleY(1.0f);
                            }

                            container.setTranslationY(offset);
                            textView.setAlpha(alpha);
                            //translation title next
                            textView.setTranslationY(-footer.getHeight() / 2 - textView.getHeight() / 2);
                        } else if (currentPosition == previewPos + 1) {
                            // Backward drag, next marker: during the final footer-height of pixels
                            // it slides from T1 down by one footer height while its title fades;
                            // with footer 100 and pixels -40 it sits at T1 + 60 with alpha 0.4.
                            if (info.position == previewPos + 2) {
                                if (positionOffsetPixels > (-footer.getHeight())) {
                                    container.setTranslationY(footer.getHeight() + positionOffsetPixels
                                            + offsetTranslation1);
                                    textView.setAlpha((float) -positionOffsetPixels / footer.getHeight());
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Written after the loop so every branch above compared against the old selection.
        if (state == 1) {
            currentPosition = position;
        }
    }

    /**
     * Clears the marker list, moves the observer from the old client adapter to the new one, and
     * gives the pager a new wrapper, which then instantiates pages and markers through
     * instantiateItem.
     */
    public void setAdapterWrapper(PagerAdapter pagerAdapter) {
        timeIndexInfos.clear();
        if (adapterWrapper != null) {
            adapterWrapper.getPagerAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        adapterWrapper = new PagerAdapterWrapper(pagerAdapter);
        // The observer sits on the client adapter, so the client's notifyDataSetChanged reaches
        // this view, which then forwards it to the wrapper.
        pagerAdapter.registerDataSetObserver(dataSetObserver);
        verticalViewPager.setAdapter(adapterWrapper);

    }

    /**
     * On a data change it clears initTranslation so the next layout snaps markers again. It
     * notifies the wrapper, which rebuilds every page because getItemPosition returns
     * POSITION_NONE, and shows no line for fewer than 2 pages, only the header line for 2, and
     * both for 3 or more.
     */
    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initTranslation = false;
            adapterWrapper.notifyDataSetChanged();

            if (adapterWrapper.getCount() < 2) {
                headerLine.setVisibility(View.GONE);
                footerLine.setVisibility(View.GONE);
            } else if (adapterWrapper.getCount() == 2)  {
                headerLine.setVisibility(View.VISIBLE);
                footerLine.setVisibility(View.GONE);
            } else {
                headerLine.setVisibility(View.VISIBLE);
                footerLine.setVisibility(View.VISIBLE);
            }

            // Stored so the next ACTION_DOWN can cancel this dimming before it runs.
            pendingAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    fadeOutHeaders();
                }
            };
            postDelayed(pendingAnimationRunnable, 5000);
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    /**
     * Marker movement follows from the pager's page-change callbacks to the internal listener, not
     * from this call directly.
     */
    public void setCurrentItem(int newPos) {
        verticalViewPager.setCurrentItem(newPos);

    }

    /**
     * The pager's page object is a TimeIndexInfo; the client's own page object rides on the host
     * FrameLayout's tag.
     */
    public class PagerAdapterWrapper extends PagerAdapter {

        private PagerAdapter pagerAdapter;

        public PagerAdapterWrapper(PagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        @Override
        public int getCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the host FrameLayout, not by the client's view.
            return view == ((TimeIndexInfo)object).container;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The client instantiates into the FrameLayout, and its returned object is kept as the
            // tag so destroyItem can give it back.
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setTag(pagerAdapter.instantiateItem(frameLayout, position));
            container.addView(frameLayout);

            Drawable indexDrawable = null;
            boolean shouldScaleIndex = false;
            TimeIndexInfo info = new TimeIndexInfo();
            info.container = frameLayout;
            info.position = position;

            // The marker is added to this layout, not to the pager, so it can be translated across
            // the header and footer outside the page.
            View indexContainer = View.inflate(getContext(), R.layout.conatiner_timeline_index, null);

            ImageView ivTimeIndex = (ImageView) indexContainer.findViewById(R.id.iv_index);
            TextView textView = (TextView) indexContainer.findViewById(R.id.tv_titleCurrent);
            textView.setAlpha(0f);
            // Without a helper the marker gets the default point drawable, no scaling and an empty
            // current title.
            if (iTimelineIndexHelper != null) {
                indexDrawable = iTimelineIndexHelper.getIndexIconDrawable(position);
            }
            if (iTimelineIndexHelper != null) {
                shouldScaleIndex = iTimelineIndexHelper.shouldScaleIndexIcon(position);
            }

            String titleCurrent = "";
            if (iTimelineIndexHelper != null) {
                titleCurrent = iTimelineIndexHelper.getTitleCurrent(position);
            }
            textView.setText(titleCurrent != null ? titleCurrent : "");


            if (indexDrawable == null) {
                ivTimeIndex.setImageResource(R.drawable.index_point_default);
            } else {
                ivTimeIndex.setImageDrawable(indexDrawable);
            }

            addView(indexContainer);

            TextView textTitle = new AppCompatTextView(getContext());
            textTitle.setText(pagerAdapter.getPageTitle(position));
            textTitle.setLines(1);
            textTitle.setTextSize(15);
            textTitle.setAlpha(0f);
            textTitle.setTextColor(getResources().getColor(R.color.white_alpha_54));
            addView(textTitle, 2);

            info.tvTitle = textTitle;
            info.indexContainer = (ViewGroup) indexContainer;
            info.ivTimeIndex = ivTimeIndex;
            info.tvTitleCurrent = textView;
            info.shouldScaleIndex = shouldScaleIndex;

            // A page created more than one above the selection starts parked off screen and
            // shrunk, so the next scroll frame finds it in its far-above state.
            if (position < currentPosition - 1) {
                info.offset = -(getHeight() * 2);
                float scale = (info.shouldScaleIndex) ? 0.6f : 1.0f;
                info.ivTimeIndex.setScaleX(scale);
                info.ivTimeIndex.setScaleY(scale);
            }

            timeIndexInfos.add(info);
            return info;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TimeIndexInfo info = (TimeIndexInfo) object;
            FrameLayout frameLayout = (FrameLayout) info.container;
            pagerAdapter.destroyItem(frameLayout, position, frameLayout.getTag());
            container.removeView(frameLayout);

            removeView(info.tvTitle);
            removeView(info.indexContainer);
            timeIndexInfos.remove(info);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
            // markers are rebuilt with fresh helper data.
            return POSITION_NONE;
        }

        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }


    /**
     * Per-page record. container is the host frame in the pager, indexContainer the moving marker,
     * ivTimeIndex its icon, tvTitleCurrent the title inside the marker, tvTitle the neighbour
     * title, offset the rest translation used by scroll frames, and position the adapter position.
     */
    public class TimeIndexInfo {
        public TextView tvTitle;
        public ViewGroup container;
        public ViewGroup indexContainer;
        public View ivTimeIndex;
        public TextView tvTitleCurrent;
        public int offset;
        public int position;
        public boolean shouldScaleIndex;

        private TimeIndexInfo() {
        }
    }

    /**
     * Queried once per page in instantiateItem; any method may be asked about any instantiated
     * position.
     */
    public interface ITimelineIndexHelper {
        Drawable getIndexIconDrawable(int position);
        String getTitleCurrent(int position);
        boolean shouldScaleIndexIcon(int position);
    }

    public void setHeaderFooterClickListener(HeaderFooterClickListener listener) {
        headerFooterClickListener = listener;
    }

    public interface HeaderFooterClickListener {
        void onHeaderClick();
        void onFooterClick();
    }

    /**
     * The listener gets every pager callback after the markers have been updated for it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerListener = listener;
    }

    /**
     * Read only when pages are instantiated, so pages created before this call keep default icons
     * and titles until the next data change rebuilds them.
     */
    public void setTimelineIndexHelper(ITimelineIndexHelper helper) {
        iTimelineIndexHelper = helper;
    }





}

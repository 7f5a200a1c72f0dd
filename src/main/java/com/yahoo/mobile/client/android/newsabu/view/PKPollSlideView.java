/*
 * A two-choice poll view in which the user votes by dragging one of two round option tabs onto a
 * central target box, or by tapping the box. onInterceptTouchEvent picks the tab under the finger
 * and checks login, onTouchEvent drags it, and startToTargetAnimation centres it in the box, spins
 * a loading animation and sends the vote. updatePoll then turns the vote counts into percentages
 * and sizes the tabs by share, either animated through getResetTabAnimation(true) or at once
 * through setResultAnim. The flags mTracking, mTriggered and mAnimating are shared between the
 * touch handlers and animation listeners to gate input. bind must run before any touch or
 * updatePoll, since it fills mChoices, picks the default tab and creates the loading animator.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import app.strings.StringHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.android.newsabu.model.content.PollChoice;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.List;

public class PKPollSlideView extends LinearLayout implements PollSlideOption.OptionController, PollSlideViewBase {

    private static final String TAG = "PKPollSlideView";
    /**
     * Base size in sp for the percentage labels; the larger share's label is scaled by up to 1.5,
     * so it reaches at most 30 sp.
     */
    private static final int FONT_SIZE = 20;
    /**
     * Pixels by which withinView lets a drag run past the left and right edges of the view.
     */
    private static final int TRACKING_MARGIN = 100;
    /**
     * Divides the view height when the target image offset is derived during a drag: with a 60 px
     * target, a 300 px view and y = 100, the offset is 60 * 100 / 200 * 0.8 = 24 px.
     */
    private static final float THRESHOLD = 2f / 3f;
    private static final long VIBRATE_SHORT = 30L;
    private static final long VIBRATE_LONG = 40L;
    private static final int ANIM_TO_TARGET_DURATION = 300;
    /**
     * A grabbed tab shrinks to 90% so it reads as picked up; it is set back to 1 when another tab
     * is grabbed or a reset ends.
     */
    private static final float SOURCE_TAB_SCALE = 0.9f;
    private static final int ANIM_DURATION = 600;
    /**
     * Length of the target fade; the start of this fade is what sends the vote.
     */
    private static final int ANIM_TARGET_TIME = 1000;

    /**
     * Length of one loading spin of the box, which turns two full circles per period.
     */
    private static final int ANIM_LOADING = 1000;
    private TextView mOptionTitle1;
    private TextView mOptionTitle2;
    private TextView mTextViewSource1;
    private TextView mTextViewSource2;
    private ImageView mImageViewSource1;
    private ImageView mImageViewSource2;
    /**
     * Two slots filled by bind from the poll's choices; slot 0 belongs to tab 1 and slot 1 to tab
     * 2.
     */
    private PollChoice[] mChoices = new PollChoice[2];
    private View mSourceContainer1;
    private View mSourceContainer2;
    private ViewGroup mOptionContainer;
    private View mTargetContainer;
    private ViewGroup mBoxContainer;
    /**
     * The tab being dragged or animated, always one of mSourceContainer1 or mSourceContainer2; set
     * to tab 1 by setOptionSource and switched by onInterceptTouchEvent.
     */
    private View mSourceContainer;
    private View mIndicatorContainer;
    private View mPercentageContainer;
    private View mTextContainer;
    /**
     * True while a finger drags a tab; onTouchEvent only moves the tab while it is set.
     */
    private boolean mTracking = false;
    /**
     * Set once the tab has reached the box or the box was tapped, so a vote is in flight;
     * updatePoll and processFail use it to tell a fresh vote apart.
     */
    private boolean mTriggered = false;
    /**
     * Set by animation listeners so onInterceptTouchEvent ignores touches while a tab is moving.
     */
    private boolean mAnimating = false;
    private Vibrator mVibrator;
    private Activity activity;
    private ObjectAnimator mLoadingAnimator;
    private ImageView mIvTarget;
    private TextView mTvVote1;
    private TextView mTvVote2;
    /**
     * Clamped copy of mPercentageOption1 made by setScaleRatio, used only to size the tabs and
     * labels.
     */
    private int mOptionRatio1;
    /**
     * Index into mChoices of the choice the user voted for, or -1 when none is known.
     */
    private int mSelectIndex = -1;
    private int mOptionRatio2;
    private PollSlideOption selectedItem;
    private View[] mOptArray = new View[]{mSourceContainer1, mSourceContainer2};
    /**
     * Decimal string of the grabbed tab's choice id, parsed back to an int by selectOption as the
     * vote.
     */
    private String mTag;
    private Poll poll;
    private AnimationDrawable mIndicatorAnimationDrawable;
    private ImageView mIndicator;
    private AnimFinishListener mListener;
    private int mPercentageOption2;
    /**
     * Rounded share of choice 1; setVotePercentage keeps both shares summing to 100.
     */
    private int mPercentageOption1;
    private String mCategory;
    private long mSpaceId;
    private AnimatorSet mResetAnimSet;
    /**
     * Bounds from setScaleRatio so the smaller tab still gets at least 10% of the width, and the
     * larger at most 90%.
     */
    private static final int SCALE_MIN = 10;
    private static final int SCALE_MAX = 90;

    public HomerunAccountManager homerunAccountManager;

    public PKPollSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_pk_poll_slide, this);
    }

    public PKPollSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_pk_poll_slide, this);
    }

    public PKPollSlideView(Context context) {
        super(context);
        inflate(context, R.layout.view_pk_poll_slide, this);
    }

    /**
     * Works on mSourceContainer, which callers set just before the call: raises it above its
     * siblings both by View.bringToFront and through the pk_layout parent, and shrinks it to
     * SOURCE_TAB_SCALE.
     */
    private void bringVIewToFront(View view) {
        mSourceContainer.bringToFront();
        mSourceContainer.setScaleX(SOURCE_TAB_SCALE);
        mSourceContainer.setScaleY(SOURCE_TAB_SCALE);
        ((ViewGroup) findViewById(R.id.pk_layout)).bringChildToFront(mSourceContainer);
        invalidate();
    }

    /**
     * Builds the rectangle from getX/getY, which are layout position plus translation, and the
     * unscaled width and height; scale is not applied, so a tab shrunk to 0.9 still hits over its
     * full size.
     */
    private static void getHitRect(View view, Rect outRect) {
        outRect.left = (int) view.getX();
        outRect.top = (int) view.getY();
        outRect.right = outRect.left + view.getWidth();
        outRect.bottom = outRect.top + view.getHeight();
    }

    /**
     * Builds the set into mResetAnimSet without starting it. With true and a known vote, both tabs
     * grow to widths in proportion to their shares; with true and no vote, the tab slides home;
     * with false, after a drag is dropped, the tab slides home and the target image rises back.
     */
    private Animator getResetTabAnimation(boolean isShowTabContainer) {
        ObjectAnimator translationX = new ObjectAnimator();
        translationX.setTarget(mSourceContainer);
        translationX.setPropertyName("translationX");
        ObjectAnimator translationY = new ObjectAnimator();
        translationY.setTarget(mSourceContainer);
        translationY.setPropertyName("translationY");
        mResetAnimSet = new AnimatorSet();
        if (isShowTabContainer) {
            if (mSelectIndex != -1) {
                setScaleRatio();
                int option2XPos = 0;
                int sourceHorizontalMargin = ((RelativeLayout.LayoutParams) mSourceContainer1.getLayoutParams()).leftMargin;
                option2XPos += sourceHorizontalMargin*2;
                sourceHorizontalMargin = ((RelativeLayout.LayoutParams) mSourceContainer2.getLayoutParams()).rightMargin;
                option2XPos += sourceHorizontalMargin*2;

                // Width left for both tabs: container width less twice tab 1's left margin and
                // twice tab 2's right margin; a 1000 px container with 20 px margins leaves 920
                // px.
                int totalLeaping = mOptionContainer.getWidth() - option2XPos;
                // Scale so each tab's width equals its share of that width: 70% of 920 px over a
                // 100 px tab gives 6.44, and 30% gives 2.76.
                float content1Scale = (float) mOptionRatio1/100*(totalLeaping)/mSourceContainer1.getWidth();
                float content2Scale = (float) mOptionRatio2/100*(totalLeaping)/mSourceContainer2.getWidth();

                // The larger scale sets the shared vertical shift, which keeps the larger tab's
                // scaled top at its old top and centres the smaller tab on the same line.
                float scale = content2Scale;
                if (content1Scale > content2Scale) {
                    scale = content1Scale;
                }
                //option1
                ObjectAnimator source_1_X_anim = ObjectAnimator.ofFloat(mSourceContainer1, "scaleX",
                        mSourceContainer1.getScaleX(), content1Scale).setDuration(ANIM_LOADING);
                ObjectAnimator source_1_Y_anim = ObjectAnimator.ofFloat(mSourceContainer1, "scaleY",
                        mSourceContainer1.getScaleY(), content1Scale).setDuration(ANIM_LOADING);
                // The shift of half the growth minus the layout left plus the left margin puts tab
                // 1's scaled left edge at its left margin from the container start.
                ObjectAnimator source_1_TX_anim = ObjectAnimator.ofFloat(mSourceContainer1, "translationX",
                        mSourceContainer1.getTranslationX(),
                        mSourceContainer1.getWidth()*(content1Scale-1)/2 - mSourceContainer1.getLeft() +
                                ((RelativeLayout.LayoutParams) mSourceContainer1.
                                        getLayoutParams()).leftMargin).setDuration(ANIM_LOADING);
                ObjectAnimator source_1_TY_anim = ObjectAnimator.ofFloat(mSourceContainer1, "translationY",
                        mSourceContainer1.getTranslationY(),
                        mSourceContainer1.getHeight()*(scale-1)/2)
                        .setDuration(ANIM_LOADING);
                //option2
                ObjectAnimator source_2_X_anim = ObjectAnimator.ofFloat(mSourceContainer2, "scaleX",
                        mSourceContainer2.getScaleX(), content2Scale).setDuration(ANIM_LOADING);
                ObjectAnimator source_2_Y_anim = ObjectAnimator.ofFloat(mSourceContainer2, "scaleY",
                        mSourceContainer2.getScaleY(), content2Scale).setDuration(ANIM_LOADING);
                // Tab 2 is positioned from tab 1's unscaled width and left margin plus its own
                // left margin, so the two grown tabs sit side by side.
                ObjectAnimator source_2_TX_anim = ObjectAnimator.ofFloat(mSourceContainer2, "translationX",
                        mSourceContainer2.getTranslationX(),
                        mSourceContainer2.getWidth()*(1 - content2Scale)/2 - mSourceContainer2.getLeft() +
                                ((RelativeLayout.LayoutParams) mSourceContainer2.getLayoutParams()).leftMargin +
                                mSourceContainer1.getWidth() +
                                ((RelativeLayout.LayoutParams) mSourceContainer1.getLayoutParams()).leftMargin).setDuration(ANIM_LOADING);
                ObjectAnimator source_2_TY_anim = ObjectAnimator.ofFloat(mSourceContainer2, "translationY",
                        mSourceContainer2.getTranslationY(), mSourceContainer1.getHeight()*(scale-1)/2).setDuration(ANIM_LOADING);

                // The larger share's label grows by the ratio of the shares, capped at 1.5: 70/30
                // gives 2.33, capped to 1.5 and 30 sp, while 55/45 gives 1.22 and 24.4 sp. The
                // clamped ratios are at least 10, so the divisor is never zero, and a tie grows
                // tab 2's label by 1.0.
                float maxScale = 1.5f;
                if (mOptionRatio1 > mOptionRatio2) {
                    float textScale = (float) mOptionRatio1/mOptionRatio2;
                    if (textScale > maxScale) {
                        textScale = maxScale;
                    }
                    mTvVote1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE*textScale);
                }
                else {
                    float textScale = (float) mOptionRatio2/mOptionRatio1;
                    if (textScale > maxScale) {
                        textScale = maxScale;
                    }
                    mTvVote2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE*textScale);
                }

                final float finalScale = scale;
                // After growth the box is hidden and the option container's height is recomputed
                // from the larger scale and the tab height, plus the bottom margin, less the box's
                // measured height, since the gone box no longer takes space. mListener must have
                // been set through addAnimFinishListener before this runs.
                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        mBoxContainer.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams currOptionLP = (RelativeLayout.LayoutParams) mOptionContainer.getLayoutParams();
                        // A fresh params object is handed to setLayoutParams, built from the
                        // current one so margins and rules carry over.
                        RelativeLayout.LayoutParams optionNewLP = new RelativeLayout.LayoutParams(currOptionLP);
                        float optionViewHeight = mOptionContainer.getHeight();
                        float sourceHeight = mSourceContainer.getHeight();
                        //to caculate final option view height
                        float totalHeight = StringHelper.scaleAndOffset(finalScale, 1.0f, sourceHeight, optionViewHeight);
                        optionNewLP.height = (int) (totalHeight +
                                                     getResources().getDimensionPixelSize(R.dimen.poll_pk_bottom_margin) -
                                                     mBoxContainer.getMeasuredHeight());
                        mOptionContainer.setLayoutParams(optionNewLP);
                        mOptionContainer.requestLayout();
                        mListener.onAnimFinished();
                    }
                };
                mResetAnimSet.addListener(listener);
                mResetAnimSet.setDuration(ANIM_DURATION)
                        .playTogether(source_1_X_anim, source_1_Y_anim,
                                source_2_X_anim, source_2_Y_anim,
                                source_1_TX_anim, source_2_TX_anim,
                                source_1_TY_anim, source_2_TY_anim);
            }
            else {
                // No vote known: the tab slides back to zero translation, and at the end its scale
                // and selection are restored and the box hidden.
                translationX.setFloatValues(mSourceContainer.getTranslationX(),
                        0);
                translationY.setFloatValues(mSourceContainer.getTranslationY(),
                        0);
                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {
                        mSourceContainer.setScaleX(1);
                        mSourceContainer.setScaleY(1);
                        mSourceContainer.setSelected(false);
                        mBoxContainer.setVisibility(View.GONE);
                    }
                };
                mResetAnimSet.addListener(listener);
                mResetAnimSet.setDuration(ANIM_DURATION).playTogether(translationX, translationY);
            }
            // Shared by both reset paths: touches stay blocked during the run, and at the end
            // alpha is restored, the loading spin started by waitLoadingPoll is stopped and
            // mTriggered clears, so a new vote can begin.
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSourceContainer.setAlpha(1f);
                    mSourceContainer.invalidate();
                    mLoadingAnimator.end();
                    mAnimating = false;
                    mTriggered = false;
                }
            };
            mResetAnimSet.addListener(listener);
        }
        else {
            // Drop of a drag: the tab slides from the translation left by
            // resetOffsetAndTranslationX back to zero while the target image returns from the
            // offset set during the drag.
            ObjectAnimator raiseTarget = ObjectAnimator.ofFloat(mIvTarget, "translationY", mIvTarget.getTranslationY(), 0);
            translationX.setFloatValues(mSourceContainer.getTranslationX(),
                    0);
            translationY.setFloatValues(mSourceContainer.getTranslationY(),
                    0);
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The tab is made visible at start so it shows during the slide.
                    mSourceContainer.setVisibility(VISIBLE);
                    mAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating = false;
                }
            };
            mResetAnimSet.addListener(listener);
            mResetAnimSet.setDuration(ANIM_DURATION)
                    .playTogether(translationX, translationY, raiseTarget);
        }
        return mResetAnimSet;
    }

    /**
     * Matches each voted id against the two choices; the last match wins, and with no match
     * mSelectIndex keeps its earlier value, initially -1.
     */
    private void getSelectIndex(int[] indexes) {
        if (indexes != null && indexes.length > 0) {
            for (int i = 0; i < indexes.length; ++i) {
                for (int j = 0; j < mChoices.length; j++) {
                    if (mChoices[j].getId() == indexes[i]) {
                        mSelectIndex = j;
                    }
                }
            }
        }
    }

    /**
     * Loads a circle-cropped image for each choice with a non-empty image URL; once loaded, the
     * numeric label under it is hidden, so a choice without an image keeps showing "1" or "2".
     */
    private void getSourceImage() {
        if (mChoices[0].getImage() != null && mChoices[0].getImage().length() > 0) {
            ImageFetcher.getInstance().displayCropCircleImage(mChoices[0].getImage(), mImageViewSource1,
                    new ImageFetcher.ImageLoadingListener() {
                        @Override
                        public boolean onLoadingFailed(String url, View view) {
                            return false;
                        }

                        @Override
                        public boolean onLoadingComplete(String url, View view, Drawable resource) {
                            mTextViewSource1.setVisibility(View.GONE);
                            return false;
                        }
                    });
        }

        if (mChoices[1].getImage() != null && mChoices[1].getImage().length() > 0) {
            ImageFetcher.getInstance().displayCropCircleImage(mChoices[1].getImage(), mImageViewSource2,
                    new ImageFetcher.ImageLoadingListener() {

                        @Override
                        public boolean onLoadingFailed(String url, View view) {
                            return false;
                        }

                        @Override
                        public boolean onLoadingComplete(String url, View view, Drawable resource) {
                            mTextViewSource2.setVisibility(View.GONE);
                            return false;
                        }
                    });
        }
    }

    /**
     * A drag moves the tab by changing its layout position. This finds the tab's home position:
     * left from its margin, top from its top margin plus the row margin and the heights of the
     * text and percentage containers. It puts the tab back home and stores the displacement as
     * translation instead, so nothing moves on screen but animations can take translation to zero.
     * A tab at left 150 with home 20 gets translationX 130 and left 20.
     */
    private void resetOffsetAndTranslationX() {
        int left1 = ((RelativeLayout.LayoutParams) mSourceContainer.getLayoutParams()).leftMargin;
        int top2 = ((RelativeLayout.LayoutParams) mSourceContainer.getLayoutParams()).topMargin + getResources().getDimensionPixelSize(R.dimen.visual_row_vertical_margin) + mTextContainer.getHeight() + mPercentageContainer.getHeight();

        // Tab 2's home left also counts its own left margin and tab 1's width and both tab 1
        // margins.
        if (mSourceContainer == mSourceContainer2) {
            left1 += ((RelativeLayout.LayoutParams) mSourceContainer2.getLayoutParams()).leftMargin + mSourceContainer1.getWidth() + ((RelativeLayout.LayoutParams) mSourceContainer1.getLayoutParams()).leftMargin + ((RelativeLayout.LayoutParams) mSourceContainer1.getLayoutParams()).rightMargin;
        }
        int offsetLeft = mSourceContainer.getLeft() - left1;
        int offsetTop = mSourceContainer.getTop() - top2;
        mSourceContainer.setTranslationX(offsetLeft);
        mSourceContainer.offsetLeftAndRight(-offsetLeft);
        mSourceContainer.setTranslationY(offsetTop);
        mSourceContainer.offsetTopAndBottom(-offsetTop);
    }

    /**
     * Defers the height change until the next global layout, when the scaled tab and option
     * container have real heights; the listener then removes itself so it runs once, resizes the
     * container and notifies mListener.
     */
    private void resizeLayoutHeight(final float scale, final View maxView) {
        ViewTreeObserver vto = getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener vtoListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams currOptionLP = (RelativeLayout.LayoutParams) mOptionContainer.getLayoutParams();
                float optionViewHeight = mOptionContainer.getHeight();
                float sourceHeight = maxView.getHeight();
                //to caculate final option view height
                float totalHeight = StringHelper.scaleAndOffset(scale, 1.0f, sourceHeight, optionViewHeight);
                // The same params object is changed in place and passed back to setLayoutParams.
                currOptionLP.height = (int) (totalHeight + getResources().getDimensionPixelSize(R.dimen.poll_pk_bottom_margin));
                mOptionContainer.setLayoutParams(currOptionLP);
                removeListener();
                mOptionContainer.requestLayout();
                mListener.onAnimFinished();
            }

            @SuppressLint("NewApi")
            private void removeListener() {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        };
        if (vto != null && vto.isAlive()) {
            vto.addOnGlobalLayoutListener(vtoListener);
        }
    }

    private void selectOption() {
        // mTag holds the numeric choice id written by onInterceptTouchEvent, so Integer.valueOf
        // parses it back to that id.
        int voteIdx = Integer.valueOf(mTag);
        StreamControllerFactory.getStreamController().votePollChoice(poll.getUuid(), voteIdx);
        // Logs the vote with the category, poll id, question text limited by 20, the choice id as
        // position and the screen name, under the space id from bind.
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.addToStore("poll_cat", mCategory);
        eventParams.addToStore("pollid", poll.getUuid());
        eventParams.addToStore("title", poll.getQuestionTextByLen(20));
        eventParams.addToStore("cpos", voteIdx);
        eventParams.addToStore("sn", Yi13nUtils.getScreenName());
        Yi13nUtils.logEvent("Click_Poll_Vote", mSpaceId, true, eventParams);
    }

    private void setLoadingAnim() {
        // Spins the box from 0 to 720 degrees each period, restarting forever, until the reset
        // animation's end listener calls end().
        mLoadingAnimator = ObjectAnimator.ofFloat(mBoxContainer, "rotation", 0.0f, 720f);
        mLoadingAnimator.setDuration(ANIM_LOADING);
        mLoadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mLoadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mLoadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void setOptionSource() {
        mOptionTitle1.setText(poll.getChoices().get(0).getText());
        mOptionTitle2.setText(poll.getChoices().get(1).getText());
        // Tab 1 is the default tab, so mSourceContainer is never null once bind has run.
        mSourceContainer = mSourceContainer1;
        getSourceImage();
        mTextViewSource1.setText("1");
        mTextViewSource2.setText("2");
    }

    /**
     * Instant form of the result layout, for a poll that was already voted or expired. Widths come
     * from the display width less both side margins and the box dimension as tab width: a 1080 px
     * display with 40 px margins gives 1000 px; with a 100 px box, 70/30 gives scales 7.0 and 3.0
     * and a largest width of 700 px.
     */
    private void setResultAnim() {
        int boxContainerWidth = getResources().getDimensionPixelSize(R.dimen.poll_diam_box_pk);
        int source_margin = getResources()
                                    .getDimensionPixelSize(R.dimen.poll_pk_source_horizontal_margin);
        int maxLeapingWidth = DisplayUtils.getDisplayWidthPixels(activity) - source_margin*2;
        setScaleRatio();
        float content1Scale = (float) mOptionRatio1/100*maxLeapingWidth/boxContainerWidth;
        float content2Scale = (float) mOptionRatio2/100*maxLeapingWidth/boxContainerWidth;
        float maxScaledWidth = Math.max(content1Scale*boxContainerWidth, content2Scale*boxContainerWidth);

        this.mSourceContainer1.setScaleX(content1Scale);
        this.mSourceContainer1.setScaleY(content1Scale);
        mSourceContainer2.setScaleX(content2Scale);
        mSourceContainer2.setScaleY(content2Scale);
        // Tab 1 moves right by half its growth, (700 - 100) / 2 = 300 px, so its left edge stays
        // put; tab 2 moves left by half its growth, (100 - 300) / 2 = -100 px, so its right edge
        // stays put.
        this.mSourceContainer1.setTranslationX((boxContainerWidth*content1Scale-boxContainerWidth)/2);
        // Both tabs drop by half the larger growth, 300 px in the example, so the larger tab's top
        // stays where it was.
        this.mSourceContainer1.setTranslationY((maxScaledWidth-boxContainerWidth)/2);
        mSourceContainer2.setTranslationX((boxContainerWidth-boxContainerWidth*content2Scale)/2);
        mSourceContainer2.setTranslationY((maxScaledWidth-boxContainerWidth)/2);

        View maxView;
        float maxScale = 1.5f;
        if (mOptionRatio1 > mOptionRatio2) {
            float textScale = (float) mOptionRatio1/mOptionRatio2;
            if (textScale > maxScale) {
                textScale = maxScale;
            }
            maxView = this.mSourceContainer1;
            mTvVote1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE*textScale);
        }
        else {
            float textScale = (float) mOptionRatio2/mOptionRatio1;
            if (textScale > maxScale) {
                textScale = maxScale;
            }
            maxView = mSourceContainer2;
            mTvVote2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE*textScale);
        }
        // Scale of the larger share, tab 2 on a tie, passed with that tab so the container height
        // is derived after layout.
        float maxScaleSingle = mOptionRatio1 > mOptionRatio2 ? content1Scale : content2Scale;
        resizeLayoutHeight(maxScaleSingle, maxView);
    }

    /**
     * Only one branch can apply, since the shares sum to 100: 95/5 becomes 90/10 and 3/97 becomes
     * 10/90, while 40/60 is kept.
     */
    private void setScaleRatio() {
        mOptionRatio1 = mPercentageOption1;
        mOptionRatio2 = mPercentageOption2;
        if (mOptionRatio2 < SCALE_MIN) {
            mOptionRatio1 = SCALE_MAX;
            mOptionRatio2 = SCALE_MIN;
        }
        if (mOptionRatio1 < SCALE_MIN) {
            mOptionRatio1 = SCALE_MIN;
            mOptionRatio2 = SCALE_MAX;
        }
    }

    /**
     * Choice 1's share is rounded half up and choice 2 takes the rest. A choice with votes never
     * shows 0%: 1 of 300 votes gives 0.33%, rounded to 0, forced to 1/99; 299 of 300 gives 99.67%,
     * rounded to 100, so choice 2 with one vote forces 99/1.
     */
    private void setVotePercentage(Poll poll) {
        List<PollChoice> choices = poll.getChoices();
        float totalVotes = poll.getVotes();
        mPercentageOption1 = (int)((float)choices.get(0).getVotes()/totalVotes*100 + 0.5f);
        mPercentageOption2 = 100 - mPercentageOption1;
        if (0 == mPercentageOption1 && choices.get(0).getVotes() != 0) {
            mPercentageOption1 = 1;
            mPercentageOption2 = 99;
        }
        if (0 == mPercentageOption2 && choices.get(1).getVotes() != 0) {
            mPercentageOption1 = 99;
            mPercentageOption2 = 1;
        }
    }

    /**
     * The distance to centre the tab in the box is taken from the tab's dragged layout position
     * before resetOffsetAndTranslationX moves it home. After that, translation holds the drag
     * displacement, so adding the distance lands the tab at the box centre.
     */
    private void startToTargetAnimation() {
        int toX = mBoxContainer.getLeft() + (mBoxContainer.getWidth() - mSourceContainer.getWidth()) / 2 - mSourceContainer.getLeft();
        int toY = mBoxContainer.getTop() + (mBoxContainer.getHeight() - mSourceContainer.getHeight()) / 2 - mSourceContainer.getTop();

        resetOffsetAndTranslationX();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(mSourceContainer, "translationX",
                mSourceContainer.getTranslationX(),
                (mSourceContainer.getTranslationX() + toX));
        translationX.setDuration(ANIM_TO_TARGET_DURATION);
        translationX.setInterpolator(new LinearInterpolator());
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }
        });
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mSourceContainer, "translationY",
                mSourceContainer.getTranslationY(), mSourceContainer.getTranslationY() + toY);
        translationY.setDuration(ANIM_TO_TARGET_DURATION);
        translationY.setInterpolator(new LinearInterpolator());
        ObjectAnimator targetAlpha = ObjectAnimator.ofFloat(mTargetContainer, "alpha",
                1f, 0f).setDuration(ANIM_TARGET_TIME);
        // At the start of the fade the loading spin begins and the vote is sent, so the spin runs
        // until updatePoll or processFail starts a reset.
        targetAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                waitLoadingPoll();
                selectOption();
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        // Both translations run together, and the target fades only after the tab arrives.
        animSet.play(translationX).with(translationY).before(targetAlpha);
        animSet.start();
    }

    private void vibrate(long duration) {
        // The vibrator service is looked up on first use and kept.
        if (mVibrator == null) {
            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(duration);
    }

    private void waitLoadingPoll() {
        mLoadingAnimator.start();
    }

    /**
     * Accepts points horizontally from half the tab height less 100 px to the width less half the
     * tab height plus 100 px, and vertically strictly within half the tab height of top and
     * bottom. With a 120 px tab and a 1000 x 800 view: x in (-40, 1040) and y in (60, 740).
     */
    private boolean withinView(float x, float y, View view) {
        float insideExcessiveSpace = mSourceContainer.getHeight() / 2;
        float outsideExcessiveSpace = TRACKING_MARGIN;

        float width = view.getWidth();
        float height = view.getHeight();

        /** special area check for center... */
        boolean witinCenterArea = x > insideExcessiveSpace - outsideExcessiveSpace
                                    && x < width - insideExcessiveSpace + outsideExcessiveSpace
                                    && y > insideExcessiveSpace
                                    && y < height - insideExcessiveSpace;
        return witinCenterArea;
    }

    @Override
    public void addAnimFinishListener(AnimFinishListener listener) {
        // One listener at a time; a new call replaces the previous one.
        mListener = listener;
    }

    @Override
    public void bind(Activity activity, HomerunAccountManager accountManager,
            Poll poll,
            long spaceId,
            String category) {
        homerunAccountManager = accountManager;
        this.poll = poll;
        this.activity = activity;
        // The two slots of mChoices take the first two choices in list order.
        poll.getChoices().toArray(mChoices);
        setOptionSource();
        // The indicator's drawable must be an AnimationDrawable for this cast; its frames start
        // running at once.
        mIndicatorAnimationDrawable = (AnimationDrawable) mIndicator.getDrawable();
        mIndicatorAnimationDrawable.start();
        setLoadingAnim();
    }

    @Override
    public boolean isLogin() {
        return homerunAccountManager.isUserLoggedIn();
    }

    @Override
    public boolean isWatingVoteResult() {
        return selectedItem != null && selectedItem.isTriggered();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        // The constructors inflate into this view, so these lookups are done before bind is
        // called.
        super.onFinishInflate();
        mOptionTitle1 = ((TextView) findViewById(R.id.tvTitle1));
        mOptionTitle2 = ((TextView) findViewById(R.id.tvTitle2));
        mImageViewSource1 = ((ImageView) findViewById(R.id.source_iv1));
        mImageViewSource2 = ((ImageView) findViewById(R.id.source_iv2));
        mTextViewSource1 = ((TextView) findViewById(R.id.source_tv1));
        mTextViewSource2 = ((TextView) findViewById(R.id.source_tv2));
        mSourceContainer1 = findViewById(R.id.source_container1);
        mSourceContainer2 = findViewById(R.id.source_container2);
        mOptionContainer = ((ViewGroup) findViewById(R.id.opt_container));
        mTargetContainer = findViewById(R.id.target_container);
        mBoxContainer = ((ViewGroup) findViewById(R.id.box_container));
        mIndicatorContainer = findViewById(R.id.indicator_container);
        mIvTarget = ((ImageView) findViewById(R.id.ivTarget));
        mPercentageContainer = findViewById(R.id.percentage_container);
        mTvVote1 = ((TextView) findViewById(R.id.tvPercentage1));
        mTvVote2 = ((TextView) findViewById(R.id.tvPercentage2));
        mTextContainer = findViewById(R.id.text_container);
        mIndicator = ((ImageView) findViewById(R.id.poll_target_indicator));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        boolean triggered = false;
        // Touches are ignored while a tab animates or after updatePoll has disabled the view to
        // show results.
        if (!mAnimating && isEnabled()) {
            Rect rect = new Rect();
            getHitRect(mSourceContainer1, rect);
            boolean isIntersect_1 = rect.contains((int) x, (int) y);
            getHitRect(mSourceContainer2, rect);
            boolean isIntersect_2 = rect.contains((int) x, (int) y);
            getHitRect(mBoxContainer, rect);
            boolean hitResultArea = rect.contains((int) x, (int) y)
                                            && mBoxContainer.getVisibility() != View.GONE;
            // Outside a drag, a touch on a tab makes it the current tab: the old one is set back
            // to full size, the new one records its choice id in mTag and is marked selected,
            // raised and shrunk.
            if (!mTracking) {
                if (isIntersect_1) {
                    mSourceContainer.setScaleX(1);
                    mSourceContainer.setScaleY(1);
                    mSourceContainer = mSourceContainer1;
                    mTag = "" + mChoices[0].getId();
                    mSourceContainer1.setSelected(true);
                    mSourceContainer2.setSelected(false);
                    bringVIewToFront(mSourceContainer);
                }
                else if (isIntersect_2) {
                    mSourceContainer.setScaleX(1);
                    mSourceContainer.setScaleY(1);
                    mSourceContainer = mSourceContainer2;
                    mTag = "" + mChoices[1].getId();
                    mSourceContainer1.setSelected(false);
                    mSourceContainer2.setSelected(true);
                    bringVIewToFront(mSourceContainer);
                }
                mOptionContainer.requestLayout();
            }
            // Intercepting while a drag is active or on a tab or visible box sends the rest of the
            // gesture to onTouchEvent.
            triggered = mTracking || isIntersect_1 || isIntersect_2 || hitResultArea;

            // On a press, a logged-out user gets the sign-in screen; a tap on the box sends the
            // last picked tab there as the vote; a press on a tab starts a drag and stops parents
            // from stealing the gesture.
            if (action == MotionEvent.ACTION_DOWN && triggered) {
                vibrate(VIBRATE_SHORT);
                if (!isLogin()) {
                    requestLogin();
                    triggered = false;
                }
                else if (hitResultArea) {
                    mTriggered = true;
                    startToTargetAnimation();
                    triggered = false;
                }
                else if (isIntersect_1 || isIntersect_2) {
                    mTracking = true;
                    mTriggered = false;
                    requestDisallowInterceptTouchEvent(true);
                    mBoxContainer.setVisibility(View.VISIBLE);
                    mBoxContainer.setAlpha(1f);
                    mTargetContainer.setAlpha(1f);
                    mIndicatorContainer.setVisibility(View.GONE);
                }
            }
        }
        return triggered;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracking) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The tab is centred under the finger by moving its layout position, and the
                    // target image is lowered in proportion to the finger's height in the view.
                    if (withinView(x, y, this)) {
                        int deltaX = (int) x - mSourceContainer.getLeft() - mSourceContainer.getWidth() / 2;
                        int deltaY = (int) y - mSourceContainer.getTop() - mSourceContainer.getHeight() / 2;
                        mSourceContainer.offsetLeftAndRight(deltaX);
                        mSourceContainer.offsetTopAndBottom(deltaY);
                        invalidate();
                        float offset = mIvTarget.getMeasuredHeight() * y / (getHeight() * THRESHOLD) * 0.8f;
                        mIvTarget.setTranslationY(offset);

                        Rect rect = new Rect();
                        getHitRect(mBoxContainer, rect);
                        boolean isIntersect = rect.contains((int) x, (int) y);
                        // Reaching the box ends the drag and starts the vote once; with mTracking
                        // now false the event goes to the superclass.
                        if (!mTriggered && isIntersect) {
                            mTriggered = true;
                            mTracking = false;
                            vibrate(VIBRATE_LONG);
                            startToTargetAnimation();
                        }
                        return mTracking || super.onTouchEvent(event);
                    }
                    // dragged outside the view: reset like on release
                    break;
                default:
                    return mTracking || super.onTouchEvent(event);
            }
            // This is reached on ACTION_UP, on ACTION_CANCEL or on a move outside the area. It
            // slides the tab back and lets the parent intercept touches again.
            resetOffsetAndTranslationX();
            invalidate();
            getResetTabAnimation(false).start();
            requestDisallowInterceptTouchEvent(false);
            mTracking = false;
            mTriggered = false;
        }
        return mTracking || super.onTouchEvent(event);
    }

    @Override
    public void processFail() {
        // Only acts while a vote is in flight: the target fades, then the indicator returns and
        // the box hides while the reset animation starts, which slides the tab home unless a vote
        // index is already known.
        if (mTriggered) {
            ObjectAnimator targetAlpha = ObjectAnimator.ofFloat(mTargetContainer, "alpha",
                    1f, 0f).setDuration(ANIM_TARGET_TIME);
            targetAlpha.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    mIndicatorContainer.setVisibility(View.VISIBLE);
                    mIndicatorAnimationDrawable.setVisible(true, true);
                    mBoxContainer.setVisibility(View.GONE);
                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(getResetTabAnimation(true)).after(targetAlpha);
            animSet.start();
        }
    }

    @Override
    public void requestLogin() {
        // Uses the shared account manager instance, not the one passed to bind, to open sign-in.
        HomerunAccountManager.getInstance().openSignInScreen();
    }

    @Override public void selectOption(String tag) {

    }

    @Override
    public void updatePoll(Poll po, int[] indexes) {
        poll = po;

        // The tab's alpha is restored before results are shown.
        if (mSourceContainer != null) {
            mSourceContainer.setAlpha(1);
            mSourceContainer.invalidate();
        }
        setVotePercentage(po);
        boolean pollNotVoted = (indexes == null || indexes.length == 0);
        // The target is shown fully again, undoing the fade from the vote.
        mTargetContainer.setAlpha(1);
        // An open poll without a vote stays live for voting, with only the percentages updated.
        if (pollNotVoted && !po.isExpired()) {
            return;
        }
        getSelectIndex(indexes);
        // Disabling the view makes onInterceptTouchEvent ignore all further touches.
        setEnabled(false);
        mTvVote1.setText(mPercentageOption1 + "%");
        mTvVote2.setText(mPercentageOption2 + "%");
        if (0 == mSelectIndex) {
            mTvVote1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poll_voted_indicator, 0, 0, 0);
            mSourceContainer1.setSelected(true);
        }
        else if (1 == mSelectIndex) {
            mTvVote2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poll_voted_indicator, 0, 0, 0);
            mSourceContainer2.setSelected(true);
        }
        mPercentageContainer.setVisibility(VISIBLE);
        mIndicatorContainer.setVisibility(View.GONE);
        // After a fresh vote the box turns invisible but keeps its space, so the reset end
        // listener can still subtract its measured height while the tabs grow by animation.
        if (mTriggered) {
            mBoxContainer.setVisibility(View.INVISIBLE);
            getResetTabAnimation(true).start();
        }
        else {
            // Otherwise the tabs are sized at once, and the container height follows on the next
            // layout through resizeLayoutHeight.
            setResultAnim();
            mBoxContainer.setVisibility(View.GONE);
            mListener.onAnimFinished();
        }
    }
}

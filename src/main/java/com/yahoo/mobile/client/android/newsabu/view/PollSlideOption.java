/*
 * Implements a poll option that the user votes for by dragging a tab across the row. On touch
 * down, onInterceptTouchEvent checks the hit and the login state, then starts tracking.
 * onTouchEvent moves the tab under the finger. Once the finger passes two thirds of the width,
 * startToTargetAnimation slides the tab onto the target, starts the rotating loading animation and
 * sends the vote through the controller. The host then reports the outcome through
 * setBackgroundScale, setPercentageText, setSelected, setEnabled or processFail. The four boolean
 * flags coordinate these paths. onFinishInflate must run first, because every other method uses
 * the children and the loading animator it sets up.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;

/**
 * Poll option view that is voted on by sliding a source tab onto a target.
 * The view holds a source container (the draggable tab), a target container, and a background view
 * whose horizontal scale shows the selected state or the vote percentage.<br/>
 * <ul>
 * <li/>Touching the source tab starts tracking; moving past the threshold triggers the slide to the target and the vote.
 * <li/>Releasing earlier, or leaving the tracking area, resets the tab to its original position.
 * <li/>When selected, the source tab is scaled down, the background is fully shown and the indicator animates.
 * </ul>
 */
public class PollSlideOption extends RelativeLayout {

	/**
	 * Callbacks to the hosting screen. The login check gates every touch-down, and selectOption
	 * receives the tag given to setOptionController.
	 */
	public interface OptionController {
        boolean isLogin();

        void requestLogin();

        void selectOption(String tag);
    }

	/**
	 * Durations in milliseconds. ANIM_DURATION serves the tab reset, the background scale and the
	 * percentage fade-in delay.
	 */
	private static final int ANIM_DURATION = 600;
	private static final int ANIM_TO_TARGET_DURATION = 300;
	private static final int ANIM_TARGET_TIME = 1000;
	private static final int ANIM_LOADING = 1500;

	private static final float THRESHOLD = 2.0f / 3.0f; // fraction of the view width, not percentage
	private static final float SOURCE_TAB_SCALE = 0.9f;
	/**
	 * Pixels a move may stray above or below the view and still keep dragging; withinView uses it.
	 */
	private static final int TRACKING_MARGIN = 100;
    private final String TAG = PollSlideOption.class.getSimpleName();

    /**
     * Vibration lengths in milliseconds: the short one on an accepted touch-down, the long one
     * when the drag crosses the threshold.
     */
    private static final long VIBRATE_SHORT = 30;
    private static final long VIBRATE_LONG = 40;

    /**
     * Set when this option's vote is started, by crossing the threshold or tapping the selected
     * target. Result animations then start from a full background, and processFail acts only when
     * it is set.
     */
    private boolean mTriggered = false;
    /**
     * Blocks interception while a slide or reset runs. It stays true from startToTargetAnimation
     * until a reset animation ends.
     */
    private boolean mAnimating = false;
    /**
     * True between an accepted touch-down and release, cancel or the threshold crossing.
     */
    private boolean mTracking = false;
    /**
     * Set by waitLoadingPoll; cleared by setBackgroundScale and by the end of either reset
     * animation.
     */
    private boolean mIsLoading = false;

    private OptionController mProvider;
    private String mTag;

    private TextView mTvSource;
    private TextView mTvPercent;
    private ImageView mImageViewSource;
    private ImageView mIvTarget;
    private ImageView mIndicator;
    private TextView mOptionText;
    private View mSourceContainer;
    private View mTargetContainer;

    private View mTargetTvContainer;

    private AnimationDrawable mIndicatorAnimationDrawable;

    /**
     * Holds the latest set built by getResetTabAnimation, so that reset() can jump it to its end.
     */
    public AnimatorSet mResetAnimSet;
    private View mBackground;
    /**
     * Rotates the target container while a vote is pending.
     */
    private ObjectAnimator mLoadingAnimator;

    private Vibrator mVibrator;

    public PollSlideOption(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PollSlideOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PollSlideOption(Context context) {
        super(context);
    }

    /**
     * The background is laid out at the full view size, so scaleX values are fractions of the
     * whole width.
     */
    private Animator getBackgroundScaleAnimator(float from, float to){
        return ObjectAnimator.ofFloat(mBackground, "scaleX", from, to).setDuration(ANIM_DURATION);
    }

    /**
     * Get view hit rect from its position and size
     */
    private static void getHitRect(View view, Rect rect) {
        rect.left = (int)view.getX();
        rect.top = (int)view.getY();
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
    }

    /**
     * Builds the set, stores it in mResetAnimSet and returns it unstarted. With scale: translation
     * goes to 0 and scale to 1, and at the end the loading rotation stops and mAnimating,
     * mIsLoading and mTriggered are cleared. Without scale: translation and the target icon's
     * translationY go to 0, and only mAnimating and mIsLoading are cleared.
     */
    private Animator getResetTabAnimation(boolean withScaleProperty) {
        ObjectAnimator translationXAnimator = new ObjectAnimator();
        translationXAnimator.setTarget(mSourceContainer);
        translationXAnimator.setPropertyName("translationX");

        mResetAnimSet = new AnimatorSet();
        if(withScaleProperty){
        	// Start values are read when the set is built. Any drag offset must already have been
        	// moved into translationX.
        	translationXAnimator.setFloatValues(mSourceContainer.getTranslationX(), 0);
        	ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mSourceContainer, "scaleX", new float[]{mSourceContainer.getScaleX(), 1.0f});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mSourceContainer, "scaleY", new float[]{mSourceContainer.getScaleY(), 1.0f});

            mResetAnimSet.setDuration(ANIM_DURATION).playTogether(translationXAnimator, scaleXAnimator, scaleYAnimator);
            mResetAnimSet.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					mSourceContainer.setVisibility(View.VISIBLE);
					mAnimating = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mSourceContainer.setTranslationX(0.0f);
					mSourceContainer.invalidate();
					mLoadingAnimator.end();
					mAnimating = false;
					mIsLoading = false;
					mTriggered = false;
				}
			});

        }else{
        	
        	ObjectAnimator indicatorTransYAnimator = ObjectAnimator.ofFloat(mIvTarget, "translationY", new float[]{mIvTarget.getTranslationY(), 0.0f});
        	
        	translationXAnimator.setFloatValues(mSourceContainer.getTranslationX(), 0);
        	mResetAnimSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mSourceContainer.setVisibility(View.VISIBLE);
					mAnimating = true;
				}
				
        		@Override
        		public void onAnimationEnd(Animator animation) {
        			mAnimating = false;
					mIsLoading = false;
        		}
    		});
        	mResetAnimSet.setDuration(ANIM_DURATION).playTogether(translationXAnimator, indicatorTransYAnimator);
        }

        return mResetAnimSet;
    }

    /**
     * check whether use is login, the entry point to handle login situation
     * @return login or not
     */
    private boolean isLogin() {
        // With no controller this returns false, so a touch only vibrates and is not intercepted.
        if (mProvider != null) {
            return mProvider.isLogin();
        }

        return false;
    }

    /**
     * let the container request for login flow
     */
    private void requestLogin() {
        if (mProvider != null) {
            mProvider.requestLogin();
        }
    }

    /**
     * Reset view state
     */
    private void reset() {
        mSourceContainer.setScaleX(1.0f);
        mSourceContainer.setScaleY(1.0f);
        mSourceContainer.setSelected(isSelected());

        mBackground.setScaleX(0.0f);
        mBackground.setSelected(isSelected());

        mTargetContainer.setAlpha(1.0f);

        setOptionTextState(false);
        mIndicator.setVisibility(View.GONE);

        if (isEnabled() && mResetAnimSet != null) {
                mResetAnimSet.end();
        }
    }
    /**
     * Reset source's container offset and translationX
     */
    private void resetOffsetAndTranslationX() {
        // Turns the layout offset left by offsetLeftAndRight during a drag into translationX, so
        // animators can move the tab. The on-screen position does not change. Example: leftMargin
        // 16 and left 216 give an offset of 200, so translationX becomes 200 and left returns to
        // 16.
        LayoutParams headLparams = (LayoutParams) mSourceContainer.getLayoutParams();
        int currentViewOffset = mSourceContainer.getLeft() - headLparams.leftMargin;
        mSourceContainer.setTranslationX(currentViewOffset);
        mSourceContainer.offsetLeftAndRight(-currentViewOffset);
    }

    /**
     * Make the option selected through the controller
     */
    private void selectOption() {
        if (mProvider != null) {
            mProvider.selectOption(mTag);
        }
    }
    /**
     * Set the option text's state
     * @param isSelected  active or not
     */
    private void setOptionTextState(boolean isSelected) {
        // A 40-pixel gradient starts at initPos and is clamped on both sides. Example: text width
        // 300, target 60 and indicator 40 give initPos 100. Pixels left of x=100 take the active
        // color; those past x=140 take the shadow color.
        if (isSelected) {
            int initPos = (mOptionText.getWidth() - mTargetContainer.getWidth() - mIndicator.getWidth()) / 2;
            Shader titleTextShader = new LinearGradient(initPos, 0, initPos + 40, 0,
                    getResources().getColor(R.color.poll_sliding_tab_text_color_active),
                    getResources().getColor(R.color.poll_sliding_tab_text_color_shadow), Shader.TileMode.CLAMP);
            mOptionText.getPaint().setShader(titleTextShader);
            mOptionText.invalidate();
        } else {
            mOptionText.getPaint().setShader(null);
            mOptionText.invalidate();
        }
    }

    /**
     * Set the percentage text view animation
     * @param percentage background scale to animate to
     */
    private void setPercentageAnimation(float percentage) {
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(mTvPercent, "alpha", new float[]{0.0f, 1.0f});
        mTvPercent.setVisibility(View.VISIBLE);
        mTvPercent.setAlpha(0.0f);
        AnimatorSet animSet;
        if (mTriggered) {
        	Animator backgroundPercentageAnimator = getBackgroundScaleAnimator(1.0f, percentage);
        	ObjectAnimator targetTextHideAnimator = ObjectAnimator.ofFloat(mTargetContainer, "alpha",
                    new float[]{1.0f, 0.0f});
            targetTextHideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIndicator.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // reset the option text coloring
                    setOptionTextState(false);
                    mSourceContainer.setSelected(isSelected());
                }
            });
            fadeInAnim.setStartDelay(ANIM_DURATION);
            animSet = new AnimatorSet();
            animSet.play(backgroundPercentageAnimator).with(getResetTabAnimation(true)).after(targetTextHideAnimator);
            // This fade-in starts on its own, so its ANIM_DURATION delay counts from now, not from
            // the end of the target fade.
            fadeInAnim.start();
        } else {
        	Animator backgroundPercentageAnimator = getBackgroundScaleAnimator(0.0f, percentage);
            animSet = new AnimatorSet();
            animSet.setStartDelay(ANIM_DURATION);
            animSet.playTogether(backgroundPercentageAnimator, fadeInAnim);
        }

        animSet.start();
    }

    /**
     * Start the animation to the target view
     */
    private void startToTargetAnimation() {
    	
    	// This is the move that centers the tab on the target. Example: target left 500 and width
    	// 80, tab left 16 and width 60 give (80-60)/2+500-16=494. It is measured from the dragged
    	// position and then added to the translation taken over from that position, so the end
    	// point is the same.
    	int distance = (mTargetContainer.getWidth() - mSourceContainer.getWidth())/2 + mTargetContainer.getLeft() - mSourceContainer.getLeft();

        resetOffsetAndTranslationX();

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mSourceContainer, "translationX", mSourceContainer.getTranslationX(), 
        				mSourceContainer.getTranslationX() + distance).setDuration(ANIM_TO_TARGET_DURATION);
        translationXAnimator.setInterpolator(new LinearInterpolator());
        translationXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIndicator.setVisibility(View.GONE);
            }
        });

        // This runs after the slide. Its start begins loading and sends the vote, so the vote goes
        // out only when the tab reaches the target.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(mTargetTvContainer, "alpha", 
                new float[]{1.0f, 0.0f}).setDuration(ANIM_TARGET_TIME);

        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                waitLoadingPoll();
                
                // send the vote
                selectOption();
            }

        });

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playSequentially(translationXAnimator, fadeOutAnimator);
        animSetXY.start();
    }
    /**
     * Provider a little vibrate feedback
     * @param mills vibration length in milliseconds
     */
    private void vibrate(long mills) {
        if(mVibrator == null){
            // The service is looked up once and cached.
            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(mills);
    }

    /**
     * Start loading animation, dynamic rotate the target view
     */
    private void waitLoadingPoll() {
       mLoadingAnimator.start();
       setLoading(true);
    }

    /**
     * Check the event's vertical position is within the view bounds plus the tracking margin
     */
    private boolean withinView(float x, float y, View view) {
      // Only the vertical position is checked; x and the width are not used. Example: with a
      // height of 120, y must lie strictly between -100 and 220.
      return (y > -TRACKING_MARGIN) && (y < view.getHeight() + TRACKING_MARGIN);
    }

    /**
     * The image is loaded only for a non-empty URL; the vote count is shown as plain text.
     */
    public void bind(String imageUrl, int votes, String title) {
        // fill image view and number

        if (imageUrl != null && imageUrl.length() > 0) {
            ImageFetcher.getInstance().displayCropCircleImage(imageUrl, mImageViewSource);
        }

        mTvSource.setText(votes + "");

        mOptionText.setText(title);
    }

    /**
     * If the animation for select the option start, then need to disable any touch gesture
     * @return the animating status
     */
    public boolean isAnimating() {
        return mAnimating;
    }

    public boolean isTriggered(){
        return mTriggered;
    }

    @Override
    public void onDetachedFromWindow() {
        // The controller is dropped. After re-attaching it stays null until setOptionController
        // runs again, so login checks fail and no votes are sent.
        super.onDetachedFromWindow();
        mProvider = null;
        mLoadingAnimator.pause();
        mIndicatorAnimationDrawable.stop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the paused loading rotation. The indicator restarts only if it is visible.
        mLoadingAnimator.resume();
        if (mIndicator.getVisibility() == View.VISIBLE) {
            mIndicatorAnimationDrawable.start();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mSourceContainer = findViewById(R.id.source_container);
        mTargetContainer = findViewById(R.id.target_container);
        mTvSource = (TextView) findViewById(R.id.source_tv);
        mImageViewSource = (ImageView) findViewById(R.id.source_iv);
        mTargetTvContainer = findViewById(R.id.tvTargetContainer);
        mIvTarget = (ImageView) findViewById(R.id.ivTarget);
        mOptionText = (TextView) findViewById(R.id.option_tv);
        mTvPercent = (TextView) findViewById(R.id.percentage_tv);
        mBackground = findViewById(R.id.background);
        // The background starts disabled and collapsed to zero width.
        mBackground.setEnabled(false);
        mBackground.setScaleX(0.0f);

        mIndicator = (ImageView) findViewById(R.id.poll_target_indicator);

        // The indicator's drawable must be an AnimationDrawable, or this cast fails.
        mIndicatorAnimationDrawable = (AnimationDrawable) mIndicator.getDrawable();

        mIsLoading = false;
        // One full turn every ANIM_LOADING milliseconds, repeating until ended.
        mLoadingAnimator = ObjectAnimator.ofFloat(mTargetContainer, "rotation", 0f, 360f);
        mLoadingAnimator.setDuration(ANIM_LOADING);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.setRepeatMode(ValueAnimator.RESTART);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	
    	int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (mAnimating || !isEnabled()) {
            return false;
        }


        Rect r = new Rect();
        getHitRect(mSourceContainer, r);
        boolean hitSource = r.contains((int) x, (int) y);

        mTargetContainer.getHitRect(r);
        boolean isTarget = r.contains((int) x, (int) y) && isSelected();

        // Stays true while tracking, so later events of the drag keep coming here.
        boolean intercept = mTracking || hitSource || isTarget;

        if (action == MotionEvent.ACTION_DOWN && intercept) {
        	vibrate(VIBRATE_SHORT);

        	// check login status
        	if(!isLogin()){
        		requestLogin();

        		// don't touch it again
        		return false;
        	}

        	// A target tap runs the slide at once and is not intercepted.
        	if(isTarget){
        		mTriggered = true;
        		startToTargetAnimation();
        		return false;
        	}

        	mTracking = true;
        	mTriggered = false;

        	// don't really want to intercept the motion event. Just want to let the child know the event stream in the future
        	requestDisallowInterceptTouchEvent(true);
        }

        return intercept;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);

        ViewGroup.LayoutParams lParam = mBackground.getLayoutParams();
        mBackground.layout(0, 0, lParam.width, lParam.height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams lParam = mBackground.getLayoutParams();
        lParam.width = getMeasuredWidth();
        lParam.height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If not tracking, ignore event
        if (!mTracking) {
            // mTracking is false here, so only the default handling answers.
            return mTracking || super.onTouchEvent(event);
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                    if (withinView(x, y, this)) {
                        // indicator is still inside the tab
                        // use absolute x, absolute left, and absolute center(width/2)
                        // to get the distance to slide
                        int distanceToMove = ((int) x) - mSourceContainer.getLeft() - (mSourceContainer.getWidth() / 2);
                        mSourceContainer.offsetLeftAndRight(distanceToMove);
                        invalidate();


                        // Example: a width of 600 gives a threshold of 400.
                        float thresholdX = getWidth() * THRESHOLD;

                        // move the target image down in proportion to the slide progress
                        float maxBottom = mIvTarget.getMeasuredHeight();
                        // The value is not clamped. Example: an icon height of 50, x 200 and a
                        // threshold of 400 give 25, so the icon moves down 20 pixels; at the
                        // threshold it moves 40.
                        float indicatorY = x * maxBottom / thresholdX ;
                        mIvTarget.setTranslationY(indicatorY * 0.8f);

                        // past the threshold, the slide counts as reaching the target
                        boolean triggered = x > thresholdX;
                        // Acts only on the first crossing. Tracking ends, so later moves get
                        // default handling.
                        if (!mTriggered && triggered) {
                            mTriggered = true;
                            mTracking = false;
                            vibrate(VIBRATE_LONG);
                            startToTargetAnimation();
                        }

                        return mTracking || super.onTouchEvent(event);
                    }
                    
            }

            // Reached on release, on cancel, and when an ACTION_MOVE leaves the tracking area,
            // because the move case falls through when withinView is false. Either way the tab
            // slides back and tracking ends.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Keeps the tab's current on-screen position, then animates it and the target icon
                // back to rest.
                mTracking = false;
                mTriggered = false;
                resetOffsetAndTranslationX();
                getResetTabAnimation(false).start();
                //allow child view to get the event stream
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return mTracking || super.onTouchEvent(event);
    }

    /**
     * Acts only while this option's vote is pending. The target fades out, then the background
     * collapses from full to zero while the tab resets with scale. That reset stops loading and
     * clears the flags.
     */
    public void processFail() {
       if(mTriggered) {
           
           Animator backgroundScaleAnimator = getBackgroundScaleAnimator(1.0f,  0.0f);
           
           ObjectAnimator textAnimator = ObjectAnimator.ofFloat(mTargetContainer, "alpha",
                    new float[]{1.0f, 0.0f});
           textAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIndicator.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setOptionTextState(false);
                  
                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(backgroundScaleAnimator).with(getResetTabAnimation(true)).after(textAnimator);
            animSet.start();
       }
    }

    public void setBackgroundScale(float percentage) {
    	// The bar is scaled into the width left after reserving poll_percent_max_width. Example:
    	// width 600 and a dimension of 120 give 480/600=0.8, so 0.5 becomes 0.4. If no width is
    	// left, the value is kept.
    	int availableSpace = getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.poll_percent_max_width);
    	if(availableSpace > 0){
    		float adjusterPerc = (float)availableSpace/getMeasuredWidth();
    		percentage = adjusterPerc * percentage;
    	}
        // When idle the scale is set directly; during a pending or triggered vote it is animated.
        if (!mIsLoading && !mTriggered) {
        	mBackground.setScaleX(percentage);
       }else{
    	   setPercentageAnimation(percentage);
       }

        mIsLoading = false;
    }
    
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		
		mBackground.setEnabled(enabled);
		
        // While loading, disabling an unselected option hides its bar.
        if (mIsLoading && !enabled && !isSelected()) {
            mBackground.setScaleX(0.0f);

        }
	}

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public void setOptionController(OptionController controller, String tag) {
        mProvider = controller;
        mTag = tag;
    }

    public void setPercentageText(float percentage) {
        // The percentage is truncated, so 0.456 shows as 45%.
        int percentText = (int) (percentage * 100);
        mTvPercent.setText("" + percentText + "%");

        // A selected option shows the voted drawable at the text's start.
        if (isSelected()) {
            mTvPercent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poll_voted_indicator, 0, 0, 0);
        } else {
            mTvPercent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // ignore deselection while the user is dragging the tab
    	if(!selected && mTracking){
    		// don't mess with orginal state
    		return;
    	}
    	
        super.setSelected(selected);
        
        reset();

        if (isEnabled()) {
            if(selected){
                mSourceContainer.setScaleX(SOURCE_TAB_SCALE);
                mSourceContainer.setScaleY(SOURCE_TAB_SCALE);

                mBackground.setScaleX(1.0f);
                setOptionTextState(true);
                // need to change target container
                mTargetTvContainer.setVisibility(View.VISIBLE);
                mTargetTvContainer.setAlpha(1.0f);

                mTargetContainer.setVisibility(View.VISIBLE);
                mIvTarget.setTranslationY(0.0f);
                mIndicator.setVisibility(View.VISIBLE);
                mIndicatorAnimationDrawable.start();

            } else {
                 mTargetContainer.setVisibility(View.INVISIBLE);
            }

            mTvPercent.setVisibility(View.GONE);
         }
         else{
            if(!mIsLoading)
            {
            	mTvPercent.setVisibility(View.VISIBLE);
            }

        	if(mTriggered){
        		mSourceContainer.setScaleX(SOURCE_TAB_SCALE);
                mSourceContainer.setScaleY(SOURCE_TAB_SCALE);
                mBackground.setScaleX(1.0f);
        	}else{
        		mTargetContainer.setVisibility(View.INVISIBLE);
        	}
          }
    }
    
}

/*
 * Shows a channel header: a 16:9 banner with a colour-to-transparent fade, an overlaid avatar,
 * title and provider, then a description that can collapse to three lines under a dropdown arrow.
 * bind fills the views and sets reMeasure, so the next onMeasure sizes the banner from the
 * available width, places the title and decides whether the description needs collapsing. A click
 * on the description or the arrow animates the description container's height, fades the text
 * cover and turns the arrow. The same height change is passed to the listener given to
 * setExpandListener. isAnimating and isExpand are shared between the click handler and the
 * animator callbacks.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.views.HeaderGridView;

public class ChannelContentCoverView extends LinearLayout implements HeaderGridView.IExpandable {
    private static final String TAG = ChannelContentCoverView.class.getSimpleName();

    private View coverContainer;
    private ImageView ivDescriptionCover;
    private ImageView ivDropdown;
    private RelativeLayout descriptionContainer;
    private View titleContainer;
    private ImageView ivCover;
    private View bgGradient;
    private AvatarView avatarView;
    private TextView tvMainTitle;
    private TextView tvProvider;
    private TextView tvDescription;
    private View followersContainer;

    /**
     * Set by bind and cleared by the first onMeasure after it, so the sizing and line-count work
     * runs once per bind. init leaves it false, so nothing is sized before data arrives.
     */
    private boolean reMeasure;
    /**
     * True from an expand animation's start to its end; the click handler ignores clicks while it
     * is set.
     */
    private boolean isAnimating;
    /**
     * True only after an expanding animation has finished; bind resets it to false.
     */
    private boolean isExpand;
    /**
     * Position passed back to the expand listener, as given to setExpandListener.
     */
    private int indexInParent;
    private HeaderGridView.IExpandListener expandListener;

    public ChannelContentCoverView(Context context) {
        super(context);
        init();
    }

    /**
     * Builds a height animator but does not start it; the caller must. Each frame writes the
     * animated value into the target's layout height. The caller's optional listener is called
     * after this class's own state has been updated.
     */
    private ValueAnimator createExpandAnimator(final View target, final int startHeight, final int targetHeight, final long duration, final TimeInterpolator interpolator, final AnimatorListenerAdapter animatorListenerAdapter) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, targetHeight);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = (Integer) animation
                        .getAnimatedValue();
                // Reassigning the params makes the view lay out again with the new height;
                // changing the field alone would not.
                target.setLayoutParams(lp);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The direction gives the new state: 120 to 300 px leaves it expanded, 300 to 120
                // collapsed, and equal heights count as collapsed.
                isExpand = startHeight < targetHeight;
                isAnimating = false;
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });

        return valueAnimator;
    }


    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // tv cover must 16:9
        coverContainer = inflate(getContext(), R.layout.view_tv_cover, null);
        ivCover = coverContainer.findViewById(R.id.ivCover);

        // 背景色到透明的漸層
        int[] colors = {getResources().getColor(R.color.bg_tv), getResources().getColor(android.R.color.transparent)};
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        bgGradient = coverContainer.findViewById(R.id.ivBgGradient);
        bgGradient.setBackground(bg);

        // title
        titleContainer = coverContainer.findViewById(R.id.title_container);
        // Centred in the cover; onMeasure later gives it a top margin.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleContainer.setLayoutParams(titleParams);
        LinearLayout titleWrapper = titleContainer.findViewById(R.id.title_wrapper);
        titleWrapper.setGravity(Gravity.CENTER_HORIZONTAL);

        avatarView = titleWrapper.findViewById(R.id.avatar);
        avatarView.setDiameter(DisplayUtils.toPixels(getContext(), 60));
        avatarView.setVisibility(VISIBLE);

        tvMainTitle = titleWrapper.findViewById(R.id.tvMainTitle);
        tvMainTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMainTitle.setVisibility(VISIBLE);
        final int padding = DisplayUtils.toPixels(getContext(), 10);
        tvMainTitle.setPadding(0, padding, 0, padding);

        tvProvider = titleWrapper.findViewById(R.id.tvTitle);
        tvProvider.setTextColor(getResources().getColor(R.color.cool_grey));
        tvProvider.setGravity(Gravity.CENTER_HORIZONTAL);
        tvProvider.setVisibility(VISIBLE);
        tvProvider.setPadding(0, 0, 0, padding);

        // description and dropdown icon
        descriptionContainer = new RelativeLayout(getContext());
        final int hPadding = DisplayUtils.toPixels(getContext(), 12);
        final int vPadding = DisplayUtils.toPixels(getContext(), 6);
        tvDescription = new AppCompatTextView(getContext());
        tvDescription.setTextColor(getResources().getColor(R.color.white));
        // Starts unlimited so the first measure in onMeasure counts every line of the description.
        tvDescription.setMaxLines(Integer.MAX_VALUE);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvDescription.setLineSpacing(0, 1.3f);
        tvDescription.setPadding(hPadding, vPadding, hPadding, vPadding);

        ivDescriptionCover = new ImageView(getContext());
        // The description fade uses its own GradientDrawable with the same colors as the cover
        // gradient.
        ivDescriptionCover.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));

        // The cover is added after the text, so it is drawn over it and fades the collapsed text.
        descriptionContainer.addView(tvDescription, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        descriptionContainer.addView(ivDescriptionCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ivDropdown = new ImageView(getContext());
        // Horizontal padding is 6 dp and vertical padding is 12 dp, the reverse of the
        // description's padding.
        ivDropdown.setPadding(vPadding, hPadding, vPadding, hPadding);
        ivDropdown.setImageResource(R.drawable.ic_dropdown);
        ivDropdown.setScaleType(ImageView.ScaleType.CENTER);
        // Stays hidden unless onMeasure finds more than three lines.
        ivDropdown.setVisibility(GONE);

        // Shared by the description container and the arrow, so both toggle the same state.
        OnClickListener onDropdownClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading heights mid-animation would start the next animation from a partial
                // height.
                if (isAnimating) return;

                // Measures at the text's current width with no height limit, giving its natural
                // height for whichever line limit is set just before.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        tvDescription.getWidth(), MeasureSpec.AT_MOST);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                ObjectAnimator coverAnimator;
                AnimatorListenerAdapter expandAnimatorAdapter = null;
                int from = tvDescription.getHeight();
                int to;
                float rotationFrom;
                float rotationTo;
                // Collapsing: measure at three lines to get the target, then lift the limit so all
                // the text stays laid out while the container shrinks. The end listener sets the
                // three-line limit again once the height is reached. The cover fades in and the
                // arrow turns from 180 back to 0.
                if (isExpand) {
                    tvDescription.setMaxLines(3);
                    tvDescription.measure(widthMeasureSpec, heightMeasureSpec);
                    to = tvDescription.getMeasuredHeight();
                    tvDescription.setMaxLines(Integer.MAX_VALUE);
                    coverAnimator = ObjectAnimator.ofFloat(ivDescriptionCover, "alpha", 0f, 1f);
                    expandAnimatorAdapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            tvDescription.setMaxLines(3);
                        }
                    };
                    rotationFrom = 180;
                    rotationTo = 0;
                } else {
                    tvDescription.setMaxLines(Integer.MAX_VALUE);
                    tvDescription.measure(widthMeasureSpec, heightMeasureSpec);
                    coverAnimator = ObjectAnimator.ofFloat(ivDescriptionCover, "alpha", 1f, 0f);
                    to = tvDescription.getMeasuredHeight();
                    rotationFrom = 0;
                    rotationTo = 180;
                }

                // The container's height is animated, not the text view's. All three animations
                // and the listener call use 300 ms and a linear interpolator, so they stay in
                // step.
                ValueAnimator valueAnimator = createExpandAnimator(descriptionContainer, from, to, 300, new LinearInterpolator(), expandAnimatorAdapter);
                valueAnimator.start();
                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(ivDropdown, "rotation", rotationFrom, rotationTo);
                AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(coverAnimator, rotationAnimator);
                animatorSet.start();
                // The listener gets the same start and end heights, interpolator and duration,
                // together with the position from setExpandListener.
                if (expandListener != null) {
                    expandListener.onExpand(indexInParent, from, to, new LinearInterpolator(), 300);
                }
            }
        };
        descriptionContainer.setOnClickListener(onDropdownClickListener);
        ivDropdown.setOnClickListener(onDropdownClickListener);

        // Child order is cover, description, arrow; setFollowersContainer inserts at index 1,
        // between the cover and the description.
        addView(coverContainer);
        addView(descriptionContainer);
        addView(ivDropdown);

        reMeasure = false;
    }

    /**
     * getAvatar(), getBanner() and their thumbs are dereferenced, so they must be non-null.
     * Binding returns the view to its collapsed state and asks the next measure to recompute the
     * layout.
     */
    public void bind(Channel data) {
        avatarView.bind(data.getAvatar().getThumb().getUrl(), "", data.getProvider());
        tvMainTitle.setText(data.getTitle());
        tvProvider.setText(data.getProvider());
        tvProvider.setVisibility(data.getProvider() != null && !data.getProvider().isEmpty()? VISIBLE : GONE);
        tvDescription.setText(data.getDescription());
        // An empty or null description hides the whole container, including its click area.
        descriptionContainer.setVisibility(data.getDescription() == null || data.getDescription().isEmpty() ? GONE : VISIBLE);
        isExpand = false;
        ivDropdown.setRotation(0);
        // Clears any fixed height left by an earlier animation so the container wraps its content
        // again.
        ViewGroup.LayoutParams descriptionParams = descriptionContainer.getLayoutParams();
        descriptionParams.height = LayoutParams.WRAP_CONTENT;
        descriptionContainer.setLayoutParams(descriptionParams);
        ImageFetcher.getInstance().displayImage(data.getBanner().getThumb().getUrl(), ivCover);

        reMeasure = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with a 1080 px width and no padding: 1080 × 9 / 16 = 607.5, plus 0.5 gives 608
        // after truncation, so the height is rounded to the nearest pixel.
        if (reMeasure) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            width -= (getPaddingLeft() + getPaddingRight());
            float height = width * 9f / 16f;
            height = height + 0.5f;
            ViewGroup.LayoutParams ivCoverParams = coverContainer.getLayoutParams();
            ivCoverParams.width = width;
            ivCoverParams.height = (int) height;

            ViewGroup.LayoutParams bgGradientParams = bgGradient.getLayoutParams();
            bgGradientParams.width = width;
            bgGradientParams.height = (int) height;

            // Title and description are measured at up to the cover width with unlimited height to
            // find their natural size.
            int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            titleContainer.measure(widthMeasureSpec1, heightMeasureSpec1);
            int titleHeight = titleContainer.getMeasuredHeight();
            // A title shorter than half the cover starts at the midpoint; a taller one is pushed
            // up so its bottom meets the cover's bottom. With a 608 px cover, a 200 px title gets
            // a margin of 304 and a 400 px title gets 208.
            int titleTopMargin = titleHeight >= (int) height / 2 ? (int) height - titleContainer.getMeasuredHeight() : (int) height / 2;
            ViewGroup.MarginLayoutParams titleLayoutParams = (MarginLayoutParams) titleContainer.getLayoutParams();
            titleLayoutParams.topMargin = titleTopMargin;

            tvDescription.measure(widthMeasureSpec1, heightMeasureSpec1);
            // More than three lines: show the arrow and a fully opaque cover, and fix the text at
            // three lines.
            if (tvDescription.getLineCount() > 3) {
                ivDropdown.setVisibility(VISIBLE);
                ivDescriptionCover.setVisibility(VISIBLE);
                ivDescriptionCover.setAlpha(1);
                tvDescription.setLines(3);
            } else {
                ivDropdown.setVisibility(GONE);
                ivDescriptionCover.setVisibility(GONE);
                tvDescription.setOnClickListener(null);
                // Three lines or fewer: the text is fixed at its measured line count and the arrow
                // and cover stay hidden.
                tvDescription.setLines(tvDescription.getLineCount());
            }

            reMeasure = false;
        }
        // Always called, so children are measured with the params updated above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setExpandListener(final HeaderGridView.IExpandListener listener, final int position) {
        this.expandListener = listener;
        indexInParent = position;
    }

    /**
     * A null argument is ignored and keeps any current view. Otherwise the earlier followers view
     * is removed, and the new one is inserted below the cover.
     */
    public void setFollowersContainer(@Nullable View followersContainer) {
        if (followersContainer == null) return;
        if (this.followersContainer != null) {
            removeView(this.followersContainer);
        }
        this.followersContainer = followersContainer;
        LayoutParams followerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(followersContainer, 1, followerLayoutParams);
    }
}

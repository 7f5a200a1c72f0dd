package com.yahoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.util.Util;

import toast.DisassociateCallback;

/**
 * This class helps create a SuperToast and exposes nearly all values within it For simple
 * attributes, set methods are duplicated with different arguments
 * <p>
 *   Don't forget to call show() after creating your SuperToast!
 * </p>
 */
public class FujiSuperToastBuilder {
    /**
     * Sentinel meaning "no animated icon". setAnimatedIcon ignores it, and getAnimatedIcon returns
     * null while animatedIconResId still holds it.
     */
    public static final int INVALID_ANIMATED_ICON_RES_ID = -1;
    public Context context;
    @RawRes public int animatedIconResId = INVALID_ANIMATED_ICON_RES_ID;
    public int durationMs; // Milliseconds the toast is shown for
    public boolean shouldPersistAcrossActivities = true; // default = true
    public boolean allowAutoDismiss = true;
    public int extraBottomMargin = 0;
    public boolean isDarkMode = false;
    public IProgressBarUpdater progressBarUpdater;
    public int toastStyle;
    public final ViewGroup view;
    public final TextView messageText; // Main toast message
    public final TextView buttonView;
    public final ViewGroup iconContainer;
    public final ImageView iconView;
    public final View divider;
    public final ImageView dismissIcon;
    public final ViewGroup dismissContainer;
    public AnimatedView animatedIcon;
    public ProgressBar progressBar;
    public final TextView progressPercentage;

    /**
     * Ctor without {@code view}
     * @param context superToast context
     */
    @SuppressLint("InflateParams")
    public FujiSuperToastBuilder(final Context context) {
        this.context = context;

        // Inflated with a null parent, so the root's XML layout params are not applied here. The
        // container that later shows this view has to supply them.
        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fuji_super_toast, null);
        messageText = (TextView) view.findViewById(R.id.toast_message);
        buttonView = (TextView) view.findViewById(R.id.toast_button);
        iconContainer = (ViewGroup) view.findViewById(R.id.toast_icon_container);
        iconView = (ImageView) view.findViewById(R.id.toast_icon);
        animatedIcon = (AnimatedView) view.findViewById(R.id.toast_animated_icon);
        divider = view.findViewById(R.id.divider);
        dismissIcon = (ImageView) view.findViewById(R.id.dismiss_icon);
        dismissContainer = (ViewGroup) view.findViewById(R.id.toast_dismiss);
        progressBar = view.findViewById(R.id.fuji_progress_bar);
        progressPercentage = view.findViewById(R.id.progress_percentage);
        // Every builder replaces the layout's progress drawable with the circular one, whether or
        // not the progress bar is ever shown.
        progressBar.setProgressDrawable(ContextCompat.getDrawable(this.context, R.drawable.fuji_super_toast_circular_progress_bar));

        // The touch delegate is posted so it runs after layout, when the button's bounds are
        // known. It widens the button's hit area by the same dimension on all four sides.
        view.post(Util.getTouchDelegateAction(context, view, buttonView,
                R.dimen.fuji_super_toast_button_extra_touch_area,
                R.dimen.fuji_super_toast_button_extra_touch_area,
                R.dimen.fuji_super_toast_button_extra_touch_area,
                R.dimen.fuji_super_toast_button_extra_touch_area));
    }

    public boolean getAllowAutoDismiss() {
        return allowAutoDismiss;
    }

    @Nullable
    public AnimatedView getAnimatedIcon() {
        // The animated view always exists in the layout, but callers only see it after
        // setAnimatedIcon was given a real resource id.
        if (animatedIconResId == INVALID_ANIMATED_ICON_RES_ID) {
            return null;
        }
        return animatedIcon;

    }

    @Nullable
    public Drawable getBackgroundDrawable() {
        // Unlisted styles, including the default 0, fall through to the success background. Only
        // style 5 depends on isDarkMode, which is read at call time.
        switch (toastStyle) {
            case FujiSuperToast.FEATURE_CUE:
                return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_feature_cue);

            case FujiSuperToast.INFO:
                if (isDarkMode) {
                    return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_info_dark);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_info_light);
                }

            case FujiSuperToast.ATTENTION:
                return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_attention);

            case FujiSuperToast.WARNING:
                return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_warning);
        }

        return ContextCompat.getDrawable(context, R.drawable.fuji_toast_icon_bg_success);
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getExtraBottomMargin() {
        return extraBottomMargin;
    }

    @Nullable
    public ViewGroup getIconContainer() {
        return iconContainer;
    }

    @Nullable
    public IProgressBarUpdater getProgressBarUpdater() {
        return this.progressBarUpdater;
    }

    public boolean getShouldPersistAcrossActivities() { return shouldPersistAcrossActivities; }

    public Drawable getToastBackground() {

        int drawableId = (isDarkMode) ? R.drawable.fuji_toast_bg_dark : R.drawable.fuji_toast_bg_light;
        return ContextCompat.getDrawable(context, drawableId);
    }

    public int getToastStyle() {
        return toastStyle;
    }

    /**
     * Returns SuperToast's inner view
     */
    @NonNull
    public View getView() {
        return view;
    }

    /**
     * Set whether the toast may be dismissed automatically
     *
     * @return this instance
     */
    public FujiSuperToastBuilder setAllowAutoDismiss(boolean autoDismiss) {
        allowAutoDismiss = autoDismiss;
        return this;
    }

    /**
     * Optional: Set animated icon instead of static icon
     *
     * @param animatedIconResId resource Id of an animated icon to display in the SuperToast
     * @param shouldRenderLuminance render luminance or not
     * @param foregroundColor foreground color to use for the animation
     */
    @NonNull
    public FujiSuperToastBuilder setAnimatedIcon(@RawRes final int animatedIconResId,
                                                 final boolean shouldRenderLuminance,
                                                 @ColorInt final int foregroundColor) {
        // Animated icon could only be set via specifying animatedIconResId
        if (animatedIconResId != INVALID_ANIMATED_ICON_RES_ID) {
            this.animatedIconResId = animatedIconResId;
            iconContainer.setVisibility(View.VISIBLE);
            animatedIcon.setVisibility(View.VISIBLE);
            animatedIcon.setRenderLuminance(shouldRenderLuminance);
            animatedIcon.setForegroundColor(foregroundColor);
            animatedIcon.setGif(animatedIconResId);
        }
        return this;
    }

    /**
     * Set intent button's background
     *
     * @param drawable button background
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setButtonDrawable(final Drawable drawable) {
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setBackground(drawable);
        return this;
    }

    /**
     * Set intent button's onClick listener
     *
     * @param onClickListener onClick listener
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setButtonListener(@Nullable final View.OnClickListener onClickListener) {
        buttonView.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Set intent button's text
     *
     * @param text button text
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setButtonText(@Nullable final String text) {
        // A null or empty text hides the button rather than showing it blank.
        if (Util.isEmpty(text)) {
            buttonView.setVisibility(View.GONE);

        } else {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(text);
        }

        return this;
    }

    /**
     * Optional: Set main SuperToast button
     *
     * @return this instance, with changed background, text, and listener
     * <p>
     *   Note: Passing null as the (Listener) parameter means that the default Listener is called,
     *   which will simply dismiss the SuperToast
     * </p>
     */
    public FujiSuperToastBuilder setCancelButton(final boolean isSingleLineMessage,
        @Nullable final String text,
        @Nullable final Drawable drawable) {
        // Passing a null listener still installs the click handler that sends message 1 to the
        // toast handler.
        return setCancelButton(isSingleLineMessage, text, drawable, null);
    }

    /**
     * Optional: Set main SuperToast button with callback
     *
     * @return this instance, with changed background, text, and listener
     * <p>
     *   Note: Passing null (as the Listener) parameter means that the default Listener is called,
     *   which will simply dismiss the SuperToast
     * </p>
     */
    public FujiSuperToastBuilder setCancelButton(final boolean isSingleLineMessage,
                                                 @Nullable final String text,
                                                 @Nullable final Drawable drawable,
                                                 @Nullable final ICancelButtonPressedListener listener) {

        ICancelButtonPressedListener tempListener = listener;

        // Empty text or a null drawable leaves the button's current text, background and
        // visibility untouched. The click listener below is replaced in every case.
        if (!Util.isEmpty(text)) {
            setButtonText(text);
        }

        if (drawable != null) {
            setButtonDrawable(drawable);
        }

        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Simply dismiss the SuperToast.
                FujiSuperToast instance = FujiSuperToast.getInstance();
                Handler handler = instance.getToastHandler();
                // Message 1 is only queued here. The caller's listener therefore runs before the
                // handler processes it.
                handler.sendMessage(handler.obtainMessage(1));

                if (tempListener != null) {
                    tempListener.cancelPressed();
                }
            }
        });

        return this;
    }

    /**
     * Set icon for dismiss button
     *
     * @param drawable icon drawable
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setDismissDrawable(final Drawable drawable) {
        // A dismiss drawable is the only thing that makes the dismiss container visible.
        // setDismissButton with a null drawable installs a listener on a container that may stay
        // hidden.
        dismissContainer.setVisibility(View.VISIBLE);
        dismissIcon.setImageDrawable(drawable);
        return this;
    }

    /**
     * Set onClick listener for dismiss button
     *
     * @param onClickListener onClick listener
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setDismissListener(@Nullable final View.OnClickListener onClickListener) {
        dismissContainer.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Set the main SuperToast dismiss button.
     */
    public FujiSuperToastBuilder setDismissButton(@Nullable final Drawable dismissDrawable,
                                                  @Nullable final IDismissButtonPressedListener tempListener) {

        if (dismissDrawable != null) {
            setDismissDrawable(dismissDrawable);
        }

        setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FujiSuperToast instance = FujiSuperToast.getInstance();
                Handler handler = instance.getToastHandler();
                // Same message the cancel button sends. It is queued before dismissPressed is
                // invoked.
                handler.sendMessage(handler.obtainMessage(1));

                if (tempListener != null) {
                    tempListener.dismissPressed();
                }
            }
        });

        return this;
    }

    /**
     * Set duration of time toast is shown
     *
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setDuration(final int durationMs) {
        // No range check is made, and the default is 0 until this is called.
        this.durationMs = durationMs;
        return this;
    }

    /**
     * Set extra margin at the bottom of super toast
     *
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setExtraBottomMargin(final int margin) {
        this.extraBottomMargin = margin;
        return this;
    }

    /**
     * Set main icon
     *
     * @param drawable icon drawable
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setIcon(@Nullable final Drawable drawable) {
        // A null drawable leaves any icon set earlier visible; it does not clear or hide it.
        if (drawable != null) {
            iconContainer.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
        }
        return this;
    }

    public FujiSuperToastBuilder setIsDarkMode(final boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        return this;
    }

    /**
     * Set main message
     *
     * @param text main message
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setMessage(@Nullable final String text) {
        messageText.setText(text);
        return this;
    }

    /**
     * Set main message
     *
     * @param textSpannable main message
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setMessage(@Nullable final Spannable textSpannable) {
        messageText.setText(textSpannable);
        return this;
    }

    /**
     * Set onClick listener for super toast message text
     *
     * @param onClickListener onClick listener
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setMessageTextListener(@Nullable final View.OnClickListener onClickListener) {
        messageText.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Sets the callback that will be used to update the progress bar.
     *
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setProgressBarUpdater(@NonNull final IProgressBarUpdater progressBarUpdater) {
        this.progressBarUpdater = progressBarUpdater;
        return this;
    }

    /**
     * Set should persist (true by default)
     *
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setShouldPersistAcrossActivities(final boolean shouldPersist) {
        this.shouldPersistAcrossActivities = shouldPersist;
        return this;
    }

    /**
     * Set main message's gravity
     *
     * @param gravity text gravity
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setTextGravity(final int gravity) {
        messageText.setGravity(gravity);
        return this;
    }

    /**
     * Set main message's singleLine attribute
     *
     * @param isSingleLine true to set as single line
     * @return this instance
     */
    @NonNull
    public FujiSuperToastBuilder setTextSingleLine(final boolean isSingleLine) {
        messageText.setSingleLine(isSingleLine);
        return this;
    }

    /**
     * Set which style to display the toast's icon as
     *
     * @param toastStyle int representing the desired style.
     */
    @NonNull
    public FujiSuperToastBuilder setToastStyle(final int toastStyle) {
        this.toastStyle = toastStyle;
        return this;
    }

    @NonNull
    public FujiSuperToastBuilder setViewId(final int viewId) {
        view.setId(viewId);
        return this;
    }

    /** Show this instance as SuperToast */
    public void show() {
        // The divider is shown only for style 5 with a visible icon container. Because colors are
        // resolved here, setIsDarkMode and setToastStyle must be called before show().
        if (toastStyle == FujiSuperToast.INFO && iconContainer.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(ContextCompat.getColor(context,
                    isDarkMode ? R.color.fuji_inkwell : R.color.fuji_pebble));
        } else {
            divider.setVisibility(View.GONE);
        }

        // The color is applied only if the button is visible at this moment. A button made visible
        // after show() keeps the layout's default text color.
        if (buttonView.getVisibility() == View.VISIBLE) {
            int buttonTextColor = isDarkMode ? R.color.fuji_sky : R.color.fuji_dory;
            buttonView.setTextColor(ContextCompat.getColor(context, buttonTextColor));
        }

        // Set color for message text.
        int messageTextColor = isDarkMode ? R.color.fuji_grey_hair : R.color.fuji_batcave;
        messageText.setTextColor(ContextCompat.getColor(context, messageTextColor));
        // Colors are set before handing this builder to the shared FujiSuperToast instance. The
        // callback is posted afterwards, so it runs on a later pass of the message text's looper.
        FujiSuperToast instance = FujiSuperToast.getInstance();
        instance.show(this);
        messageText.post(new DisassociateCallback(this));
        // Assertive live region makes accessibility services announce message changes immediately.
        messageText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
    }

    @NonNull
    public FujiSuperToastBuilder showProgressBar(final boolean shouldShowProgressBar) {
        int visibility = shouldShowProgressBar ? View.VISIBLE : View.GONE;
        // Hiding the progress bar hides the whole icon container, including any static or animated
        // icon set earlier.
        iconContainer.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        return this;
    }

    public void updateProgressBar(final int progress) {
        progressBar.setProgress(progress);
        // 100 is shown as "100" without a percent sign, and lower values as e.g. "42%". Values
        // above 100 leave the text unchanged, while the bar itself is still set. Negative input is
        // not filtered and shows as e.g. "-5%".
        if (progress == 100) {
            progressPercentage.setText(String.valueOf(progress));
        } else if (progress < 100) {
            progressPercentage.setText(progress + "%");
        }
    }

    /**
     * Interface definition that this will be called after the cancel button is pressed.
     */
    public interface ICancelButtonPressedListener {
        /**
         * Invoked after the cancel button has queued message 1 on the toast handler.
         */
        void cancelPressed();
    }

    /**
     * Interface definition that this will be called after the dismiss button is pressed.
     */
    public interface IDismissButtonPressedListener {
        /**
         * Invoked after the dismiss button has queued message 1 on the toast handler.
         */
        void dismissPressed();
    }

    /**
     * Interface definition that this will be called after the progress bar is updated.
     */
    public interface IProgressBarUpdater {
        void update(int value);
    }
}

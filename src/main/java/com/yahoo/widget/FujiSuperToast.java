package com.yahoo.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.UiThreadUtils;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.widget.dialogs.GenericConfirmationDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementation of a SuperToast using a container view that is injected into
 * the content view of the provided Activity.
 * <p/>
 * Usage is generally:
 * 1. call {@link #attachToastsToActivity(Activity, boolean)} upon Activity
 * creation with true for persistAcrossActivities and false for
 * non-persistent toasts
 * 2. call {@link #detachToastsFromActivity(Activity)} at an appropriate time
 * (eg. onPause or onStop for non-persistent toasts, onDestroy for
 * persistent toasts)
 */
public class FujiSuperToast {
    /**
     * One hour (60 × 60 × 1000 = 3,600,000 ms). Used as a duration, it keeps the toast up far
     * longer than any other constant.
     */
    public static final int LENGTH_NO_DISMISSAL = 60 * 60 * 1000;
    public static final int LENGTH_LONG_MS = 5 * 1000;
    public static final int LENGTH_MEDIUM_MS = 3 * 1000;
    public static final int LENGTH_VERY_SHORT_MS = 1 * 1000;
    public static final int ATTENTION = 1;
    public static final int SUCCESS = 2;
    public static final int FEATURE_CUE = 3;
    public static final int WARNING = 4;
    public static final int INFO = 5;
    public static final int SUPER_TOAST_VIEW_ID_INVALID = -1;
    private static final String TAG = "FujiSuperToast";
    /**
     * Created eagerly. ToastHandler and ToastViews.clearAndNotifyEmpty always act on this
     * instance, whichever instance posted the work.
     */
    public static final FujiSuperToast INSTANCE = new FujiSuperToast();
    static final int TOAST_ANIMATION_DURATION = 300;
    public final ToastViews views;
    /**
     * Bound to the main looper, so hide messages run on the UI thread whatever thread sends them.
     */
    public final ToastHandler toastHandler;
    public ObjectAnimator translationAnimator;
    /**
     * Reused for every in and out animation, so stale listeners are stripped before each reuse.
     */
    public AnimatorSet animatorSet = new AnimatorSet();
    public Activity activity;
    public IEmptyToastListener emptyToastListener;
    public ObjectAnimator clipAnimator;
    public boolean persistAcrossActivities = true; //toasts persist across activities by default
    public IToastAnimationUpdateListener animationListener;
    /**
     * Wall-clock time (System.currentTimeMillis) at which the visible toast should hide, and 0
     * after a hide. It survives detach so the next attach can reschedule the time left.
     */
    public long dismissalTime;

    /**
     * Keyed by fragment tag and kept across activities, so a recreated dialog fragment can get its
     * listener back on attach. An entry is dropped only when no fragment with its tag is found.
     */
    public HashMap<String, GenericConfirmationDialogFragment.ConfirmationDialogActionListener> pendingDialogListeners;

    public FujiSuperToast() {
        views = new ToastViews();
        toastHandler = new ToastHandler();
    }

    /**
     * Convenience method to return the visible fraction of this super toast. If the toast is animating
     * in or out, the value returned will not be exact.
     * @param superToast the super-toast whose visible fraction to calculate
     * @return a float value representing the visible portion of the super-toast
     */
    public static float getVisibleFraction(FujiSuperToast superToast) {
        // Requires a non-null container: getLayoutHeight tolerates null but the translation read
        // does not. For example, height 200 with translationY 50 gives visibleHeight 150 and a
        // fraction of 0.75.
        float visibleHeight = superToast.getLayoutHeight() - superToast.views.container.getTranslationY();
        float superToastFullHeight = superToast.getLayoutHeight();

        float visibleFraction = 1;
        // A negative translation (visibleHeight above the full height) or a zero height leaves the
        // fraction at 1, which also avoids dividing by zero.
        if (visibleHeight <= superToastFullHeight && superToastFullHeight != 0) {
            visibleFraction = visibleHeight / superToastFullHeight;
        }
        return visibleFraction;
    }

    /**
     * Retrieves the singleton object for this class. Note that you must attach an activity before toasts will begin
     * being displayed.
     * @return the FujiSuperToast singleton
     */
    public static synchronized FujiSuperToast getInstance() {
        return INSTANCE;
    }

    /**
     * Holds a reference to a listener which is notified of the toast's animation updates.
     * Clients will be able to synchronize content with toast scroll positions.
     */
    public void setAnimationListener(IToastAnimationUpdateListener listener) {
        this.animationListener = listener;
    }

    /**
     * Nullifies the animation listener reference.
     */
    public void removeAnimationListener() {
        this.animationListener = null;
    }

    /**
     * Registers a listener to be called when the toast container becomes empty.
     */
    public void setEmptyToastListener(IEmptyToastListener emptyToastListener) {
        this.emptyToastListener = emptyToastListener;
    }

    /**
     * Clears the empty toast reference.
     */
    public void removeEmptyToastListener() {
        this.emptyToastListener = null;
    }

    /**
     * Call when the activity is ready to
     * display the toasts.
     * @param activity the relevant host activity
     * @param animate whether a pending toast is shown again even if it does not persist across activities
     */
    public void attachToastsToActivity(Activity activity, boolean animate) {
        attachToastsToActivity(activity, animate, null);
    }

    /**
     * Call when the activity is ready to display the toasts.
     * @param activity the relevant host activity
     * @param animate whether a pending toast is shown again even if it does not persist across activities
     * @param container optional container; if provided will be used, instead of the content view
     */
    public void attachToastsToActivity(Activity activity, boolean animate, @Nullable ViewGroup container) {

        // Set first, because the dialog-listener rebinding below looks fragments up in this
        // activity.
        this.activity = activity;

        // The container can be reused by a later attach without a detach in between, so it is
        // inflated against the application context rather than this activity.
        Context context = activity.getApplicationContext();

        if (container == null) {
            // Add to the content view on a per activity basis
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            views.clearViews = decorView;
        } else {
            views.clearViews = container;
        }

        if (views.container == null) {
            // Create the container if it hasn't been created yet
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing the parent with attachToRoot false makes the inflater generate
            // MarginLayoutParams from the layout without attaching the view. The margin is read on
            // the next line.
            views.container = (ViewGroup) inflater.inflate(R.layout.fuji_super_toast_container,
                    views.clearViews, false);
            // Default margin from the layout. ShowToastTask overwrites it whenever a toast is
            // shown into a container.
            views.bottomMargin = ((ViewGroup.MarginLayoutParams) views.container.getLayoutParams()).bottomMargin;
        } else {
            // If the container is a child of something remove it, empty its contents
            if (views.container.getParent() != null) {
                ((ViewGroup) views.container.getParent()).removeView(views.container);
            }
            views.container.removeAllViews();
        }
        // Restores the background and toast view from the last show, which may have run while no
        // container existed.
        views.container.setBackground(views.background);

        // Apply the style layout as a child of the container and attach the container to the screen
        if (views.view != null) {
            views.container.addView(views.view);
        }

        // A view can have only one parent, which is why the container was detached above. Adding
        // it while it is still in the previous activity's hierarchy throws IllegalStateException.
        views.clearViews.addView(views.container);
        // A clickable container consumes touches, so they do not fall through to the views behind
        // the toast.
        views.container.setClickable(true);

        // A future dismissal time means a toast was still due to stay up when the previous
        // activity detached.
        long currentTimeMillis = System.currentTimeMillis();
        // Check to see if it should be showing or not based on whether the toast should be dismissed
        if (currentTimeMillis < dismissalTime) {
            // If it isn't persistent across different Activities, just clear the toast, otherwise,
            // show it again.
            if (!persistAcrossActivities && !animate) {
                views.clearAndNotifyEmpty();
            } else {
                // Only the hide is rescheduled, for the time that was left. For example, a 5000 ms
                // toast detached after 2000 ms gets HIDE_TOAST in 3000 ms. Detach removed the
                // earlier message.
                views.container.setTranslationY(views.container.getHeight() * -1);
                Message dismissMsg = toastHandler.obtainMessage(Messages.HIDE_TOAST);
                toastHandler.sendMessageDelayed(dismissMsg, dismissalTime - currentTimeMillis);
            }
        } else {
            // The time has expired, or is 0 after a hide, so nothing is restored and the empty
            // listener fires.
            views.clearAndNotifyEmpty();
        }

        // unbind pending listeners, progressively rebind them to the new activity
        if (pendingDialogListeners != null) {
            // Removing through the iterator avoids ConcurrentModificationException while stale
            // entries are dropped.
            Iterator<String> keys = pendingDialogListeners.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Whenever dialog listeners are pending, the activity must be a FragmentActivity,
                // or this cast throws ClassCastException.
                GenericConfirmationDialogFragment dialog = (GenericConfirmationDialogFragment)
                        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(key);
                if (dialog != null) {
                    if (Log.sLogLevel <= 3) {
                        Log.d(TAG, "re-attaching " + key + " listener");
                    }
                    dialog.setListener(pendingDialogListeners.get(key));
                } else {
                    // Failed to find the dialog fragment, so we can destroy-- dialog is no longer relevant
                    keys.remove();
                }
            }
        }
    }

    /**
     * Call when the the activity is no
     * longer able to display toasts.
     */
    public void detachToastsFromActivity(Activity activity) {
        // A detach from an activity that is no longer current, such as the old one's onDestroy
        // after a new one attached, is ignored. This keeps it from tearing down the new activity's
        // toast.
        if (activity == this.activity) {

            // dismissalTime is kept so the next attach can reschedule this hide.
            toastHandler.removeMessages(Messages.HIDE_TOAST);

            if (animatorSet != null) {
                // end() jumps a running animation to its final values and fires its end listeners
                // before the container is dropped.
                animatorSet.end();
            }

            views.clearViews = null;
            if (views.container != null) {
                views.container.removeAllViews();
                ((ViewGroup) views.container.getParent()).removeView(views.container);
                // The next attach inflates a fresh container. views.view and views.background are
                // kept and re-added there.
                views.container = null;
            }

            this.activity = null;
        }
    }

    /**
     * Returns true if the toast with specified viewId is currently displayed.
     * If toastViewId equals SUPER_TOAST_VIEW_ID_INVALID, then it checks
     * whether any toast is currently displayed.
     */
    public boolean isShowingView(int toastViewId) {
        // SUPER_TOAST_VIEW_ID_INVALID (-1) matches whichever toast is showing.
        if (toastViewId == SUPER_TOAST_VIEW_ID_INVALID) {
            return views.container != null && isToastShown();
        } else {
            return views.container != null && isToastShown() && views.view != null &&
                    views.view.getId() == toastViewId;
        }
    }

    /**
     * Creates the clip-bounds and translation animators used to animate the toast in or out.
     */
    public final void prepareAnimators(boolean inAnimation) {
        // Needs an existing container. In the in-animation, root_layout slides up from height +
        // bottomMargin to 0 while the clip grows from an empty top strip to height + bottomMargin.
        // The out-animation reverses these values. For example, height 120 px with a 36 px margin
        // gives a 156 px slide.
        final int height = views.container.getHeight();
        final int width = views.container.getWidth();
        float fromTrans = height + (views.container == null ? -1 : views.bottomMargin);
        Rect fromRect = new Rect(0, 0, width, 0);
        Rect toRect = new Rect(0, 0, width, height + (views.container == null ? -1 : views.bottomMargin));

        clipAnimator = ObjectAnimator.ofObject(views.container, "clipBounds", new CompatRectEvaluator(),
                inAnimation ? fromRect : toRect, inAnimation ? toRect : fromRect);
        clipAnimator.setDuration(TOAST_ANIMATION_DURATION /*ms*/);
        // The translation moves the child R.id.root_layout, so this animator never changes the
        // container's own translationY.
        translationAnimator = ObjectAnimator.ofFloat(views.container.findViewById(R.id.root_layout), "translationY",
                inAnimation ? fromTrans : 0, inAnimation ? 0 : fromTrans);
        translationAnimator.setDuration(TOAST_ANIMATION_DURATION /*ms*/);
    }

    /**
     * Returns true if the toast container has been laid out and is fully translated into place.
     */
    public final boolean isToastShown() {
        // A height of 0 means the container has not been laid out yet, so it cannot be showing.
        if (views.container.getHeight() == 0) {
            return false;
        }
        return views.container.getTranslationY() == 0;
    }

    /**
     * Dismisses this fuji super toast.
     */
    public void dismiss() {
        // Can be called from any thread, because the hide runs on the main looper. Each call
        // queues its own hide.
        toastHandler.sendMessage(toastHandler.obtainMessage(Messages.HIDE_TOAST));
    }

    /**
     * Returns the current layout height of the toast's container. If the container is not initialized,
     * will return 0.
     * @return the layout height
     */
    public int getLayoutHeight() {
        // Returns 0 both before the container exists and before its first layout.
        if (views.container != null) {
            return views.container.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Shows the toast.
     * @param builder a FujiSuperToastBuilder used to build the toast
     */
    public void show(@NonNull FujiSuperToastBuilder builder) {
        postShowToast(builder.getView(), builder.getBackgroundDrawable(), builder.getDurationMs(),
                builder.getShouldPersistAcrossActivities(), builder.getAnimatedIcon(),
                builder.getAllowAutoDismiss(), builder.getExtraBottomMargin(),
                builder.getIconContainer(), builder.getToastBackground());
    }

    /**
     * Shows the given view as a toast, using the view's own background and auto dismissal.
     */
    public void show(@NonNull View view, int durationMs, boolean persistAcrossActivities) {
        // No icon container is passed, so the view's background is applied nowhere. The toast
        // background is null, so the container's background is cleared.
        postShowToast(view, view.getBackground(), durationMs, persistAcrossActivities, null, true, 0, null, null);
    }

    /**
     * Posts the specified view to be shown asynchronously on the main thread.
     *
     * @param view                       The view to show.
     * @param background                 Background applied to the icon container, if any
     * @param durationMs                 Either a custom duration in ms or one of the duration constants
     * @param persistAcrossActivities    Whether the toast will show even if Activity is paused or stopped
     * @param icon                       An optional animated icon for the toast
     * @param allowAutoDismiss           Should cue dismiss itself in {@code durationMs} ms
     * @param extraBottomMargin          extra margin requested under the toast. The clients will compensate for this extra bottom margin, usually
     *                                   using bottomMargin padding/margin of their root views
     * @param iconContainer              Optional container whose background is set to {@code background}
     * @param toastBackground            Background applied to the toast container
     */
    public final void postShowToast(@NonNull View view, @Nullable Drawable background, int durationMs,
                                    boolean persistAcrossActivities, @Nullable AnimatedView icon,
                                    boolean allowAutoDismiss, int extraBottomMargin,
                                    ViewGroup iconContainer, Drawable toastBackground) {

        // Recorded before the activity check, so it changes even when the show is refused.
        this.persistAcrossActivities = persistAcrossActivities;

        // Checked here and again in ShowToastTask, because the activity can finish before the
        // posted task runs.
        if (Util.isFinishing(activity)) {
            if (Log.sLogLevel <= 5) {
                Log.w(TAG, "Can't show toast. No active activity.");
            }
            return;
        }

        UiThreadUtils.runOnUiThread(new ShowToastTask(this, view, background, icon, iconContainer,
                toastBackground, extraBottomMargin, durationMs, allowAutoDismiss));
    }

    @VisibleForTesting
    public void setDismissalTime(long dismissalTime) {
        // 0 clears any pending dismissal, so attach will not restore the toast.
        this.dismissalTime = dismissalTime;
    }

    public Activity getActivity() {
        return activity;
    }

    public IEmptyToastListener getEmptyToastListener() {
        return emptyToastListener;
    }

    public ToastHandler getToastHandler() {
        return toastHandler;
    }

    /**
     * Creates and binds a new instance of a GenericConfirmationDialogFragment to the current Activity. Call this to
     * show the dialog.
     *
     * @param dialogTag desired tag of the fragment
     * @param title     desired text in the title area
     * @param message   the message that the dialog will display
     * @param posText   the text in the positive button
     * @param negText   the text in the negative button
     */
    public void showGenericConfirmationDialogFragment(@NonNull  String dialogTag,
                                                      String title, String message,
                                                      String posText, String negText,
                                                      @NonNull GenericConfirmationDialogFragment.ConfirmationDialogActionListener listener) {
        // Requires an attached FragmentActivity. The listener is also stored under the tag so
        // attach can hand it to a recreated fragment with that tag. Reusing a tag replaces the
        // stored listener.
        GenericConfirmationDialogFragment.newInstance(title, message, posText, negText, listener).show(
            ((FragmentActivity) activity).getSupportFragmentManager(), dialogTag);
        if (pendingDialogListeners == null) {
            pendingDialogListeners = new HashMap<>();
        }
        pendingDialogListeners.put(dialogTag, listener);
    }

    /**
     * A listener for when the toast
     * container no longer has any
     * views in it
     */
    public interface IEmptyToastListener {
        /**
         * Method to be called after the toast container
         * no longer has any views left in it
         */
        void onEmpty();
    }

    /**
     * An interface for a listener that will be called when the animation of the Toast changes in value.
     * This will be called when we animate in and animate out the toast.
     */
    public interface IToastAnimationUpdateListener {

        /**
         * This can be used to change the scroll position of a list to match the animation of the toast. This must be called on
         * the UI thread. 0 means that the toast is hidden; 1 means the toast is fully visible.
         * @param fractionVisible the current position of the toast, between 0 and 1.
         */
        void onAnimationInUpdated(float fractionVisible);

        /**
         * This can be used to change the scroll position of a list to match the animation of the toast. This must be called on
         * the UI thread. 0 means that the toast is hidden; 1 means the toast is fully visible.
         * @param fractionVisible the current position of the toast, between 0 and 1.
         */
        void onAnimationOutUpdated(float fractionVisible);
    }

    /**
     * Container class which holds all views contained by the super toast.
     */
    public static class ToastViews {
        public ViewGroup clearViews;
        public ViewGroup container;
        public View view;
        public Drawable background;
        public AnimatedView animatedIcon;
        public int bottomMargin;

        public void clearAndNotifyEmpty() {
            // Requires a non-null container. It notifies the singleton's listener.
            this.container.removeAllViews();
            this.view = null;
            if (FujiSuperToast.getInstance().getEmptyToastListener() != null) {
                FujiSuperToast.getInstance().getEmptyToastListener().onEmpty();
            }
        }
    }

    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastStyle {
    }

    /**
     * Handler which hides the Toast on the main thread.
     */
    public static class ToastHandler extends Handler {
        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messages.HIDE_TOAST:

                    // Always the singleton, whichever instance queued the message.
                    FujiSuperToast toastManager = FujiSuperToast.getInstance();

                    // After detach there is no container to animate. dismissalTime is still reset
                    // below.
                    if (toastManager.views.container == null) {
                        if (Log.sLogLevel <= 5) {
                            Log.w(TAG, "animateToastOut, mToastContainer is null");
                        }
                    } else {
                        // Strips the previous animation's listeners so its update and end
                        // callbacks do not fire during this hide. This is skipped before the first
                        // show, when no translation animator exists yet.
                        if (toastManager.translationAnimator != null && toastManager.animatorSet != null) {
                            toastManager.animatorSet.removeAllListeners();
                            toastManager.translationAnimator.removeAllListeners();
                            toastManager.translationAnimator.removeAllUpdateListeners();
                        }
                        // Fresh animators are built from the current height and margin on every
                        // hide.
                        toastManager.prepareAnimators(false);

                        toastManager.translationAnimator.addUpdateListener(new OutAnimationUpdateListener(toastManager));
                        toastManager.animatorSet.addListener(new AnimationEndListener(toastManager));
                        toastManager.animatorSet.playTogether(toastManager.translationAnimator, toastManager.clipAnimator);
                        toastManager.animatorSet.start();
                    }
                    // Reset in both branches, so a later attach neither restores nor reschedules
                    // this toast.
                    toastManager.setDismissalTime(0);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Final class holding different messages processed by the ToastHandler.
     */
    public static final class Messages {
        public static final int HIDE_TOAST = 1;
    }

}

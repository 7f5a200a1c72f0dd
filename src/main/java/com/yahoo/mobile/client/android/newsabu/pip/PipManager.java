/*
 * Floats a view above its activity's window inside a draggable picture-in-picture container, then
 * puts it back. PipManager keeps one instance at a time, tied to one activity:
 * getInstance(activity) replaces an instance bound to another activity, and the manager registers
 * for lifecycle callbacks so it tears itself down when its activity is destroyed. A ViewProvider
 * wraps the target view with where it should return, its start position and size, and an optional
 * CallbackStub. startPip detaches the target, wraps it in a DraggableView added to the decor view,
 * and forwards that view's drag events through ViewProvider's static dispatch methods to the stub.
 * release re-attaches the target, reports the release, and starts any provider that was queued
 * while another view was floating.
 */
package com.yahoo.mobile.client.android.newsabu.pip;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.draggable.DraggableListener;
import com.yahoo.mobile.client.android.newsabu.view.draggable.DraggableView;

import java.util.Arrays;

public class PipManager implements DraggableListener, Application.ActivityLifecycleCallbacks {

    /**
     * Values for ViewProvider.returnPositionType: TOP gives a return point of (0, 0), CENTER gives
     * -1 for both coordinates, START gives the saved start position, and CONTAINER gives the
     * return container's window location.
     */
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_CONTAINER = 2;
    public static final int POSITION_START = 3;

    /**
     * Receives the same drag events as DraggableListener, plus notice when the target is hooked
     * into or released from the floating view; the tag is only carried for callers to read.
     */
    public static abstract class CallbackStub implements DraggableListener {
        private final String tag;

        public CallbackStub(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
        @Override
        public abstract void onStartToMaximize();

        @Override
        public abstract void onMaximized();

        @Override
        public abstract void onStartToMinimize();

        @Override
        public abstract void onMinimized();

        @Override
        public abstract void onClosedToLeft();

        @Override
        public abstract void onClosedToRight();

        @Override
        public abstract void onTransitionOffsetChanged(float offset);

        public abstract void onTargetViewHooked();

        public abstract void onTargetViewReleased(boolean returning);
    }

    /**
     * Per-target state shared with PipManager, which reads and writes it through the static
     * accessors below rather than through instance methods.
     */
    public static class ViewProvider {

        private final View target;

        /**
         * Defaults to the target's parent at construction; release adds the target back here only
         * if the container is shown.
         */
        private ViewGroup returnContainer;

        private CallbackStub callbackStub;

        private DraggableView.ViewProvider draggableViewProvider;

        /**
         * Set true when the target is hooked, false on release or when the provider is only queued
         * as pending.
         */
        private boolean inPip;

        private int returnPositionType;

        /**
         * Window coordinates (x, y) where the target sat when floating began; also the return
         * point for POSITION_START and the start point reused when a pending provider is launched.
         */
        private int[] postionStart;

        // width and height
        private int[] targetSize;

        // associated with the draggable view while inPip is true
        private DraggableView draggableView;

        public ViewProvider(@NonNull View v) {
            this.target = v;
            // 2 is POSITION_CONTAINER, so by default the target returns to its container's window
            // location.
            this.returnPositionType = 2;
            // The parent must be a ViewGroup or null; if the target is not attached yet,
            // returnContainer stays null and container-based return coordinates come out as -1.
            setReturnContainer((ViewGroup) v.getParent());
        }
        public ViewProvider(@NonNull View v, CallbackStub stub) {
            this(v);
            this.callbackStub = stub;
        }

        /**
         * TOP and CENTER are checked first, then a missing container yields -1, so POSITION_START
         * with no container also gives -1 here; otherwise START gives the saved x and CONTAINER
         * the container's window x.
         */
        private int getReturnLeft() {
            if (returnPositionType == POSITION_TOP) {
                return 0;
            } else if (returnPositionType == POSITION_CENTER) {
                    return -1;
            }
            if (returnContainer == null) {
                return -1;
            } else if (returnPositionType == POSITION_START) {
                return postionStart[0];
            }
            int[] posiiton = new int[2];
            returnContainer.getLocationInWindow(posiiton);
            return posiiton[0];
        }

        /**
         * START is checked before the null-container test, so it gives the saved y even without a
         * container; e.g. a CONTAINER type whose container sits at window (0, 240) gives 240.
         */
        private int getReturnTop() {
            if (returnPositionType == POSITION_TOP) {
                return 0;
            } else if (returnPositionType == POSITION_START) {
                return postionStart[1];
            } else if (returnPositionType == POSITION_CENTER) {
                return -1;
            }
            if (returnContainer == null) {
                return -1;
            }
            int[] posiiton = new int[2];
            returnContainer.getLocationInWindow(posiiton);
            return posiiton[1];
        }

        public CallbackStub getCallbackStub() {
            return callbackStub;
        }

        public boolean isInPip() {
            return inPip;
        }

        public static CallbackStub callbackStubOf(ViewProvider vp) {
            return vp.callbackStub;
        }

        public static int[] startPositionOf(ViewProvider vp) {
            return vp.postionStart;
        }

        public static ViewGroup returnContainerOf(ViewProvider vp) {
            return vp.returnContainer;
        }

        public static View targetOf(ViewProvider vp) {
            return vp.target;
        }

        public static int[] targetSizeOf(ViewProvider vp) {
            return vp.targetSize;
        }

        public static void setInPip(ViewProvider vp, boolean inPip) {
            vp.inPip = inPip;
        }

        /**
         * Stores the array reference as passed; later changes to that array change the return
         * point for POSITION_START.
         */
        public static void setStartPosition(ViewProvider vp, int[] postion) {
            vp.postionStart = postion;
        }

        public static void setTargetSize(ViewProvider vp, int[] size) {
            vp.targetSize = size;
        }

        public static int returnLeftOf(ViewProvider vp) {
            return vp.getReturnLeft();
        }

        public static int returnTopOf(ViewProvider vp) {
            return vp.getReturnTop();
        }

        /**
         * Compares target, return container, stub, draggable provider and size only; inPip,
         * position type, start position and draggableView are ignored. Because startPip assigns
         * the draggable provider and size and release clears the provider, equality of one
         * instance changes over a float cycle.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ViewProvider)) return false;

            ViewProvider that = (ViewProvider) o;

            if (!target.equals(that.target)) return false;
            if (returnContainer != null ? !returnContainer.equals(that.returnContainer) : that.returnContainer != null) return false;
            if (callbackStub != null ? !callbackStub.equals(that.callbackStub) : that.callbackStub != null) return false;
            if (draggableViewProvider != null ? !draggableViewProvider.equals(that.draggableViewProvider) : that.draggableViewProvider != null) return false;
            return Arrays.equals(targetSize, that.targetSize);

        }

        /**
         * Hashes the same five fields that equals compares, so the two stay consistent.
         */
        @Override
        public int hashCode() {
            int result = target.hashCode();
            result = 31 * result + (returnContainer != null ? returnContainer.hashCode() : 0);
            result = 31 * result + (callbackStub != null ? callbackStub.hashCode() : 0);
            result = 31 * result + (draggableViewProvider != null ? draggableViewProvider.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(targetSize);
            return result;
        }

        /**
         * Does nothing unless this provider is currently hooked into a draggable view.
         */
        public void smoothClose() {
            if (draggableView != null) {
                draggableView.closeToLeft();
            }
        }

        /**
         * Set where the target view returns to, one of the POSITION_ constants
         */
        public void setReturnPositionType(int minimize) {
            this.returnPositionType = minimize;
        }

        public void setReturnContainer(ViewGroup returnContainer) {
            this.returnContainer = returnContainer;
        }

        /**
         * Set background color of the draggable view, which is associated with a target view
         */
        public void setDraggableBackgroundColor(int color) {
            if (draggableView != null) {
                draggableView.setBackgroundColor(color);
                // Zeroing the background drawable's alpha right after setting the color leaves the
                // new color fully transparent to begin with.
                draggableView.getBackground().setAlpha(0);
            }
        }

        public int getReturnPositionType() {
            return returnPositionType;
        }

        /**
         * Request a layout pass for draggable view so new postion parameters could take effect
         */
        public void requestLayout() {
            if (draggableView != null) {
                draggableView.requestLayout();
            }
        }

        public void setCallbackStub(CallbackStub stub) {
            this.callbackStub = stub;
        }

        private void setDraggableViewProvider(DraggableView.ViewProvider vp) {
            this.draggableViewProvider = vp;
        }

        /**
         * Releases whatever the current manager is floating, not necessarily this provider's
         * target; does nothing if no manager exists.
         */
        public void finishPip() {
            PipManager pm = PipManager.currentInstance();
            if (pm != null) {
                PipManager.releaseFrom(pm);
            }
        }

        private void notifyStartMaximize() {
            if (callbackStub != null) {
                callbackStub.onStartToMaximize();
            }
        }

        private void notifyMaximize() {
            if (callbackStub != null) {
                callbackStub.onMaximized();
            }
        }

        private void notifyStartMinimize() {
            if (callbackStub != null) {
                callbackStub.onStartToMinimize();
            }
        }

        private void notifyMinimize() {
            if (callbackStub != null) {
                callbackStub.onMinimized();
            }
        }

        private void notifyTransitionProgress(float progress) {
            if (callbackStub != null) {
                callbackStub.onTransitionOffsetChanged(progress);
            }
        }

        private void notifyClosedToLeft() {
            if (callbackStub != null) {
                callbackStub.onClosedToLeft();
            }
        }

        private void notifyClosedToRight() {
            if (callbackStub != null) {
                callbackStub.onClosedToRight();
            }
        }

        /**
         * State is updated before the stub is told, so onTargetViewHooked sees isInPip true and
         * draggableView set.
         */
        private void notifyTargetHooked(DraggableView dv) {
            inPip = true;
            draggableView = dv;
            if (callbackStub != null) {
                callbackStub.onTargetViewHooked();
            }
        }

        /**
         * returned is true only when release re-added the target to its return container; state is
         * cleared before the stub is called.
         */
        private void notifyTargetReleased(boolean returned) {
            inPip = false;
            draggableView = null;
            draggableViewProvider = null;
            if (callbackStub != null) {
                callbackStub.onTargetViewReleased(returned);
            }
        }

        public static void dispatchStartMaximize(ViewProvider vp) {
            vp.notifyStartMaximize();
        }

        public static void dispatchMaximize(ViewProvider vp) {
            vp.notifyMaximize();
        }

        public static void dispatchStartMinimize(ViewProvider vp) {
            vp.notifyStartMinimize();
        }

        public static void dispatchMinimize(ViewProvider vp) {
            vp.notifyMinimize();
        }

        public static void dispatchTransitionProgress(ViewProvider vp, float progress) {
            vp.notifyTransitionProgress(progress);
        }

        public static void dispatchClosedToLeft(ViewProvider vp) {
            vp.notifyClosedToLeft();
        }

        public static void dispatchClosedToRight(ViewProvider vp) {
            vp.notifyClosedToRight();
        }

        public static void dispatchTargetHooked(ViewProvider vp, DraggableView dv) {
            vp.notifyTargetHooked(dv);
        }

        public static void dispatchTargetReleased(ViewProvider vp, boolean returned) {
            vp.notifyTargetReleased(returned);
        }

        public static void assignDraggableViewProvider(ViewProvider vp, DraggableView.ViewProvider dvp) {
            vp.setDraggableViewProvider(dvp);
        }
    }

    private static final String TAG = "PipManager";

    /**
     * At most one manager exists; it is replaced when a different activity asks for it and nulled
     * by clear.
     */
    private static PipManager instance;

    private static PipManager getInstance() {
        return instance;
    }

    /**
     * Asking from another activity first clears the old manager, which returns any floating target
     * and unregisters its lifecycle callbacks, then builds a fresh one.
     */
    public static PipManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PipManager(activity);
        } else if (activity != instance.parentActivity) {
            PipManager.clear(instance);
            instance = new PipManager(activity);
        }
        return instance;

    }

    public static PipManager currentInstance() { return getInstance(); }

    /**
     * The pending provider is dropped before release, so tearing down never launches a queued
     * float in an activity being cleared.
     */
    private static void clear(PipManager pipManager) {
        pipManager.pendingViewProvider = null;
        pipManager.release();
        pipManager.parentActivity.getApplication().unregisterActivityLifecycleCallbacks(instance);
        pipManager.parentActivity = null;
        if (pipManager == instance) {
            instance = null;
        }
    }

    private Activity parentActivity;

    private DraggableView draggableView;

    private ViewProvider viewProvider;

    private CallbackStub currentStub;

    private ViewProvider pendingViewProvider;

    private PipManager(Activity activity) {
        this.parentActivity = activity;
        parentActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The listener is detached before the target is released so no drag events reach this manager
     * while viewProvider is being nulled.
     */
    private void release() {
        if (draggableView != null) {
            draggableView.setDraggableListener(null);
            draggableView.releaseTarget();
            ((ViewGroup) parentActivity.getWindow().getDecorView()).removeView(draggableView);
            draggableView = null;
        }
        if (viewProvider != null) {
            // The target is re-attached filling its container (-1, -1 is MATCH_PARENT) only when
            // the container is visible; otherwise it is left detached and the release is reported
            // with false.
            if (ViewProvider.returnContainerOf(viewProvider) != null && ViewProvider.returnContainerOf(viewProvider).isShown()) {
                ViewProvider.returnContainerOf(viewProvider).addView(ViewProvider.targetOf(viewProvider), -1, -1);
                ViewProvider.dispatchTargetReleased(viewProvider, true);
            } else {
                ViewProvider.dispatchTargetReleased(viewProvider, false);
            }
            viewProvider = null;
        }
        currentStub = null;
        // Runs after draggableView and viewProvider are cleared, so this startPip call takes the
        // branch that actually hooks the queued target.
        if (pendingViewProvider != null) {
            startPip(pendingViewProvider, ViewProvider.startPositionOf(pendingViewProvider) , ViewProvider.targetSizeOf(pendingViewProvider));
            pendingViewProvider = null;
        }
    }

    /**
     * These forward drag events to the current provider; the listener is set only after
     * viewProvider is assigned in startPip and removed before viewProvider is nulled in release.
     */
    @Override
    public void onStartToMaximize() {
        ViewProvider.dispatchStartMaximize(viewProvider);
    }

    @Override
    public void onMaximized() {
        ViewProvider.dispatchMaximize(viewProvider);
    }

    @Override
    public void onStartToMinimize() {
        ViewProvider.dispatchStartMinimize(viewProvider);
    }

    @Override
    public void onMinimized() {
        ViewProvider.dispatchMinimize(viewProvider);
    }

    @Override
    public void onTransitionOffsetChanged(float offset) {
        ViewProvider.dispatchTransitionProgress(viewProvider, offset);
    }

    @Override
    public void onClosedToLeft() {
        ViewProvider.dispatchClosedToLeft(viewProvider);
    }

    @Override
    public void onClosedToRight() {
        ViewProvider.dispatchClosedToRight(viewProvider);
    }

    /**
     * Reports on the presence of a hooked provider, not on whether a draggable view exists.
     */
    public boolean isInPip() {
        return viewProvider != null;
    }

    /**
     * Set up parameters to hook target view into a draggable view to float above current UI hierarchy
     * @param vp the view provider to describe the target view
     */
    public void startPip(ViewProvider vp) {
        // Captures the target's current place and size; e.g. a 1080x608 view at window (0, 300)
        // starts floating from {0, 300} with size {1080, 608}.
        int[] start = new int[2];
        View target = ViewProvider.targetOf(vp);
        target.getLocationInWindow(start);
        startPip(vp, start, new int[]{target.getWidth(), target.getHeight()});
    }

    public void startPip(final ViewProvider vp, final int[] start, int[] targetSize) {
        // While another view is floating, the current one is animated closed and the new provider
        // is only queued; it launches when release runs. Only the most recently queued provider is
        // kept.
        if (draggableView != null) {
                // Slow close viewProvider and keep target, callbackStub to use later
                stopPip();
                pendingViewProvider = vp;

            ViewProvider.setInPip(vp, false);
            ViewProvider.setStartPosition(pendingViewProvider, start);
            ViewProvider.setTargetSize(pendingViewProvider, targetSize);
        } else {
            viewProvider = vp;
            currentStub = ViewProvider.callbackStubOf(vp);

            ViewProvider.setInPip(viewProvider, true);
            ViewProvider.setStartPosition(viewProvider, start);
            ViewProvider.setTargetSize(viewProvider, targetSize);

            final View target = ViewProvider.targetOf(viewProvider);
            // The target must be attached to a ViewGroup parent here, since it is removed from
            // that parent below.
            ViewGroup parent = (ViewGroup) target.getParent();

            // Return coordinates are asked of vp each time, so changes to its return type or
            // container after startPip take effect on the next layout.
            DraggableView.ViewProvider draggableViewProvider = new DraggableView.ViewProvider(target, start[0], start[1], targetSize[0], targetSize[1]) {
                @Override
                public int getReturnLeft() {
                    return vp != null ? ViewProvider.returnLeftOf(vp) : super.getReturnLeft();
                }

                @Override
                public int getReturnTop() {
                    return vp != null ? ViewProvider.returnTopOf(vp) : super.getReturnTop();
                }
            };
            // Android throws when a view that still has a parent is added to another ViewGroup, so
            // the target is detached before the draggable view is built around it.
            parent.removeView(target);

            ViewProvider.assignDraggableViewProvider(viewProvider, draggableViewProvider);

            draggableView = new DraggableView(parentActivity, draggableViewProvider);
            // Captured so the layout listener can tell whether this manager has since moved on to
            // a different draggable view.
            final DraggableView hookedView = draggableView;

            ((ViewGroup) parentActivity.getWindow().getDecorView()).addView(draggableView, -1 ,-1);

            // Minimize the draggable view when target view lays out complete
            target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A stale listener just removes itself; otherwise it waits until the target
                    // has a non-zero width, so a first pass with right - left = 0 keeps listening,
                    // and then minimizes exactly once.
                    if (PipManager.peekDraggableView(PipManager.this) != hookedView) {
                        target.removeOnLayoutChangeListener(this);
                    } else if (right - left > 0) {
                        PipManager.peekDraggableView(PipManager.this).minimize();
                        PipManager.peekDraggableView(PipManager.this).requestLayout();
                        target.removeOnLayoutChangeListener(this);
                    }
                }
            });

            draggableView.setDraggableListener(this);

            Resources res = parentActivity.getResources();
            // The right margin is the pip margin; the bottom adds the bottom navigation height,
            // e.g. 48 px + 168 px = 216 px, keeping the floating view above that bar.
            int margin = res.getDimensionPixelSize(R.dimen.pip_dragview_margin_right);
            int bottomMargin = margin
                    + res.getDimensionPixelSize(R.dimen.bottom_navigation_height);

            draggableView.setTopViewMarginBottom(bottomMargin);
            draggableView.setTopViewMarginRight(margin);

            // Dispatched last, once the draggable view is in the window and configured, so the
            // stub sees a complete setup.
            ViewProvider.dispatchTargetHooked(viewProvider, draggableView);



        }
    }

    /**
     * Only starts the close animation; the target is not returned until release runs.
     */
    public void stopPip() {
        if (draggableView != null) {
           draggableView.closeToLeft();
        }
    }

    @Nullable
    public View getDraggableView() {
        return draggableView;
    }

    public CallbackStub getCurrentStub() {
        return currentStub;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Only the destruction of the activity this manager belongs to clears it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == parentActivity) {
            PipManager.clear(this);
        }
    }

    /**
     * Lets the anonymous layout listener and other classes read the current draggable view.
     */
    public static DraggableView peekDraggableView(PipManager pm) {
        return pm.draggableView;
    }

    public static void releaseFrom(PipManager pm) {
        pm.release();
    }
}

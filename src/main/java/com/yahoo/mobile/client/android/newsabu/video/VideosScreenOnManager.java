/*
 * Keeps the activity window's FLAG_KEEP_SCREEN_ON in step with a count of enable requests, by
 * installing itself as the window's Window.Callback in place of the one already there. Each
 * callback method forwards to that earlier callback, held weakly; if it has been collected,
 * boolean methods return false and view or action-mode methods return null. getInstance caches one
 * manager per activity, so repeated calls reuse the same wrapper rather than wrapping it again.
 * toggleKeepScreenOn changes the count and applies the flag at once. onWindowAttributesChanged
 * records whether the flag is set and posts a recheck, so a flag change made elsewhere is undone
 * on the next handler turn if it disagrees with the count.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.common.util.NewsLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class enables keep the screen on easily for a given activity window.
 * Example:
 * VideosScreenOnManager.getInstance(activity).toggleKeepScreenOn(enable);
 */
class VideosScreenOnManager implements Window.Callback {

    private static final String TAG               = "VideosScreenOnManager";
    /**
     * Keys are weak, so an entry can go once its activity is collected; the map has no locking, so
     * getInstance should be called from one thread.
     */
    private static final Map<Activity,VideosScreenOnManager> map = new WeakHashMap<Activity, VideosScreenOnManager>();

    /**
     * Last flag state seen in onWindowAttributesChanged, which is its only writer; it stays false
     * until the first attribute change arrives.
     */
    private boolean keepScreenOn;
    /**
     * Outstanding enable requests; it never goes below zero because toggleKeepScreenOn only
     * decrements a positive count.
     */
    private int screenOnCount;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the first
     * getInstance call for an activity must run on a looper thread.
     */
    private final Handler handler;

    private final WeakReference<Window.Callback> originalCallbackRef;
    private final WeakReference<Activity>        activityWeakReference;

    /**
     * Compares the wanted state (count above zero) with the observed flag, and adds or clears the
     * flag only when they differ. For example, with count 1 and keepScreenOn false, addFlags fires
     * onWindowAttributesChanged. That sets keepScreenOn to true and posts this runnable again, and
     * the second run finds nothing to change.
     */
    private Runnable recheckRunnable = new Runnable(){
        @Override
        public void run() {
            // The activity is only weakly held; once it is gone the recheck does nothing.
            if(activityWeakReference.get() !=null) {
                Window window = activityWeakReference.get().getWindow();
                if (screenOnCount > 0) {
                    if (!keepScreenOn) {
                        NewsLog.i(TAG, "recheckRunnable run enable keepScreen on");
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    if (keepScreenOn) {
                        NewsLog.i(TAG, "recheckRunnable run disable keepScreen on");
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }
    };

    /**
     * The current callback must be read before setCallback(this) runs; otherwise getCallback would
     * return this manager and every forward would call back into itself.
     */
    private VideosScreenOnManager(@NonNull Activity activity) {
        screenOnCount = 0;
        this.originalCallbackRef =  new WeakReference<Window.Callback>(activity.getWindow().getCallback());
        this.activityWeakReference = new WeakReference<Activity>(activity);
        handler = new Handler();
        activity.getWindow().setCallback(this);
    }

    /**
     * Look-up-or-create per activity; building a second manager for the same window would wrap the
     * first one and split the count.
     */
    static public VideosScreenOnManager getInstance(@NonNull Activity activity) {
        VideosScreenOnManager videosScreenOnManager = map.get(activity);
        if (videosScreenOnManager == null) {
            videosScreenOnManager = new VideosScreenOnManager(activity);
            map.put(activity, videosScreenOnManager);
        }
        return videosScreenOnManager;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Forwarding pattern shared by the dispatch methods below: a collected original callback
        // makes the event count as unhandled (false).
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onActionModeFinished(mode);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onActionModeStarted(mode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onAttachedToWindow();
        }
    }

    @Override
    public void onContentChanged() {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().onCreatePanelMenu(featureId, menu);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        // Null when the original callback is gone, as a view-returning method needs.
        return (originalCallbackRef.get()==null) ? null : originalCallbackRef.get().onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return originalCallbackRef.get() != null && originalCallbackRef.get().onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return originalCallbackRef.get() != null && originalCallbackRef.get().onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // This is where it catches the window flag changes
        // Here it is watching the keep screen on changes.
        keepScreenOn =  ((attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) >0);

        // Re-apply the expected keep screen on state afterwards.
        handler.removeCallbacks(recheckRunnable);
        // Removing first leaves at most one recheck pending, so a burst of attribute changes ends
        // in a single recheck after all of them.
        handler.post(recheckRunnable);

        // Forwarded after the recheck is scheduled, so the original callback still sees every
        // attribute change, including the ones this class causes.
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (originalCallbackRef.get() != null) {
            originalCallbackRef.get().onWindowFocusChanged(hasFocus);
        }
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return originalCallbackRef.get()==null ? null : originalCallbackRef.get().onWindowStartingActionMode(callback);
    }

    /**
     * Update the keep screen on count. The screen is kept on while the count is greater than zero.
     * @param flag if true, the count is incremented. When false, the count is decremented if positive.
     */
    public void toggleKeepScreenOn(boolean flag){
        if(flag){
            // Example: enable, enable, disable gives 1, 2, 1, so the flag stays on until a second
            // disable brings the count to 0.
            screenOnCount++;
        }else if(screenOnCount>0){
            screenOnCount--;
        }
        NewsLog.i(TAG, "toggleKeepScreenOn screenOn = "+keepScreenOn+" keepScreenOn = "+flag+" screenOnCount = "+screenOnCount);
        handler.removeCallbacks(recheckRunnable);
        // Runs synchronously, so the flag is applied before this method returns, and any posted
        // recheck is cancelled first.
        recheckRunnable.run();
    }

    @Override
    @TargetApi(23)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The API 23 overloads forward in the same way as their older counterparts.
        return originalCallbackRef.get() != null && originalCallbackRef.get().onSearchRequested(searchEvent);
    }

    @Override
    @TargetApi(23)
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return originalCallbackRef.get()==null ? null : originalCallbackRef.get().onWindowStartingActionMode(callback, type);
    }
}

/*
 * When run, reads the caption container and support action bar from the activity and hides both.
 */
package overlays;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.yahoo.android.slideshow.activity.ActionBarOverlaySlideshowActivity;

/**
 * Hides the caption and the toolbar of the overlay slideshow together.
 */
public class HideOverlaysTask implements Runnable {
    public final ActionBarOverlaySlideshowActivity activity;

    public HideOverlaysTask(ActionBarOverlaySlideshowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mCaptionContainer.setVisibility(View.GONE);
        ActionBar actionBar = activity.getSupportActionBar();
        // With no action bar set, only the caption is hidden.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}

/*
 * When run, reads the caption container and support action bar from the activity and makes both
 * visible.
 */
package overlays;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.yahoo.android.slideshow.activity.ActionBarOverlaySlideshowActivity;

/**
 * Shows the caption and the toolbar of the overlay slideshow together.
 */
public class ShowOverlaysTask implements Runnable {
    public final ActionBarOverlaySlideshowActivity activity;

    public ShowOverlaysTask(ActionBarOverlaySlideshowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mCaptionContainer.setVisibility(View.VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        // With no action bar set, only the caption is shown.
        if (actionBar != null) {
            actionBar.show();
        }
    }
}

package com.yahoo.mobile.client.android.newsabu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page's full-screen video, as the article's web view hands it to the app's chrome client. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoFullscreenTest {
    @Test
    public void theVideoGoesFullScreenInADialogAndBackToPortrait() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenWebChromeClient client = new FullScreenWebChromeClient(activity);
        View video = new View(activity);

        client.onShowCustomView(video, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        YFullscreenDialogFragment dialog =
                (YFullscreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fullScreen");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(dialog.getContentView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        client.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fullScreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // a second video starts afresh in the same dialog
        View next = new View(activity);
        client.onShowCustomView(next, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog.getContentView(), next.getParent());
        assertFalse(activity.isFinishing());
    }
}

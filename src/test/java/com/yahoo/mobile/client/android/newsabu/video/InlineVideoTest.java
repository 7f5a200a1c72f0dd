package com.yahoo.mobile.client.android.newsabu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.video.AbuVideoViewImpl;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The app's inline player over the video SDK, as the VOD page sets it up (no renderer here: up to the player's state). */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoTest {

    @Test
    public void theVideoIsBuiltIntoItsContainerWithTheAppsControlsAndMute() throws Exception {
        YVideoSdkStartTest.startSdk();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ImageView play = new ImageView(activity);
        ContentVideoManager manager = new ContentVideoManager();
        manager.initializeVideoElements("Article_Detail", root, "v-news-1", activity, "", R.color.black,
                new int[] {640, 360}, play, null, "all");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = (ViewGroup) root.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof AbuVideoViewImpl);
        assertEquals("v-news-1", manager.getCurrentVideo().getLink());
        YVideoToolbox toolbox = manager.getPresentation().getPlayer();

        manager.setMute(true);
        assertTrue(toolbox.getIsMuted());
        manager.setMute(false);
        assertFalse(toolbox.getIsMuted());

        // the play button starts the video's load (no renderer here to go further); the metadata service's answer
        // (here its failure: no server) reaches the player through the main looper, so it is read before that runs
        assertFalse(manager.isPlaying());
        play.performClick();
        assertTrue(manager.isPlaying());
    }

    /** A feed video restored from a state that holds no player state leaves its container on unbind. */
    @Test
    public void aVideoRestoredWithoutAPlayerStateIsUnbound() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ContentVideoManager manager = new ContentVideoManager();
        ContentVideoManager.RetainedState state = new ContentVideoManager.RetainedState(null,
                Collections.singletonList(new ContentVideoManager.UuidParam("v-news-1", "")), 0, 0);
        manager.initializeFromState("AdVideo", root, state, activity, R.color.black, new int[] {640, 360},
                new ImageView(activity), null, null, false, "feed-content");
        assertEquals(1, root.getChildCount());

        manager.unbindVideoContainer();
        assertEquals(0, root.getChildCount());
    }
}

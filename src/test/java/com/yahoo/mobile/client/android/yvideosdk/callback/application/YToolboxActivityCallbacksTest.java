/*
 * Checks that destroying one activity tears down only the toolboxes tied to it. Two activities
 * each get a toolbox, a container view and a player, all held in weak maps that are handed to
 * YToolboxActivityCallbacks. The callback then removes and destroys the entries of the destroyed
 * activity and leaves the other activity's entries in place.
 */
package com.yahoo.mobile.client.android.yvideosdk.callback.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerBuilder;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolboxWithActivity;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A toolbox goes with its activity: destroying the activity destroys the toolbox and forgets it,
 * while another activity's toolbox stays.
 */
@RunWith(RobolectricTestRunner.class)
public class YToolboxActivityCallbacksTest {

    @Test
    public void destroyedActivityTakesItsToolboxesAlong() {
        // Both activities go through Robolectric's full set-up, so each is live before one of them
        // is destroyed.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        Activity staying = Robolectric.buildActivity(Activity.class).setup().get();
        InputOptions options = InputOptions.builder().videoUUid("uuid-1").build();
        YVideoToolboxWithActivity goneToolbox = new YVideoToolboxWithActivity(gone, options);
        YVideoToolboxWithActivity stayingToolbox = new YVideoToolboxWithActivity(staying, options);

        // The callbacks object edits these weak maps in place, so the asserts read the same maps.
        // The test's local variables keep the keys strongly reachable, so garbage collection
        // cannot clear entries before the asserts run.
        WeakHashMap<ViewGroup, WeakReference<YVideoToolboxWithActivity>> instances = new WeakHashMap<>();
        // Left empty, so the destroy path runs with no builder for either toolbox.
        WeakHashMap<YVideoToolboxWithActivity, YVideoPlayerBuilder> loaders = new WeakHashMap<>();
        WeakHashMap<YVideoToolboxWithActivity, YVideoPlayer> players = new WeakHashMap<>();
        FrameLayout goneContainer = new FrameLayout(gone);
        FrameLayout stayingContainer = new FrameLayout(staying);
        instances.put(goneContainer, new WeakReference<>(goneToolbox));
        instances.put(stayingContainer, new WeakReference<>(stayingToolbox));
        players.put(goneToolbox, new YVideoPlayer(goneToolbox));
        players.put(stayingToolbox, new YVideoPlayer(stayingToolbox));

        // Only the first activity is passed, so every entry found for the second activity must
        // survive the call.
        new YToolboxActivityCallbacks(instances, loaders, players).onActivityDestroyed(gone);

        assertTrue(goneToolbox.isDestroyed());
        // The container is found through the toolbox inside its weak reference, whose activity is
        // the destroyed one.
        assertFalse(instances.containsKey(goneContainer));
        assertFalse(players.containsKey(goneToolbox));
        assertFalse(stayingToolbox.isDestroyed());
        assertTrue(instances.containsKey(stayingContainer));
    }
}

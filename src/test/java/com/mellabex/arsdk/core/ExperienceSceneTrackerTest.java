/*
 * Drives ExperienceSceneTracker from a real Store: an experience is loaded from JSON and selected
 * in AR mode, and its selected object is added to a Sceneform scene and placed. Each dispatch is
 * followed by an onFrameUpdated call before the node's parent is checked, so the test shows what
 * one frame does after each store action.
 */
package com.mellabex.arsdk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.SceneView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A reset takes the placed object out of the AR scene on the next frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExperienceSceneTrackerTest {

    @After
    public void tearDown() {
        DebugLog.INSTANCE.setServiceLocator(null);
    }

    @Test
    public void resetRemovesThePlacedObjectFromTheScene() throws Exception {
        Store<AppState> store = new Store<>(new AppState(), AppReducer.INSTANCE);
        JSONObject json = new JSONObject("{\"uid\":\"exp1\",\"objects\":[{\"uid\":\"chair\",\"scene\":\"https://localhost/chair.glb\"}],"
                + "\"modes\":{\"BACK_PLACE\":[\"chair\"]}}");
        store.dispatch(new ExperiencesLoadedEvent(Collections.singletonList(ARExperience.fromJson(json, "key", null))));
        store.dispatch(new SelectExperienceAction("key", "exp1", ExperienceMode.BACK_PLACE, AppState.Experience.DisplayMode.Ar));
        // The store reaches the rest of the SDK only through the static DebugLog service locator,
        // which tearDown clears.
        DebugLog.INSTANCE.setServiceLocator(new ServiceLocator(Collections.singletonMap(Store.class, store)));

        Application context = RuntimeEnvironment.getApplication();
        Scene scene = new SceneView(context).getScene();
        ExperienceSceneTracker tracker = new ExperienceSceneTracker(context, new SceneDataSource(), new SceneDataSink(), scene);
        ObjectEntity chair = store.getState().getExperience().getSelectedObject();
        scene.addChild(chair);
        store.dispatch(new NodePlacedAction(chair, null));
        tracker.onFrameUpdated();
        // After placement, a frame leaves the node attached to the scene.
        assertSame(scene, chair.getParent());

        store.dispatch(new ResetAction());
        tracker.onFrameUpdated();
        // After ResetAction, the next frame detaches the node, leaving it with no parent.
        assertNull(chair.getParent());
    }
}

/*
 * Builds a Store over AppState with AppReducer and registers the finish and relaunch sagas, both
 * in the saga registry and as side effects of their trigger actions. It then loads one experience
 * from JSON, marks camera permission as granted, selects the experience in AR mode, and publishes
 * the store and a logger through DebugLog's service locator before the view is built. A single
 * doFrame must write NotTracking planes and LowLight lighting into the experience's tracking
 * state, and dispatching FinishTriggerAction must leave no current experience.
 */
package com.mellabex.arsdk.ui.views.sceneview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.mellabex.arsdk.core.ARExperience;
import com.mellabex.arsdk.core.AppReducer;
import com.mellabex.arsdk.core.AppState;
import com.mellabex.arsdk.core.DebugLog;
import com.mellabex.arsdk.core.ExperienceFinishSaga;
import com.mellabex.arsdk.core.ExperienceMode;
import com.mellabex.arsdk.core.ExperienceRelaunchSaga;
import com.mellabex.arsdk.core.ExperiencesLoadedEvent;
import com.mellabex.arsdk.core.FinishTriggerAction;
import com.mellabex.arsdk.core.LightEstimationState;
import com.mellabex.arsdk.core.Logger;
import com.mellabex.arsdk.core.PermissionRequestAction;
import com.mellabex.arsdk.core.PlaneTrackingState;
import com.mellabex.arsdk.core.RelaunchTriggerAction;
import com.mellabex.arsdk.core.SelectExperienceAction;
import com.mellabex.arsdk.core.ServiceLocator;
import com.mellabex.arsdk.core.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The AR scene view reports what each frame tracks to the store, and tears down when the experience finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArExperienceSceneViewTest {

    @After
    public void tearDown() {
        // The service locator is held by the DebugLog singleton, so clearing it after each test
        // keeps this store and logger from reaching later tests.
        DebugLog.INSTANCE.setServiceLocator(null);
    }

    @Test
    public void frameReportsTrackingAndFinishTearsTheViewDown() throws Exception {
        Store<AppState> store = new Store<>(new AppState(), AppReducer.INSTANCE);
        ExperienceFinishSaga finish = new ExperienceFinishSaga();
        ExperienceRelaunchSaga relaunch = new ExperienceRelaunchSaga();
        store.getSagaRegistry().getSagas().put(ExperienceFinishSaga.class, finish);
        store.getSagaRegistry().getSagas().put(ExperienceRelaunchSaga.class, relaunch);
        // computeIfAbsent creates the side-effect list for an action class the first time it is
        // needed. SagaSideEffect is an inner class bound to this store, hence store.new.
        store.getSideEffects().computeIfAbsent(FinishTriggerAction.class, k -> new ArrayList<>()).add(store.new SagaSideEffect(finish));
        store.getSideEffects().computeIfAbsent(RelaunchTriggerAction.class, k -> new ArrayList<>()).add(store.new SagaSideEffect(relaunch));
        // The experience uid (exp1) and its BACK_PLACE mode match the SelectExperienceAction
        // below, and the object chair is the one listed for that mode.
        JSONObject json = new JSONObject("{\"uid\":\"exp1\",\"objects\":[{\"uid\":\"chair\",\"scene\":\"https://localhost/chair.glb\"}],"
                + "\"modes\":{\"BACK_PLACE\":[\"chair\"]}}");
        // The key passed to fromJson is the same key used when selecting the experience.
        store.dispatch(new ExperiencesLoadedEvent(Collections.singletonList(ARExperience.fromJson(json, "key", null))));
        store.dispatch(new PermissionRequestAction(PermissionRequestAction.Permission.Camera, AppState.PermissionState.Granted));
        store.dispatch(new SelectExperienceAction("key", "exp1", ExperienceMode.BACK_PLACE, AppState.Experience.DisplayMode.Ar));
        Map<Class<?>, Object> services = new HashMap<>();
        services.put(Store.class, store);
        services.put(Logger.class, new Logger("ARSDK", null));
        // The locator is set only once the store state is prepared and before the view is created,
        // so the view's lookups find this store and logger.
        DebugLog.INSTANCE.setServiceLocator(new ServiceLocator(services));

        ArExperienceSceneView view = new ArExperienceSceneView(RuntimeEnvironment.getApplication());
        // One frame at timestamp 0 is enough for the tracking state below to be written.
        view.doFrame(0L);
        AppState.Experience.Tracking tracking = store.getState().getExperience().getTracking();
        assertEquals(PlaneTrackingState.NotTracking, tracking.getPlanes());
        assertEquals(LightEstimationState.LowLight, tracking.getLightingState());

        // The finish saga ends the experience only once the view's teardown handler has completed.
        store.dispatch(new FinishTriggerAction());
        assertNull(store.getState().getExperience());
    }
}

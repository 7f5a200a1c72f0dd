/*
 * Tests the SDK's Store with AppReducer on one experience of two objects, chair and lamp, which
 * setUp loads and selects in AR. The first test follows selection and mute actions through the
 * state and through a selector subscription. The second undoes a placement with a relaunch. The
 * third wires ExperienceFinishSaga into the store by hand and shows that the experience stays
 * until the saga's pending handler completes.
 */
package com.mellabex.arsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

/** The SDK's store: actions reduce the state, subscribers hear changes, sagas finish the experience. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTest {

    /**
     * A new store for each test, filled by setUp.
     */
    private Store<AppState> store;

    @Before
    public void setUp() throws Exception {
        store = new Store<>(new AppState(), AppReducer.INSTANCE);
        JSONObject json = new JSONObject("{\"uid\":\"exp1\",\"objects\":["
                + "{\"uid\":\"chair\",\"scene\":\"https://localhost/chair.glb\"},"
                + "{\"uid\":\"lamp\",\"scene\":\"https://localhost/lamp.glb\"}],"
                + "\"modes\":{\"BACK_PLACE\":[\"chair\",\"lamp\"]},"
                + "\"carouselItems\":[{\"uids\":[\"chair\",\"lamp\"],\"selectedIndex\":1}]}");
        store.dispatch(new ExperiencesLoadedEvent(Collections.singletonList(ARExperience.fromJson(json, "key", null))));
        store.dispatch(new SelectExperienceAction("key", "exp1", ExperienceMode.BACK_PLACE, AppState.Experience.DisplayMode.Ar));
    }

    @Test
    public void selectingAnExperienceAndAnObjectReducesTheState() {
        AppState.Experience experience = store.getState().getExperience();
        assertNotNull(experience);
        assertEquals(2, experience.getObjects().size());
        // selectedIndex 1 into the carousel item's uids chair, lamp makes lamp the starting
        // selection.
        assertEquals("lamp", experience.getSelectedObject().getId());

        List<Object> seen = new ArrayList<>();
        // The listener is called at once with the current selection and again when the selected
        // value changes.
        Subscription subscription = store.subscribe(state -> state.getExperience().getSelectedObject(), selected -> {
            seen.add(selected.getId());
            return Unit.INSTANCE;
        });
        store.dispatch(new SelectCarouselItemAction(experience.getObjects().get(0)));
        store.dispatch(new MuteAction(true)); // selection unchanged: not reported again
        subscription.unsubscribe();
        // After unsubscribe, switching back to lamp adds nothing, so seen ends as lamp, chair.
        store.dispatch(new SelectCarouselItemAction(experience.getObjects().get(1)));

        assertEquals(java.util.Arrays.asList("lamp", "chair"), seen);
        assertTrue(store.getState().getExperience().getMuted());
    }

    @Test
    public void aRelaunchDropsThePlacedObject() {
        store.dispatch(new NodePlacedAction(store.getState().getExperience().getObjects().get(0), null));
        store.dispatch(new ExperienceRelaunchedAction());
        assertNull(store.getState().getExperience().getAnchor());
    }

    @Test
    public void finishSagaWaitsForItsHandlersThenEndsTheExperience() {
        ExperienceFinishSaga saga = new ExperienceFinishSaga();
        store.getSagaRegistry().getSagas().put(ExperienceFinishSaga.class, saga);
        // SagaSideEffect is an inner class of Store, so it is created with store.new. Both
        // registrations must come before the dispatch, or FinishTriggerAction has no saga to run.
        store.getSideEffects().computeIfAbsent(FinishTriggerAction.class, k -> new ArrayList<>())
                .add(store.new SagaSideEffect(saga));
        List<CompletableFuture<Unit>> pending = new ArrayList<>();
        // The handler keeps its future instead of completing it, which holds the saga open.
        saga.addTrigger((TriggerHandler<FinishTriggerAction>) (action, future) -> pending.add(future),
                SagaFactory.Priority.Normal);

        store.dispatch(new FinishTriggerAction());
        assertEquals(1, pending.size());
        // While the handler is pending, the experience is marked finished but not yet removed.
        assertTrue(store.getState().getExperience().getFinished());

        pending.get(0).complete(Unit.INSTANCE);
        // Completing the future ends the experience and leaves the store unpaused.
        assertNull(store.getState().getExperience());
        assertFalse(store.getState().getPaused());
    }
}

/*
 * Robolectric tests of PipManager moving a view into a floating DraggableView and back. Each test
 * hosts a 200 by 100 target view in a FrameLayout of a fresh Activity. startPip() wraps the target
 * and a RecordingStub in a ViewProvider, hands it to the manager for that activity and runs half a
 * second of looper time. The stub appends each reported step to events. The tests check the
 * target's parent, scale and translation, together with the order of those events.
 */
package com.yahoo.mobile.client.android.newsabu.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.newsabu.view.draggable.DraggableView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PipManagerTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout container;
    private View target;
    private final List<String> events = new ArrayList<>();

    /** Records what the floating view reports; a close ends the PiP, as the video player's stub does. */
    private final class RecordingStub extends PipManager.CallbackStub {
        /**
         * Set after the provider is built, because the provider's constructor takes this stub.
         */
        PipManager.ViewProvider provider;

        RecordingStub() {
            super("video");
        }

        @Override public void onStartToMaximize() { events.add("startMaximize"); }
        @Override public void onMaximized() { events.add("maximized"); }
        @Override public void onStartToMinimize() { events.add("startMinimize"); }
        @Override public void onMinimized() { events.add("minimized"); }
        /**
         * Offset changes are not recorded, so events holds only the state changes the tests
         * compare.
         */
        @Override public void onTransitionOffsetChanged(float offset) { }
        @Override public void onTargetViewHooked() { events.add("hooked"); }
        @Override public void onTargetViewReleased(boolean returning) { events.add("released:" + returning); }

        @Override
        public void onClosedToLeft() {
            events.add("closedLeft");
            provider.finishPip();
        }

        @Override
        public void onClosedToRight() {
            events.add("closedRight");
            provider.finishPip();
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        target = new View(activity);
        container.addView(target, 200, 100);
        activity.setContentView(container);
        // Runs only the main looper tasks already due, leaving the clock where it is.
        idle(0);
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy so it does not stay resumed after the
        // test.
        controller.pause().stop().destroy();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private PipManager.ViewProvider startPip() {
        RecordingStub stub = new RecordingStub();
        PipManager.ViewProvider provider = new PipManager.ViewProvider(target, stub);
        stub.provider = provider;
        PipManager.getInstance(activity).startPip(provider);
        // 500 ms of looper time passes before returning, so the asserts see the minimized end
        // state rather than a step on the way.
        idle(500);
        return provider;
    }

    @Test
    public void startPipFloatsTheTargetMinimizedAndStopPipReturnsIt() {
        PipManager.ViewProvider provider = startPip();
        PipManager manager = PipManager.getInstance(activity);

        assertTrue(manager.isInPip());
        assertTrue(provider.isInPip());
        View floating = manager.getDraggableView();
        // The floating view replaces the container as the target's parent. The floating view is
        // itself a child of the window's decor view.
        assertSame(floating, target.getParent());
        assertSame(activity.getWindow().getDecorView(), floating.getParent());
        assertTrue(((DraggableView) floating).isMinimized());
        // Minimized, the target keeps its 200 by 100 layout but draws at half scale.
        assertEquals(0.5f, target.getScaleX(), 0.001f);
        assertTrue(events.contains("hooked"));
        assertTrue(events.contains("minimized"));

        manager.stopPip();
        idle(500);

        assertFalse(manager.isInPip());
        assertSame(container, target.getParent());
        assertEquals(1f, target.getScaleX(), 0.001f);
        // stopPip closes the floating view to the left. The target is then released with returning
        // true, back in its container at full scale.
        assertEquals(List.of("closedLeft", "released:true"), events.subList(events.size() - 2, events.size()));
    }

    private void drag(View view, float fromX, float fromY, float toX) {
        long t = SystemClock.uptimeMillis();
        // The three events share one down time, are 10 ms apart and move only along x, so the
        // whole move of toX minus fromX takes 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, fromY, 0));
        idle(500);
    }

    @Test
    public void aShortDragSnapsBackAndAFlingOutClosesTheFloatingView() {
        startPip();
        DraggableView floating = (DraggableView) PipManager.getInstance(activity).getDraggableView();
        // The touch point is 10 px inside the target's drawn top-left corner, found from its
        // layout position plus the translation that places the minimized view.
        float x = target.getLeft() + target.getTranslationX() + 10;
        float y = target.getTop() + target.getTranslationY() + 10;
        float restX = target.getTranslationX();

        // A 20 px move does not close the view. It stays minimized and settles back to within 0.5
        // px of its rest translation.
        drag(floating, x, y, x + 20);
        assertTrue(floating.isMinimized());
        assertEquals(restX, target.getTranslationX(), 0.5f);
        assertSame(floating, target.getParent());

        // A 300 px move in 20 ms throws the view off to the right. That closes it through the stub
        // and returns the target to the container.
        drag(floating, x, y, x + 300);
        assertTrue(events.contains("closedRight"));
        assertSame(container, target.getParent());
    }
}

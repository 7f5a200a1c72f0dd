/*
 * Drives OPSSEnableGestureListener with synthetic MotionEvent sequences and records each
 * GestureOutcome it reports into a list. event() builds a bare event with the given action and
 * pointer count, and the SECOND_POINTER constants encode a pointer-down or pointer-up for pointer
 * index 1. One test holds two fingers across a sleep longer than a lowered threshold and expects
 * OPSS followed by an ordinary tap. The other lifts the second finger at once and expects only a
 * tap.
 */
package com.valsatec.mobile.client.android.opss.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class OPSSEnableGestureListenerTest {
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list and a
     * fresh listener wired to outcomes::add.
     */
    private final List<GestureOutcome> outcomes = new ArrayList<>();
    private final OPSSEnableGestureListener listener = new OPSSEnableGestureListener(outcomes::add);

    private static MotionEvent event(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // MotionEvent.obtain needs pointerCount entries in both arrays. Each pointer gets a
        // distinct id and is left at zero coordinates.
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta state, button state, device, edge
        // flags, source and flags are 0, and x/y precision is 1.
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT, so OR-ing in 1 marks
     * pointer 1 while getActionMasked still yields the pointer-down or pointer-up action.
     */
    private static final int SECOND_POINTER_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_POINTER_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void twoFingerLongPressOpensTheOverlay() throws InterruptedException {
        // With the threshold at 50, the 80 ms sleep between the second pointer going down and
        // coming up makes this a long press.
        listener.setTwoFingerLongPressThreshold(50);
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_DOWN, 1));
        listener.isEventTwoFingerLongPress(event(SECOND_POINTER_DOWN, 2));
        Thread.sleep(80);
        listener.isEventTwoFingerLongPress(event(SECOND_POINTER_UP, 2));
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_UP, 1));
        // The next plain tap is a tap again.
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_DOWN, 1));
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_UP, 1));
        assertEquals(List.of(GestureOutcome.OPSS, GestureOutcome.SingleTap), outcomes);
    }

    @Test
    public void shortTwoFingerPressIsATap() {
        // No sleep separates the second pointer's down and up, and the default threshold stays in
        // place, so only SingleTap is expected.
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_DOWN, 1));
        listener.isEventTwoFingerLongPress(event(SECOND_POINTER_DOWN, 2));
        listener.isEventTwoFingerLongPress(event(SECOND_POINTER_UP, 2));
        listener.isEventTwoFingerLongPress(event(MotionEvent.ACTION_UP, 1));
        assertEquals(List.of(GestureOutcome.SingleTap), outcomes);
    }
}

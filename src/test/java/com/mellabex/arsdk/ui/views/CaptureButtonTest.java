/*
 * Drives a CaptureButton laid out at 400x400 inside a Robolectric activity with synthetic touch
 * events, and advances the main looper by hand so that press delays and animations run. Each
 * listener callback is recorded as a word in calls. The tests check three things: a quick tap
 * takes a photo, a held press expands and records until it is lifted, and neither dragging out
 * during the expansion nor a cancel event triggers any callback, with the button back in DEFAULT.
 */
package com.mellabex.arsdk.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The capture control: a tap takes a photo, a held press records until it is lifted. */
@RunWith(RobolectricTestRunner.class)
public class CaptureButtonTest {
    private CaptureButton button;
    /**
     * Assertions compare the whole list, so both the order of callbacks and their count matter;
     * JUnit builds a new instance for each test, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new CaptureButton(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(button, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        // A raw 400 is a MeasureSpec of mode UNSPECIFIED with size 400, and the layout call then
        // fixes the bounds to 0..400. That puts x=200 at the centre and x=2000 far outside.
        root.measure(400, 400);
        root.layout(0, 0, 400, 400);
        button.setCaptureListener(new CaptureButton.CaptureListener() {
            @Override public void onTakePhoto() { calls.add("photo"); }
            @Override public void onRecordStart() { calls.add("start"); }
            @Override public void onRecordStop() { calls.add("stop"); }
        });
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and y stays at the vertical centre (200), so
        // only the action and x vary between calls.
        button.onTouchEvent(MotionEvent.obtain(now, now, action, x, 200f, 0));
    }

    private void advance(long ms) {
        // Moves the main looper's clock forward and runs every callback that falls due in that
        // window, which is how long-press delays and animations are played out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapTakesAPhotoAndHoldRecordsUntilLifted() {
        touch(MotionEvent.ACTION_DOWN, 200f);
        touch(MotionEvent.ACTION_UP, 200f);
        // Idling after the lift gives any late long-press work time to show up; it would appear in
        // calls as "start".
        advance(1000);
        assertEquals(List.of("photo"), calls);

        touch(MotionEvent.ACTION_DOWN, 200f);
        // A full second of holding passes the long press and the whole expansion, so the state
        // reaches EXPANDED before the lift.
        advance(1000);
        assertEquals(CaptureButton.CaptureState.EXPANDED, button.getCurrentState());
        touch(MotionEvent.ACTION_UP, 200f);
        advance(1000);
        assertEquals(List.of("photo", "start", "stop"), calls);
        assertEquals(CaptureButton.CaptureState.DEFAULT, button.getCurrentState());
    }

    @Test
    public void draggingOutWhileExpandingCancelsWithoutCallbacks() {
        touch(MotionEvent.ACTION_DOWN, 200f);
        advance(399);
        // only up to the long press itself (other tasks may be queued first): idling further would also play the whole expansion
        for (int i = 0; i < 20 && button.getCurrentState() == CaptureButton.CaptureState.PRESSED; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At this point the long press has fired but the expansion has not yet played, so the drag
        // below arrives mid-expansion.
        assertEquals(CaptureButton.CaptureState.START_EXPANDING, button.getCurrentState());
        // x=2000 lies well outside the 400-pixel-wide bounds.
        touch(MotionEvent.ACTION_MOVE, 2000f);
        advance(1000);
        assertEquals(List.of(), calls);
        assertEquals(CaptureButton.CaptureState.DEFAULT, button.getCurrentState());
    }

    @Test
    public void aCancelledPressNeitherRecordsNorTakesAPhoto() {
        touch(MotionEvent.ACTION_DOWN, 200f);
        // The cancel follows the down with no time in between, so no long press can have fired.
        touch(MotionEvent.ACTION_CANCEL, 200f);
        advance(1000);
        assertEquals(List.of(), calls);
        assertEquals(CaptureButton.CaptureState.DEFAULT, button.getCurrentState());
    }
}

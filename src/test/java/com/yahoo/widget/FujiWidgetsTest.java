/*
 * Robolectric tests for widget classes, each built on a FragmentActivity and driven by running or
 * advancing the main looper: a toast attached to the activity's content view, a confirmation
 * dialog fragment, SwipeLayout list rows, and a VerticalSwipeLayout page. touch() sends synthetic
 * MotionEvents through dispatchTouchEvent with chosen event times, so swipe speeds follow those
 * timestamps rather than the clock. frames() advances 50 ms for layout. settle() calls
 * computeScroll over 100 steps of 16 ms so any scroll in progress runs out. Several assertions
 * read fields such as views.container, leftButton, contentView and bottomView directly.
 */
package com.yahoo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.widget.dialogs.GenericConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Toast and confirm dialog, shown over an activity; the swipe layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // HomerunApplication is not in the build yet
public class FujiWidgetsTest {

    @Test
    public void superToastShowsItsMessageOverTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FujiSuperToast.getInstance().attachToastsToActivity(activity, false);
        // The toast lasts 3000 ms, less than the 5 seconds advanced below.
        new FujiSuperToastBuilder(activity).setMessage("Saved to your list").setDuration(3000).show();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView message = content.findViewById(R.id.toast_message);
        assertNotNull(message);
        assertEquals("Saved to your list", message.getText().toString());
        // While the toast is shown, its container must be attached to a parent.
        assertTrue(FujiSuperToast.getInstance().views.container.getParent() != null);

        // after its duration the toast animates out and its view is removed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // After 5 simulated seconds, which cover 3 seconds on screen plus the exit animation, the
        // message view must be gone from the content view.
        assertEquals(null, content.findViewById(R.id.toast_message));
    }

    @Test
    public void confirmationDialogReportsOkThenDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // The arguments are the title, the message, the positive label and null for the negative
        // label; the assertion below shows that a null negative label becomes the platform's
        // Cancel string.
        GenericConfirmationDialogFragment dialog = GenericConfirmationDialogFragment.newInstance(
                "Delete", "Delete this item?", "Delete", null,
                new GenericConfirmationDialogFragment.ConfirmationDialogWithDismissListener() {
                    @Override public void onCancel() { events.add("cancel"); }
                    @Override public void onOk() { events.add("ok"); }
                    @Override public void onDismiss() { events.add("dismiss"); }
                });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Delete", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel),
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onOk must be the first event; a dismiss must also be reported, at any later position.
        assertEquals("ok", events.get(0));
        assertTrue(events.contains("dismiss"));
    }

    /**
     * Returns whether the view handled the event. Every event has down time 0, and the event is
     * recycled even if dispatch throws.
     */
    private static boolean touch(ViewGroup view, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        try {
            return view.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /** Lets the window lay out what changed, as the next frames do. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void settle(ViewGroup view) {
        // 100 steps of 16 ms give 1.6 simulated seconds, and computeScroll is called before each
        // step so any scroll the layout has started keeps advancing.
        for (int i = 0; i < 100; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** A list item swiped a little rests half open on its button; swiped far it does its action; a tap on the uncovered button does it too. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void swipeLayoutOpensHalfOrActsByHowFarItIsSwiped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SwipeLayout item = new SwipeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fuji_left_buttonText, "Save").addAttribute(R.attr.fuji_right_buttonText, "Delete")
                .build());
        item.addView(new TextView(activity), new ViewGroup.LayoutParams(400, 100));
        // Called by hand because this layout is built in code, and onFinishInflate is only called
        // automatically after inflation.
        item.onFinishInflate();
        activity.setContentView(item, new ViewGroup.LayoutParams(400, 100));
        frames();
        // The left button text from the attribute set must reach leftButtonText.
        assertEquals("Save", item.leftButtonText.getText().toString());
        List<String> events = new ArrayList<>();
        item.setSwipeListener(new SwipeLayout.ISwipeListener() {
            @Override public SwipeLayout getHalfOpenSwipe() { return null; }
            @Override public void onItemClick(float x, float y) { events.add("click"); }
            @Override public void onItemDown() { }
            @Override public void onItemLongClick() { }
            @Override public void onLeftActionTriggered() { events.add("left action"); }
            @Override public void onRightActionTriggered() { events.add("right action"); }
            @Override public void onSwipeEnded() { events.add("ended"); }
            @Override public void onSwipeHalfOpened(SwipeLayout layout) { events.add("half open " + (layout == item)); }
            @Override public void onSwipeStarted() { events.add("started"); }
        });

        // a quick start, then slowly to 100 px and held: past the open threshold, short of the action
        touch(item, MotionEvent.ACTION_DOWN, 0, 10, 50);
        touch(item, MotionEvent.ACTION_MOVE, 10, 30, 50); // a closed item stays put until the swipe is quick enough
        frames(); // the buttons behind it are shown
        // From x 10 to 60 in 20 ms the swipe is fast; the next move covers 80 px in 980 ms.
        touch(item, MotionEvent.ACTION_MOVE, 20, 60, 50);
        touch(item, MotionEvent.ACTION_MOVE, 1000, 140, 50);
        // A 500 ms hold at x 140 before the up leaves the finger with no speed, so the release is
        // judged by how far the item moved.
        touch(item, MotionEvent.ACTION_MOVE, 1500, 140, 50);
        touch(item, MotionEvent.ACTION_UP, 1600, 140, 50);
        settle(item);
        // Exactly these three events, in this order; no action fires.
        assertEquals(List.of("started", "ended", "half open true"), events);
        assertTrue(item.isOpen());
        // When half open, the content rests shifted right by half the left button's width.
        assertEquals(item.leftButton.getWidth() / 2, item.contentView.getLeft());

        // a tap left of the content lands on the uncovered button
        touch(item, MotionEvent.ACTION_DOWN, 2000, 20, 50);
        touch(item, MotionEvent.ACTION_UP, 2050, 20, 50);
        assertEquals("left action", events.get(3));

        // a fast swipe to the left does the right-hand action at once
        item.contentView.offsetLeftAndRight(-item.contentView.getLeft());
        events.clear();
        // 250 px leftward (x 390 to 140) in 30 ms, so the right-hand action must fire on the up
        // with no settle.
        touch(item, MotionEvent.ACTION_DOWN, 3000, 390, 50);
        touch(item, MotionEvent.ACTION_MOVE, 3010, 300, 50);
        touch(item, MotionEvent.ACTION_MOVE, 3020, 150, 50);
        touch(item, MotionEvent.ACTION_UP, 3030, 140, 50);
        assertEquals(List.of("started", "ended", "right action"), events);
    }

    /** A row recycled right after a long press has no listener when the long click is due. */
    @Test
    public void swipeLayoutLongPressOnARecycledRowIsDropped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SwipeLayout item = new SwipeLayout(activity, Robolectric.buildAttributeSet().build());
        item.addView(new TextView(activity), new ViewGroup.LayoutParams(400, 100));
        item.onFinishInflate();
        activity.setContentView(item, new ViewGroup.LayoutParams(400, 100));
        frames();
        List<String> events = new ArrayList<>();
        // The proxy records the name of every listener method called and returns null from each
        // one.
        item.setSwipeListener((SwipeLayout.ISwipeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SwipeLayout.ISwipeListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0);
        item.dispatchTouchEvent(down);
        down.recycle();
        // Advances to the long-press timeout. The listener is then removed, and 200 ms more let
        // the pending long click come due with no listener, so only the down-related calls are
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        item.removeSwipeListener();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(List.of("getHalfOpenSwipe", "onItemDown"), events);
    }

    /** Pulled up at the end of a web page, the content uncovers the bottom button, which then takes taps. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void verticalSwipeUncoversTheBottomButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerticalSwipeLayout page = new VerticalSwipeLayout(activity, Robolectric.buildAttributeSet().build());
        VerticalSwipeRelativeLayout content = new VerticalSwipeRelativeLayout(activity);
        content.addView(new android.webkit.WebView(activity));
        content.setClickable(true); // the page takes its touches, as a device's web view does
        page.addView(content, new ViewGroup.LayoutParams(400, 600));
        page.setButtonText("Next story");
        List<String> clicks = new ArrayList<>();
        page.setButtonClickListener(() -> clicks.add("next"));
        activity.setContentView(page, new ViewGroup.LayoutParams(400, 600));
        frames();
        // The bottom bar starts GONE.
        assertEquals(View.GONE, page.bottomView.getVisibility());

        touch(page, MotionEvent.ACTION_DOWN, 0, 200, 500);
        // A 10 px upward move is enough to make the bar VISIBLE.
        touch(page, MotionEvent.ACTION_MOVE, 50, 200, 490);
        assertEquals(View.VISIBLE, page.bottomView.getVisibility());
        frames(); // the bar is laid out
        // The bar's height is read only after a layout pass and must be above 0.
        int bar = page.bottomView.getMeasuredHeight();
        assertTrue(bar > 0);
        // A drag of 200 px upward (y 500 to 300) may move the content up by no more than the bar's
        // height.
        touch(page, MotionEvent.ACTION_MOVE, 100, 200, 300);
        assertEquals(-bar, content.getTop()); // no further than the bar
        touch(page, MotionEvent.ACTION_UP, 200, 200, 300);
        settle(page);
        // After the release and the settle, the content must stay shifted.
        assertTrue(VerticalSwipeLayout.isContentShifted(page));

        // y = 600 - bar / 2 is the middle of the uncovered bar at the bottom of the 600 px page.
        touch(page, MotionEvent.ACTION_DOWN, 300, 200, 600 - bar / 2f);
        touch(page, MotionEvent.ACTION_UP, 320, 200, 600 - bar / 2f);
        assertEquals(List.of("next"), clicks);
    }
}

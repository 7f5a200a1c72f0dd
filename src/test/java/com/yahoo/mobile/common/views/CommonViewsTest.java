package com.yahoo.mobile.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.StreamStyleManager;
import com.yahoo.widget.FujiSnackbarBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Action bar options, the snack bar and the fuji snackbar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // HomerunApplication is not in the build yet
public class CommonViewsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedStore.getInstance().init(activity.getApplicationContext());
    }

    @Test
    public void styleOptionSwitchesTheStreamStyleAndTellsTheScreen() {
        final List<Integer> values = new ArrayList<>();
        ActionBarOptionView options = new ActionBarOptionView(activity);
        options.setup(activity, new int[]{ActionBarOptionView.OPTION_STREAM_STYLE},
                (option, value) -> values.add(value));
        options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE);
        assertEquals(Integer.valueOf(R.id.menu_item_stream_style_card), values.get(0));
        assertTrue(StreamStyleManager.isOpenCardView());
        options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE);
        assertFalse(StreamStyleManager.isOpenCardView());
    }

    @Test
    public void snackBarActionIsReportedAndTheBarGoesAway() {
        final List<String> events = new ArrayList<>();
        SnackBar bar = new SnackBar(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar);
        bar.setListener(new SnackBar.Listener() {
            @Override public void onSnackBarShow(int h, Interpolator i, long in, long delay, Interpolator o, long out) {
                events.add("show:" + delay);
            }
            @Override public void onSnackBarDismissStart(int h, Interpolator i, long d) { events.add("dismissing"); }
            @Override public void onSnackBarDismissed() { events.add("dismissed"); }
            @Override public void onSnackBarActionClicked(int id) { events.add("action:" + id); }
        });
        bar.show(2000, 0, "Topic followed", "Undo", 7);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView action = (TextView) bar.getChildAt(2);
        action.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("show:2000", events.get(0));
        assertEquals("action:7", events.get(1));
        assertTrue(events.contains("dismissed"));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void fujiSnackbarCarriesItsText() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Snackbar snackbar = new FujiSnackbarBuilder(activity, parent).setText("Copied").build();
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Copied", text.getText().toString());
    }
}

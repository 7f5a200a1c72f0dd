package com.yahoo.mobile.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Action bar options, the snack bar, the fuji snackbar and the common views. */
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
        assertEquals("show:1750", events.get(0)); // up after its 250 ms rise, sinking at 2000 like the bar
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

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The article page's scroll view tells its listener of scrolls and flings, never over-scrolls, and keeps focus off its content. */
    @Test
    public void observableScrollViewReportsScrollsAndKeepsStillOnFocus() {
        final List<String> events = new ArrayList<>();
        ObservableScrollView scroll = new ObservableScrollView(activity);
        FrameLayout content = new FrameLayout(activity);
        View field = new android.widget.EditText(activity);
        content.addView(field, new FrameLayout.LayoutParams(100, 50));
        ((FrameLayout.LayoutParams) field.getLayoutParams()).topMargin = 1500;
        scroll.addView(content, new FrameLayout.LayoutParams(100, 2000));
        activity.setContentView(scroll);
        layOut(scroll, 100, 500);
        scroll.setScrollViewListener(new ScrollViewOnScrollListener() {
            @Override public void onScrollChanged(ObservableScrollView v, int x, int y, int oldx, int oldy) {
                events.add("scroll " + oldy + "->" + y);
            }
            @Override public boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
                events.add("over max " + my);
                return dy > 0; // the listener takes downward over-scrolls
            }
            @Override public void onFling(int velocityY) { events.add("fling " + velocityY); }
        });

        field.requestFocus();
        assertEquals(0, scroll.getScrollY()); // the page does not jump to the focused field
        scroll.scrollTo(0, 300);
        assertTrue(scroll.overScrollBy(0, 40, 0, 300, 0, 1500, 0, 100, true));
        assertFalse(scroll.overScrollBy(0, -40, 0, 300, 0, 1500, 0, 100, true));
        scroll.fling(1200);
        assertEquals(List.of("scroll 0->300", "over max 0", "over max 0", "scroll 300->260", "fling 1200"),
                events.subList(0, 5)); // the upward one the view takes itself
    }

    /** The message bubble draws its box and, under it, an arrow, in the colours its attributes give. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageBubbleDrawsItsBoxAndArrow() {
        MessageBubbleLayout bubble = new MessageBubbleLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mbv_fillColor, "#ff00ff00")
                .addAttribute(R.attr.mbv_strokeColor, "#ffff0000")
                .addAttribute(R.attr.mbv_arrowHeight, "8px")
                .build());
        layOut(bubble, 200, 100);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(picture));
        float density = activity.getResources().getDisplayMetrics().density;
        int arrowMiddle = (int) (40 * density); // 28dp in, 12dp wide
        assertEquals(Color.GREEN, picture.getPixel(100, 50));
        assertEquals(Color.RED, picture.getPixel(0, 50));
        assertEquals(Color.GREEN, picture.getPixel(arrowMiddle - (int) (6 * density), 93)); // the arrow under the box
        assertEquals(Color.TRANSPARENT, picture.getPixel(150, 96)); // beside the arrow: nothing
    }

    /** Text with reduced line spacing gets its last line's descent back, so the line is not cut. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reducedLineSpacingKeepsTheLastLineWhole() {
        ReducedLineSpacingTextView text = new ReducedLineSpacingTextView(activity);
        TextView plain = new TextView(activity);
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (TextView view : new TextView[]{text, plain}) {
            view.setText("Headline\nSecond line");
            view.setLineSpacing(0f, 0.8f);
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), unbounded);
        }
        int descent = text.getLayout().getLineDescent(1);
        assertTrue(descent > 0);
        assertEquals(plain.getMeasuredHeight() + descent, text.getMeasuredHeight());
        text.setLineSpacing(0f, 1f);
        plain.setLineSpacing(0f, 1f);
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), unbounded);
        plain.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), unbounded);
        assertEquals(plain.getMeasuredHeight(), text.getMeasuredHeight());
    }

    /** Draws the orb view laid out square in a 100px frame, as its parent would, and gives the picture. */
    private Bitmap drawOrb(OrbImageView orb, ViewGroup.LayoutParams params) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(orb, params);
        layOut(frame, 100, 100);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        orb.draw(new Canvas(picture));
        return picture;
    }

    /** A shape set on an orb view of a fixed size fills the orb with the shape's colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orbViewFillsTheOrbWithAShape() {
        OrbImageView orb = new OrbImageView(activity);
        FrameLayout.LayoutParams square = new FrameLayout.LayoutParams(100, 100);
        orb.setLayoutParams(square);
        orb.setImageDrawable(new ColorDrawable(Color.RED));
        assertEquals(Color.RED, drawOrb(orb, square).getPixel(50, 50));
    }

    /** An orb view inflated with a colour as its source shows that colour in the orb once laid out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orbViewInflatedWithAColourSourceShowsIt() {
        OrbImageView orb = new OrbImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "#ffff0000").build());
        assertEquals(Color.RED, drawOrb(orb, new FrameLayout.LayoutParams(100, 100)).getPixel(50, 50));
    }

    /** A square picture set on a new orb view, before it has a parent, shows once the view is laid out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orbViewTakesAPictureBeforeItHasAParent() {
        OrbImageView orb = new OrbImageView(activity);
        Bitmap avatar = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        orb.setImageBitmap(avatar);
        assertEquals(Color.RED, drawOrb(orb, new FrameLayout.LayoutParams(100, 100)).getPixel(50, 50));
    }

    /** A square picture set before layout on an orb view that fills its parent is fitted to the laid-out size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orbViewFitsAPictureSetBeforeLayoutToAFillingView() {
        OrbImageView orb = new OrbImageView(activity);
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        orb.setLayoutParams(fill);
        Bitmap avatar = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        orb.setImageBitmap(avatar);
        Bitmap picture = drawOrb(orb, fill);
        assertEquals(Color.RED, picture.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, picture.getPixel(2, 2)); // outside the round orb
    }
}

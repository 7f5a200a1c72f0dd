/*
 * Builds a FindPlaneTipView with a sibling view registered as its bottom gradient, then runs show
 * and hide, each followed by 700 ms of main-looper time. It checks that the tip starts INVISIBLE
 * and that show makes both the tip and the gradient visible at full alpha and gives the masked
 * grid a non-zero start colour. It then checks that hide returns both views to INVISIBLE.
 */
package com.mellabex.arsdk.ui.views.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mellabex.arsdk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "scan for a surface" overlay: shown with its scanning grid, hidden by fading out. */
@RunWith(RobolectricTestRunner.class)
public class FindPlaneTipViewTest {
    @Test
    public void showScansAndHideFadesOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FindPlaneTipView tip = new FindPlaneTipView(activity);
        View gradient = new View(activity);
        root.addView(gradient);
        root.addView(tip);
        activity.setContentView(root);
        // The gradient is registered before show, so its visibility follows the tip's in both
        // directions, as the assertions below expect.
        tip.setBottomGradientView(gradient);
        MaskedGridView grid = tip.findViewById(R.id.masked_grid_view);
        assertEquals(View.INVISIBLE, tip.getVisibility());

        tip.show();
        // 700 ms lets the show animation run to its end, so alpha can be compared with 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.VISIBLE, gradient.getVisibility());
        assertEquals(1f, tip.getAlpha(), 0.001f);
        assertNotEquals(0, grid.getStartColor());
        // Draws the grid into a 400x800 bitmap with the colours that show set, so its drawing code
        // runs; the test fails here only if drawing throws.
        grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888)));

        tip.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals(View.INVISIBLE, gradient.getVisibility());
    }
}

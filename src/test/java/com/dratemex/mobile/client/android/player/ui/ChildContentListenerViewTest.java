/*
 * Checks that the view sizes itself to the aspect ratio of the content it is told about, fitted
 * inside the space its parent offers. Each size report carries a priority, and a report with a
 * lower priority than the one in force is not applied.
 */
package com.dratemex.mobile.client.android.player.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class ChildContentListenerViewTest {

    /**
     * Measures with AT_MOST specs, so the view may take less than the offered box, and returns the
     * measured width and height.
     */
    private static int[] measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void takesTheContentAspectRatioWithinItsParent() {
        ChildContentListenerView view = new ChildContentListenerView(RuntimeEnvironment.getApplication());
        // 16:9 content in a 1600 x 1200 box is width-bound: width 1600, height 1600 * 1080 / 1920
        // = 900.
        view.onSizeChange(1920, 1080, 1);
        assertEquals(1600, measure(view, 1600, 1200)[0]);
        assertEquals(900, measure(view, 1600, 1200)[1]);

        view.onSizeChange(1080, 1920, 0); // lower priority: ignored
        assertEquals(900, measure(view, 1600, 1200)[1]);

        // Priority 2 beats 1, so 9:16 content now applies; it is height-bound: height 1200, width
        // 1200 * 1080 / 1920 = 675.
        view.onSizeChange(1080, 1920, 2);
        assertEquals(675, measure(view, 1600, 1200)[0]);
        assertEquals(1200, measure(view, 1600, 1200)[1]);
    }
}

/*
 * Shows a BottomFragment built from a BottomFragmentModule inside a bare container and checks that
 * the module's title, description, line limit and button text reach the views. It also checks that
 * taps on the OK and close views reach the click listener, in the order they were made.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomFragmentTest {

    @Test
    public void panelBindsItsModuleAndReportsClicksThroughTheDataBinding() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FrameLayout becomes the whole content view, so every view found under it later
        // belongs to the panel.
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.view.View.generateViewId());
        activity.setContentView(container);

        // Each callback appends its own word, so the final list records which view fired which
        // method and in what order.
        final List<String> clicks = new ArrayList<>();
        // The module's last argument, 2, comes back as the description's maximum line count.
        BottomFragment fragment = BottomFragment.newInstance(
                new BottomFragmentModule("Title", "Description", "OK", 2));
        // The listener is set before show, so it is in place before any view can be clicked.
        fragment.setListener(new BottomFragment.BottomFragmentClickListener() {
            @Override
            public void onOkButtonClicked() {
                clicks.add("ok");
            }

            @Override
            public void onCloseButtonClosed() {
                clicks.add("close");
            }
        });
        // Idling the main looper lets the pending fragment work and view creation run before the
        // views are looked up by id.
        fragment.show(activity.getSupportFragmentManager(), container, "panel");
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = container.findViewById(R.id.tvTitle);
        TextView description = container.findViewById(R.id.tvDescription);
        assertEquals("Title", title.getText().toString());
        assertEquals("Description", description.getText().toString());
        assertEquals(2, description.getMaxLines());
        assertEquals("OK", ((TextView) container.findViewById(R.id.tvOk)).getText().toString());

        // OK is tapped first, then close, matching the expected "[ok, close]".
        container.findViewById(R.id.tvOk).performClick();
        container.findViewById(R.id.ivClose).performClick();
        assertEquals("[ok, close]", clicks.toString());
    }
}

/*
 * Checks that Loader's animator runs only while the loader is attached and every view in its
 * parent chain is visible. It reads the loader's private animator field by reflection to see this.
 */
package com.yahoo.mobile.client.android.libs.mango;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loader spinner turns while attached and shown, and stops when hidden or detached. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * Reads the private field mAnimator by reflection, so renaming that field breaks the test. A
     * null animator counts as stopped, so a loader that has not yet created one reads as not
     * spinning.
     */
    private static boolean spinning(Loader loader) throws Exception {
        java.lang.reflect.Field field = Loader.class.getDeclaredField("mAnimator");
        field.setAccessible(true);
        Animator animator = (Animator) field.get(loader);
        return animator != null && animator.isRunning();
    }

    @Test
    public void spinsOnlyWhileShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Loader loader = new Loader(activity);
        // The drawable exists as soon as the loader is constructed, but nothing spins until the
        // loader is attached.
        assertNotNull(loader.getDrawable());
        assertFalse(spinning(loader));
        // Attaching the loader to a parent that is already in a shown activity is what starts the
        // animation.
        parent.addView(loader);
        assertTrue(spinning(loader));

        parent.setVisibility(View.GONE); // hiding a container stops it too
        assertFalse(spinning(loader));
        parent.setVisibility(View.VISIBLE);
        assertTrue(spinning(loader));

        // Detaching the loader stops the animator even though its parent is still visible.
        parent.removeView(loader);
        assertFalse(spinning(loader));
    }
}

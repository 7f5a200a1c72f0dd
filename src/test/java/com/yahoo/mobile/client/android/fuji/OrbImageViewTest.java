/*
 * Robolectric tests, with native graphics, that check how OrbImageView converts a bitmap it is
 * given into a square bitmap clipped to a circle and sized to the view's shorter side. Two tests
 * set the image either after or before layout and then read pixels back from the view's
 * BitmapDrawable. The third checks that a drawable set before any layout is kept as it was given.
 */
package com.yahoo.mobile.client.android.fuji;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.yahoo.mobile.client.android.fuji.widget.OrbImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** An avatar set on the orb view shows as a round orb of the view's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrbImageViewTest {
    @Test
    public void showsTheAvatarInsideARoundOrb() {
        OrbImageView view = new OrbImageView(RuntimeEnvironment.getApplication());
        // A 100x60 layout makes 60 the shorter edge, so the orb is expected to be 60x60 with its
        // centre at (30,30).
        view.layout(0, 0, 100, 60);
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);

        view.setImageBitmap(avatar);

        // The cast assumes the converted image is a BitmapDrawable; any other drawable type fails
        // the test with a ClassCastException.
        Bitmap orb = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // square on the shorter edge
        assertEquals(60, orb.getWidth());
        assertEquals(60, orb.getHeight());
        assertEquals(Color.RED, orb.getPixel(30, 30));
        // Both corner pixels fall outside the circle of radius 30 around (30,30). For example,
        // (1,1) is about 41 pixels from the centre, so it must be transparent.
        assertEquals(Color.TRANSPARENT, orb.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, orb.getPixel(58, 58));
    }

    @Test
    public void turnsADrawableSetBeforeLayoutIntoAnOrbOnceLaidOutSquare() {
        OrbImageView view = new OrbImageView(RuntimeEnvironment.getApplication());
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), avatar));

        // This is the first time the view gets a size, and it is here that the earlier drawable is
        // expected to become an orb.
        view.layout(0, 0, 60, 60);

        Bitmap orb = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(60, orb.getWidth());
        assertEquals(Color.RED, orb.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, orb.getPixel(1, 1));
    }

    @Test
    public void keepsTheDrawableBeforeLayout() {
        OrbImageView view = new OrbImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.setImageDrawable(drawable);
        // Before layout the view has no size to build an orb from, so the very same drawable
        // object is expected back.
        assertEquals(drawable, view.getDrawable());
    }
}

package com.yahoo.mobile.client.android.abuwebbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The page-load bar only moves forward, within 0..max, and starts over after a finished load. */
@RunWith(RobolectricTestRunner.class)
public class WebProgressBarTest {
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void movesForwardOnlyAndClampsToTheMaximum() {
        // as activity_abu_simple_webview lays it out
        WebProgressBar bar = new WebProgressBar(RuntimeEnvironment.getApplication(), null,
                android.R.attr.progressBarStyleHorizontal);
        bar.setMax(bar.getMaxProgress());
        assertEquals(100, bar.getMaxProgress());

        bar.setLoadProgress(40);
        settle();
        assertEquals(40, bar.getProgress());

        bar.setLoadProgress(20);
        settle();
        assertEquals(40, bar.getProgress());

        bar.setLoadProgress(250);
        settle();
        assertEquals(100, bar.getProgress());

        // a new load after a finished one starts from its own value
        bar.setLoadProgress(10);
        settle();
        assertEquals(10, bar.getProgress());
    }
}

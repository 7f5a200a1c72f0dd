/*
 * Checks the track selection that SwitchManager.Factory builds, on a group whose formats are not
 * in bitrate order. It covers where the selection starts and when it switches up. Each switch is
 * posted to the main looper and appended to switches by the factory's callback. The shared
 * BufferMonitor is told about playback starts, and after a rebuffer it makes the selection need a
 * longer buffer before switching up.
 */
package com.dratemex.android.exoplayer2.abr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class SwitchManagerTest {
    /**
     * Buffer positions are in microseconds.
     */
    private static final long SECOND_US = 1_000_000L;
    // Group order differs from bitrate order: the selection sorts from the highest bitrate down.
    private final TrackGroup group = new TrackGroup(
            new Format("low", 600_000, 640, 360, null),
            new Format("high", 3_000_000, 1920, 1080, null),
            new Format("mid", 1_500_000, 1280, 720, null));
    /**
     * Filled only once the main looper runs the posted switch reports.
     */
    private final List<AbrAnalytics> switches = new ArrayList<>();
    private final BufferMonitor bufferMonitor = new BufferMonitor(15000, 30000, 100, 5000, null);

    /**
     * The same estimator goes both to the factory and to createTrackSelection, and both tests use
     * the same numeric settings.
     */
    private SwitchManager switchManager(BandwidthEstimator meter) {
        SwitchManager.Factory factory = new SwitchManager.Factory(new Handler(Looper.getMainLooper()), switches::add,
                meter, 800_000, 8000, 25000, 15000, 25000, bufferMonitor, 2);
        return factory.createTrackSelection(group, meter, 0, 1, 2);
    }

    private static BandwidthEstimator measured(int bytesPerSecond) {
        BandwidthEstimator estimator = new BandwidthEstimator(null, null, 10_000, 0.5f, 3, 10);
        estimator.onTransferStart(null, null, true);
        estimator.onBytesTransferred(null, null, true, bytesPerSecond);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        estimator.onTransferEnd(null, null, true);
        return estimator;
    }

    @Test
    public void startsWithinTheInitialBitrateAndSwitchesUpWithBandwidth() {
        SwitchManager selection = switchManager(measured(400_000)); // 3.2 Mbit/s
        // The starting choice, made before any updateSelectedTrack call, is low.
        assertEquals("low", selection.getSelectedFormat().id);

        selection.updateSelectedTrack(0, 20 * SECOND_US, 0);
        assertEquals("mid", selection.getSelectedFormat().id);
        // This index counts in group order, where mid sits at position 2.
        assertEquals(2, selection.getSelectedIndexInTrackGroup());

        // The switch report is posted, so it exists only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, switches.size());
        // previousIndex 2 and currentIndex 1 are positions in the highest-first order (high, mid,
        // low), not in group order.
        assertEquals(2, switches.get(0).previousIndex);
        assertEquals(1, switches.get(0).currentIndex);
        assertEquals(1_500_000, switches.get(0).currentBitrate);
    }

    @Test
    public void afterARebufferALongerBufferIsNeededToSwitchUp() {
        SwitchManager selection = switchManager(measured(400_000));
        // The call with true stands for the rebuffer; afterwards 20 s buffered is too short to
        // leave low.
        bufferMonitor.shouldStartPlayback(20 * SECOND_US, 1f, true);
        selection.updateSelectedTrack(0, 20 * SECOND_US, 0);
        assertEquals("low", selection.getSelectedFormat().id);

        // With false and 26 s buffered, the same bandwidth now lifts the selection to mid.
        bufferMonitor.shouldStartPlayback(26 * SECOND_US, 1f, false);
        selection.updateSelectedTrack(0, 26 * SECOND_US, 0);
        assertEquals("mid", selection.getSelectedFormat().id);
    }
}

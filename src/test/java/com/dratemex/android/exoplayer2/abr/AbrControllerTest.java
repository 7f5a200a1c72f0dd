/*
 * Checks how AbrController and BandwidthRule choose a stream index among three formats ordered
 * from highest to lowest bitrate. The inputs are a measured bandwidth, the buffered duration and
 * the viewport. Each estimator gets exactly one transfer lasting one second on the Robolectric
 * clock, so its bandwidth is the byte count times eight, in bits per second.
 */
package com.dratemex.android.exoplayer2.abr;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.Format;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class AbrControllerTest {
    /**
     * Buffer durations in these inputs are in microseconds.
     */
    private static final long SECOND_US = 1_000_000L;
    /**
     * Index 0 is the highest bitrate and index 2 the lowest.
     */
    private final Format[] formats = {
            new Format("high", 3_000_000, 1920, 1080, null),
            new Format("mid", 1_500_000, 1280, 720, null),
            new Format("low", 600_000, 640, 360, null)
    };

    /** An estimator that has measured one transfer of the given bytes over one second. */
    private static BandwidthEstimator measured(int bytesPerSecond) {
        BandwidthEstimator estimator = new BandwidthEstimator(null, null, 10_000, 0.5f, 3, 10);
        estimator.onTransferStart(null, null, true);
        estimator.onBytesTransferred(null, null, true, bytesPerSecond);
        // The clock moves exactly one second between the start and end of the transfer, fixing the
        // sample's duration.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        estimator.onTransferEnd(null, null, true);
        return estimator;
    }

    /**
     * Only the current index, the buffer and the viewport vary between calls; the remaining
     * arguments are the same fixed values every time.
     */
    private AbrInput input(int currentIndex, long bufferedUs, int viewportWidth, int viewportHeight) {
        return new AbrInput(formats, currentIndex, bufferedUs, 0, 0, viewportWidth, viewportHeight, 1f,
                10 * SECOND_US, 5 * SECOND_US, 25 * SECOND_US, 25 * SECOND_US);
    }

    @Test
    public void picksTheStreamTheMeasuredBandwidthCarries() {
        BandwidthEstimator estimator = measured(400_000); // 3.2 Mbit/s
        assertEquals(3_200_000f, estimator.getBandwidth(), 1f);

        AbrAnalytics analytics = new AbrAnalytics(input(2, 20 * SECOND_US, 1920, 1080));
        AbrController controller = new AbrController(analytics);
        // Index 1, mid at 1.5 Mbit/s, is expected even though 3.2 Mbit/s exceeds high's 3 Mbit/s.
        // The controller writes its reason into the AbrAnalytics it was built with.
        assertEquals(1, controller.getNextStreamIndex(input(2, 20 * SECOND_US, 1920, 1080), estimator));
        assertEquals("Resolution fits 1920x1080", analytics.switchReason);
    }

    @Test
    public void smallViewportCapsTheQuality() {
        AbrController controller = new AbrController(null);
        // 2,000,000 bytes per second is 16 Mbit/s, which carries any format, yet a 640x360
        // viewport keeps index 2, the 640x360 format.
        assertEquals(2, controller.getNextStreamIndex(input(2, 20 * SECOND_US, 640, 360), measured(2_000_000)));
    }

    @Test
    public void shortBufferHoldsTheCurrentQuality() {
        AbrController controller = new AbrController(null);
        // Same 16 Mbit/s, but with only two seconds buffered the current index 2 is kept.
        assertEquals(2, controller.getNextStreamIndex(input(2, 2 * SECOND_US, 1920, 1080), measured(2_000_000)));
    }

    @Test
    public void fullBufferHoldsASwitchDown() {
        BandwidthEstimator slow = measured(125_000); // 1 Mbit/s
        // At 1 Mbit/s the rule drops from index 0 to 2 with 20 s buffered, but stays at 0 with 30
        // s; first is the index half of the returned pair.
        assertEquals(2, (int) new BandwidthRule().getNextStreamIndex(input(0, 20 * SECOND_US, 0, 0), slow).first);
        assertEquals(0, (int) new BandwidthRule().getNextStreamIndex(input(0, 30 * SECOND_US, 0, 0), slow).first);
    }

    @Test
    public void noSampleYetGivesTheLowestQuality() {
        BandwidthEstimator fresh = new BandwidthEstimator(null, null, 10_000, 0.5f, 3, 10);
        // Before any transfer the estimate equals NO_ESTIMATE, and the controller then returns the
        // lowest quality.
        assertEquals(AbrRule.NO_ESTIMATE, fresh.getBandwidth(), 0f);
        assertEquals(2, new AbrController(null).getNextStreamIndex(input(2, 20 * SECOND_US, 0, 0), fresh));
    }

    @Test
    public void singleFormatIsNotAdapted() {
        AbrInput single = new AbrInput(new Format[] {formats[0]}, 0, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0);
        // With a single format there is nothing to choose, and the answer is NO_ESTIMATE rather
        // than an index.
        assertEquals(AbrRule.NO_ESTIMATE, new AbrController(null).getNextStreamIndex(single, measured(400_000)));
    }
}

/*
 * Chooses which video format of a track group plays, as an ExoPlayer track selection. A Factory
 * holds the settings and passes them to each SwitchManager it creates. Each updateSelectedTrack
 * builds an AbrInput from the current index, buffer, viewport and thresholds, runs a new
 * AbrController, and moves selectedIndex when it names a different index below the format count.
 * With analytics on, each switch fills an AbrAnalytics record, keeps it as the selection data and
 * posts it to the listener through the event handler.
 */
package com.dratemex.android.exoplayer2.abr;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * The custom adaptive selection: starts on the best format within the initial bitrate, and on each
 * update lets the {@link AbrController}'s rules pick the next format, telling the listener of each
 * switch with its {@link AbrAnalytics}. After a rebuffer (as the {@link BufferMonitor} saw it) a
 * longer buffer is needed before the quality goes up.
 */
public class SwitchManager extends BaseTrackSelection {

    /** Makes a SwitchManager for each adaptive video group. */
    public static final class Factory implements TrackSelection.Factory {
        /**
         * Switch notices need both listener and handler; with either null, switches still happen
         * but nobody is told.
         */
        public final Handler eventHandler;
        public final YSwitchManagerListener listener;
        public final BandwidthMeter bandwidthMeter;
        public final int maxInitialBitrate;
        public final int minDurationForQualityIncreaseMs;
        public final int minDurationForQualityIncreaseAfterRebufferMs;
        public final int maxDurationForQualityDecreaseMs;
        public final int minDurationToRetainAfterDiscardMs;
        public final LoadControl loadControl;
        /**
         * 0 turns analytics off, which also stops listener notices; any other value turns them on.
         */
        public final int abrAnalyticsMode;

        public Factory(final Handler eventHandler, final YSwitchManagerListener listener,
                       final BandwidthMeter bandwidthMeter, final int maxInitialBitrate,
                       final int minDurationForQualityIncreaseMs,
                       final int minDurationForQualityIncreaseAfterRebufferMs,
                       final int maxDurationForQualityDecreaseMs,
                       final int minDurationToRetainAfterDiscardMs,
                       final LoadControl loadControl, final int abrAnalyticsMode) {
            this.eventHandler = eventHandler;
            this.listener = listener;
            this.bandwidthMeter = bandwidthMeter;
            this.maxInitialBitrate = maxInitialBitrate;
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.minDurationForQualityIncreaseAfterRebufferMs = minDurationForQualityIncreaseAfterRebufferMs;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.loadControl = loadControl;
            this.abrAnalyticsMode = abrAnalyticsMode;
        }

        @Override
        public SwitchManager createTrackSelection(final TrackGroup group, final BandwidthMeter meter, final int... tracks) {
            // The selection reads bandwidth from the factory's bandwidthMeter rather than the
            // meter passed here.
            return new SwitchManager(group, tracks, this);
        }
    }

    public final Factory config;
    public int selectedIndex;
    /**
     * Starts as initial and becomes adaptive at the first switch.
     */
    public int selectionReason = SELECTION_REASON_INITIAL;
    /** Width, height and pixel ratio of the view the video shows in; 0 while unknown. */
    public int viewportWidth;
    public int viewportHeight;
    /**
     * Multiplies the viewport size in the resolution rule; 1 leaves it as given.
     */
    public float pixelRatio = 1f;
    @Nullable
    public AbrAnalytics lastAnalytics;

    public SwitchManager(final TrackGroup group, final int[] tracks, final Factory config) {
        super(group, tracks);
        this.config = config;
        this.selectedIndex = initialIndex();
    }

    /** The best format within the initial bitrate, else the lowest. */
    private int initialIndex() {
        // Formats run from the highest bitrate down, so the first one within the cap is the best;
        // with bitrates 3000000, 1500000, 800000 and a cap of 1000000 the start is index 2, and a
        // cap below all of them also gives the lowest, index 2.
        for (int i = 0; i < length; i++) {
            if (getFormat(i).bitrate <= config.maxInitialBitrate) {
                return i;
            }
        }
        return length - 1;
    }

    public void setViewport(final int width, final int height, final float pixelRatio) {
        this.viewportWidth = width;
        this.viewportHeight = height;
        this.pixelRatio = pixelRatio;
    }

    @Override
    public void updateSelectedTrack(final long playbackPositionUs, final long bufferedDurationUs, final long availableDurationUs) {
        // A rebuffer counts only when the load control is a BufferMonitor whose last
        // start-playback check was a rebuffer; any other load control never lengthens the wait.
        final boolean afterRebuffer = config.loadControl instanceof BufferMonitor
                && ((BufferMonitor) config.loadControl).rebuffering;
        final int minIncreaseMs = afterRebuffer
                ? config.minDurationForQualityIncreaseAfterRebufferMs : config.minDurationForQualityIncreaseMs;
        // Thresholds go in as microseconds; the chosen increase threshold is passed along with the
        // fixed after-rebuffer one.
        final AbrInput input = new AbrInput(getFormats(), selectedIndex, bufferedDurationUs,
                0, 0, viewportWidth, viewportHeight, pixelRatio,
                C.msToUs(minIncreaseMs), C.msToUs(config.minDurationForQualityIncreaseAfterRebufferMs),
                C.msToUs(config.maxDurationForQualityDecreaseMs), C.msToUs(config.minDurationToRetainAfterDiscardMs));
        final AbrAnalytics analytics = config.abrAnalyticsMode == 0 ? null : new AbrAnalytics(input);
        // The controller gets the same analytics record, which stays null when analytics are off.
        final int next = new AbrController(analytics).getNextStreamIndex(input, config.bandwidthMeter);
        // No estimate, the same index or an index past the last format leaves the selection as it
        // is.
        if (next == AbrRule.NO_ESTIMATE || next == selectedIndex || next >= length) {
            return;
        }
        // The previous format is read before selectedIndex changes, since afterwards
        // getFormat(selectedIndex) would give the new one.
        final Format previous = getFormat(selectedIndex);
        final int previousIndex = selectedIndex;
        selectedIndex = next;
        selectionReason = SELECTION_REASON_ADAPTIVE;
        if (analytics != null) {
            analytics.setPreviousIndex(previousIndex);
            analytics.setCurrentIndex(next);
            analytics.setPreviousBitrate(previous.bitrate);
            analytics.setCurrentBitrate(getFormat(next).bitrate);
            analytics.setCurrentBandwidth(config.bandwidthMeter.getBandwidth());
            analytics.setCurrentInstBandwidth(config.bandwidthMeter.getInstantaneousBandwidth());
            lastAnalytics = analytics;
            if (config.listener != null && config.eventHandler != null) {
                // The listener runs on the handler's thread, not the one that called
                // updateSelectedTrack.
                config.eventHandler.post(() -> config.listener.onSelectedTrackUpdated(analytics));
            }
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return selectionReason;
    }

    @Nullable
    @Override
    public Object getSelectionData() {
        // The record of the last switch made with analytics on; null until then.
        return lastAnalytics;
    }
}

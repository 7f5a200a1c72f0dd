/*
 * Declares the callbacks for the media item's cues, all empty by default so implementers pick the
 * ones they need, and a Base that fans each call out to its registered listeners in the order they
 * were registered.
 */
package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation;
import java.util.List;

/** Told when the playhead enters, leaves or skips the cues of the media item. */
public interface CueListener {
    default void onCueReceived(List<Cue> cues) {}

    default void onCueEnter(List<Cue> cues, long positionMs) {}

    /**
     * Overload of the two-argument onCueEnter that adds an index; Base forwards each overload only
     * to the same overload, so a listener that overrides just one never hears calls made through
     * the other.
     */
    default void onCueEnter(List<Cue> cues, long positionMs, int index) {}

    default void onCueExit(List<Cue> cues, int index) {}

    default void onCueSkipped(List<Cue> cues, long fromPositionMs, long toPositionMs) {}

    default void onCueAnalyticsInformation(CueAnalyticsInformation information) {}

    /**
     * Iterating the copy-on-write set walks a snapshot, so a listener may register or unregister
     * others during a callback without breaking the loop; the change only takes effect from the
     * next call.
     */
    class Base extends ListenerBase<CueListener> implements CueListener {
        @Override
        public void onCueReceived(List<Cue> cues) {
            for (CueListener l : listeners) l.onCueReceived(cues);
        }

        @Override
        public void onCueEnter(List<Cue> cues, long positionMs) {
            for (CueListener l : listeners) l.onCueEnter(cues, positionMs);
        }

        @Override
        public void onCueEnter(List<Cue> cues, long positionMs, int index) {
            for (CueListener l : listeners) l.onCueEnter(cues, positionMs, index);
        }

        @Override
        public void onCueExit(List<Cue> cues, int index) {
            for (CueListener l : listeners) l.onCueExit(cues, index);
        }

        @Override
        public void onCueSkipped(List<Cue> cues, long fromPositionMs, long toPositionMs) {
            for (CueListener l : listeners) l.onCueSkipped(cues, fromPositionMs, toPositionMs);
        }

        @Override
        public void onCueAnalyticsInformation(CueAnalyticsInformation information) {
            for (CueListener l : listeners) l.onCueAnalyticsInformation(information);
        }
    }
}

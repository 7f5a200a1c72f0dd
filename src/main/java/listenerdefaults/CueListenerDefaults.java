package listenerdefaults;

import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation;
import com.dratemex.mobile.client.android.player.listeners.CueListener;

import java.util.List;

/** The default bodies of CueListener's callbacks, as static methods a listener calls with itself: they do nothing. */
public final class CueListenerDefaults {
    private CueListenerDefaults() {
    }

    public static void onCueReceived(CueListener listener, List<?> cues) {
    }

    public static void onCueEnter(CueListener listener, List<?> cues, long positionMs, int index) {
    }

    public static void onCueExit(CueListener listener, List<?> cues, int index) {
    }

    public static void onCueSkipped(CueListener listener, List<?> cues, long fromPositionMs, long toPositionMs) {
    }

    public static void onCueAnalyticsInformation(CueListener listener, CueAnalyticsInformation information) {
    }
}

package listenerdefaults;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.PlaybackParameters;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

/** The default bodies of PlaybackEventListener's callbacks, as static methods a listener calls with itself: they do nothing. */
public final class PlaybackEventListenerDefaults {
    private PlaybackEventListenerDefaults() {
    }

    public static void onContentSkipped(PlaybackEventListener listener, MediaItem mediaItem, MediaItem nextMediaItem) {
    }

    public static void onPlaybackParametersChanged(PlaybackEventListener listener, PlaybackParameters playbackParameters) {
    }

    public static void onStreamSyncDataRendered(PlaybackEventListener listener, StreamSyncData streamSyncData) {
    }
}

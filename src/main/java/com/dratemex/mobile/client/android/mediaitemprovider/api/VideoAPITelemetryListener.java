/*
 * Telemetry callbacks for video and audio metadata API calls and their errors, with Base as a
 * fan-out. Every callback has an empty default body, so implementers override only the events they
 * need. Base overrides all four and forwards each call unchanged, with the same arguments, to
 * every listener in the listeners collection it inherits from ListenerBase, in that collection's
 * iteration order.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.api;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.listeners.ListenerBase;

/**
 * Told of each call to the video metadata API and of its failures.
 */
public interface VideoAPITelemetryListener<M extends MediaItem> {
    /**
     * Reports one completed call: the endpoint, its network latency, the response code and
     * message, and the raw response text.
     */
    default void onVideoApiCalled(M mediaItem, String endPointUrl, long networkLatency,
                                  int responseCode, String responseMsg, String rawString) {}

    default void onVideoApiError(M mediaItem, String errorCode, String errorDescription) {}

    default void onAudioApiCalled(M mediaItem, String endPointUrl, long networkLatency,
                                  int responseCode, String responseMsg, String rawString) {}

    default void onAudioApiError(M mediaItem, String errorCode, String errorDescription) {}

    /**
     * Raw types let one Base forward to listeners of any MediaItem type; a listener that throws
     * stops delivery to the listeners after it, since no loop catches exceptions.
     */
    class Base extends ListenerBase<VideoAPITelemetryListener> implements VideoAPITelemetryListener {
        @Override
        public void onVideoApiCalled(MediaItem mediaItem, String endPointUrl, long networkLatency,
                                     int responseCode, String responseMsg, String rawString) {
            for (VideoAPITelemetryListener l : listeners) {
                l.onVideoApiCalled(mediaItem, endPointUrl, networkLatency, responseCode, responseMsg, rawString);
            }
        }

        @Override
        public void onVideoApiError(MediaItem mediaItem, String errorCode, String errorDescription) {
            for (VideoAPITelemetryListener l : listeners) l.onVideoApiError(mediaItem, errorCode, errorDescription);
        }

        @Override
        public void onAudioApiCalled(MediaItem mediaItem, String endPointUrl, long networkLatency,
                                     int responseCode, String responseMsg, String rawString) {
            for (VideoAPITelemetryListener l : listeners) {
                l.onAudioApiCalled(mediaItem, endPointUrl, networkLatency, responseCode, responseMsg, rawString);
            }
        }

        @Override
        public void onAudioApiError(MediaItem mediaItem, String errorCode, String errorDescription) {
            for (VideoAPITelemetryListener l : listeners) l.onAudioApiError(mediaItem, errorCode, errorDescription);
        }
    }
}

package telemetrydefaults;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/** The default bodies of the audio API call callbacks, as static methods a listener calls with itself: they do nothing. */
public final class ApiCallListenerDefaults {
    private ApiCallListenerDefaults() {
    }

    public static void onAudioApiCalled(Object listener, MediaItem mediaItem, String endPointUrl, long networkLatency,
                                        int responseCode, String responseMsg, String rawString) {
    }

    public static void onAudioApiError(Object listener, MediaItem mediaItem, String errorCode, String errorDescription) {
    }
}

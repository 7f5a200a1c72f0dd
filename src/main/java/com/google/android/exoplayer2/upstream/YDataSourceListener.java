package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Told by {@link YOkHttpDataSource} of Lightray use, Atlas markers and each finished request. */
public interface YDataSourceListener {
    void onLightrayEnabled(boolean enabled);

    void onLightrayError(String error);

    void onAtlasMarkersChanged(String atlasMarkers);

    void onNetworkRequestCompleted(Uri uri, long startTimeMs, long downloadTimeMs);
}

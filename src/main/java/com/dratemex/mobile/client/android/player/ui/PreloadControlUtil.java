/*
 * Static entry point taking a preload control and a nullable media item; its body performs no
 * work.
 */
package com.dratemex.mobile.client.android.player.ui;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

public final class PreloadControlUtil {

    public static void setPreloadItem(IPreloadPlayerControl control, @Nullable MediaItem mediaItem) {
    }
}

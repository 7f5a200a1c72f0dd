package com.dratemex.mobile.client.android.player.ui;

/** One image load under way. */
public interface ImageRequest {
    void cancel();
}

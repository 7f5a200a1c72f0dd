package com.dratemex.mobile.client.android.player.ui;

/** Told of the size a child's content wants, with how much that request counts. */
public interface ContentSizeListener {
    void onSizeChange(int width, int height, int priority);
}

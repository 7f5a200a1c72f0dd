package com.dratemex.mobile.client.android.player.extensions;

import android.os.Looper;

import com.google.android.exoplayer2.text.TextOutput;

/** The player's caption renderer; the player adjusts where it renders from (see VDMSPlayerImpl). */
public class TextRenderer extends com.google.android.exoplayer2.text.TextRenderer {
    public TextRenderer(TextOutput output, Looper outputLooper) {
        super(output, outputLooper);
    }
}

// Stand-in for com.google.android.filament.android.TextureHelper (Filament renderer, not served by the
// registry): the bitmap's pixels copied into a direct buffer instead of a locked native pixel buffer.
package com.google.android.filament.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TextureHelper {
    private TextureHelper() {}

    public static ByteBuffer getBitmapInternalBuffer(Bitmap bitmap, int offset, int size) {
        ByteBuffer all = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(all);
        all.position(offset);
        all.limit(offset + size);
        return all.slice();
    }

    public static void unlockBitmapInternalBuffer(Bitmap bitmap) {
    }
}

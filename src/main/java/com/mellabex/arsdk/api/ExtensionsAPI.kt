/*
 * Wraps Filament's TextureHelper so SDK callers can reach a bitmap's internal buffer and then
 * release it through the matching unlock call.
 */
package com.mellabex.arsdk.api

import android.graphics.Bitmap
import com.google.android.filament.android.TextureHelper
import java.nio.ByteBuffer

public fun Bitmap.lockInternalBuffer(offset: Int, size: Int): ByteBuffer {
    return TextureHelper.getBitmapInternalBuffer(this, offset, size)
}

public fun Bitmap.unlockInternalBuffer() {
    TextureHelper.unlockBitmapInternalBuffer(this)
}

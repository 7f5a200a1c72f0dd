package com.mellabex.arsdk.api

import android.graphics.Bitmap
import java.util.concurrent.CompletableFuture

/**
 * Data about a carousel object
 *
 * @property [uid] unique identifier of the object
 * @property [title] optional title
 * @property [subtitle] optional subtitle
 * @property [description] optional descriptive text
 * @property [previewImage] optional CompletableFuture containing a preview image of this object
 */
class ARCarouselItem(
    val uid: String,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val previewImage: CompletableFuture<Bitmap>?
)

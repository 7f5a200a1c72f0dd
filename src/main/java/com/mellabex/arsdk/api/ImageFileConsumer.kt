/*
 * Turns a downloaded file into a carousel bitmap through the fragment's image loader. On success
 * the bitmap goes to BitmapSuccessFunction, and on failure the error goes to
 * ImageLoadErrorFunction; both receive this consumer and, with it, its public future.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.BitmapSuccessFunction
import com.mellabex.arsdk.core.ImageCategory
import com.mellabex.arsdk.core.ImageLoadErrorFunction
import com.mellabex.arsdk.core.ImageLoader
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

class ImageFileConsumer<T>(
  val future: CompletableFuture<T>,
  private val fragment: ARExperienceFragment
) : Consumer<File?> {
  override fun accept(file: File?) {
    // A null file fails the future with a DownloadError and skips loading entirely.
    if (file == null) {
      future.completeExceptionally(
          ExperienceException.DownloadError("Image file null")
      )
      return
    }

    val path = file.absolutePath

    val imageLoader: ImageLoader = fragment.imageLoader
    imageLoader
        .load(path, true, ImageCategory.Carousel)
        .thenAccept(BitmapSuccessFunction(this))
        .exceptionally(ImageLoadErrorFunction(this))
  }
}

/*
 * Chooses which stored resolution of an image to show in a given space and scales it to the
 * available width. getBestDisplayImageWithDefault picks a resolution through
 * getBestImageResolutionWithDefault, which falls back to the image's own url, size and MIME type
 * when it has no resolutions. The chosen resolution's ratio then sets the displayed height.
 */
package com.yahoo.canvass.stream.utils

import androidx.annotation.VisibleForTesting
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage
import com.yahoo.canvass.stream.data.entity.message.ImageMessageResolution

object ImagePicker {
    fun getBestDisplayImageWithDefault(image: ImageMessageDetailsImage, availableWidth: Int, availableHeight: Int = -1): DisplayImage {
        val bestImage = getBestImageResolutionWithDefault(image, availableWidth, availableHeight)
        // The ratio is height over width: 600x400 gives 0.667, so a 300 px width yields a 200 px
        // height, capped by availableHeight when one is given.
        val aspectRatio = bestImage.height.toFloat() / bestImage.width.toFloat()

        var scaledAvailableHeight = (availableWidth * aspectRatio).toInt()
        if (availableHeight != -1) {
            scaledAvailableHeight = minOf(scaledAvailableHeight, availableHeight)
        }

        return DisplayImage(
            url = bestImage.url,
            width = availableWidth,
            height = scaledAvailableHeight,
            aspectRatio = aspectRatio,
            mimeType = bestImage.mimeType,
            previewUrl = bestImage.previewUrl
        )
    }

    @VisibleForTesting
    fun getBestImageResolution(
        resolutions: List<ImageMessageResolution>?,
        availableWidth: Int,
        availableHeight: Int = -1
    ): ImageMessageResolution? {
        if (resolutions.isNullOrEmpty()) {
            return null
        }

        if (resolutions.size == 1) {
            // A lone resolution is returned even if it is smaller than the space.
            return resolutions.singleOrNull()
        }

        val sorted = resolutions.sortedBy{ it.size }
        // The smallest resolution by size that covers both dimensions wins; a height of -1 accepts
        // any height, and if none fits the largest is used.
        val withinThreshold = sorted.firstOrNull { it.width >= availableWidth && it.height >= availableHeight }
        return withinThreshold ?: sorted.lastOrNull()
    }

    fun getBestImageResolutionWithDefault(
        image: ImageMessageDetailsImage,
        availableWidth: Int,
        availableHeight: Int = -1
    ): ImageMessageResolution {
        val resolution = getBestImageResolution(image.imageMessageResolutions, availableWidth, availableHeight)
                ?: return ImageMessageResolution().apply {
                    url = image.url
                    width = image.width
                    height = image.height
                    mimeType = image.mimeType
                }
        return resolution
    }
}

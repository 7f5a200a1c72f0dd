package com.mellabex.arsdk.core

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** What an image is for; decides how far it is scaled down. */
enum class ImageCategory(val maxSize: Int) { LoadingSponsoredImage(1024), PermissionsLogo(512), Carousel(256) }

/** Where an image comes from. */
sealed class ImageSource {
    /** A downloaded asset in the cache. */
    class CachedFileAsset(val cacheFile: File) : ImageSource()
}


/** Decodes image files, scaled down to the size their category needs. */
object BitmapLoader {
    @JvmStatic
    fun loadBitmap(resources: Resources?, path: String, category: ImageCategory?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        val max = category?.maxSize ?: Int.MAX_VALUE
        while (bounds.outWidth / (sample * 2) >= max || bounds.outHeight / (sample * 2) >= max) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}

/**
 * Loads images off the main thread on [executor], which the experience screen sets up and the
 * finish saga shuts down.
 */
class ImageLoader(val store: Store<AppState>) {

    var executor: ExecutorService? = null

    var subscriptions: Subscription = Subscription()

    /** Decodes [path]; fails with FileNotFoundException when there is no such file. */
    fun load(path: String, scaled: Boolean, category: ImageCategory?): CompletableFuture<Bitmap> {
        val task = {
            if (!File(path).exists()) throw CompletionException(FileNotFoundException(path))
            BitmapLoader.loadBitmap(null, path, if (scaled) category else null)
                ?: throw CompletionException(IllegalArgumentException("Not an image: $path"))
        }
        val running = executor
        return if (running == null || running.isShutdown) {
            CompletableFuture.supplyAsync(task)
        } else {
            CompletableFuture.supplyAsync(task, running)
        }
    }

    /** Stops loading; waits briefly for loads under way. */
    fun shutdown() {
        executor?.let {
            it.shutdownNow()
            it.awaitTermination(100, TimeUnit.MILLISECONDS)
        }
        executor = null
    }
}

/** Stops the image loader when the experience finishes. */
class ImageLoaderFinishHandler(private val imageLoader: ImageLoader) : TriggerHandler<FinishTriggerAction> {
    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
        imageLoader.subscriptions.unsubscribe()
        imageLoader.shutdown()
        future.complete(Unit)
    }
}

/** Stops the image loader when the experience relaunches. */
class ImageLoaderRelaunchHandler(private val imageLoader: ImageLoader) : TriggerHandler<RelaunchTriggerAction> {
    override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
        imageLoader.subscriptions.unsubscribe()
        imageLoader.shutdown()
        future.complete(Unit)
    }
}

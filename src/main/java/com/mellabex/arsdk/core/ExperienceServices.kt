/*
 * Fetches experience JSON and turns it into ARExperience, checks experiences, and caches their
 * assets. ExperienceService downloads on a cached thread pool and parses, reporting failures
 * through onError. ValidatorService marks modes that have no objects. AssetFetcherService runs one
 * fetch at a time on a single thread and keeps one task per listener in a map that fetchAssets,
 * the task itself and cancelFetch share under a lock. A few small helpers for futures, screen
 * transitions and unregistering providers follow.
 */
package com.mellabex.arsdk.core

import android.content.Context
import com.mellabex.arsdk.api.ExperienceDownloadInfo
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** A version of an experience's JSON, "major.minor"; asks the server for that version. */
data class ExperienceVersion(val major: Int, val minor: Int) {
    /**
     * Gives "3.1" for (3, 1), so parse(toString()) returns an equal version.
     */
    override fun toString() = "$major.$minor"

    companion object {
        /** Reads "3" or "3.1"; anything else is not a version. */
        @JvmStatic
        fun parse(text: String): ExperienceVersion? {
            // "3" splits into one part and gets minor 0; "3.1.2" has three parts and "3." has an
            // empty minor, and both give null.
            val parts = text.trim().split('.')
            if (parts.size > 2) return null
            val major = parts[0].toIntOrNull() ?: return null
            val minor = if (parts.size == 2) parts[1].toIntOrNull() ?: return null else 0
            return ExperienceVersion(major, minor)
        }
    }
}

/** Fetches and reads experience JSON. */
class ExperienceService(private val context: Context, private val logger: Logger) {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Downloads the experience at [url] (asking for [version] when given) and reads it. */
    fun loadExperience(
        url: String,
        version: ExperienceVersion?,
        onError: (Throwable) -> Unit,
        userInfo: Any?
    ): CompletableFuture<ARExperience?> = CompletableFuture.supplyAsync({
        // Joins with '&' when the url already has a query: "e.json" with version 3.1 becomes
        // "e.json?version=3.1", and "e.json?a=1" becomes "e.json?a=1&version=3.1".
        val address = if (version == null) url else url + (if ('?' in url) '&' else '?') + "version=$version"
        val json = try {
            download(address)
        } catch (e: IOException) {
            // onError is told first, then the rethrow makes the future complete exceptionally. A
            // parse failure instead completes it with null.
            onError(e)
            throw e
        }
        // The plain url is the key, without the version parameter.
        parseExperience(json, url, version, onError)
    }, executor)

    /** Reads an experience from [json]; null (after [onError]) when it can't be read. */
    fun parseExperience(json: String, key: String, version: ExperienceVersion?, onError: (Throwable) -> Unit): ARExperience? =
        try {
            val root = JSONObject(json)
            // Both a wrapping {"experience": {...}} object and a bare experience object are
            // accepted.
            val body = root.optJSONObject("experience") ?: root
            val declared = body.optString("version", null)?.let { ExperienceVersion.parse(it) }
            // A different declared version is only logged. A missing or unreadable one is ignored.
            if (version != null && declared != null && declared != version) {
                logger.warn("Experience version $declared is not the requested $version")
            }
            ARExperience.fromJson(body, key, File(context.cacheDir, "arsdk"))
        } catch (e: Exception) {
            logger.error("Unable to read experience $key: $e")
            onError(e)
            null
        }

    private fun download(address: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            // Reading responseCode makes the request; any status outside 2xx becomes an
            // IOException. The connection is disconnected whatever happens.
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $address")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}

/** Checks an experience before it is offered: each mode needs objects with a scene. */
class ValidatorService {

    class Check(val issues: List<String>, val invalidModes: List<ExperienceMode>, val isValid: Boolean)

    fun validate(experience: ARExperience): Check {
        val issues = ArrayList<String>()
        val invalidModes = ArrayList<ExperienceMode>()
        for (mode in experience.supportedModes()) {
            val objects = experience.objectsFor(mode)
            if (objects.isEmpty()) {
                issues.add("Mode $mode of ${experience.uid} has no objects")
                invalidModes.add(mode)
            } else {
                // An object without a scene adds an issue, but its mode stays valid.
                objects.filter { it.scene == null }.forEach { issues.add("Object ${it.id} has no scene") }
            }
        }
        /**
         * Valid while at least one supported mode is valid: 3 modes with 2 invalid gives 3 > 2,
         * true. No supported modes gives 0 > 0, false.
         */
        return Check(issues, invalidModes, experience.supportedModes().size > invalidModes.size)
    }
}

typealias ExperienceValidator = ValidatorService
typealias ExperienceFetcher = ExperienceService

/**
 * Downloads every asset of an experience (object scenes, marquee and logo images) into the
 * cache, telling the listener the progress; assets already cached are not fetched again.
 */
class AssetFetcherService(private val context: Context, private val logger: Logger) {

    interface PrefetchListener {
        fun onCancelled()
        fun onAssetDownloadError(assetUrl: String, error: Throwable)
        fun onProgress(experienceURL: String, experienceId: String, downloadInfo: ExperienceDownloadInfo)
        fun onCachedAssetsCheckCompleted(experienceEntity: ARExperience, isAnyAssetNotFound: Boolean)
        fun onRequiredAssetDownloadsCompleted(experiences: List<ARExperience>)
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Keyed by listener: a second fetch with the same listener replaces the earlier entry.
     */
    private val tasks = HashMap<PrefetchListener, Future<*>>()

    /**
     * The lock is held until the task is stored, so the task's own remove cannot run before the
     * put.
     */
    fun fetchAssets(key: String, experiences: List<ARExperience>, listener: PrefetchListener) = synchronized(tasks) {
        val task = executor.submit {
            val fetched = ArrayList<ARExperience>()
            for (experience in experiences) {
                val assets = assetsOf(experience)
                val missing = assets.filter { it.localFile() == null }
                listener.onCachedAssetsCheckCompleted(experience, missing.isNotEmpty())
                var failed = false
                missing.forEachIndexed { index, asset ->
                    if (Thread.currentThread().isInterrupted) return@submit
                    try {
                        download(asset)
                    } catch (e: IOException) {
                        failed = true
                        logger.warn("Unable to download ${asset.url}: $e")
                        listener.onAssetDownloadError(asset.url, e)
                    }
                    // With 4 missing assets, after the second one: done = 2 and fraction 0.5. A
                    // failed asset counts too. With none missing there is no progress call.
                    val done = (index + 1).toLong()
                    listener.onProgress(key, experience.uid,
                        ExperienceDownloadInfo(done.toFloat() / missing.size, done, missing.size.toLong()))
                }
                if (!failed) fetched.add(experience)
            }
            // Removed before the final callback, so a later cancelFetch for this listener finds
            // nothing and does not call onCancelled.
            synchronized(tasks) { tasks.remove(listener) }
            listener.onRequiredAssetDownloadsCompleted(fetched)
        }
        tasks[listener] = task
    }

    fun cancelFetch(key: String, listener: PrefetchListener) {
        // Without a stored task, for example one already finished, nothing is cancelled or
        // reported.
        val task = synchronized(tasks) { tasks.remove(listener) } ?: return
        task.cancel(true)
        logger.info("Prefetch of $key cancelled")
        listener.onCancelled()
    }

    private fun assetsOf(experience: ARExperience): List<AssetFile> {
        val cacheDir = File(context.cacheDir, "arsdk")
        // Scenes become cache entries under the same "arsdk" folder that parseExperience passes.
        // Missing marquee, logo and sage images are dropped.
        val scenes = experience.objects.mapNotNull { it.scene?.url }.map { AssetFile(it, cacheDir) }
        return scenes + listOfNotNull(experience.marqueeImage, experience.logo.value) +
            experience.sages.mapNotNull { it.image }
    }

    private fun download(asset: AssetFile) {
        val target = asset.cacheFile()
        target.parentFile?.mkdirs()
        val connection = URL(asset.url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
            // The copy goes to a ".part" file and is renamed afterwards, so an interrupted copy
            // never leaves a file at the target path.
            val partial = File(target.path + ".part")
            connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it) } }
            if (!partial.renameTo(target)) throw IOException("Unable to write $target")
        } finally {
            connection.disconnect()
        }
    }
}

/** Helpers for futures. */
object Futures {
    @JvmStatic
    fun isCompletedNormally(future: CompletableFuture<*>): Boolean =
        future.isDone && !future.isCompletedExceptionally && !future.isCancelled
}

/** The transition the SDK's screens open with. */
object ActivityTransitions {
    @JvmStatic
    fun optionsBundle(context: Context): android.os.Bundle? =
        android.app.ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
}

/** Takes a provider off the locator's list of live providers, after its queued callbacks. */
class SafeUnregisterRunnable(private val provider: Any) : Runnable {
    override fun run() {
        // Does nothing once the locator is gone.
        DebugLog.serviceLocator?.unregister(provider)
    }
}

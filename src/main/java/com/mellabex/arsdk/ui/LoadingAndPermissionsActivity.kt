/*
 * Loads an AR experience description, from a remote endpoint or from a JSON file whose path comes
 * in the launching intent, then prefetches its assets and builds the intent that launches it.
 * Control comes back only through the anonymous listener. A fetched JSON sets currentExperience
 * and dispatches JsonFetched. A passing availability check starts the prefetch and records
 * prefetchingKey. A finished prefetch stores prefetchResult and dispatches Prefetched. Errors and
 * unavailable experiences dispatch Cancelled and set RESULT_CANCELED. createExperienceIntent
 * depends on a finished prefetch, and onDestroy uses prefetchingKey to cancel a download still
 * running.
 */
package com.mellabex.arsdk.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.mellabex.arsdk.api.ARExperienceProvider
import com.mellabex.arsdk.api.ExperienceDownloadInfo
import com.mellabex.arsdk.api.ExtendedRYOTARExperienceProviderListener
import com.mellabex.arsdk.api.MarqueeAsset
import com.mellabex.arsdk.api.RYOTARExperienceProvider
import com.mellabex.arsdk.core.ARExperience
import com.mellabex.arsdk.core.BaseExperienceActivity
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceVersion
import java.io.File

/**
 * Checks for permissions, downloads and launches experiences
 */
@RequiresApi(Build.VERSION_CODES.N)
internal class LoadingAndPermissionsActivity : BaseExperienceActivity() {

    /**
     * Holds the key of the prefetch in progress. It is set when the availability check passes and
     * cleared when the prefetch finishes, so it is non-null only while there is a download for
     * onDestroy to cancel.
     */
    private var prefetchingKey: String? = null
    /**
     * Holds the key and asset from the finished prefetch; createExperienceIntent throws if this
     * pair or its asset is null.
     */
    private var prefetchResult: Pair<String, MarqueeAsset?>? = null

    private val listener = object : ExtendedRYOTARExperienceProviderListener {

        // Once set, later availability results are ignored, so a load that has already failed
        // never starts a prefetch.
        private var hasFailed = false

        override fun arExperienceDidReturnError(
                provider: RYOTARExperienceProvider,
                arExperienceKey: String,
                exception: Throwable,
                extra: Any?
        ) {
            if (currentExperience != null) {
                refreshLoadingViews(); refreshProgressViews()
            }
            hasFailed = true
            println("arExperienceDidReturnError ${exception.localizedMessage}")
            // The cancel action is stored in pendingAction and also run at once; the exception
            // message goes back to the caller under the ERROR extra.
            pendingAction = {
                stateMachine.dispatch(Event.Cancelled)
                val intent = Intent()
                intent.putExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ERROR", exception.message)
                setResult(RESULT_CANCELED, intent)
            }.also { it() }
        }

        override fun arExperienceJsonFetched(
                provider: RYOTARExperienceProvider,
                experience: ARExperience
        ) {
            val showCarouselUID: String? = intent.getStringExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELUID")
            // The hasExtra check tells a missing index apart from an explicit 0, because
            // getIntExtra returns the default 0 in both cases.
            val showCarouselIndex: Int? = if (intent.hasExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELINDEX")) {
                intent.getIntExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELINDEX", 0)
            } else {
                null
            }
            // The index is applied first and a matching UID then overrides it. For example, index
            // 2 with the UID found at position 0 gives selectedIndex 0, while a UID not in uids
            // leaves the index at 2.
            experience.carouselItems.forEach { carouselItem ->
                if (showCarouselIndex != null) {
                    carouselItem.selectedIndex = showCarouselIndex
                }
                showCarouselUID?.let {
                    val uidIndex = carouselItem.uids.indexOf(it)
                    if (uidIndex != -1) {
                        carouselItem.selectedIndex = uidIndex
                    }
                }
            }
            currentExperience = experience
            stateMachine.dispatch(Event.JsonFetched)
        }

        override fun arExperienceIsAvailableForPrefetchCheckComplete(
                provider: RYOTARExperienceProvider,
                arExperienceKey: String,
                isAvailable: Boolean,
                extra: Any?
        ) {
            if (hasFailed) return
            // If the experience is unavailable, the activity cancels with an empty result intent
            // and no prefetch starts.
            if (!isAvailable) {
                println("No valid experiences fetched.")
                pendingAction = {
                    stateMachine.dispatch(Event.Cancelled)
                    setResult(RESULT_CANCELED, Intent())
                }.also { it() }
                return
            }
            // The key is recorded before the prefetch call, so progress callbacks can check it and
            // onDestroy can cancel the download.
            prefetchingKey = arExperienceKey
            this@LoadingAndPermissionsActivity.provider.prefetchARExperienceAssets(arExperienceKey, extra)
        }

        override fun arExperienceDidFinishPrefetching(
                provider: RYOTARExperienceProvider,
                arExperienceKey: String,
                arExperienceAsset: MarqueeAsset?,
                extra: Any?
        ) {
            // The result and prefetchDone are set, and prefetchingKey cleared, before Prefetched
            // is dispatched.
            prefetchResult = arExperienceKey to arExperienceAsset
            prefetchingKey = null
            refreshLoadingViews(); refreshProgressViews()
            prefetchDone = true
            stateMachine.dispatch(Event.Prefetched)
        }

        override fun arExperienceDidUpdateDownloadProgress(
                provider: RYOTARExperienceProvider,
                arExperienceKey: String,
                downloadInfo: ExperienceDownloadInfo,
                userData: Any?
        ) {
            // Progress is only expected for the key being prefetched; any other key is reported
            // through DebugLog.
            DebugLog.assertTrue(prefetchingKey == arExperienceKey, "[ARSDK] Assertion failed")
            refreshLoadingViews(); refreshProgressViews()
            updateProgress(downloadInfo.currentProgress)
        }

        override fun arAssetsCachedCheckCompleted(provider: RYOTARExperienceProvider, experience: ARExperience, areAssetsCached: Boolean) {
            DebugLog.assertTrue(currentExperience == experience, "We don't support multiple experiences per JSON")
            assetsCached = areAssetsCached
            // The pending future is completed once and then cleared, so a later check cannot
            // complete it again.
            cachedCheckFuture?.let {
                it.complete(areAssetsCached)
                cachedCheckFuture = null
            }
        }
    }

    /**
     * The provider is created on first use, which happens in onCreate, and receives this activity
     * and the listener.
     */
    private val provider: ARExperienceProvider by lazy { ARExperienceProvider(this, listener) }

    /**
     * This works only after a prefetch has finished with a non-null asset; otherwise the !!
     * operators throw.
     */
    override fun createExperienceIntent(): Intent
            = provider.prepareARExperienceIntent(prefetchResult!!.first, prefetchResult!!.second!!.supportedModes, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = if (intent.hasExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.OFVERSION")) {
            // The user requested a specific JSON version to be loaded
            ExperienceVersion.parse(intent.getStringExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.OFVERSION")!!)
        } else null
        val endpoint = intent.getStringExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ENDPOINT")
        // An endpoint takes precedence. Without one, KEY and JSON_FILE must both be present, or !!
        // throws.
        if (endpoint != null) {
            // fetch from JSON service
            provider.checkForNewARExperience(endpoint, version)
        } else {
            // Load from json file
            val key = intent.getStringExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.KEY")
            val jsonFile = intent.getStringExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.JSON_FILE")!!
            val jsonFileObj = File(jsonFile)
            val json = jsonFileObj.readText()
            // The file is deleted once its text has been read, so the JSON handed to the provider
            // comes only from memory.
            jsonFileObj.delete()
            provider.checkForNewARExperienceJSON(key!!, json, version)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        prefetchingKey?.let { provider.cancelARExperienceAssetPrefetch(it) }
    }
}

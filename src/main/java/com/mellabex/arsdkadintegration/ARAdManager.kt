/*
 * Fetches native ads through the Yahoo native ad SDK and, when a fetched ad unit carries an AR
 * creative, downloads that creative's data before handing ads back. One shared ARAdManager (the
 * top-level adManager, returned by getInstance) keeps queues of ready ads keyed by the set of
 * section ids. fetchAd must create the queue for a section set before fetchAdWithRetry reads it.
 * fetchAdWithRetry then serves a queued ad, or fetches, scans the result for an AR_V1 asset, and
 * passes plain ads through, downloads AR data via the private fetchARAd, or duplicates the ad and
 * retries within fixed limits. AR support is asked of RYOTARExperienceProvider and remembered
 * unless the answer is CHECK_AGAIN.
 */
package com.mellabex.arsdkadintegration

import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.annotation.RequiresApi
import com.flurry.android.common.ads.AdCapability
import com.flurry.android.impl.ads.adobject.YahooNativeAdImpl
import com.flurry.android.impl.ads.enums.AdErrorCode
import com.flurry.android.internal.YahooNativeAd
import com.flurry.android.internal.YahooNativeAdUnit
import com.flurry.android.ymadlite.ad.YahooNativeAdManager
import com.mellabex.arsdk.api.ARSupportedState
import com.mellabex.arsdk.api.RYOTARExperienceProvider
import com.mellabex.arsdkadintegration.network.BaseRequest
import com.mellabex.arsdkadintegration.network.StringDataRequest
import java.util.LinkedList
import java.util.concurrent.CompletableFuture
import org.json.JSONObject

class ARAdManager {
    /**
     * Starts at CHECK_AGAIN so the first isARSupported call queries the provider; any other answer
     * is kept for the manager's lifetime.
     */
    private var supportedState = ARSupportedState.CHECK_AGAIN
    var serveARAds = true
    var logging = false
    private var supportLogged = false
    private val logPrefix = "[RYOT AR Ads] "
    var arAdFetchTimeoutSeconds: Float = 0.5f

    /**
     * Ready ads queued per requested section-id set; every access in this class is synchronized on
     * the map itself.
     */
    internal val adCache = mutableMapOf<Set<String>, LinkedList<YahooNativeAd>>()

    companion object {
        @JvmStatic
        fun getInstance(): ARAdManager {
            // Returns the top-level adManager value, so every caller shares one instance and its
            // cache.
            return adManager
        }
    }

    /**
     * Only runs the AR support check, so later fetches can reuse the stored state.
     */
    fun initialize(context: Context) {
        isARSupported(context)
    }

    /* Functional */
    internal fun duplicateAd(ad: YahooNativeAd, context: Context, listener: YahooNativeAd.FetchListener): YahooNativeAd {
        // Builds a new, unfetched ad with the same sections, targeting, partner data and cookies
        // as the given one; the retry path uses it to issue a fresh request with identical
        // parameters.
        var builder = YahooNativeAdManager.YahooNativeAdBuilder(context)
                .setAdUnitSections(ad.adUnitSections)
                .setBucketIds(ad.bucketIds)
                .setYmadVersion(ad.ymadVersion)
                .setTelveVel(ad.telveVel)
                .setUserAgent(ad.userAgent)
                .setPartnerId(ad.partnerId)
                .setPartnerCampaignId(ad.partnerCampaignId)
                .setFetchListener(listener)
                .setKeywords(ad.oathAdTargeting.keywords)
                .setOathCookies(ad.oathAdTargeting.oathCookies)
        if (ad is YahooNativeAdImpl) {
            builder = builder.setSupportedAssets(ad.supportedAssets)

            // The auxiliary listener is not exposed by the SDK, so it is copied via reflection
            val auxiliaryListenerField = YahooNativeAdImpl::class.java.getDeclaredField("auxiliaryFetchListener")
            // Lets get read the field whatever its declared visibility; without it reflection
            // access throws.
            auxiliaryListenerField.isAccessible = true
            builder = builder.setAuxiliaryFetchListener(auxiliaryListenerField.get(ad) as YahooNativeAd.AuxiliaryFetchListener?)
        }
        // Each capability id is mapped back to the AdCapability constant with that id; a null id
        // or an id with no matching constant yields null, which is passed to the builder as is.
        ad.adCapabilities.forEach {
            it.allowedCapabilityList.forEach { capabilityId ->
                builder = builder.allowAdCapability(AdCapability.values().find { capability -> capabilityId != null && capability.id == capabilityId })
            }
            it.blockedCapabilityList.forEach { capabilityId ->
                builder = builder.blockAdCapability(AdCapability.values().find { capability -> capabilityId != null && capability.id == capabilityId })
            }
        }
        return builder.build()
    }

    @RequiresApi(24)
    fun fetchARAd(
            yahooNativeAdUnit: YahooNativeAdUnit,
            applicationContext: Context,
            fetchListener: RyotNativeARAdUnit.FetchListener
    ) {
        // Handler bound to the calling thread's Looper; onFetched is posted to it so the listener
        // runs on that thread.
        val handler = Handler()
        val futures = ArrayList<CompletableFuture<YahooNativeAdUnit?>>()
        // The AR creative is found by walking nested JSON: the adView asset's value holds a "tag"
        // string, which is itself JSON with an "assets" array; the first asset whose usageType is
        // AR_V1 supplies mediaInfo[0].url.
        val asset = yahooNativeAdUnit.adUnitData.adUnit.nativeAdInfo.assets.find({ it.name == "adView" })
        var handled = false
        if (asset != null) {
            val json = JSONObject(asset.value)
            val tag = json.optString("tag")
            if (!tag.isNullOrEmpty()) {
                val creativeAsset = JSONObject(tag)
                val creativeAssets = creativeAsset.optJSONArray("assets")
                if (creativeAssets != null) {
                    for (i in 0 until creativeAssets.length()) {
                        val foundAsset = creativeAssets.getJSONObject(i)
                        if (foundAsset.getString("usageType") == "AR_V1") {
                            val media = foundAsset.getJSONArray("mediaInfo")
                            if (media != null) {
                                val file = media.getJSONObject(0)
                                if (file != null) {
                                    val url = file.optString("url")
                                    if (url != null) {
                                        // The download runs on the default executor;
                                        // ARAdUnitResponseHandler maps the body to the result, and
                                        // on failure exceptionally routes the error to
                                        // ARAdUnitErrorHandler, whose return value becomes the
                                        // result.
                                        val future: CompletableFuture<YahooNativeAdUnit?> = StringDataRequest(url, 0)
                                                .executeAsync(BaseRequest.getDefaultExecutor())
                                                .thenApplyAsync(ARAdUnitResponseHandler(tag, this, yahooNativeAdUnit, applicationContext, fetchListener, handler, futures))
                                                .exceptionally(ARAdUnitErrorHandler(tag, this, yahooNativeAdUnit, applicationContext, fetchListener, handler, futures))
                                        handled = true
                                        futures.add(future)
                                        break
                                    }
                                }
                            }
                            // Scanning stops at the first AR_V1 asset even when it yields no
                            // request, so later assets are never examined.
                            break
                        }
                    }
                }
            }
        }
        // A unit without an AR request completes immediately with itself, so futures always holds
        // exactly one entry.
        if (!handled) {
            val loaded: CompletableFuture<YahooNativeAdUnit?> = CompletableFuture.completedFuture(yahooNativeAdUnit)
            futures.add(loaded)
        }
        // With one future, firstOrNull is simply its result; a null result reports
        // FETCH_ERROR_NO_ADS directly on the completing thread rather than through the handler.
        CompletableFuture.allOf(*futures.toTypedArray())
                .thenApply { futures.map { it.get() } }
                .thenAccept { adUnits ->
                    val adUnit = adUnits?.firstOrNull()
                    if (adUnit != null) {
                        handler.post { fetchListener.onFetched(adUnit) }
                    } else {
                        fetchListener.onError(null, RyotNativeARAdUnit.FetchListenerError.FETCH_ERROR_NO_ADS)
                    }
                }
    }

    /**
     * Same JSON walk as fetchARAd but only reports whether an AR_V1 asset exists; a malformed
     * adView value or an asset lacking usageType makes the JSON calls throw.
     */
    private fun isARAd(adUnit: YahooNativeAdUnit): Boolean {
        val asset = adUnit.adUnitData.adUnit.nativeAdInfo.assets.find({ it.name == "adView" })
        if (asset != null) {
            val json = JSONObject(asset.value)
            val tag = json.optString("tag")
            if (!tag.isNullOrEmpty()) {
                val creativeAsset = JSONObject(tag)
                val creativeAssets = creativeAsset.optJSONArray("assets")
                if (creativeAssets != null) {
                    for (i in 0 until creativeAssets.length()) {
                        val foundAsset = creativeAssets.getJSONObject(i)
                        if (foundAsset.getString("usageType") == "AR_V1") {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Replaces the ad's fetch listener so the returned future resolves true once assets are
     * fetched and false on either error; onFetched is ignored. The preload runnable is posted, so
     * preloading starts on the handler's thread after this returns.
     */
    internal fun startPreloading(ad: RyotNativeARAdUnit, handler: Handler): CompletableFuture<Boolean> {
        val future = CompletableFuture<Boolean>()
        ad.fetchListener = (object : RyotNativeARAdUnit.FetchListener {
            override fun onAssetsFetched(ad: YahooNativeAdUnit) {
                future.complete(true)
            }

            override fun onError(ad: YahooNativeAdUnit?, errorCode: RyotNativeARAdUnit.FetchListenerError) {
                if (!future.isDone) {
                    future.complete(false)
                }
            }

            override fun onAssetsFetchError(ad: YahooNativeAdUnit?, error: Throwable) {
                if (!future.isDone) {
                    future.complete(false)
                }
            }

            override fun onFetched(ad: YahooNativeAdUnit) {
            }
        })
        handler.post(ARAdPreloadRunnable(ad))
        return future
    }

    /**
     * Only a RyotNativeARAdUnit can qualify; the answer then depends on whether it can launch its
     * activity.
     */
    fun isValidARAd(ad: YahooNativeAdUnit): Boolean {
        if (ad !is RyotNativeARAdUnit) {
            return false
        }
        return ad.canLaunchActivity()
    }

    /* Ad fetching */
    fun fetchAdWithRetry(ad: YahooNativeAd, listener: YahooNativeAd.FetchListener, context: Context, previousSections: Set<String>, retryNumber: Int, sameSectionsRetries: Int) {
        // Uses the application context so nothing passed on holds the caller's context.
        val applicationContext = context.applicationContext
        isARSupported(applicationContext)
        // A queued ad for the same section set is handed over at once and no network fetch
        // happens; the non-null assertion relies on fetchAd having created that queue.
        synchronized(adCache, {
            val ads = adCache[ad.adUnitSections.toSet()]
            if (ads!!.size > 0) {
                listener.onFetched(ads.removeFirst())
                return
            }
        })
        // Wraps the caller's listener: errors pass straight through, while a successful fetch is
        // inspected for AR content first.
        ad.setFetchListener(object : YahooNativeAd.FetchListener {
            override fun onError(ad: YahooNativeAd?, errorCode: Int) {
                listener.onError(ad, errorCode)
            }

            override fun onFetched(ad: YahooNativeAd) {
                val adSections = mutableSetOf<String>()
                var found = false
                // Collects ad unit ids, not section ids; scanning stops after the first section
                // containing an AR unit, so adSections holds the ids of units up to and including
                // that section.
                for ((sectionId, sectionAdUnits) in ad.adUnitsMap) {
                    sectionAdUnits.forEach {
                        adSections.add(it.id)
                        if (isARAd(it)) {
                            found = true
                        }
                    }
                    if (found) {
                        break
                    }
                }
                // Ads with no AR unit go straight to the caller unchanged.
                if (!found) {
                    listener.onFetched(ad)
                    return
                }
                // AR data is downloaded only when AR serving is on, the device runs API 24 or
                // later and AR is supported; otherwise the fetched ad is not delivered and a
                // duplicate is requested.
                if (serveARAds && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isARSupported(applicationContext)) {
                    fetchARAd(ad, listener, applicationContext, adSections, retryNumber, sameSectionsRetries)
                } else {
                    // At most 6 retries overall and 3 in a row returning the same id set. Example:
                    // {a,b} after the first fetch (previous empty) gives 0; {a,b} three more times
                    // gives 1, 2, 3, and the next such fetch reports an error.
                    if (retryNumber < 6 && sameSectionsRetries < 3) {
                        val newAd = duplicateAd(ad, applicationContext, this)
                        fetchAdWithRetry(newAd, listener, applicationContext, adSections, retryNumber + 1, if (adSections == previousSections) sameSectionsRetries + 1 else 0)
                    } else {
                        log("Retries limit reached $retryNumber >= 6 or $sameSectionsRetries >= 3")
                        // The failure is reported with the id of kAdDisplayError.
                        listener.onError(ad, AdErrorCode.kAdDisplayError.id)
                    }
                }
            }
        })
        // Fetching is asynchronous; the wrapped listener above runs when the SDK finishes.
        YahooNativeAdManager.getInstance().fetchAd(ad)
    }

    @RequiresApi(24)
    private fun fetchARAd(
            fetchAd: YahooNativeAd,
            listener: YahooNativeAd.FetchListener,
            context: Context,
            adSections: Set<String>,
            retries: Int,
            samePlacements: Int
    ) {
        // The handler and start time are passed to ARAdsAllFetchedHandler along with the retry
        // counters.
        val handler = Handler()
        val startTime = System.currentTimeMillis()
        val futures = mutableListOf<CompletableFuture<*>>()
        // futures is the flat list allOf waits on; unitsMap keeps each section's futures in
        // section order so results can be matched back to their sections and units.
        val unitsMap = mutableListOf<Pair<String, List<CompletableFuture<*>>>>()
        for ((sectionId, sectionAdUnits) in fetchAd.adUnitsMap) {
            val sectionFutures = mutableListOf<CompletableFuture<*>>()
            sectionAdUnits.forEach { adUnit ->
                val asset = adUnit.adUnitData.adUnit.nativeAdInfo.assets.find({ it.name == "adView" })
                var handled = false
                if (asset != null) {
                    val json = JSONObject(asset.value)
                    val tag = json.optString("tag")
                    if (!tag.isNullOrEmpty()) {
                        val creativeAsset = JSONObject(tag)
                        val creativeAssets = creativeAsset.optJSONArray("assets")
                        if (creativeAssets != null) {
                            for (i in 0 until creativeAssets.length()) {
                                val foundAsset = creativeAssets.getJSONObject(i)
                                if (foundAsset.getString("usageType") == "AR_V1") {
                                    val media = foundAsset.getJSONArray("mediaInfo")
                                    if (media != null) {
                                        val file = media.getJSONObject(0)
                                        if (file != null) {
                                            val url = file.optString("url")
                                            if (url != null) {
                                                // allOf waits on this separate future, which both
                                                // handlers receive; the request chain's own result
                                                // is discarded.
                                                val future = CompletableFuture<Any?>()
                                                StringDataRequest(url, 0)
                                                        .executeAsync(BaseRequest.getDefaultExecutor())
                                                        .thenApplyAsync(ARAdResponseHandler(future, tag, this, adUnit, context))
                                                        .exceptionally(ARAdErrorHandler(future, tag, this, adUnit, context))
                                                handled = true
                                                futures.add(future)
                                                sectionFutures.add(future)
                                                break
                                            }
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                if (!handled) {
                    // Units without an AR creative get an already-completed null future, keeping
                    // one entry per unit so list positions line up with sectionAdUnits.
                    val loaded = CompletableFuture.completedFuture(null)
                    futures.add(loaded)
                    sectionFutures.add(loaded)
                }
            }
            unitsMap.add(Pair(sectionId, sectionFutures))
        }
        // Runs only after every AR download has settled, handing over everything needed to
        // continue or retry.
        CompletableFuture.allOf(*futures.toTypedArray())
                .thenAccept(ARAdsAllFetchedHandler(this, unitsMap, fetchAd, handler, retries, samePlacements, context, listener, adSections, startTime))
    }

    /**
     * Public entry point: ensures a cache queue exists for the ad's section set, then starts with
     * an empty previous set and zero counters.
     */
    fun fetchAd(ad: YahooNativeAd, fetchListener: YahooNativeAd.FetchListener, context: Context) {
        val adSections = ad.adUnitSections.toSet()
        synchronized(adCache, {
            if (!adCache.containsKey(adSections)) {
                adCache.put(adSections, LinkedList())
            }
        })

        fetchAdWithRetry(ad, fetchListener, context, setOf(), 0, 0)
    }

    /* AR Support */
    internal fun isARSupported(context: Context): Boolean {
        // Returns the stored answer; only CHECK_AGAIN leads to another provider query.
        if (supportedState != ARSupportedState.CHECK_AGAIN) {
            return supportedState == ARSupportedState.SUPPORTED
        }
        supportedState = RYOTARExperienceProvider.isSupported(context)
        val supported = supportedState == ARSupportedState.SUPPORTED
        // Logs once, the first time the provider gives a definite answer.
        if (supportedState != ARSupportedState.CHECK_AGAIN && !supportLogged) {
            log("AR Ads supported: $supported")
            supportLogged = true
        }
        return supported
    }

    /* Helpers */
    internal fun log(message: String) {
        // Messages go to standard output and only when logging is switched on.
        if (logging) {
            println("$logPrefix $message")
        }
    }
}

/**
 * The single shared instance returned by getInstance.
 */
val adManager = ARAdManager()

package com.mellabex.arsdkadintegration

import android.content.Context
import android.os.Handler
import com.flurry.android.impl.ads.enums.AdErrorCode
import com.flurry.android.internal.YahooNativeAd
import com.flurry.android.internal.YahooNativeAdUnit
import org.json.JSONObject
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import java.util.function.Function

/** The AR experience URL of a creative's first AR_V1 asset, read from its tag. */
internal fun arExperienceUrl(tag: String): String? {
    val assets = JSONObject(tag).optJSONArray("assets") ?: return null
    for (i in 0 until assets.length()) {
        val asset = assets.getJSONObject(i)
        if (asset.optString("usageType") == "AR_V1") {
            return asset.optJSONArray("mediaInfo")?.optJSONObject(0)?.optString("url")
        }
    }
    return null
}

/** Starts prefetching an AR ad's experience. */
internal class ARAdPreloadRunnable(private val ad: RyotNativeARAdUnit) : Runnable {
    override fun run() = ad.startPrefetching()
}

/**
 * The experience of a single ad unit answered: the unit becomes an AR ad unit whose experience
 * is prefetched, reporting to [fetchListener].
 */
internal class ARAdUnitResponseHandler(
    private val tag: String,
    private val manager: ARAdManager,
    private val adUnit: YahooNativeAdUnit,
    private val context: Context,
    private val fetchListener: RyotNativeARAdUnit.FetchListener,
    private val handler: Handler,
    private val futures: List<CompletableFuture<YahooNativeAdUnit?>>
) : Function<String, YahooNativeAdUnit?> {
    override fun apply(response: String): YahooNativeAdUnit? {
        val url = arExperienceUrl(tag) ?: return adUnit
        val arAd = RyotNativeARAdUnit(adUnit, url, context)
        arAd.fetchListener = fetchListener
        handler.post(ARAdPreloadRunnable(arAd))
        manager.log("AR ad unit ready for $url")
        return arAd
    }
}

/** The experience of a single ad unit could not be fetched: no ad. */
internal class ARAdUnitErrorHandler(
    private val tag: String,
    private val manager: ARAdManager,
    private val adUnit: YahooNativeAdUnit,
    private val context: Context,
    private val fetchListener: RyotNativeARAdUnit.FetchListener,
    private val handler: Handler,
    private val futures: List<CompletableFuture<YahooNativeAdUnit?>>
) : Function<Throwable, YahooNativeAdUnit?> {
    override fun apply(error: Throwable): YahooNativeAdUnit? {
        manager.log("AR experience fetch failed: $error")
        return null
    }
}

/** The experience of an ad unit in a fetched ad answered: [future] gets the AR ad unit. */
internal class ARAdResponseHandler(
    private val future: CompletableFuture<Any?>,
    private val tag: String,
    private val manager: ARAdManager,
    private val adUnit: YahooNativeAdUnit,
    private val context: Context
) : Function<String, Unit> {
    override fun apply(response: String) {
        val url = arExperienceUrl(tag)
        future.complete(url?.let { RyotNativeARAdUnit(adUnit, it, context) })
    }
}

/** The experience of an ad unit in a fetched ad could not be fetched: [future] gets no unit. */
internal class ARAdErrorHandler(
    private val future: CompletableFuture<Any?>,
    private val tag: String,
    private val manager: ARAdManager,
    private val adUnit: YahooNativeAdUnit,
    private val context: Context
) : Function<Throwable, Unit> {
    override fun apply(error: Throwable) {
        manager.log("AR experience fetch failed: $error")
        future.complete(null)
    }
}

/**
 * Every unit of a fetched ad has answered: AR units replace their plain units and the first one is
 * prefetched. A prefetched ad goes to the listener; when no AR unit can be shown, a fresh ad is
 * fetched within the retry limits.
 */
internal class ARAdsAllFetchedHandler(
    private val manager: ARAdManager,
    private val unitsMap: List<Pair<String, List<CompletableFuture<*>>>>,
    private val fetchAd: YahooNativeAd,
    private val handler: Handler,
    private val retries: Int,
    private val samePlacements: Int,
    private val context: Context,
    private val listener: YahooNativeAd.FetchListener,
    private val adSections: Set<String>,
    private val startTime: Long
) : Consumer<Void?> {
    override fun accept(ignored: Void?) {
        var firstArAd: RyotNativeARAdUnit? = null
        for ((sectionId, sectionFutures) in unitsMap) {
            val units = fetchAd.adUnitsMap[sectionId] ?: continue
            val replaced = units.mapIndexed { index, unit ->
                val arUnit = sectionFutures.getOrNull(index)?.getNow(null) as? RyotNativeARAdUnit
                if (arUnit != null && firstArAd == null) firstArAd = arUnit
                arUnit ?: unit
            }
            fetchAd.adUnitsMap[sectionId] = replaced
        }
        val arAd = firstArAd
        if (arAd == null) {
            retry()
            return
        }
        manager.startPreloading(arAd, handler).thenAccept { prefetched ->
            handler.post {
                manager.log("AR ad prefetched=$prefetched in ${System.currentTimeMillis() - startTime} ms")
                if (prefetched) listener.onFetched(fetchAd) else retry()
            }
        }
    }

    private fun retry() {
        if (retries < 6 && samePlacements < 3) {
            val newAd = manager.duplicateAd(fetchAd, context, listener)
            manager.fetchAdWithRetry(newAd, listener, context, adSections, retries + 1, samePlacements)
        } else {
            manager.log("Retries limit reached $retries >= 6 or $samePlacements >= 3")
            listener.onError(fetchAd, AdErrorCode.kAdDisplayError.id)
        }
    }
}

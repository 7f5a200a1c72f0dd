/*
 * Keeps a FIFO queue of fetched promotions for each placement, plus a table of suppressed offer
 * ids that expire and are saved to a local store. initWithConfig runs setup once. Setup loads the
 * saved suppressed ids, creates an empty queue for each configured placement and, when useCache is
 * set, reads a cookie flow on the IO dispatcher and fetches for each placement. A fetch marks its
 * placement as pending and sends a request that carries the URL-encoded suppressed ids. When the
 * request completes, the promotion is queued, registered callbacks are notified and the pending
 * mark is cleared. getPromotionWithFetch polls a queue and refills it while it is below cacheSize.
 * Offer ids come from the URL-decoded JSON in an offer's actionData, and expired suppressions are
 * pruned whenever the ids are listed or a new offer is suppressed.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.quatador.mobile.ads.sponsoredmoments.promotions.client.PromotionsRequest
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Monalixa
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Offer
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError
import com.quatador.mobile.ads.sponsoredmoments.promotions.store.LocalStore
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.quatador.mobile.ads.sponsoredmoments.utils.getCookieFlow
import com.yahoo.mobile.client.share.logging.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap

object PromotionManager {
    val TAG: String = javaClass.simpleName

    var sdkVersion = "unknown version"
    private var initialized = false
    lateinit var config: PromotionConfig
    @JvmField
    val promotionQueues = ConcurrentHashMap<String, Queue<Promotion>>()
    /**
     * Holds true while a request for the placement is in flight, so repeated refill calls send no
     * duplicate requests.
     */
    val pendingPlacements = ConcurrentHashMap<String, Boolean>()
    /**
     * Maps an offer id to its expiry time in epoch milliseconds; an entry whose expiry is at or
     * before now counts as expired.
     */
    private val suppressedOffers = ConcurrentHashMap<String, Long>()
    private val mOffersStore by lazy { LocalStore(blockedOffersKey) }
    private const val blockedOffersKey = "blocked_offers"
    private const val suppressionDuration: Long = 2592000000// 30 days
    /**
     * Key inside the decoded actionData JSON that holds the offer id.
     */
    private const val offerIdKey = "a_oi"
    /**
     * A plain ArrayList, so it is only added to or iterated while holding this object's monitor.
     */
    private val fetchCallbacks = ArrayList<PromotionFetchCallback>()

    internal fun getOffersStore(): LocalStore {
        return mOffersStore
    }

    @Synchronized
    fun addPromoFetchListener(listener: PromotionFetchCallback) {
        fetchCallbacks.add(listener)
    }

    /**
     * Set from the cookie flow during setup; getPromotionWithFetch refetches only when this is not
     * blank.
     */
    var cookieData = ""

    /** Fetch and save a promotional ad to the internal store for a given placement id */
    private fun fetchPromotions(placement: String) {
        if (!::config.isInitialized) return

        sdkVersion = config.sdkVersion ?: sdkVersion

        // The check and the set happen under one lock, so two threads cannot both pass for the
        // same placement.
        synchronized(this) {
            if (isFetching(placement)) return
            pendingPlacements[placement] = true
        }

        try {
            synchronized(this) {
                pendingPlacements[placement] = true
            }

            // A null in any required config field throws here, and the catch below then clears the
            // pending mark so later fetches are not blocked.
            PromotionsRequest(
                    cookie = cookieData,
                    applicationId = config.applicationId!!,
                    bundleId = config.bundleId!!,
                    userAgentString = MiscUtils.getUserAgentString(config.applicationContext!!),
                    placement = placement,
                    appVersion = config.appVersion!!,
                    apiUrl = config.apiUrl!!,
                    sdkVersion = sdkVersion,
                    device = config.device!!,
                    platform = config.platform!!,
                    bucket = config.bucket!!,
                    optionalFeilds = config.optionalFields!!,
                    enableSSLPinning = config.enableSSLPinning!!,
                    showTest = config.showTest!!,
                    pageConext = getSuppressedOffersForRequest(),
                    requestUrl = config.requestUrlHeader,
                    promotionsClientResponseListener = object : PromotionsRequest.IPromotionsClientResponseListener {
                        // The pending mark is cleared only after the promotion has been queued and
                        // the callbacks have run.
                        override fun onResponse(monalixa: Monalixa) {
                            handleRequestComplete(placement, monalixa)
                            unsetPlacement(placement)
                        }

                        override fun onError(error: PromotionServiceError) {
                            error.type
                            handleRequestError(placement, error)
                            unsetPlacement(placement)
                        }
                    }).makePromotionsServiceRequest()

        } catch (e: Exception) {
            Log.e(TAG, "Failure with error in fetch promotions ${e.message}")
            synchronized(this) {
                pendingPlacements.remove(placement)
            }
        }
    }

    private fun handleRequestComplete(placement: String, monalixa: Monalixa) {
        // If the promotion has no offer, it is dropped without notifying anyone; the caller still
        // clears the pending mark.
        val newPromotion = Promotion(placement = placement, monalixa = monalixa)

        if (newPromotion.offer != null) {
            synchronized(this) {
                //add it to the queue, and notify any callbacks that they have a new promo available
                val q = promotionQueues[placement] ?: LinkedList()
                q.add(newPromotion)
                promotionQueues[placement] = q

                // Callbacks run while the manager's lock is held, so other threads calling
                // synchronized members wait until every callback returns.
                fetchCallbacks.forEach { callback ->
                    callback.onPromoFetched(newPromotion)
                }
            }
        }
    }

    private fun handleRequestError(placement: String, error: PromotionServiceError) {
        Log.w(TAG, "Failed to fill promotion for $placement with error $error")
        synchronized(this) {
            // Every callback gets each error, whatever placement it was registered for.
            fetchCallbacks.forEach { callback -> callback.onPromoError(error)}
        }
    }

    private fun unsetPlacement(placement: String) {
        synchronized(this) {
            pendingPlacements.remove(placement)
        }
    }

    @Synchronized
    fun isFetching(placement: String): Boolean = pendingPlacements[placement] == true

    /**
     * setupPromotions: Manages the initialization of the promotions manager.
     */
    private fun setupPromotions(promotionConfig: PromotionConfig) {
        // Config is assigned first so that the isInitialized check in fetchPromotions passes for
        // the fetches started below.
        this.config = promotionConfig
        config.applicationContext?.let {
            getOffersStore().init(it)
            val suppressedString = getOffersStore().readCachedData()
            if (suppressedString != null) {
                // Gson reads JSON numbers into a raw Map as Double, which is why the expiry is
                // cast and turned back into Long. Bad stored data throws here, and initWithConfig
                // then leaves initialized false.
                val mapKeys = Gson().fromJson(suppressedString, Map::class.java)
                mapKeys?.forEach {
                    suppressedOffers[it.key as String] = (it.value as Double).toLong()
                }
            }
        }
        config.placement?.let {
            it.forEach { placement ->
                promotionQueues.putIfAbsent(placement, LinkedList())

                // Fetch a new promotion for this placement
                val shouldRetrieve = config?.useCache ?: false

                // Each placement launches its own collection of the cookie flow; the cookie is
                // stored before fetchPromotions so the request carries it.
                if (shouldRetrieve && !isFetching(placement)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.IO) {
                            promotionConfig.applicationContext!!.getCookieFlow().onEach {
                                cookieData = it
                                fetchPromotions(placement)
                            }.single()
                        }

                    }
                }
            }
        }
    }

    @Synchronized
    fun initWithConfig(promotionConfig: PromotionConfig) {
        // If setup throws, initialized stays false and a later call runs setup again; the config
        // and any queues already created remain.
        if (!initialized) {
            try {
                setupPromotions(promotionConfig)
                initialized = true
            } catch (e: Exception) {
                Log.e(TAG, "Promotions manager initialization failed ${e.message}")
            }
        }
    }

    /**
     * The head is removed before the suppression check, so a suppressed promotion is discarded and
     * null is returned rather than the next one. For a queue [A suppressed, B], the result is null
     * and B is left.
     */
    @Synchronized
    fun getPromotion(placement: String): Promotion? = promotionQueues[placement]?.poll()?.takeIf { !isOfferSuppressed(it.offer) }

    @Synchronized
    fun getPromotionWithFetch(placement: String): Promotion? {
        val promo = getPromotion(placement)

        // One fetch is made per call while the queue is short. For example, with cacheSize 2 and
        // one promotion left after the poll, 1 < 2 triggers a fetch, and fetchPromotions skips it
        // if one is already pending.
        if (::config.isInitialized
                && config.useCache
                && config.cacheSize > 0
                && ((promotionQueues[placement]?.size ?: 0) < config.cacheSize)
                && cookieData.isNotBlank()) {
            //then fetch a new one for future use
            fetchPromotions(placement)
        }
        return promo
    }

    /**
     * Any decode or parse failure counts as not suppressed; expired ids are pruned first, so they
     * also return false.
     */
    fun isOfferSuppressed(offer: Offer?): Boolean {
        offer?.actionData?.let { adId ->
            try {
                val jsonObj = JSONObject(URLDecoder.decode(adId, "utf-8"))
                val stringOfferId = jsonObj.getString(offerIdKey)
                return getSuppressedOffers().contains(stringOfferId)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to decode offer id in isOfferSuppressed method$e")
                return false
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun suppressOffer(offer: Offer?) {
        offer?.actionData?.let { adId ->
            try {
                val jsonObj = JSONObject(URLDecoder.decode(adId, "utf-8"))
                val stringOfferId = jsonObj.getString(offerIdKey)
                // Suppressing an id again replaces its expiry, which restarts the full period.
                val expiry = System.currentTimeMillis() + suppressionDuration
                suppressedOffers[stringOfferId] = expiry
                // clear out expired offers
                suppressedOffers.entries.forEach { entry ->
                    val currentMillis = System.currentTimeMillis()
                    if (entry.value <= currentMillis) {
                        suppressedOffers.remove(entry.key)
                    }
                }
                // store the updated offers
                val json = JSONObject(suppressedOffers as MutableMap<String, Any>)
                getOffersStore().storeObject(json)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to store suppressed offers $e")
            }
        }
    }

    @Synchronized
    fun suppressOffer(offer: Offer?, blockingPeriod: Long) {
        offer?.actionData?.let { adId ->
            try {
                val jsonObj = JSONObject(URLDecoder.decode(adId, "utf-8"))
                val stringOfferId = jsonObj.getString(offerIdKey)
                suppressedOffers[stringOfferId] = System.currentTimeMillis() + blockingPeriod
                suppressedOffers.entries.forEach { entry ->
                    val currentMillis = System.currentTimeMillis()
                    if (entry.value <= currentMillis) {
                        suppressedOffers.remove(entry.key)
                    }
                }
                val json = JSONObject(suppressedOffers as MutableMap<String, Any>)
                getOffersStore().storeObject(json)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to store suppressed offers $e")
            }
        }
    }

    /**
     * Not synchronized; returns a snapshot of the keys left after pruning.
     */
    fun getSuppressedOffers(): List<String> {
        //clear out any expired suppressed offers
        suppressedOffers.entries.forEach { entry ->
            val currentMillis = System.currentTimeMillis()
            if (entry.value <= currentMillis) {
                suppressedOffers.remove(entry.key)
            }
        }
        return Collections.list(suppressedOffers.keys())
    }

    /**
     * The result has at most one entry and is empty when no offers are suppressed.
     */
    fun getSuppressedOffersContext(): Map<String, String> {
        val suppressedOffersContext = HashMap<String, String>()
        val suppressedOffers = getSuppressedOffers()
        if (suppressedOffers.size > 0) {
            suppressedOffersContext.put("placement.blocked.offerids", suppressedOffers.joinToString(","))
        }
        return suppressedOffersContext
    }

    /**
     * For ids 11 and 22, the text { "placement.blocked.offerids": "11,22"} is URL-encoded. With no
     * ids the result is an empty string.
     */
    fun getSuppressedOffersForRequest(): String {
        var propertyContext = ""

        val suppressedOffers = getSuppressedOffers()

        if (suppressedOffers.isNotEmpty()) {
            val offerIds = StringBuilder()

            offerIds.append("\"placement.blocked.offerids\": \"")
            offerIds.append(suppressedOffers.joinToString(","))
            offerIds.append("\"")

            propertyContext = URLEncoder.encode("{ " + offerIds + "}", "utf-8")
        }

        return propertyContext
    }

    /**
     * Property values are written through string templates with no escaping, so a null value
     * becomes the text null inside quotes.
     */
    fun getPageContext(propertyContext: Map<String, Any?>?): String {
        var pageContext = ""
        var suppressedOffers = ""
        val suppressedOffersContext = getSuppressedOffersContext()

        var iter = suppressedOffersContext.entries.iterator()
        // Reads only the first entry, since getSuppressedOffersContext returns one at most.
        if (iter.hasNext()) {
            val pair = iter.next()
            val key = pair.key
            val value = pair.value
            suppressedOffers = "\"$key\": \"$value\""
        }

        propertyContext?.let { properties ->
            val iter = properties.entries.iterator()
            while (iter.hasNext()) {
                val pair = iter.next()
                val key = pair.key
                val value = pair.value
                pageContext += "\"$key\": \"$value\""
                if (iter.hasNext())
                    pageContext += ","
            }
        }

        // the page context is only sent along with suppressed offers
        if (!TextUtils.isEmpty(suppressedOffers)) {
            suppressedOffers = URLEncoder.encode(
                "{ ${suppressedOffers}${if (pageContext.isNotEmpty()) ", $pageContext" else ""} }", "utf-8"
            )
        }

        // Returns either an empty string or the URL-encoded object; pageContext is never returned
        // on its own.
        return suppressedOffers
    }


}

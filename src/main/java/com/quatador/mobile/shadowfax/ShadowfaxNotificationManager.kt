/*
 * Handles push registration and the calls that follow it (association, subscription queries and
 * changes) against per-endpoint backends, and trims old status-bar notifications. Public entry
 * points check the cached registration id or push token on the calling thread. They then build a
 * header map holding the registration id and cookies and hand a runnable to an executor kept per
 * endpoint in mSingleThreadPoolExecutorMap. Per-endpoint backend state lives in mBEStateMap,
 * filled lazily from the cache or by updateBEStateMap, and getRegistrationId reads it. register
 * and associate first fetch device cookies asynchronously and continue in synchronized methods
 * from that callback.
 */
package com.quatador.mobile.shadowfax

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationManagerCompat

import com.flurry.android.marketing.core.FlurryNotificationListener
import com.google.gson.JsonParser
import com.evnolin.mobile.acookieprovider.ACookieCallback
import com.evnolin.mobile.acookieprovider.ACookieData
import com.yahoo.mobile.client.share.crashmanager.YCrashManager

import java.net.HttpCookie
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Arrays
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.json.JSONException

/**
 * Subclasses supply serviceType, the listener factory and token-listener registration. Everything
 * else, including request dispatch and notification trimming, is shared here.
 */
abstract class ShadowfaxNotificationManager(context: Context) : NotificationBackendStateManager, Shadowfax.TokenChangeListener {
    companion object {
        private val TAG = "ShadowfaxNotifyManager"
        @JvmField
        val REQUEST_HEADER_X_RIVENDELL_REGID = "x-rivendell-regid"
        @JvmField
        val ERROR_MESSAGE = "%s code: %d, message:%s"
        private val COOKIE_KEY = "Cookie"

        @JvmField
        val EVENT_ERROR_UNHANDLED = "unhandledError"

        @JvmField
        val SERVICE_TYPE_FCM = "fcm"
        @JvmField
        val SERVICE_TYPE_ADM = "adm"
        
        /**
         * Forwards to EventLogger. Synchronized on the companion object, so concurrent calls from
         * different instances are serialized.
         */
        @JvmStatic
        @Synchronized
        fun setIsAutoMde(isAutoMode: Boolean) {
            EventLogger.setIsAutoMde(isAutoMode)
        }
    }

    /**
     * Null unless set from outside; when set, it is counted down after asyncAssociate returns from
     * the cookie callback, so a waiter knows the request was queued or rejected.
     */
    @JvmField
    var asyncAssociationCBCountDownLatch: CountDownLatch? = null
    /**
     * Same as the association latch, but counted down after asyncRegister returns.
     */
    @JvmField
    var asyncRegisterCBCountDownLatch: CountDownLatch? = null

    @JvmField
    var mFlurryNotificationListener: FlurryNotificationListener<*>? = null

    /**
     * Uses the constructor parameter rather than mAppContext, because properties initialize in
     * textual order and mAppContext, declared below, is still unassigned while this block runs.
     */
    init {
        setYCMCustomTags()

        ShadowfaxCache.updateCachedVierizonmediaDomainEndpoint(context)
    }

    val mAppContext: Context = context

    /**
     * Keyed by endpoint Uri. A missing key means no backend state is known, so getRegistrationId
     * returns null and every regid-gated call fails with code 4.
     */
    @JvmField
    var mBEStateMap: MutableMap<Uri, NotificationBackendState> = ConcurrentHashMap()
    /**
     * Holds one executor per endpoint, created on first use and never removed here; all tasks for
     * an endpoint go through the same executor.
     */
    @JvmField
    var mSingleThreadPoolExecutorMap: MutableMap<Uri, ThreadPoolExecutor> = ConcurrentHashMap()

    @JvmField
    var mCheckAndRefreshRegistrationIdTask: CheckAndRefreshRegistrationIdTask = CheckAndRefreshRegistrationIdTask()

    /**
     * Seeded from the cache at construction, so a previously saved token is usable before any
     * token-change callback arrives.
     */
    private var mPushToken: String? = ShadowfaxCache.getCachedPushToken(context)

    fun getPushToken(): String? = mPushToken

    /**
     * Only fills the map when both the cached registration id and the hashed identifiers exist. If
     * either is missing, the endpoint stays absent rather than holding partial state.
     */
    internal fun loadBEStateFromCache(endpoint: Uri) {
        val registrationId = ShadowfaxCache.getCachedRegistrationId(mAppContext, endpoint)
        val lastHashedRegisteredIdentifiers = ShadowfaxCache.getCachedRegisteredIdentifiers(mAppContext, endpoint)

        if (registrationId != null && lastHashedRegisteredIdentifiers != null) {
            updateBEStateMap(endpoint, registrationId, lastHashedRegisteredIdentifiers)
        }
    }


    /**
     * Synchronized so two threads asking for the same new endpoint cannot each create and store a
     * separate executor. It is reentrant when called from the synchronized asyncRegister and
     * asyncAssociate.
     */
    @Synchronized
    private fun getThreadPoolExecutor(endpoint: Uri): ThreadPoolExecutor {
        var executor = mSingleThreadPoolExecutorMap[endpoint]
        if (executor == null) {
            executor = ShadowfaxThreadPoolExecutorUtil.createNamedSingleThreadExecutor()
            mSingleThreadPoolExecutorMap[endpoint] = executor
        }
        return executor
    }

    private fun setYCMCustomTags() {
        // Tags crash reports with the SDK version tag.
        val tagData = HashMap<String, String>()
        tagData["shadowfax_sdk_ver"] = "version"
        YCrashManager.addTags(tagData)
    }

    /**
     * Returns immediately. The actual work happens in the cookie callback on whatever thread
     * delivers it, so errors reach the callback asynchronously.
     */
    fun register(endpoint: Uri, request: RegisterRequest, isForcedRegistrationRequest: Boolean, callback: IRequestCallback) {
        ShadowfaxUtil.asyncGetDeviceACookieList(mAppContext, object : ACookieCallback {
            override fun onACookieReady(aCookieData: ACookieData) {
                val deviceACookie = ShadowfaxUtil.getACookieListFromACookieData(aCookieData)
                asyncRegister(endpoint, request, isForcedRegistrationRequest, deviceACookie, callback)
                asyncRegisterCBCountDownLatch?.countDown()
            }
        })
    }

    /**
     * Rejects a null or blank token with code 7. setPushToken only filters empty strings, so a
     * whitespace-only token can be stored yet still be rejected here.
     */
    @Synchronized
    private fun asyncRegister(endpoint: Uri, request: RegisterRequest, isForcedRegistrationRequest: Boolean, deviceACookie: List<HttpCookie>, callback: IRequestCallback) {
        val pushToken = mPushToken
        if (pushToken.isNullOrBlank()) {
            callback.onError(7, "Push token is not available. Try doing registration later")
            return
        }

        // Lazy cache load. If the cache also lacks the state, registration still proceeds and the
        // state is expected to be filled once registration completes.
        if (!mBEStateMap.containsKey(endpoint)) {
            // Possible BE State not loaded from cache
            loadBEStateFromCache(endpoint)
        }

        val accountCookie = ArrayList<HttpCookie>()

        // The merged string still includes device cookies and the telveVel cookie even though the
        // account list is empty. It comes out empty only when none of those sources yields a
        // cookie, in which case error 11 is reported and logged as a handled exception.
        val cookieString = makeHeaderCookieString(accountCookie, deviceACookie)
        if (cookieString.isEmpty()) {
            val errorMessage: String = mAppContext.getString(R.string.shadowfax_error_no_acookie)
            callback.onError(11, errorMessage)
            YCrashManager.logHandledException(RuntimeException(errorMessage))
            return
        }

        // Mutates the caller's request object: the Cookie entry is written into its header map and
        // overwrites any Cookie value the caller put there.
        if (request.authenticationHeaders == null) {
            request.authenticationHeaders = HashMap()
        }
        request.authenticationHeaders!![COOKIE_KEY] = cookieString

        getThreadPoolExecutor(endpoint)
                .execute(RegisterRequestRunnable(mAppContext,
                        endpoint,
                        request,
                        pushToken,
                        isForcedRegistrationRequest,
                        callback,
                        this,
                        serviceType))
    }

    abstract val serviceType: String

    internal fun internalRegister(endpoint: Uri, request: RegisterRequest, isForcedRegistrationRequest: Boolean, callback: IRequestCallback) {
        register(endpoint, request, isForcedRegistrationRequest, callback)
    }

    fun associate(endpoint: Uri, request: AssociateRequest, callback: IRequestCallback) {
        ShadowfaxUtil.asyncGetDeviceACookieList(mAppContext, object : ACookieCallback {
            override fun onACookieReady(aCookieData: ACookieData) {
                val deviceAcookie = ShadowfaxUtil.getACookieListFromACookieData(aCookieData)
                asyncAssociate(endpoint, request, deviceAcookie, callback)
                asyncAssociationCBCountDownLatch?.countDown()
            }

        })
    }

    @Synchronized
    fun asyncAssociate(endpoint: Uri, request: AssociateRequest, deviceACookie: List<HttpCookie>, callback: IRequestCallback) {
        // Built before the regid check, so a malformed attributesJson throws here even when the
        // request would have been rejected for a missing registration id.
        val associateData = createAssociationData(request)

        val registrationId = getRegistrationId(endpoint)
        if (registrationId == null || registrationId.isBlank()) {
            val errorMessage = mAppContext.getString(R.string.shadowfax_error_no_reg_id)
            callback.onError(4, errorMessage)
            return
        }

        // Order matters. The regid header goes in first, caller headers can override it, and the
        // Cookie header set afterwards always replaces any caller-supplied Cookie.
        val headers = createHeaderWithRegId(registrationId)
        if (request.authenticationHeaders != null) {
            headers.putAll(request.authenticationHeaders!!)
        }

        val cookieString: String = makeHeaderCookieString(request.accountAuthCookies, deviceACookie)
        if (cookieString.isEmpty()) {
            val errorMessage: String = mAppContext.getString(R.string.shadowfax_error_no_acookie)
            callback.onError(11, errorMessage)
            YCrashManager.logHandledException(RuntimeException(errorMessage))
            return
        }

        headers[COOKIE_KEY] = cookieString

        getThreadPoolExecutor(endpoint)
                .execute(AssociateRequestRunnable(mAppContext,
                        endpoint,
                        headers,
                        associateData,
                        callback))
    }

    @VisibleForTesting
    open fun createAssociationData(request: AssociateRequest): String {
        val association = RequestData.Association()
        association.operation = request.operation
        association.useGuidAsValue = request.useGuidAsValue
        association.type = request.type
        association.value = request.value

        val parser = JsonParser()
        if (request.attributesJson != null && request.attributesJson!!.length() > 0) {
            association.attributes = parser.parse(request.attributesJson!!.toString()).asJsonObject
        }

        return ShadowfaxUtil.gson.toJson(association)
    }

    /**
     * Unlike register and associate, this sends no cookies, only the regid header plus any caller
     * headers. The regid check runs on the calling thread, and the network call runs on the
     * endpoint executor.
     */
    fun getAssociations(endpoint: Uri,
                        authenticationHeaders: Map<String, String>?,
                        callback: IRequestCallback.GetAssociationCallback) {
        val registrationId = getRegistrationId(endpoint)
        if (registrationId == null || registrationId.isBlank()) {
            val errorMessage = mAppContext.getString(R.string.shadowfax_error_no_reg_id)
            callback.onError(4, errorMessage)
            return
        }

        val headers = createHeaderWithRegId(registrationId)
        if (authenticationHeaders != null) {
            headers.putAll(authenticationHeaders)
        }

        getThreadPoolExecutor(endpoint)
                .execute {
                    val telemetryParams = LinkedHashMap<String, String>()
                    val startTime = SystemClock.elapsedRealtime()

                    val endpointBuilder = endpoint.buildUpon()
                    endpointBuilder.appendEncodedPath(mAppContext.getString(R.string.get_associations_path))

                    try {
                        // The body is always an empty JSON object; the registration id travels in
                        // the header.
                        val strResponse = ShadowfaxNetworkAPI.getInstance(mAppContext).executeJSONPost(mAppContext,
                                endpointBuilder.toString(),
                                headers, "{}")

                        val associations = ResponseData.GetAssociationsResponse(strResponse).associations
                        val result = Association.fromJSONArray(associations)

                        EventLogger.getInstance().logTelemetryEvent("shfx_get_associations_success",
                                endpointBuilder.toString(),
                                SystemClock.elapsedRealtime() - startTime,
                                HttpURLConnection.HTTP_OK,
                                telemetryParams)
                        callback.onSuccess(result)
                    } catch (ce: HttpConnectionException) {
                        // handleNetworkError maps the exception to the event name, telemetry
                        // params, error code and message used for both the failure event and the
                        // callback.
                        val response = ShadowfaxNetworkHandler.handleNetworkError("shfx_get_associations_failure",
                                "shfx_get_associations_network_failure",
                                telemetryParams,
                                ce,
                                mAppContext,
                                endpoint)

                        EventLogger.getInstance().logTelemetryEvent(response.eventName,
                                endpointBuilder.toString(),
                                SystemClock.elapsedRealtime() - startTime,
                                ce.responseCode,
                                response.params)

                        callback.onError(response.requestErrorCode,
                                response.errorMsg)
                    } catch (e: JSONException) {
                        // A parse failure only reaches the callback with code 6; no telemetry
                        // event is logged on this path, unlike getSubscriptions.
                        callback.onError(6, ShadowfaxUtil.getErrorMessage(e.message))
                    }
                }
    }

    /**
     * The request may be null, in which case only the regid header is sent and no association
     * filter is added to the body.
     */
    fun getSubscriptions(endpoint: Uri, getSubscriptionRequest: GetSubscriptionRequest?, callback: IRequestCallback.IGetSubscriptionCallback) {
        val registrationId = getRegistrationId(endpoint)
        if (registrationId == null || registrationId.isBlank()) {
            val errorMessage = mAppContext.getString(R.string.shadowfax_error_no_reg_id)
            callback.onError(4, errorMessage)
            return
        }

        val headers = createHeaderWithRegId(registrationId)
        if (getSubscriptionRequest != null) {
            val authHeaders = getSubscriptionRequest.authenticationHeaders
            if (authHeaders != null) {
                headers.putAll(authHeaders)
            }
        }


        getThreadPoolExecutor(endpoint)
                .execute(Runnable {

                    val telemetryParams = LinkedHashMap<String, String>()
                    val startTime = SystemClock.elapsedRealtime()

                    val endpointBuilder = endpoint.buildUpon()
                    endpointBuilder.appendEncodedPath(mAppContext.getString(R.string.get_subscriptions_path))

                    // Declared outside the try so that the JSON error branch can include whatever
                    // response text was received in its telemetry.
                    var responseString = ""

                    try {
                        val getSubscriptions = RequestData.GetSubscriptions()
                        // The association filter is added only when isWithAssociation is set. Its
                        // useGuidAsValue, type and value fields are otherwise ignored.
                        if (getSubscriptionRequest != null && getSubscriptionRequest.isWithAssociation) {
                            getSubscriptions.associationJson = (RequestData.Subscription.createRawAssociation(getSubscriptionRequest.useGuidAsValue,
                                    getSubscriptionRequest.type,
                                    getSubscriptionRequest.value))
                        }

                        responseString = ShadowfaxNetworkAPI.getInstance(mAppContext).executeJSONPost(mAppContext, endpointBuilder.toString(), headers, getSubscriptions.toJson())

                        val subscriptions = ResponseData.GetSubscriptionsResponse(responseString).subscriptions
                        val result = Subscription.fromJSONArray(subscriptions)

                        EventLogger.getInstance().logTelemetryEvent("shfx_get_subscriptions_success",
                                endpointBuilder.toString(),
                                SystemClock.elapsedRealtime() - startTime,
                                HttpURLConnection.HTTP_OK,
                                telemetryParams)

                        callback.onSuccess(result)
                    } catch (he: HttpConnectionException) {
                        val response = ShadowfaxNetworkHandler.handleNetworkError("shfx_get_subscriptions_failure",
                                "shfx_get_subscriptions_network_failure",
                                telemetryParams,
                                he,
                                mAppContext,
                                endpoint)
                        EventLogger.getInstance().logTelemetryEvent(response.eventName,
                                endpointBuilder.toString(),
                                SystemClock.elapsedRealtime() - startTime,
                                he.responseCode,
                                response.params)

                        callback.onError(response.requestErrorCode,
                                response.errorMsg)
                    } catch (e: JSONException) {
                        // The HTTP call succeeded but parsing failed, which is why the failure
                        // event below is logged with HTTP_OK as its status.
                        telemetryParams["s_e_msg"] = "${e.message} response string: $responseString"
                        telemetryParams["s_e_code"] = "6"
                        callback.onError(6, ShadowfaxUtil.getErrorMessage(e.message))
                        EventLogger.getInstance().logTelemetryEvent("shfx_get_subscriptions_failure",
                                endpointBuilder.toString(),
                                SystemClock.elapsedRealtime() - startTime,
                                HttpURLConnection.HTTP_OK,
                                telemetryParams)
                    }
                })
    }

    internal fun internalAssociate(endpoint: Uri, request: AssociateRequest, callback: IRequestCallback) {
        associate(endpoint, request, callback)
    }

    /**
     * Sends no cookies, only the regid header and the request's own headers.
     * SubscribeRequestRunnable builds the body and does the network work.
     */
    fun manageSubscription(endpoint: Uri, request: SubscribeRequest, callback: IRequestCallback) {
        val registrationId = getRegistrationId(endpoint)
        if (registrationId == null || registrationId.isBlank()) {
            val errorMessage = mAppContext.getString(R.string.shadowfax_error_no_reg_id)
            callback.onError(4, errorMessage)
            return
        }

        val headers = createHeaderWithRegId(registrationId)

        val authenticationHeaders = request.authenticationHeaders
        if (authenticationHeaders != null) {
            headers.putAll(authenticationHeaders)
        }

        getThreadPoolExecutor(endpoint).execute(SubscribeRequestRunnable(mAppContext,
                endpoint,
                headers,
                request,
                callback))
    }

    fun getRegistrationId(endpoint: Uri): String? {
        val beState = mBEStateMap[endpoint]
        return beState?.getRegistrationId()
    }

    fun refreshRegistrationId() {
        // an AsyncTask runs once: each refresh gets a new task
        mCheckAndRefreshRegistrationIdTask = CheckAndRefreshRegistrationIdTask()
        mCheckAndRefreshRegistrationIdTask.execute(mAppContext, this, true)
    }

    /**
     * Replaces any earlier state for the endpoint. The new NotificationBackendState is built from
     * the context, the endpoint and the hashed identifiers.
     */
    fun updateBEStateMap(endpoint: Uri, registrationId: String, lastHashedRegisteredIdentifiers: String) {
        val beState = NotificationBackendState(mAppContext, endpoint, lastHashedRegisteredIdentifiers)
        mBEStateMap[endpoint] = beState

    }

    abstract fun createFlurryNotificationListener(tokenChangeListener: Shadowfax.TokenChangeListener): FlurryNotificationListener<*>

    /**
     * Ignores null, empty and unchanged tokens. For example, setting "abc" twice saves and
     * refreshes only the first time.
     */
    fun setPushToken(pushToken: String?) {
        if (!pushToken.isNullOrEmpty() && pushToken != mPushToken) {
            mPushToken = pushToken
            ShadowfaxCache.savePushToken(mAppContext, pushToken)

            // Check regid is registered for any endpoint. If yes, refresh
            if (mBEStateMap.isNotEmpty()) {
                // A single refresh covers all endpoints, so the loop stops at the first endpoint
                // that already has a registration id; if none has one, nothing is refreshed.
                for (value in mBEStateMap.values) {
                    if (value.getRegistrationId() != null) {
                        refreshRegistrationId()
                        break
                    }
                }
            }
        }
    }

    abstract fun addTokenChangeListener(tag: String, tokenChangeListener: Shadowfax.TokenChangeListener)

    abstract fun removeTokenChangeListener(tag: String)

    internal fun internalAddTokenChangeListener(tag: String, tokenChangeListener: Shadowfax.TokenChangeListener) {
        addTokenChangeListener(tag, tokenChangeListener)
    }

    internal fun internalRemoveTokenChangeListener(tag: String) {
        removeTokenChangeListener(tag)
    }

    /**
     * Combines account cookies, device cookies and the telveVel cookie read from the context, then
     * formats them into a single header value.
     */
    fun makeHeaderCookieString(accountCookies: List<HttpCookie>, deviceACookies: List<HttpCookie>): String {
        val allCookies: List<HttpCookie> = mergeAllHeaderCookie(accountCookies, deviceACookies, ShadowfaxUtil.getTelveVelData(mAppContext))
        return ShadowfaxUtil.formatCookieListToString(allCookies)
    }

    /**
     * The telveVel cookie is stored first under key "B", then the helper fills the same map from
     * device cookies and afterwards account cookies, so the map's keys decide which duplicates
     * survive. The output order follows HashMap iteration, not insertion order.
     */
    fun mergeAllHeaderCookie(accntCookies: List<HttpCookie>, aCookies: List<HttpCookie>, telveVel: HttpCookie?): MutableList<HttpCookie> {
        val inMapCookies: MutableMap<String, HttpCookie> = HashMap()

        if (telveVel != null) {
            inMapCookies["B"] = telveVel
        }

        ShadowfaxUtil.setInMapFilterOutTelveVel(aCookies, inMapCookies)
        ShadowfaxUtil.setInMapFilterOutTelveVel(accntCookies, inMapCookies)

        val cookies: MutableList<HttpCookie> = ArrayList()

        for ((_, value) in inMapCookies) {
            cookies.add(value)
        }

        return cookies
    }

    /**
     * Only two exact base URLs are remapped, to cached endpoints under the staging or prod key;
     * any other string, including one with a trailing slash, is returned unchanged.
     */
    fun getRivendellEndpoint(urlStr: String): String {
        var endpoint = urlStr
        if (endpoint == "https://dev-int-api.push.example") {
            endpoint = ShadowfaxCache.getRivendellEndpoint(mAppContext, "sdfx_endpoint_staging")
        } else if (endpoint == "https://api.push.example") {
            endpoint = ShadowfaxCache.getRivendellEndpoint(mAppContext, "sdfx_endpoint_prod")
        }
        return endpoint
    }

    /**
     * Returns a LinkedHashMap so that headers added later keep the regid entry first in iteration
     * order.
     */
    fun createHeaderWithRegId(registrationId: String): MutableMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers[REQUEST_HEADER_X_RIVENDELL_REGID] = registrationId
        return headers
    }

    fun getNMService(conext: Context): NotificationManager? {
        // The safe cast yields null rather than throwing if the service is not a
        // NotificationManager.
        return conext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    @get:VisibleForTesting
    val activeNotifications: List<StatusBarNotification>
        get() {
            val result = ArrayList<StatusBarNotification>()
            // NotificationManager.getActiveNotifications exists only from API 23, so older devices
            // get an empty list and nothing is ever trimmed there.
            if (isApiLevelAboveM()) {
                val nmService = getNMService(mAppContext)
                if (nmService != null) {
                    val activeNotifications = nmService.activeNotifications
                    result.addAll(Arrays.asList(*Arrays.copyOf(activeNotifications, activeNotifications.size)))
                }
            }
            return result
        }

    @VisibleForTesting
    internal fun getBEStateMap(): Map<Uri, NotificationBackendState> = mBEStateMap

    internal val singleThreadPoolExecutorMap: Map<Uri, ThreadPoolExecutor>
        get() = mSingleThreadPoolExecutorMap

    @VisibleForTesting
    internal fun internalGetNotificationManagerCompat(): NotificationManagerCompat {
        return notificationManagerCompat
    }

    /**
     * A new NotificationManagerCompat wrapper is obtained on every read.
     */
    @get:VisibleForTesting
    val notificationManagerCompat: NotificationManagerCompat
        get() = NotificationManagerCompat.from(mAppContext)


    @VisibleForTesting
    fun isApiLevelAboveM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Returns null when the feature flag is off or when anything throws. Any Throwable is caught,
     * logged and reported so that trimming never propagates a failure to the caller.
     */
    @Synchronized
    @VisibleForTesting
    fun cancelOldActiveNotification(): StatusBarNotification? {
        if (!ShadowfaxEnvironment.isCancellingOldestActiveNotificationEnabled(mAppContext)) {
            return null
        }

        var statusBarNotification: StatusBarNotification? = null
        try {
            val statusBarList = sortActiveNotifications(activeNotifications)
            val notificationManagerCompat = notificationManagerCompat
            statusBarNotification = cancelOldestActiveNotification(statusBarList, notificationManagerCompat)
        } catch (e: Throwable) {
            Log.e(TAG, "+++ cancelOldActiveNotification(), exception:$e")
            YCrashManager.logHandledException(e)
        }

        return statusBarNotification
    }

    @VisibleForTesting
    fun cancelOldestActiveNotification(statusBarList: List<StatusBarNotification>, notificationManagerCompat: NotificationManagerCompat): StatusBarNotification? {
        var notificationCancelledCount = 0
        var statusBarNotification: StatusBarNotification? = null

        var index = statusBarList.size - 1
        while (index > 0 && index >= ShadowfaxEnvironment.getMaxActiveNotificationsCount(mAppContext) - 1) {
            statusBarNotification = statusBarList[index]
            notificationManagerCompat.cancel(statusBarNotification.tag, statusBarNotification.id)
            index--
            notificationCancelledCount++
        }

        logNotificationCancelled(notificationCancelledCount)
        return statusBarNotification
    }

    @VisibleForTesting
    fun sortActiveNotifications(srcList: List<StatusBarNotification>): List<StatusBarNotification> {
        val statusBarList = ArrayList<StatusBarNotification?>(srcList)
        // Newest post time first
        statusBarList.sortWith(Comparator { p0, p1 ->
            return@Comparator if (p0 != null && p1 != null) p1.postTime.compareTo(p0.postTime) else 0
        })

        val iterator = statusBarList.iterator()
        while (iterator.hasNext()) {
            val statusBarNotification = iterator.next()
            // Drops entries tagged "ranker_group", compared case-insensitively, so they are never
            // counted toward the limit or cancelled.
            if (statusBarNotification == null || "ranker_group".equals(statusBarNotification.tag, true)) {
                iterator.remove()
            }
        }

        // The cast is sound only because the loop above removed every null.
        @Suppress("UNCHECKED_CAST")
        return statusBarList as List<StatusBarNotification>
    }

    @VisibleForTesting
    fun logNotificationCancelled(notificationCancelledCount: Int) {
        // Logs only when at least one notification was cancelled, so a zero count produces no
        // event.
        if (notificationCancelledCount > 0) {
            val params: MutableMap<String, String> = HashMap()
            params["error_type"] = "limit_reached"
            params["notification_cancelled_count"] = notificationCancelledCount.toString()

            EventLogger.getInstance().logNonUserInteractionEvent("notification_cancelled", params)
        }
    }

    /**
     * Reads the remote-config flag on each call rather than caching it.
     */
    fun isShfxNotificationReceivedEnabled(): Boolean {
        return ShadowfaxRemoteConfigManager.isFeatureEnabled(mAppContext, ShadowfaxRemoteConfigManager.Feature.SHFX_NOTIFICATION_RECEIVED_LOGGING_ENABLE)
    }

}

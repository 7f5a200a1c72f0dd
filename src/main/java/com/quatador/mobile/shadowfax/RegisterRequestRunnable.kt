/*
 * Builds the registration body from app, device, OS and push details and hashes the serialized
 * JSON. An unforced run that finds both a cached registration id and the same hash reports success
 * with no network call. Otherwise it posts the body with any auth headers and the cached id. It
 * then saves the returned id and hash in the cache and in the manager's backend state before
 * calling onSuccess. Network failures go through ShadowfaxNetworkHandler to telemetry and the
 * callback. A blank id or an unparsable response reports code 6.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import java.net.HttpURLConnection

/**
 * Registers the push token with one backend. The request body's hash is kept, so an unforced
 * registration whose identifiers did not change since the last one is not sent again.
 */
internal class RegisterRequestRunnable(
    private val context: Context,
    private val endpoint: Uri,
    private val request: RegisterRequest,
    private val pushToken: String,
    private val isForcedRegistrationRequest: Boolean,
    private val callback: IRequestCallback,
    private val manager: ShadowfaxNotificationManager,
    private val serviceType: String
) : Runnable {

    override fun run() {
        val registration = RequestData.Registration()
        registration.app = DeviceIdentifiers.appInfo(context)
        registration.deviceIds = DeviceIdentifiers.deviceIds(context)
        registration.deviceInfo = DeviceIdentifiers.deviceInfo()
        registration.os = DeviceIdentifiers.osInfo()
        val pushInfo = RequestData.PushInfo()
        pushInfo.appNotificationEnabled = request.appNotificationEnabled
        // The OS setting is read on every run and is part of the body. A change to it changes the
        // hash, so the next unforced run is sent instead of skipped.
        pushInfo.osNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        pushInfo.pushService = serviceType
        pushInfo.pushToken = pushToken
        registration.pushInfo = pushInfo
        val body = ShadowfaxUtil.gson.toJson(registration)
        // The hash covers the whole body: token, service type, both notification flags and every
        // device identifier. A change to any of them makes the comparison below fail.
        val hashedIdentifiers = Fnv1aHash.hash64(body)

        val cachedRegistrationId = ShadowfaxCache.getCachedRegistrationId(context, endpoint)
        // Both conditions are needed. Without a cached id the backend must still hand one out,
        // even when the stored hash matches.
        if (!isForcedRegistrationRequest && cachedRegistrationId != null
            && hashedIdentifiers == ShadowfaxCache.getCachedRegisteredIdentifiers(context, endpoint)) {
            callback.onSuccess()
            return
        }
        val headers = LinkedHashMap<String, String>()
        request.authenticationHeaders?.let { headers.putAll(it) }
        // A first registration sends no id header. A later one names its existing registration.
        if (cachedRegistrationId != null) {
            headers[ShadowfaxNotificationManager.REQUEST_HEADER_X_RIVENDELL_REGID] = cachedRegistrationId
        }
        val url = endpoint.buildUpon().appendEncodedPath(REGISTER_PATH).toString()
        val telemetryParams = LinkedHashMap<String, String>()
        // elapsedRealtime is monotonic, so a wall-clock change cannot skew the logged duration.
        val startTime = SystemClock.elapsedRealtime()
        try {
            val response = ShadowfaxNetworkAPI.getInstance(context).executeJSONPost(context, url, headers, body)
            val registrationId = ShadowfaxUtil.gson.fromJson(response, ResponseData.RegistrationResponse::class.java)
                ?.registrationId
            // A null, empty or blank id ends with code 6 and leaves the cache as it was. The
            // stored hash then still differs, so the next unforced run is sent again.
            if (registrationId.isNullOrBlank()) {
                callback.onError(6, "No registration id in the response")
                return
            }
            // Id and hash are saved only after a usable id arrives. Both must be stored for the
            // skip check to pass next time.
            ShadowfaxCache.saveRegistrationId(context, endpoint, registrationId)
            ShadowfaxCache.saveHashedRegisteredIdentifiers(context, endpoint, hashedIdentifiers)
            // Keeps the manager's in-memory state in step with the values just cached.
            manager.updateBEStateMap(endpoint, registrationId, hashedIdentifiers)
            EventLogger.getInstance().logTelemetryEvent("shfx_register_success", url,
                SystemClock.elapsedRealtime() - startTime, HttpURLConnection.HTTP_OK, telemetryParams)
            callback.onSuccess()
        } catch (e: HttpConnectionException) {
            val error = ShadowfaxNetworkHandler.handleNetworkError("shfx_register_failure",
                "shfx_register_network_failure", telemetryParams, e, context, endpoint)
            EventLogger.getInstance().logTelemetryEvent(error.eventName, url,
                SystemClock.elapsedRealtime() - startTime, e.responseCode, error.params)
            callback.onError(error.requestErrorCode, error.errorMsg)
        } catch (e: com.google.gson.JsonParseException) {
            // Gson raises this for a malformed response body. No telemetry event is logged on this
            // path.
            callback.onError(6, ShadowfaxUtil.getErrorMessage(e.message))
        }
    }

    companion object {
        /**
         * Appended as an already-encoded path after the endpoint's own path.
         */
        const val REGISTER_PATH = "api/v1/register"
    }
}

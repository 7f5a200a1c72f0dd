/*
 * Re-registers, in the background, every cached endpoint whose registration is forced or stale.
 * doInBackground takes the endpoints from ShadowfaxCache and keeps those with a cached
 * registration id. For each one it calls internalRegister on the notification manager, with one
 * shared default RegisterRequest and an empty callback.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri
import android.os.AsyncTask

class CheckAndRefreshRegistrationIdTask : AsyncTask<Any, Void, Void>() {
    private fun doRegistration(snm: ShadowfaxNotificationManager, endpoint: String, registerRequest: RegisterRequest) {
        val endpointUri = Uri.parse(endpoint)
        // The anonymous RegistrationCallback overrides nothing, so registration results are not
        // acted on here.
        snm.internalRegister(endpointUri, registerRequest, true, object : RegistrationCallback() {})
    }

    internal fun internalIsAlreadyRegistered(context: Context?, endpoint: String?): Boolean {
        return isAlreadyRegistered(context, endpoint)
    }

    internal fun internalNeedRefreshRegistrationId(context: Context, endpoint: Uri): Boolean {
        return needRefreshRegistrationId(context, endpoint)
    }

    fun isAlreadyRegistered(context: Context?, endpoint: String?): Boolean {
        val endpointUri = Uri.parse(endpoint)
        // A null context throws NullPointerException at the !! here.
        return ShadowfaxCache.getCachedRegistrationId(context!!, endpointUri) != null
    }

    fun needRefreshRegistrationId(context: Context, endpointUri: Uri): Boolean {
        // decide by checking if a week has passed
        val timeOfCache = ShadowfaxCache.getCachedTimestamp(context, endpointUri)
        // Without a cached timestamp the id is never treated as stale. Example: cached at 1,000 ms
        // and now at 604,802,000 ms gives 604,801,000, which is over the one-week limit, so the id
        // is refreshed.
        if (timeOfCache == null) {
            return false
        }
        // 604800000 ms is one week
        return System.currentTimeMillis() - java.lang.Long.valueOf(timeOfCache) > 604800000L
    }

    override fun doInBackground(vararg params: Any?): Void? {
        // Expects a Context, a ShadowfaxNotificationManager and a Boolean, in that order; a value
        // of the wrong type becomes null and the task does nothing.
        val context = if (params[0] is Context) params[0] as Context else null
        val snm = if (params[1] is ShadowfaxNotificationManager) params[1] as ShadowfaxNotificationManager else null
        val shouldRefreshAnyway = if (params[2] is Boolean) params[2] as Boolean else null
        if (context != null && snm != null && shouldRefreshAnyway != null) {
            // Get all the endpoints with cached registration ids
            val endpoints = ShadowfaxCache.getAllEndpoints(context)
            val registerRequest = RegisterRequest.Builder().build()
            var i = 0
            val endpointsLength = endpoints.size
            while (i < endpointsLength) {
                val endpoint = endpoints[i]
                if (isAlreadyRegistered(context, endpoint)) {
                    val endpointUri = Uri.parse(endpoints[i])
                    // Refresh the cached registrationId if this setting is on, or if the cached is needed to be refreshed
                    if (shouldRefreshAnyway || needRefreshRegistrationId(context, endpointUri)) {
                        doRegistration(snm, endpoint, registerRequest)
                    }
                }
                i++
            }
        }
        return null
    }
}

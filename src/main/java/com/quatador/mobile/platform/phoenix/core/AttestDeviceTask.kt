package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.os.AsyncTask
import android.os.ConditionVariable
import androidx.annotation.VisibleForTesting
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.quatador.mobile.network.core.Network
import com.quatador.mobile.network.core.NetworkException
import com.quatador.mobile.platform.phoenix.attestation.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementation to attest device with google's SafetyNet.
 */
@OpenForTesting
open class AttestDeviceTask(private val listener: DeviceAttestationResponse?, private val deviceID: String) : AsyncTask<Any, Void, Void>() {
    /**
     * Stays -1 until handleNetworkError stores a mapped code.
     */
    private var lastErrorCode = -1

    override fun doInBackground(vararg params: Any): Void? {
        // The first execute() argument must be a Context, or this cast fails.
        val context = params[0] as Context

        try {
            // Build request uri using deviceId
            val getNonceUri = buildGetAttestationNonceUri(context, deviceID)

            // Execute network call
            val jsonResult = Network.getInstance(context).executeGetSync(context, getNonceUri, null)

            //got the nonce String
            val nonce = getNonceFromJson(jsonResult)

            // parseNonceFromJson returns "" for unparsable JSON or a missing "nonce" key, so the
            // task reports -970 and stops before asking SafetyNet for a token.
            if (nonce.isEmpty()) {
                //nonce response is an error or something went wrong
                val error = -970
                listener?.onError(error)
                return null
            }

            // Starts closed. The SafetyNet listeners run on pool threads, so this thread waits in
            // block() until one of them calls open(). Both listeners open it on every path shown.
            val attestConditionVariable = ConditionVariable()

            val successListener: OnSuccessListener<SafetyNetApi.AttestationResponse> = createSuccessListener(context, attestConditionVariable)
            val failureListener: OnFailureListener = createFailureListener(attestConditionVariable)

            // The nonce string is sent to SafetyNet as its UTF-8 bytes.
            getSafetyNetClient(context).attest(nonce.toByteArray(Charsets.UTF_8), context.getString(R.string.ATTEST_API_KEY))
                    .addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, successListener)
                    .addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, failureListener)

            //wait until we have the response from either success or failure listeners
            attestConditionVariable.block()

        } catch (e: NetworkException) {
            handleNetworkError(e)
        }
        return null
    }

    /**
     * Open so tests can supply their own client.
     */
    open fun getSafetyNetClient(context: Context): SafetyNetClient {
        return SafetyNet.getClient(context)
    }

    @VisibleForTesting
    open fun getNonceFromJson(jsonResult: String): String {
        return parseNonceFromJson(jsonResult)
    }

    @VisibleForTesting
    open fun createSuccessListener(context: Context, deviceAttestCompleteCondition: ConditionVariable): OnSuccessListener<SafetyNetApi.AttestationResponse> {
        return OnSuccessListener { attestationResponse ->
            try {
                val sendTokenBody = sendAttestationForResponse(context, attestationResponse)

                //let client app continue execution since we have the data needed now(both nonce from phoenix and attestation response from GMS)
                deviceAttestCompleteCondition.open()

                //parse the sendToken response
                val nextAttestationTimeSecs = parseSendTokenResponseFromJson(sendTokenBody)
                // Only -1 from a JSON parse failure lands here. optInt returns 0 when
                // "nextAttestationTime" is missing, so that case still counts as success.
                if (nextAttestationTimeSecs < 0) {
                    //something is wrong with the response
                    listener?.onError(-970)
                } else {
                    // Since everything is fine, track success
                    AnalyticsTracker.getInstance().logEvent("phnx_safetynet_attest_success", null)

                    listener?.onSuccess()

                    // Track that the attest device call finished
                    AnalyticsTracker.getInstance().logEvent("phnx_finish_app_attestion_call_with_bucket", null)
                }
            } catch (e: NetworkException) {
                // Release the waiting task first, then map and report the HTTP error.
                deviceAttestCompleteCondition.open()
                handleNetworkError(e)
            }
        }
    }

    @VisibleForTesting
    open fun createFailureListener(deviceAttestCompleteCondition: ConditionVariable): OnFailureListener {
        // Fail silently and proceed with the app
        return OnFailureListener { e ->
            val error = -970
            // The waiter is released before logging, so onError(-970) can arrive after
            // doInBackground has returned.
            deviceAttestCompleteCondition.open()
            var logMessage: String? = ""
            if (e is ApiException) {
                logMessage = "ApiException: " + CommonStatusCodes.getStatusCodeString(e.statusCode) + ": " + e.localizedMessage
                AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_google_api_failure", logMessage)
            } else {
                logMessage = e.message
                AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", logMessage)
            }
            listener?.onError(error)
        }
    }

    @Throws(NetworkException::class)
    open fun sendAttestationForResponse(context: Context, attestationResponse: SafetyNetApi.AttestationResponse): String {
        val jwsResult = attestationResponse.jwsResult

        // Build request uri
        val uri = buildSendAttestationUri(context)

        // Build request body using jwsResult
        val sendAttestationRequestBody = buildSendAttestationRequestBody(context, jwsResult, deviceID).toString()

        // Build & apply request headers
        val requestMap: MutableMap<String, String> = PhoenixUtils.CookieHeaders.buildCookieHeader(context, null)
        // Added after the cookie headers, so it replaces any Content-Type they carried.
        requestMap["Content-Type"] = "application/json"

        //Send the Token to backend
        return Network.getInstance(context).executeJsonPostSync(context, uri, requestMap, sendAttestationRequestBody)
    }

    @VisibleForTesting
    open fun parseSendTokenResponseFromJson(result: String?): Int {
        var nextAttestationTimeSecs = -1
        try {
            val jsonObject = JSONObject(result)
            nextAttestationTimeSecs = jsonObject.optInt("nextAttestationTime")
        } catch (exception: JSONException) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", "JSON Parsing exception")
        }
        return nextAttestationTimeSecs
    }

    //This is where we know this is not a google api failure but a network or data failure
    private fun handleNetworkError(e: NetworkException) {
        val httpErrorCode = e.responseCode

        //Convert http error code to phoenix custom error code
        //by default it is -970, if it's a subset of device issue use error code from -972 to -974
        lastErrorCode = when (httpErrorCode) {
            403 -> //forbidden from backend
                -973
            400 ->
                -974
            //HTTP_STATUS_TOO_MANY_REQUESTS
            429 -> -972
            else -> -970
        }

        AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", e.localizedMessage)

        listener?.onError(lastErrorCode)
    }

    companion object {
        /**
         * Same value as the 429 branch in handleNetworkError.
         */
        const val TOO_MANY_REQUESTS_ERROR = 429
    }

}

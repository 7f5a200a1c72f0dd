/*
 * Helpers for device attestation: fetch a nonce from the device API, run a SafetyNet attest call
 * on it while the calling thread waits, then build the JSON bodies that carry the resulting JWS.
 * getAppAttestationJws shares a one-element array and a ConditionVariable with the two listener
 * factories, which store the JWS or an empty string and then open the condition. The body builders
 * stack: buildAttestationDataWithSignedNonce extends the body from buildSendAttestationRequestBody
 * and wraps it under "data".
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.ConditionVariable
import android.text.TextUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.quatador.mobile.network.core.Network
import com.quatador.mobile.network.core.NetworkException
import com.quatador.mobile.platform.phoenix.attestation.R
import org.json.JSONException
import org.json.JSONObject

@Throws(NetworkException::class)
fun getNonce(context: Context): String {

    val getNonceUri = buildGetAttestationNonceUri(context, DeviceAttestation.getDeviceIdInBase64(context))

    val jsonResult = Network.getInstance(context).executeGetSync(context, getNonceUri, null)

    // A NetworkException from the GET reaches the caller, while a body that cannot be parsed gives
    // an empty string.
    return parseNonceFromJson(jsonResult)
}

fun parseNonceFromJson(result: String): String {
    // The result is empty both when the body is not JSON and when it has no "nonce" key, because
    // optString defaults to an empty string.
    var nonce = ""
    try {
        val nonceRequestResultJson = JSONObject(result)
        nonce = nonceRequestResultJson.optString("nonce")
    } catch (exception: JSONException) {
        AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", "JSON Parsing exception")
    }
    return nonce
}

fun getAppAttestationJws(context: Context, nonce: String): String {
    // The one-element array lets the listener lambdas write the result back, and it starts empty
    // so a failed attest returns an empty string.
    val attestation = arrayOf("")

    val appAttestationCondition = ConditionVariable()

    // Both listeners run on the thread pool. On failure both of them fire, and each opens the
    // condition, which is harmless once it is already open.
    SafetyNet.getClient(context)
            .attest(nonce.toByteArray(Charsets.UTF_8), context.getString(R.string.ATTEST_API_KEY))
            .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, createOnCompleteListener(attestation, appAttestationCondition))
            .addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, createOnFailureListener(attestation, appAttestationCondition))

    // The wait has no timeout, so this returns only after one of the listeners opens the
    // condition.
    appAttestationCondition.block()
    return attestation[0]
}

fun createOnFailureListener(attestation: Array<String>, appAttestationCondition: ConditionVariable): OnFailureListener {
    return OnFailureListener { e ->
        attestation[0] = ""
        var logMessage: String? = ""
        if (e is ApiException) {
            logMessage = "ApiException: " + CommonStatusCodes.getStatusCodeString(e.statusCode) + ": " + e.localizedMessage
            AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_google_api_failure", logMessage)
        } else {
            logMessage = e.message
            AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", logMessage)
        }
        // The condition is opened last so that the slot is written before the waiting thread reads
        // attestation[0].
        appAttestationCondition.open()
    }
}

fun createOnCompleteListener(attestation: Array<String>, appAttestationCondition: ConditionVariable): OnCompleteListener<SafetyNetApi.AttestationResponse> {
    return OnCompleteListener<SafetyNetApi.AttestationResponse> { task ->
        var logMessage: String? = null
        // Success needs a non-empty JWS. A successful task with a null or empty JWS falls to the
        // else branch with a null exception and logs a null message.
        if (task.isSuccessful && task.result != null && !TextUtils.isEmpty((task.result)!!.jwsResult)) {
            attestation[0] = task.result?.jwsResult!!
            AnalyticsTracker.getInstance().logEvent("phnx_safetynet_attest_success", null)
        } else {
            val e = task.exception
            if (e is ApiException) {
                logMessage = "ApiException: " + CommonStatusCodes.getStatusCodeString(e.statusCode) + ": " + e.localizedMessage
                AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_google_api_failure", logMessage)
            } else {
                logMessage = if (e != null) e.message else null
                AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", logMessage)
            }
        }
        // The condition is opened on every path, so getAppAttestationJws never waits past the
        // task's completion.
        appAttestationCondition.open()
    }
}

fun buildGetAttestationNonceUri(appContext: Context, deviceId: String?): Uri {
    val builder = Uri.Builder()
    return builder.scheme("https")
            .authority(AuthUrlBuilder.formatTopLevelDomain(appContext, "api.device.%s"))
            .appendEncodedPath("v1/device/android/attestation")
            .appendEncodedPath("nonce")
            .appendQueryParameter("deviceId", deviceId)
            .appendQueryParameter("appId", appContext.packageName)
            .appendQueryParameter("appVersion", AuthUrlBuilder.getAppVersion(appContext))
            .appendQueryParameter("sdkVersion", Build.VERSION.SDK_INT.toString()).build()
}

fun buildSendAttestationUri(appContext: Context?): Uri {
    val builder = Uri.Builder()
    // This is the same base path without the "nonce" segment or a query, and it is the endpoint
    // the JWS body is posted to.
    return builder.scheme("https")
            .authority(AuthUrlBuilder.formatTopLevelDomain(appContext, "api.device.%s"))
            .appendEncodedPath("v1/device/android/attestation").build()
}

fun buildSendAttestationRequestBody(context: Context, jwsResult: String?, deviceId: String?): JSONObject {

    val sendTokenRequestParamJson = JSONObject()

    // JSONObject.put with a null value removes the key, so a null deviceId or jwsResult leaves
    // that field out of the body.
    sendTokenRequestParamJson.put("deviceId", deviceId)
    sendTokenRequestParamJson.put("token", jwsResult)
    sendTokenRequestParamJson.put("appId", context.packageName)
    sendTokenRequestParamJson.put("appVersion", AuthUrlBuilder.getAppVersion(context))
    sendTokenRequestParamJson.put("sdkVersion", Build.VERSION.SDK_INT.toString())

    return sendTokenRequestParamJson
}

fun buildAttestationDataWithSignedNonce(context: Context, attestationJws: String, nonce: String, signedNonce: String): JSONObject {

    val sendTokenRequestParamJson = buildSendAttestationRequestBody(context, attestationJws, DeviceAttestation.getDeviceIdInBase64(context))

    sendTokenRequestParamJson.put("nonce", nonce)
    sendTokenRequestParamJson.put("signedNonce", signedNonce)

    // The result has the shape {"data": {deviceId, token, appId, appVersion, sdkVersion, nonce,
    // signedNonce}, "platform": "android"}.
    val requestJson = JSONObject()
    requestJson.put("data", sendTokenRequestParamJson)
    requestJson.put("platform", "android")

    return requestJson
}

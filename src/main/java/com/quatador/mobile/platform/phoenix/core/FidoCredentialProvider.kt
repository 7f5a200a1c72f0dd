/*
 * Connects the FIDO2 client to JSON WebResourceResponse bodies served to XHR callers. A send
 * method Base64-decodes the caller's options and parses them into credential options. It then asks
 * the client for a pending intent, which the intent listeners launch with request code 3437 or
 * 3438. After the activity returns, extractResponseFromFido turns the Intent into a stored
 * response. Callers poll getFidoResponse, which gives a 202 pending body until a result is stored.
 * fidoResponse and firstLaunch are shared across threads under the provider's monitor.
 * isFirstLaunchAndSet must run before results can be delivered.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import android.os.ConditionVariable
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebResourceResponse

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity

import java.io.ByteArrayInputStream

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * Provider for retrieving registration options, sending the result back and extracting the response.
 */
@OpenForTesting
open class FidoCredentialProvider {

    /**
     * Status values and JSON keys used to read the incoming options and to build the response
     * bodies.
     */
    companion object {
        const val JSON_VAL_SUCCESS = "success"
        const val JSON_VAL_FAILED = "failed"
        const val JSON_VAL_PENDING = "pending"

        const val JSON_VAL_CONTENT_TYPE_JSON = "application/json"
        const val JSON_VAL_ENCODING_UTF8 = "UTF-8"

        const val JSON_KEY_STATUS = "status"
        const val JSON_KEY_DATA = "data"
        const val JSON_KEY_CAPABILITIES = "capabilities"
        const val JSON_KEY_PA = "pa"
        const val JSON_KEY_CHALLENGE = "challenge"
        const val JSON_KEY_RP = "rp"
        const val JSON_KEY_NAME = "name"
        const val JSON_KEY_ICON = "icon"
        const val JSON_KEY_USER = "user"
        const val JSON_KEY_USER_DISPLAY_NAME = "displayName"
        const val JSON_KEY_PUB_KEY_CRED_PARAMS = "pubKeyCredParams"
        const val JSON_KEY_ALG = "alg"
        const val JSON_KEY_TIMEOUT = "timeout"
        const val JSON_KEY_EXCLUDE_CREDENTIALS = "excludeCredentials"
        const val JSON_KEY_TYPE = "type"
        const val JSON_KEY_ID = "id"
        const val JSON_KEY_TRANSPORTS = "transports"
        const val JSON_KEY_RESPONSE = "response"
        const val JSON_KEY_CLIENT_DATA_JSON = "clientDataJSON"
        const val JSON_KEY_ATTESTATION_OBJ = "attestationObject"
        const val JSON_KEY_PUBLIC_KEY = "publicKey"
        const val JSON_KEY_RP_ID = "rpId"
        const val JSON_KEY_ALLOWED_CREDENTIALS = "allowCredentials"
        const val JSON_KEY_SIGNATURE = "signature"
        const val JSON_KEY_AUTHENTICATOR_DATA = "authenticatorData"
        const val JSON_KEY_RAW_ID = "rawId"

        const val TAG = "FidoCredentialProvider"

        /**
         * API function name whose availability is checked using reflection
         */
        const val FIDO_ELIGIBILITY_API_NAME = "isUserVerifyingPlatformAuthenticatorAvailable"

        /**
         * Check if the two APIs needed to launch sign/register intent and whether device is ready for it is available
         */
        @JvmStatic
        fun hasNecessaryFidoLibraryApi(methodName: String): Boolean {
            // Uses reflection to confirm that both getFido2ApiClient(Activity) and a no-argument
            // method called methodName exist. If either lookup throws NoSuchMethodException, the
            // result is false.
            return try {
                Fido::class.java.getMethod("getFido2ApiClient", Activity::class.java)
                Fido2ApiClient::class.java.getMethod(methodName)
                true
            } catch (e: NoSuchMethodException) {
                false
            }
        }
    }

    /**
     * FIDO client
     */
    private lateinit var _fido2ApiClient: Fido2ApiClient

    /**
     * The FIDO response to return
     */
    private var fidoResponse: WebResourceResponse? = null

    /**
     * Produces {"status":"failed"} with the default status code. Every error branch below stores
     * this body.
     */
    private fun failedResponse(): WebResourceResponse {
        val responseJson = JSONObject()
        responseJson.put(JSON_KEY_STATUS, JSON_VAL_FAILED)
        return WebResourceResponse(
            JSON_VAL_CONTENT_TYPE_JSON,
            JSON_VAL_ENCODING_UTF8,
            ByteArrayInputStream(responseJson.toString().toByteArray())
        )
    }

    private fun pendingResponse(): WebResourceResponse {
        val responseJson = JSONObject()
        responseJson.put(JSON_KEY_STATUS, JSON_VAL_PENDING)
        val response = WebResourceResponse(
            JSON_VAL_CONTENT_TYPE_JSON,
            JSON_VAL_ENCODING_UTF8,
            ByteArrayInputStream(responseJson.toString().toByteArray())
        )
        // The 202 status comes with a {"status":"pending"} body, which tells the poller that no
        // result is stored yet.
        response.setStatusCodeAndReasonPhrase(202, "For long polling")
        return response
    }

    private fun encodeBase64(data: ByteArray): String =
        String(Base64.encode(data, Base64.DEFAULT))

    /**
     * Construct a JSON response after a successful authentication,
     * containing the credential provided by the FIDO client.
     */
    @VisibleForTesting
    fun createAuthenticateXHRSuccessResponse(response: AuthenticatorAssertionResponse): WebResourceResponse {
        // Builds {"status":"success","data":{"id","rawId","response":{clientDataJSON,
        // authenticatorData, signature}}}, with each byte array Base64-encoded.
        val clientDataJSON = encodeBase64(response.clientDataJSON)

        val attestationObject = encodeBase64(response.authenticatorData)
        val signature = encodeBase64(response.signature)
        // id and rawId carry the same string, the encoded key handle.
        val id = encodeBase64(response.keyHandle)
        val candidate = JSONObject().apply {
            put(JSON_KEY_ID, id)
            put(JSON_KEY_RAW_ID, id)
            put(JSON_KEY_RESPONSE, JSONObject().apply {
                put(JSON_KEY_CLIENT_DATA_JSON, clientDataJSON)
                put(JSON_KEY_AUTHENTICATOR_DATA, attestationObject)
                put(JSON_KEY_SIGNATURE, signature)
            })
        }
        val responseJson = JSONObject().apply {
            put(JSON_KEY_STATUS, JSON_VAL_SUCCESS)
            put(JSON_KEY_DATA, candidate)
        }

        return WebResourceResponse(
            JSON_VAL_CONTENT_TYPE_JSON,
            JSON_VAL_ENCODING_UTF8,
            ByteArrayInputStream(responseJson.toString().toByteArray())
        )
    }

    /**
     * Construct a JSON response after checking for eligibility,
     * containing whether a platform authenticator is available.
     */
    fun createEligibilityCheckXHRResponse(canCreate: Boolean): WebResourceResponse {
        // For canCreate = true the body is
        // {"status":"success","capabilities":{"pa":{"status":true}}}. The outer status is success
        // even when canCreate is false.
        val responseJson = JSONObject().apply {
            put(JSON_KEY_STATUS, canCreate)
        }
        val xhrResponseJson = JSONObject().apply {
            put(JSON_KEY_PA, responseJson)
        }
        val candidate = JSONObject().apply {
            put(JSON_KEY_STATUS, JSON_VAL_SUCCESS)
            put(JSON_KEY_CAPABILITIES, xhrResponseJson)
        }
        return WebResourceResponse(
            JSON_VAL_CONTENT_TYPE_JSON,
            JSON_VAL_ENCODING_UTF8,
            ByteArrayInputStream(candidate.toString().toByteArray())
        )
    }

    /**
     * Starts empty. parseRegisterOptions adds one descriptor per excludeCredentials entry.
     */
    @VisibleForTesting
    fun createExcludeCredentialList(): MutableList<PublicKeyCredentialDescriptor> = mutableListOf()

    /**
     * Constructs a JSON response after a successful registration,
     * containing the credential provided by the FIDO client.
     */
    @VisibleForTesting
    fun createRegisterXHRSuccessResponse(response: AuthenticatorAttestationResponse): WebResourceResponse {
        // Same envelope as the authenticate response. The inner response holds clientDataJSON and
        // attestationObject, with no signature.
        val clientDataJSON = encodeBase64(response.clientDataJSON)

        val attestationObject = encodeBase64(response.attestationObject)
        val id = encodeBase64(response.keyHandle)
        val xhrResponseJSON = JSONObject().apply {
            put(JSON_KEY_ID, id)
            put(JSON_KEY_RAW_ID, id)
            put(JSON_KEY_RESPONSE, JSONObject().apply {
                put(JSON_KEY_CLIENT_DATA_JSON, clientDataJSON)
                put(JSON_KEY_ATTESTATION_OBJ, attestationObject)
            })
        }
        val responseJson = JSONObject().apply {
            put(JSON_KEY_STATUS, JSON_VAL_SUCCESS)
            put(JSON_KEY_DATA, xhrResponseJSON)
        }
        return WebResourceResponse(
            JSON_VAL_CONTENT_TYPE_JSON,
            JSON_VAL_ENCODING_UTF8,
            ByteArrayInputStream(responseJson.toString().toByteArray())
        )
    }

    /**
     * Parses FIDO options from the server, and converts it into a [PublicKeyCredentialCreationOptions] object to start.
     *
     * @param options FIDO options from the server.
     * @return A [PublicKeyCredentialCreationOptions] object.
     */
    @Throws(JSONException::class)
    private fun parseRegisterOptions(options: String): PublicKeyCredentialCreationOptions {
        // challenge, rp.id, rp.name and user.displayName are required; a missing one throws
        // JSONException. rp.icon, pubKeyCredParams, excludeCredentials and timeout are optional.
        val rootJson = JSONObject(options)
        val publicKeyRegistrationBuilder = PublicKeyCredentialCreationOptions.Builder()
        publicKeyRegistrationBuilder.setChallenge(
            Base64.decode(rootJson.getString(JSON_KEY_CHALLENGE), Base64.DEFAULT)
        )
        val rpStruct = rootJson.getJSONObject(JSON_KEY_RP)
        val rpId = rpStruct.getString(JSON_KEY_ID)
        val rpName = rpStruct.getString(JSON_KEY_NAME)
        val rpIcon = if (rpStruct.has(JSON_KEY_ICON)) rpStruct.getString(JSON_KEY_ICON) else null
        publicKeyRegistrationBuilder.setRp(PublicKeyCredentialRpEntity(rpId, rpName, rpIcon))
        val userStruct = rootJson.getJSONObject(JSON_KEY_USER)
        var userDisplayName = userStruct.getString(JSON_KEY_USER_DISPLAY_NAME)
        // The user entity takes displayName's bytes as its id and displayName as both names. The
        // rp icon, or an empty string, fills the icon.
        publicKeyRegistrationBuilder.setUser(
            PublicKeyCredentialUserEntity(
                userDisplayName.toByteArray(), userDisplayName, rpIcon ?: "", userDisplayName
            )
        )
        val credentialParameters = mutableListOf<PublicKeyCredentialParameters>()
        // Without pubKeyCredParams the parameter list stays empty. Each entry needs a string type
        // and an integer alg.
        if (rootJson.has(JSON_KEY_PUB_KEY_CRED_PARAMS)) {
            val credentialParametersJson = rootJson.getJSONArray(JSON_KEY_PUB_KEY_CRED_PARAMS)
            for (i in 0 until credentialParametersJson.length()) {
                val jsonParamObject = credentialParametersJson.getJSONObject(i)
                val credentialParameter = PublicKeyCredentialParameters(
                    jsonParamObject.getString(JSON_KEY_TYPE),
                    jsonParamObject.getInt(JSON_KEY_ALG)
                )
                credentialParameters.add(credentialParameter)
            }
        }
        publicKeyRegistrationBuilder.setParameters(credentialParameters)
        val excludeListBuilder = createExcludeCredentialList()
        if (rootJson.has(JSON_KEY_EXCLUDE_CREDENTIALS)) {
            val excludeList = rootJson.getJSONArray(JSON_KEY_EXCLUDE_CREDENTIALS)
            for (i in 0 until excludeList.length()) {
                val excludeListJson = excludeList.getJSONObject(i)
                var type = excludeListJson.getString(JSON_KEY_TYPE)
                // A malformed Base64 id throws IllegalArgumentException, which the send method
                // catches.
                val id = Base64.decode(excludeListJson.getString(JSON_KEY_ID), Base64.DEFAULT)

                excludeListBuilder.add(PublicKeyCredentialDescriptor(type, id, null))
            }
        }
        publicKeyRegistrationBuilder.setExcludeList(excludeListBuilder)
        // getLong truncates, so 30.7 becomes 30, then 30.0. The value is passed to
        // setTimeoutSeconds unchanged, and a missing timeout passes null.
        val timeout: Double? =
            if (rootJson.has(JSON_KEY_TIMEOUT)) rootJson.getLong(JSON_KEY_TIMEOUT).toDouble() else null
        publicKeyRegistrationBuilder.setTimeoutSeconds(timeout)
        val criteriaBuilder = AuthenticatorSelectionCriteria.Builder()
        // Selection is limited to platform (on-device) authenticators.
        criteriaBuilder.setAttachment(Attachment.PLATFORM)
        val criteria = criteriaBuilder.build()
        publicKeyRegistrationBuilder.setAuthenticatorSelection(criteria)
        return publicKeyRegistrationBuilder.build()
    }

    @Throws(JSONException::class)
    private fun parseAuthenticateOptions(options: String): PublicKeyCredentialRequestOptions {
        // Options sit under "publicKey". rpId, challenge and allowCredentials are all required, so
        // a missing allowCredentials throws JSONException rather than yielding an empty allow
        // list.
        val rootJson = JSONObject(options)
        val publicKeyJSON = rootJson.getJSONObject(JSON_KEY_PUBLIC_KEY)
        val publicKeyAuthenticationBuilder = PublicKeyCredentialRequestOptions.Builder()
        val rpId = publicKeyJSON.getString(JSON_KEY_RP_ID)
        val challenge = publicKeyJSON.getString(JSON_KEY_CHALLENGE)
        val allowedCredentials = publicKeyJSON.getJSONArray(JSON_KEY_ALLOWED_CREDENTIALS)
        val allowedCredentialsBuilder = mutableListOf<PublicKeyCredentialDescriptor>()
        for (i in 0 until allowedCredentials.length()) {
            val allowed = allowedCredentials.getJSONObject(i)
            val allowedCredentialKeyId = Base64.decode(allowed.getString(JSON_KEY_ID), Base64.DEFAULT)
            val allowedCredentialType = allowed.getString(JSON_KEY_TYPE)
            var allowedCredentialDescriptor = PublicKeyCredentialDescriptor(
                allowedCredentialType,
                allowedCredentialKeyId,
                null
            )
            allowedCredentialsBuilder.add(allowedCredentialDescriptor)
        }
        publicKeyAuthenticationBuilder.setRpId(rpId)
            .setChallenge(Base64.decode(challenge, Base64.DEFAULT))
            .setAllowList(allowedCredentialsBuilder)
        // optDouble returns NaN when timeout is missing or not numeric, and in that case no
        // timeout is set.
        val timeout = publicKeyJSON.optDouble(JSON_KEY_TIMEOUT)
        if (!timeout.isNaN()) {
            publicKeyAuthenticationBuilder.setTimeoutSeconds(timeout)
        }

        return publicKeyAuthenticationBuilder.build()
    }

    /**
     * Stores the response from the FIDO client.
     */
    @Synchronized
    fun extractResponseFromFido(data: Intent?, requestCode: Int) {
        // Each branch stores a response for the poller, except a known-good extra with an
        // unmatched request code, which leaves fidoResponse as it was.
        if (data == null) {
            getAnalyticsTracker().logErrorEvent("phnx_fido_get_response_error", "Response from Fido is null or empty")
            fidoResponse = failedResponse()
        } else if (data.hasExtra(Fido.FIDO2_KEY_ERROR_EXTRA)) {
            val errorExtra = data.getByteArrayExtra(Fido.FIDO2_KEY_ERROR_EXTRA)
            var errorMessage = "Received error response from Google Play Services FIDO2 API"
            errorExtra?.let {
                // Uses the deserialized error message when it is present, otherwise the default
                // message.
                val errorResponse = AuthenticatorErrorResponse.deserializeFromBytes(errorExtra)
                errorMessage = errorResponse.errorMessage ?: errorMessage
            }
            fidoResponse = failedResponse()
            getAnalyticsTracker().logErrorEvent("phnx_fido_get_response_error", errorMessage)
        } else if (data.hasExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA)) {
            val responseExtra = data.getByteArrayExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA)
            if (responseExtra == null) {
                fidoResponse = failedResponse()
                getAnalyticsTracker().logErrorEvent("phnx_fido_get_response_error", "Response from Fido is null or empty")
                return
            } else {
                // 3437 and 3438 are the codes the authenticate and register listeners launch with,
                // so the code decides how the bytes are deserialized.
                when {
                    3437 == requestCode -> {
                        getAnalyticsTracker().logEvent("phnx_fido_auth_extract_response_from_fido_success", null)
                        val authenticatorAssertion =
                            AuthenticatorAssertionResponse.deserializeFromBytes(responseExtra)
                        fidoResponse = createAuthenticateXHRSuccessResponse(authenticatorAssertion)
                    }

                    3438 == requestCode -> {
                        getAnalyticsTracker().logEvent("phnx_fido_register_extract_response_from_fido_success", null)
                        val authenticatorAttestation =
                            AuthenticatorAttestationResponse.deserializeFromBytes(responseExtra)
                        fidoResponse = createRegisterXHRSuccessResponse(authenticatorAttestation)
                    }
                }
            }
        } else {
            // Reached when the Intent carries neither an error extra nor a response extra.
            fidoResponse = failedResponse()
            getAnalyticsTracker().logErrorEvent("phnx_fido_get_response_error", "Bad response from Fido Client")
        }
    }

    /**
     * Returns the stored response, or a pending response if none is available yet.
     */
    @Synchronized
    fun getFidoResponse(): WebResourceResponse {
        // While firstLaunch is true, any stored result is discarded and pending is returned. After
        // isFirstLaunchAndSet, calls return pending until a result arrives. That result is
        // returned once, and firstLaunch is set again, so the next call clears it and returns
        // pending.
        if (firstLaunch) {
            fidoResponse = null
        }
        return fidoResponse?.also {
            firstLaunch = true
        } ?: pendingResponse()
    }

    /**
     * Whether the activity was just launched
     */
    private var firstLaunch = true

    /**
     * Check if the activity is just launched
     */
    @Synchronized
    fun isFirstLaunchAndSet(): Boolean {
        // Returns true only on the first call after a delivery or construction. It also clears any
        // stale response, so a later poll sees only results stored after this call.
        return if (firstLaunch) {
            firstLaunch = false
            fidoResponse = null
            true
        } else false
    }

    // Separate pendingIntentListener as interfaces
    @VisibleForTesting
    fun launchAuthenticateFidoIntent(
        activity: AppCompatActivity,
        options: PublicKeyCredentialRequestOptions
    ) {
        // Blocks until the client exists. The task listeners run later, outside the provider's
        // monitor.
        setUpFidoClientIfNotInitialized(activity)
        _fido2ApiClient.getSignIntent(options).addOnSuccessListener(
            AuthenticateIntentListener(activity)
        ).addOnFailureListener {
            // The failure listener takes the provider's monitor so its write is ordered with the
            // synchronized readers.
            synchronized(this@FidoCredentialProvider) { fidoResponse = failedResponse() }
        }
    }

    // Separate pendingIntentListener as interfaces
    @VisibleForTesting
    fun launchRegisterFidoIntent(activity: AppCompatActivity, options: PublicKeyCredentialCreationOptions) {
        setUpFidoClientIfNotInitialized(activity)
        _fido2ApiClient.getRegisterIntent(options).addOnSuccessListener(RegisterIntentListener(activity))
            .addOnFailureListener {
                synchronized(this@FidoCredentialProvider) { fidoResponse = failedResponse() }
            }
    }

    // Send the request to FIDO for authentication.
    @Synchronized
    fun sendAuthenticateRequestToFido(activity: AppCompatActivity, authenticateRequest: String?) {
        // A null or empty request fails at once, without contacting the client.
        if (TextUtils.isEmpty(authenticateRequest)) {
            fidoResponse = failedResponse()
        } else {
            try {
                // The request is Base64-encoded JSON. Decode failures raise
                // IllegalArgumentException, caught below.
                val decodedOptions = String(Base64.decode(authenticateRequest?.toByteArray(), Base64.DEFAULT))
                val authenticationOptions = parseAuthenticateOptions(decodedOptions)
                launchAuthenticateFidoIntent(activity, authenticationOptions)
                // Logged once the intent request is issued, without waiting for the task's
                // outcome.
                getAnalyticsTracker().logEvent("phnx_fido_auth_launch_intent_success", null)
            } catch (e: JSONException) {
                val errorMessage = e.message
                getAnalyticsTracker().logErrorEvent(
                    "phnx_fido_auth_get_request_options_json_exception",
                    errorMessage
                )
                fidoResponse = failedResponse()
            } catch (e: IllegalArgumentException) {
                // This case stores the failed body without logging an analytics event.
                fidoResponse = failedResponse()
            }
        }
    }

    // Sends an eligibility request to FIDO.
    @Synchronized
    fun sendEligibilityRequestToFido(activity: AppCompatActivity) {
        // When either API is missing, an eligibility body with status false is stored directly,
        // not a failed body.
        if (!hasNecessaryFidoLibraryApi(FIDO_ELIGIBILITY_API_NAME)) {
            fidoResponse = createEligibilityCheckXHRResponse(false)
            getAnalyticsTracker().logErrorEvent(
                "phnx_fido_api_unavailable",
                "phnx_fido_api_unavailable_login"
            )
        } else {
            setUpFidoClientIfNotInitialized(activity)
            // The availability flag arrives asynchronously. Until then the poller sees the pending
            // body.
            _fido2ApiClient.isUserVerifyingPlatformAuthenticatorAvailable().addOnSuccessListener { available ->
                synchronized(this@FidoCredentialProvider) {
                    fidoResponse = createEligibilityCheckXHRResponse(available)
                }
            }.addOnFailureListener {
                synchronized(this@FidoCredentialProvider) { fidoResponse = failedResponse() }
            }
        }
    }

    // Send a register request to FIDO.
    @Synchronized
    fun sendRegisterRequestToFido(activity: AppCompatActivity, registerRequest: String?) {
        // Same flow as sendAuthenticateRequestToFido, using registration parsing and the register
        // intent.
        if (TextUtils.isEmpty(registerRequest)) {
            fidoResponse = failedResponse()
        } else {
            try {
                // A request that decodes but is not the expected JSON throws JSONException from
                // parseRegisterOptions.
                val decodedOptions = String(Base64.decode(registerRequest?.toByteArray(), Base64.DEFAULT))
                val registrationOptions = parseRegisterOptions(decodedOptions)
                launchRegisterFidoIntent(activity, registrationOptions)
                getAnalyticsTracker().logEvent("phnx_fido_register_launch_intent_success", null)
            } catch (e: JSONException) {
                getAnalyticsTracker().logErrorEvent(
                    "phnx_fido_register_get_request_options_json_exception",
                    e.message
                )
                fidoResponse = failedResponse()
            } catch (e: IllegalArgumentException) {
                fidoResponse = failedResponse()
            }
        }
    }

    @VisibleForTesting
    open fun setUpFidoClientIfNotInitialized(activity: AppCompatActivity) {
        // Holding the monitor ensures that only one caller creates the client.
        synchronized(this) {
            if (::_fido2ApiClient.isInitialized)
                return

            // The client is created on the UI thread while this thread waits on the
            // ConditionVariable. If called on the UI thread, runOnUiThread runs the block
            // immediately, so block() returns without waiting.
            val lock = ConditionVariable()
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    _fido2ApiClient = Fido.getFido2ApiClient(activity)
                    lock.open()
                }
            })
            lock.block()
        }
    }
}

/*
 * Builds and sends an OAuth2 client registration request to the login host's api subdomain and
 * parses the reply into a ClientRegistrationResponse. register drives the flow: it checks the
 * redirect URIs, generates a key pair through KeyStoreUtils, optionally fetches and signs a nonce
 * for app attestation, assembles the JSON body with generateClientRegistrationRequest, and posts
 * it to getRegistrationUriString. The software statement comes from a raw resource read on every
 * request build. The companion Gson instance and the mutable header map are shared by every
 * instance, and register adds cookie headers to that map before posting.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quatador.mobile.network.core.NetworkException
import org.json.JSONException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.PublicKey

/**
 * Takes the raw resource id of the software statement directly. The secondary constructor looks
 * the id up by name instead.
 */
@RequiresApi(Build.VERSION_CODES.M)
class ClientRegistration constructor(
    private val context: Context,
    softwareStatementResourceId: Int
) {

    /**
     * Resolves resource "sw_stmt" of type "raw" in the app's own package. getIdentifier returns 0
     * when there is no such resource, and openRawResource in getSoftwareStatement then throws
     * Resources.NotFoundException.
     */
    constructor(context: Context) : this(
        context,
        context.resources.getIdentifier(
            SOFTWARE_STATEMENT_RESOURCE_NAME, SOFTWARE_STATEMENT_RESOURCE_TYPE, context.packageName
        )
    )

    /**
     * Obtained once at construction and used only by register to post the request.
     */
    private val accountNetworkAPI: AccountNetworkAPI = AccountNetworkAPI.getInstance(context)
    private val softwareStatementResourceId: Int = softwareStatementResourceId

    /**
     * Remote config flag that decides whether register asks for a nonce at all. Whether the nonce
     * is then signed and attested also depends on the caller's requireAppAttestation.
     */
    private fun isAppAttestationEnabled(context: Context): Boolean {
        return PhoenixRemoteConfigManager.getInstance(context)
            .isFeatureEnabled(PhoenixRemoteConfigManager.Feature.APP_ATTESTATION_NONCE_ENABLED)
    }

    /**
     * Builds redirect_uris, software_statement, jwks, an optional attestation object, and fixed
     * app fields. For example, two URIs give a two-string redirect_uris array, and the key becomes
     * jwks {"keys":[jwk]}. A non-empty attestationJsonString must parse as a JSON object.
     */
    internal fun generateClientRegistrationRequest(redirectUris: List<Uri>,
                                                   publicKey: PublicKey,
                                                   attestationJsonString: String):
            JsonObject {
        val clientRegistrationRequest = JsonObject()

        val redirectUrisJson = JsonArray()
        for (redirectUri in redirectUris) {
            redirectUrisJson.add(redirectUri.toString())
        }
        clientRegistrationRequest.add(JSON_KEY_REDIRECT_URIS, redirectUrisJson)

        // The resource JSON must contain a "softwareStatement" member. If it is missing, get
        // returns null and asString throws a NullPointerException.
        val softwareStatementJson = getSoftwareStatement()
        clientRegistrationRequest.addProperty(
            JSON_KEY_SOFTWARE_STATEMENT,
            softwareStatementJson["softwareStatement"].asString
        )

        val jwksJson = JsonArray()
        jwksJson.add(KeyStoreUtils.generateJwkFromPublicKey(publicKey))
        val keysJson = JsonObject()
        keysJson.add(JSON_KEY_KEYS, jwksJson)
        clientRegistrationRequest.add(JSON_KEY_JWKS, keysJson)

        // TextUtils.isEmpty treats null and "" alike. register passes "" whenever attestation did
        // not complete, so the attestation key is left out.
        if (!TextUtils.isEmpty(attestationJsonString)) {
            val attestationJson = gson.fromJson(attestationJsonString, JsonObject::class.java)
            clientRegistrationRequest.add(JSON_KEY_ATTESTATION, attestationJson)
        }
        clientRegistrationRequest.addProperty(JSON_KEY_SRC, "androidphnx")
        clientRegistrationRequest.addProperty(JSON_KEY_SRCV, "8.24.1")
        clientRegistrationRequest.addProperty(JSON_KEY_APP_ID, context.packageName)
        clientRegistrationRequest.addProperty(
            JSON_KEY_APP_SRCV,
            AuthUrlBuilder.getAppVersion(context)
        )

        return clientRegistrationRequest
    }

    @VisibleForTesting
    fun getRegistrationUriString(): String {
        val builder = AuthConfig.buildLoginHost(context)
        val apiPrefix = API_PREFIX + "." + builder
        return Uri.Builder()
            .scheme("https")
            .authority(apiPrefix)
            .path(CLIENT_REGISTRATION_PATH)
            .appendQueryParameter("device_id", PhoenixUtils.DeviceInfo.getDeviceId(context))
            .appendQueryParameter("device_name", PhoenixUtils.DeviceInfo.getDeviceName(context))
            .appendQueryParameter("device_type", PhoenixUtils.DeviceInfo.buildDefaultDeviceName())
            .build().toString()
    }

    fun getSoftwareStatement(): JsonObject {
        val stream = context.resources.openRawResource(softwareStatementResourceId)
        // use closes the reader, and with it the resource stream, even if reading throws.
        // Malformed JSON makes gson.fromJson throw.
        val softwareStatement = stream.bufferedReader().use { it.readText() }
        return gson.fromJson(softwareStatement, JsonObject::class.java)
    }

    @Throws(
        java.lang.IllegalStateException::class,
        IOException::class,
        GeneralSecurityException::class,
        JSONException::class
    )
    /**
     * Returns null when posting or parsing fails, because those errors are logged, not thrown. It
     * throws IllegalStateException for an empty URI list or failed key generation.
     */
    fun register(redirectUris: List<Uri>,
                 requireAppAttestation: Boolean): ClientRegistrationResponse? {
        if (redirectUris.isEmpty()) {
            throw java.lang.IllegalStateException("Redirect URI List is empty")
        }
        // Finding an existing key pair is only logged. Registration goes on and generateDCRKeyPair
        // is called again.
        if (KeyStoreUtils.isDcrKeyPairAvailable(context)) {
            AnalyticsTracker.getInstance().logErrorEvent(
                "phnx_dcr_keypair_found_but_registration_data_missing",
                "DCR register was called when the public key was already generated"
            )
        }
        var clientRegistrationResponse: ClientRegistrationResponse? = null
        var key: PublicKey? = null
        // Any exception from key generation is swallowed. A null key then becomes the
        // IllegalStateException below.
        try {
            key = KeyStoreUtils.generateDCRKeyPair(context)
        } catch (e: Exception) {
            // Nothing to handle
        }
        if (key == null) {
            throw java.lang.IllegalStateException("Dcr key generation failed")
        }

        // The nonce starts as "", so when attestation is disabled or the nonce fetch fails, the
        // check below skips signing. Only NetworkException is caught from getNonce.
        var nonce: String? = ""
        var dataWithSignature = ""

        if (isAppAttestationEnabled(context)) {
            AnalyticsTracker.getInstance().logEvent("phnx_init_app_attestion_call_with_bucket", null)
            try {
                nonce = getNonce(context)
            } catch (exception: NetworkException) {
                AnalyticsTracker.getInstance().logErrorEvent(
                    "phnx_safetynet_attest_failure",
                    "Network exception: ${exception.message}"
                )
            }
        }

        if (requireAppAttestation && !TextUtils.isEmpty(nonce)) {
            // A signing failure is logged under two event names and yields "". The empty result is
            // then logged again as an attestation failure.
            val signedNonce: String = try {
                KeyStoreUtils.sign(context, nonce!!)
            } catch (e: Exception) {
                AnalyticsTracker.getInstance().logErrorEvent(
                    "phnx_sign_failure",
                    "Sign nonce exception: ${e.message}"
                )
                AnalyticsTracker.getInstance().logErrorEvent(
                    "phnx_safetynet_attest_failure",
                    "Sign nonce exception: ${e.message}"
                )
                ""
            }
            if (TextUtils.isEmpty(signedNonce)) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_safetynet_attest_failure", "Signed nonce is empty.")
            } else {
                val safetyNetJwsResult = getAppAttestationJws(context, signedNonce)
                // An empty JWS leaves dataWithSignature as "", so the request is sent without
                // attestation.
                if (!TextUtils.isEmpty(safetyNetJwsResult)) {
                    dataWithSignature = buildAttestationDataWithSignedNonce(
                        context,
                        safetyNetJwsResult,
                        nonce!!,
                        signedNonce
                    ).toString()
                    AnalyticsTracker.getInstance().logEvent("phnx_finish_app_attestion_call_with_bucket", null)
                }
            }
        }
        val clientRegistrationRequestJson = generateClientRegistrationRequest(
            redirectUris,
            key,
            dataWithSignature
        )

        // The map belongs to the companion object, so cookie entries stay for later calls and
        // instances. putAll replaces any value under an existing key.
        clientRegistrationHeaders.putAll(
            PhoenixUtils.CookieHeaders.buildCookieHeader(
                context,
                null
            )
        )

        try {
            val response = accountNetworkAPI.postJson(
                context,
                getRegistrationUriString(),
                clientRegistrationHeaders,
                gson.toJson(clientRegistrationRequestJson)
            )
            clientRegistrationResponse =
                gson.fromJson(response, ClientRegistrationResponse::class.java)
        } catch (exception: Exception) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_dcr_register_failure", exception.message)
        }
        return clientRegistrationResponse
    }


    companion object {
        private const val JSON_KEY_APP_ID = "appid"
        private const val JSON_KEY_APP_SRCV = "appsrcv"
        const val CLIENT_REGISTRATION_PATH = "/oauth2/register"
        private const val JSON_KEY_REDIRECT_URIS = "redirect_uris"
        private const val JSON_KEY_SOFTWARE_STATEMENT = "software_statement"
        private const val JSON_KEY_JWKS = "jwks"
        private const val JSON_KEY_KEYS = "keys"
        private const val JSON_KEY_SRCV = "srcv"
        private const val JSON_KEY_SRC = "src"
        const val API_PREFIX = "api"
        private const val JSON_KEY_ATTESTATION = "attestation"

        private val gson = Gson()
        /**
         * Public, mutable and shared. It starts with JSON Accept and Content-Type headers, and
         * register adds cookie headers to it.
         */
        var clientRegistrationHeaders = mutableMapOf<String, String>(
            "Accept" to "application/json",
            "Content-Type" to "application/json"
        )

        private const val SOFTWARE_STATEMENT_RESOURCE_NAME = "sw_stmt"
        private const val SOFTWARE_STATEMENT_RESOURCE_TYPE = "raw"
    }
}

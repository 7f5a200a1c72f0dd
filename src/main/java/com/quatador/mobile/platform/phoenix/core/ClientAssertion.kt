package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.net.Uri
import androidx.annotation.RequiresApi
import io.jsonwebtoken.Jwts
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.PublicKey
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * This class provides support for
 * 1. building a Client Assertion JWT and
 * 2. generate client assertion query params map which can then be used by the callers to append
 * the params map to build the request url for auth token.
 */
class ClientAssertion @Throws(IOException::class, GeneralSecurityException::class) constructor(
    private val appContext: Context,
    private val clientId: String
) {

    /**
     * Properties initialise in declaration order, so a missing key pair fails construction here
     * before publicKey is read.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.M)
    private val keyPair: KeyPair = KeyStoreUtils.getDcrKeyPair(appContext)
            ?: throw java.lang.IllegalArgumentException("KeyPair data cannot be retrieved")

    @RequiresApi(android.os.Build.VERSION_CODES.M)
    val publicKey: PublicKey = KeyStoreUtils.getDcrKeyPair(appContext)!!.public

    @RequiresApi(android.os.Build.VERSION_CODES.M)
    fun getClientAssertionJwt(authTokenUri: Uri): String {
        val jwtBuilder = Jwts.builder()
                .setAudience(authTokenUri.toString())
                .setHeaderParam("typ", "JWT")
                .setIssuer(clientId)
                .setSubject(clientId)
                .setIssuedAt(Date())
                .setNotBefore(Date())
                .setId(UUID.randomUUID().toString())
                .setExpiration(Date(System.currentTimeMillis() + JWT_EXPIRY_IN_MS))
                .claim(APP_CLIENT_ID_CLAIM, AuthConfig(appContext).clientId)

        // Decrypt the stored app_instance data with the DCR key and convert it to a JSONObject so that we can extract guid from it
        val appInstanceJson: JSONObject = try {
            // Malformed app_instance JSON falls back to an empty object, so the assertion is still
            // signed, just without the guid claim.
            val decryptedAppInstance = EncryptionService.decryptStringWithDCRKey(appContext, AppLinkChecker.PreferenceHelper.getPhoenixString(appContext, "app_instance"))
            if (decryptedAppInstance.isEmpty()) JSONObject() else JSONObject(decryptedAppInstance)
        } catch (e: JSONException) {
            JSONObject()
        }
        // The app_guid claim is added only when a non-empty guid was recovered.
        if (appInstanceJson.optString("guid", "").isNotEmpty()) {
            jwtBuilder.claim(
                APP_GUID, appInstanceJson.optString("guid", "")
            )
        }

        // Signed with the DCR private key, whose public half is exposed as publicKey.
        return jwtBuilder.signWith(keyPair.private).compact()
    }

    @RequiresApi(android.os.Build.VERSION_CODES.M)
    fun getClientAssertionQueryParamsMap(authTokenUri: Uri): HashMap<String, String> {
        // Each call builds a new JWT with a fresh random id and current timestamps.
        val clientAssertionJwt = getClientAssertionJwt(authTokenUri)
        return hashMapOf(
                CLIENT_ASSERTION_TYPE_KEY to CLIENT_ASSERTION_TYPE_VALUE,
                CLIENT_ASSERTION_KEY to clientAssertionJwt
        )
    }

    companion object {
        const val APP_CLIENT_ID_CLAIM = "app_client_id"
        const val APP_GUID = "app_guid"
        const val CLIENT_ASSERTION_KEY = "client_assertion"
        const val CLIENT_ASSERTION_TYPE_KEY = "client_assertion_type"
        const val CLIENT_ASSERTION_TYPE_VALUE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer"
        /**
         * Five minutes, in milliseconds.
         */
        private const val JWT_EXPIRY_IN_MS = 300000
    }
}

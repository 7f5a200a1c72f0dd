/*
 * Drives DPoP-based agent authentication. It ensures a keystore key pair exists, builds or reuses
 * a DPoP JWT bound to a POST on the device cookie endpoint, and sends that JWT with the A cookies
 * to the endpoint. Tokens and the access-token expiry live in AgentAuthCache, which the helper
 * reads to decide when a refresh is needed and to build device session headers. Key generation and
 * JWT creation are skipped when isAtLeastMarshmallow is false, and both use the same key alias.
 */
package com.quatador.mobile.privacy

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread

import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.yahoo.mobile.platform.kryptoknight.JwtProvider
import com.yahoo.mobile.platform.kryptoknight.KeyPairProvider

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

@Suppress("PrivateConstructorForObjectCreation")
object AgentAuthHelper {

    private const val DPOP_KEY_ALIAS = "sdk_privacy_agentAuthKey"
    private const val POST = "POST"
    const val KEY_A1_COOKIE = "a1Cookie"
    const val KEY_A3_COOKIE = "a3Cookie"
    const val KEY_EXPIRES_IN = "expires_in"
    const val KEY_ACCESS_TOKEN = "access_token"

    @JvmStatic
    fun generateKey(): Boolean {
        if (!isAtLeastMarshmallow()) {
            return false
        }
        return try {
            if (KeyPairProvider.isKeyPairAvailableWithKeyAlias(DPOP_KEY_ALIAS)) {
                return true
            }
            KeyPairProvider.generateKeyPairWithKeyAlias(DPOP_KEY_ALIAS)
            true
        } catch (ex: Exception) {
            PrivacyLogger.e("AgentAuthHelper", "Failed to generate keypair", ex)
            false
        }
    }

    /**
     * Create a DPoP token for device cookie issuance, reusing a cached one if present
     */
    @JvmStatic
    fun createJwtDPoP(context: Context): String? {
        // Stays null when isAtLeastMarshmallow is false. Once a JWT has been saved, later calls
        // return it unchanged instead of creating a new one.
        var jwtTokenDPoP: String? = null
        if (isAtLeastMarshmallow()) {
            jwtTokenDPoP = AgentAuthCache.getDPoPToken(context)
            // check if a token is already cached
            if (jwtTokenDPoP.isNullOrEmpty()) {
                jwtTokenDPoP = JwtProvider.createDPoPJWTAssertionWithKeyAlias(
                    DPOP_KEY_ALIAS,
                    POST,
                    getDeviceCookieUri(context),
                    null
                )
                AgentAuthCache.saveDPoPToken(context, jwtTokenDPoP)
            }
        }
        return jwtTokenDPoP
    }

    /**
     * Make Network Call
     */
    @VisibleForTesting
    @WorkerThread
    @JvmStatic
    @Throws(JSONException::class, IOException::class, NetworkManager.NetworkException::class)
    fun callDeviceCookieIssuanceApi(
        context: Context,
        dPoPToken: String
    ): JSONObject? {

        val deviceCookieEndpoint = getDeviceCookieUri(context).toString()
        val postData = JSONObject().apply {
            put("src", "androidprivacysdk")
            put("srcv", "version")
            put("appsrc", context.packageName)
            put("appsrcv", Identifiers.getApplicationVersionName(context))
        }
        val headers = HashMap<String, String>().apply {
            put("DPoP", dPoPToken)
        }
        val a1CookieWrapper = ACookieProvider.getInstance(context)?.getACookieForPromotion()?.a1CookieHttpCookie?.toString()
        val a3CookieWrapper = ACookieProvider.getInstance(context)?.getACookieForPromotion()?.a3CookieHttpCookie?.toString()
        // Joins the A1 and A3 cookies with a semicolon, adding A3 only when it is not blank. A1
        // "A1=x" with A3 "A3=y" gives "A1=x;A3=y", A1 alone gives "A1=x", and with no A1 the value
        // starts with ";". The Cookie header is set even when the result is empty.
        val aCookies = buildString {
            append(a1CookieWrapper ?: "")
            append(if (!a3CookieWrapper.isNullOrBlank()) ";$a3CookieWrapper" else "")
        }
        headers["Cookie"] = aCookies
        // The returned object and the declared exceptions come straight from NetworkManager.post.
        return NetworkManager.post(deviceCookieEndpoint, headers, postData)
    }

    @JvmStatic
    fun isEligibleForAgentAuthentication(context: Context): Boolean {
        return isAtLeastMarshmallow() && PrivacyRemoteConfigManager.isAgentAuthEnabled(context)
    }

    @JvmStatic
    fun isDPoPAccessTokenRefreshRequired(context: Context): Boolean {
        // An empty access token forces a refresh whatever the stored expiry says.
        return TextUtils.isEmpty(AgentAuthCache.getDPoPAccessToken(context)) || isAccessTokenExpired(context)
    }

    @JvmStatic
    fun isAccessTokenExpired(context: Context): Boolean {
        // Converts the expiry to milliseconds to match the refresh time. An expiry of 3600 gives
        // 3,600,000, so the token counts as expired once more than that many ms have passed since
        // the last refresh. With nothing stored, both values are 0 and the elapsed time is the
        // current epoch time, so the result is true.
        val accessTokenExpiryInSeconds = AgentAuthCache.getDPoPAccessTokenExpiryInSeconds(context) * 1000
        val accessTokenLastRefreshTime = AgentAuthCache.getDPoPAccessTokenLastRefreshTime(context)
        return System.currentTimeMillis() - accessTokenLastRefreshTime > accessTokenExpiryInSeconds
    }

    /**
     * Retrieve the saved DPoP token and access token and
     * create a Map with headers "DPoP", "Authorization" and "Cookie"
     */
    @JvmStatic
    fun getDeviceSessionRequestHeader(context: Context): Map<String, String>? {
        val dpopToken = AgentAuthCache.getDPoPToken(context)
        val dpopAccessToken = AgentAuthCache.getDPoPAccessToken(context)
        // Both tokens must be present, otherwise null is returned. Authorization carries the
        // access token exactly as stored, and the Cookie header carries only the A1 cookie.
        if (dpopToken.isNullOrBlank() || dpopAccessToken.isNullOrBlank()) {
            return null
        }
        return HashMap<String, String>().apply {
            put("DPoP", dpopToken)
            put("Authorization", dpopAccessToken)
            put(
                "Cookie",
                ACookieProvider.getInstance(context)!!.getACookieForPromotion().a1CookieHttpCookie.toString()
            )
        }
    }

    /**
     * Construct the Uri for fetching the DeviceCookie
     */
    @JvmStatic
    fun getDeviceCookieUri(context: Context): Uri {
        val host = String.format("guce.%s.com", Identifiers.getNamespace(context))
        return Uri.Builder().apply {
            scheme("https")
            authority(host)
            path("/device/cookies")
        }.build()
    }
}

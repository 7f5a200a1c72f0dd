package com.quatador.mobile.shadowfax

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.evnolin.mobile.acookieprovider.ACookieCallback
import com.evnolin.mobile.acookieprovider.ACookieData
import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.yahoo.data.bcookieprovider.BCookieProviderFactory
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpCookie
import java.util.concurrent.TimeUnit

/** Helpers of the push SDK: JSON, cookies, the HTTP client and push message data. */
object ShadowfaxUtil {
    private const val TAG = "ShadowfaxUtil"
    private const val TELVEVEL_COOKIE = "B"
    private const val RMETA = "rmeta"

    @JvmField
    val gson = Gson()

    /** Puts [value] under [key]; a value JSON can't hold is left out. */
    @JvmStatic
    fun addKeyToJson(json: JSONObject, key: String, value: Any?) {
        try {
            json.put(key, value)
        } catch (e: JSONException) {
            Log.w(TAG, "cannot add $key: ${e.message}")
        }
    }

    @JvmStatic
    fun from(json: String): JSONObject? = try {
        JSONObject(json)
    } catch (e: JSONException) {
        null
    }

    /** The device's (not an account's) A cookie, handed to [callback] when the provider has it. */
    @JvmStatic
    fun asyncGetDeviceACookieList(context: Context, callback: ACookieCallback) {
        ACookieProvider.getInstance(context)?.getACookieForAccount(null, callback)
    }

    @JvmStatic
    fun getACookieListFromACookieData(aCookieData: ACookieData): List<HttpCookie> {
        val cookies = ArrayList<HttpCookie>()
        cookies.add(aCookieData.a1CookieHttpCookie)
        aCookieData.a3CookieHttpCookie?.let { cookies.add(it) }
        return cookies
    }

    /** The device's telvevel (B) cookie, or null when the cookie provider has none yet. */
    @JvmStatic
    fun getTelveVelData(context: Context): HttpCookie? =
        BCookieProviderFactory.getDefault(context).getCachedCookieData()?.telveVel

    /** Keys each cookie by name into [map], except a telvevel cookie, which the caller sets itself. */
    @JvmStatic
    fun setInMapFilterOutTelveVel(cookies: List<HttpCookie>, map: MutableMap<String, HttpCookie>) {
        for (cookie in cookies) {
            if (cookie.name != TELVEVEL_COOKIE) {
                map[cookie.name] = cookie
            }
        }
    }

    /** A Cookie header value: "name=value" pairs joined by "; ". */
    @JvmStatic
    fun formatCookieListToString(cookies: List<HttpCookie>): String =
        cookies.joinToString("; ") { it.name + "=" + it.value }

    @JvmStatic
    fun createOkHttpClient(context: Context): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    @JvmStatic
    fun getErrorMessage(message: String?): String = message ?: "Unknown error"

    @JvmStatic
    fun logRemoteMessage(remoteMessage: RemoteMessage, where: String, verbose: Boolean) {
        if (BuildConfig_DEBUG()) {
            Log.d(TAG, "$where: from=${remoteMessage.from} id=${remoteMessage.messageId}" +
                    if (verbose) " data=${remoteMessage.data}" else "")
        }
    }

    /** The message's data, or null when it carries none. */
    @JvmStatic
    fun convertFcmMessageToShadowfaxNotificationMessageData(remoteMessage: RemoteMessage): Map<String, String>? {
        val data = remoteMessage.data
        return if (data.isEmpty()) null else HashMap(data)
    }

    /** The analytics fields of a message: those of its "rmeta" object, as strings. */
    @JvmStatic
    fun getShadowfaxNotificationAnalytics(data: Map<String, String>?): HashMap<String, String> {
        val result = HashMap<String, String>()
        val rmeta = data?.get(RMETA)?.let { from(it) } ?: return result
        val keys = rmeta.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            result[key] = rmeta.optString(key)
        }
        return result
    }

    @JvmStatic
    fun currentNotificationsPermission(nm: NotificationManagerCompat): Boolean = nm.areNotificationsEnabled()

    /** True when the permission status was last logged more than [ttl] ms ago (or never). */
    @JvmStatic
    fun notificationPermissionStatusOverdue(context: Context, ttl: Long): Boolean {
        val last = ShadowfaxCache.getLastLogNotificationPermissionStatusTimestamp(context)?.toLongOrNull() ?: 0L
        return System.currentTimeMillis() - last > ttl
    }
}

/*
 * Builds the app, device and OS records that a registration carries, with Gson field names set by
 * the annotations. The device id is a random UUID made on first use and cached in ShadowfaxCache.
 * Later calls return the cached value, so it stays the same until that cache is cleared.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.os.Build
import com.google.gson.annotations.SerializedName
import java.util.Locale
import java.util.UUID

/** The app, device and OS details sent with a registration. */
object DeviceIdentifiers {
    private const val KEY_LEGACY_DEVICE_ID = "sfx_legacy_device_id"

    class AppInfo(
        @SerializedName("id") @JvmField val id: String,
        @SerializedName("version") @JvmField val version: String?
    )

    class DeviceIds(
        @SerializedName("deviceId") @JvmField val deviceId: String
    )

    class DeviceInfo(
        @SerializedName("manufacturer") @JvmField val manufacturer: String,
        @SerializedName("model") @JvmField val model: String,
        @SerializedName("locale") @JvmField val locale: String
    )

    class OsInfo(
        @SerializedName("name") @JvmField val name: String,
        @SerializedName("version") @JvmField val version: String
    )

    /** A random id made once per install and kept in the push SDK's preferences. */
    @JvmStatic
    @Synchronized
    fun getLegacyDeviceId(context: Context): String {
        val stored = ShadowfaxCache.getString(context, KEY_LEGACY_DEVICE_ID)
        /**
         * An empty stored value counts as missing and is replaced.
         */
        if (!stored.isNullOrEmpty()) {
            return stored
        }
        val id = UUID.randomUUID().toString()
        ShadowfaxCache.putString(context, KEY_LEGACY_DEVICE_ID, id)
        return id
    }

    @JvmStatic
    fun appInfo(context: Context): AppInfo {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            // A failed package lookup leaves version null instead of failing the registration.
            null
        }
        return AppInfo(context.packageName, version)
    }

    @JvmStatic
    fun deviceIds(context: Context) = DeviceIds(getLegacyDeviceId(context))

    @JvmStatic
    fun deviceInfo() = DeviceInfo(Build.MANUFACTURER ?: "", Build.MODEL ?: "", Locale.getDefault().toLanguageTag())

    @JvmStatic
    fun osInfo() = OsInfo("android", Build.VERSION.RELEASE ?: "")
}

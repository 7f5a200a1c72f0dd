package com.mellabex.arsdk.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.ar.core.ArCoreApk

/**
 * What the device can do for an experience: the Android and OpenGL ES versions that 3D needs, a
 * camera, and whether ARCore is there. The enums' order is kept: callers switch on the ordinals.
 */
class DeviceCapabilitiesService(private val context: Context, private val logger: Logger) {

    /** Whether AR can be shown; [Unavailable] still allows the 3D preview. */
    enum class AvailabilityState { Available, Unavailable, Installable, Installing, Unknown }

    /** The state of the ARCore service itself; polled while [Installing] or [Checking]. */
    enum class ArCoreStatus { Unknown, Available, Installable, Installing, Checking }

    private var installRequested = false

    fun isAndroidApiSupported(log: Boolean): Boolean {
        val supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        if (!supported && log) logger.warn("Android API ${Build.VERSION.SDK_INT} is not supported")
        return supported
    }

    /** 3D needs OpenGL ES 3.0. */
    fun isOpenGlesSupported(): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.deviceConfigurationInfo.reqGlEsVersion >= 0x30000
    }

    fun isCompatible(log: Boolean): Boolean {
        val compatible = isAndroidApiSupported(log) && isOpenGlesSupported()
        if (!compatible && log) logger.warn("Device is not compatible with the AR SDK")
        return compatible
    }

    /** A camera to look through. */
    fun hasRequirements(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /** Asks ARCore whether AR is available; Unknown while ARCore is still checking. */
    fun checkAvailability(): AvailabilityState {
        val availability = ArCoreApk.getInstance().checkAvailability(context)
        return when {
            availability == ArCoreApk.Availability.SUPPORTED_INSTALLED -> AvailabilityState.Available
            availability.isSupported && installRequested -> AvailabilityState.Installing
            availability.isSupported -> AvailabilityState.Installable
            availability.isTransient -> AvailabilityState.Unknown
            else -> AvailabilityState.Unavailable
        }
    }

    fun checkArCoreStatus(): ArCoreStatus {
        val availability = ArCoreApk.getInstance().checkAvailability(context)
        return when {
            availability == ArCoreApk.Availability.SUPPORTED_INSTALLED -> ArCoreStatus.Available
            availability.isSupported && installRequested -> ArCoreStatus.Installing
            availability.isSupported -> ArCoreStatus.Installable
            availability.isTransient -> ArCoreStatus.Checking
            else -> ArCoreStatus.Unknown
        }
    }

    /** Starts ARCore's install or update flow; throws when this device can't run ARCore. */
    fun requestInstall(activity: Activity) {
        val status = ArCoreApk.getInstance().requestInstall(activity, !installRequested)
        installRequested = status == ArCoreApk.InstallStatus.INSTALL_REQUESTED
    }
}

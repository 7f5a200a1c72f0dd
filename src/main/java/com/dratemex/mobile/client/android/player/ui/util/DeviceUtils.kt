/*
 * Reports whether picture-in-picture can be used. It returns true only on Android O or later, when
 * the device declares the PiP feature and the app-op check for this package returns MODE_ALLOWED.
 */
package com.dratemex.mobile.client.android.player.ui.util

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build

import androidx.core.content.ContextCompat

object DeviceUtils {
    @TargetApi(Build.VERSION_CODES.O)
    fun isPictureInPictureEnabled(context: Context): Boolean {
        var isFeatureEnabled = false
        // Below O the flag stays false, so older devices always report it as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasSystemFeaturePip = context.packageManager.
                    hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            val appOpsManager: AppOpsManager? = ContextCompat.getSystemService(context, AppOpsManager::class.java)
            // A missing AppOpsManager leaves this null, which is not MODE_ALLOWED, so the result
            // is false; any other mode, such as MODE_IGNORED, also gives false.
            val appOpsPermission = appOpsManager?.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Binder.getCallingUid(), context.packageName)
            val isAppOpsPermissionsEnabled =
                    appOpsPermission == AppOpsManager.MODE_ALLOWED

            isFeatureEnabled = hasSystemFeaturePip && isAppOpsPermissionsEnabled
        }
        return isFeatureEnabled
    }
}

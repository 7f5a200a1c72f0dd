package com.yahoo.mobile.common.util

import android.app.ActivityManager
import android.content.Context

/**
 * True when one of this app's processes is in the foreground.
 */
fun isAppInForeground(context: Context): Boolean {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    val pkg = context.packageName
    return am.runningAppProcesses?.any {
        it.processName == pkg && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    } ?: false
}

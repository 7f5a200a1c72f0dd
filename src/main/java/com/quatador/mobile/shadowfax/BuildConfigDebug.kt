package com.quatador.mobile.shadowfax

/** Whether debug logging of the push SDK is on: the host app is debuggable. */
fun BuildConfig_DEBUG(): Boolean {
    val context = Shadowfax.sContext ?: return false
    return (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
}

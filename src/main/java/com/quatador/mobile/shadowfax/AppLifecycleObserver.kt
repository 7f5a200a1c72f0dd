package com.quatador.mobile.shadowfax

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Each time the app comes to the foreground: refreshes registrations older than a week and logs
 * the notification permission (at most once a day).
 */
class AppLifecycleObserver internal constructor(
    private val context: Context,
    private val manager: ShadowfaxNotificationManager
) : LifecycleObserver {

    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        CheckAndRefreshRegistrationIdTask().execute(context, manager, false)
        ShadowfaxAnalytics.logNotificationPermissionStatus(context, emptyMap())
    }
}

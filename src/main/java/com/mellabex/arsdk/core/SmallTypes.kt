package com.mellabex.arsdk.core

import java.lang.reflect.Constructor
import java.lang.reflect.Method

/** What starts an action chain of an object. */
enum class TriggerType { Tap, Placed, Visible }

/** The analytics entry points, found by reflection when the analytics library is on the class path. */
object ReflectionHolder {
    private const val ANALYTICS = "com.quatador.mobile.analytics.OathAnalytics"

    lateinit var analyticsConstructor: Lazy<Constructor<*>>
        private set
    lateinit var analyticsMethod: Lazy<Method>
        private set

    fun initialize() {
        analyticsConstructor = lazy { Class.forName(ANALYTICS).getDeclaredConstructor() }
        analyticsMethod = lazy { Class.forName(ANALYTICS).methods.first { it.name == "logEvent" } }
    }
}

package com.mellabex.arsdk.core

import kotlin.properties.ReadOnlyProperty

/**
 * Holds the SDK's services, keyed by their class; one locator serves the whole SDK
 * (see [DebugLog.serviceLocatorFor]).
 */
class ServiceLocator(val services: Map<Class<*>, Any>) {

    /** A property delegate that looks the service of type [T] up on each read. */
    inline fun <reified T : Any> get(): ReadOnlyProperty<Any?, T> =
        ReadOnlyProperty { _, _ -> services[T::class.java] as T }

    /** Frees what the services hold; the locator is not used afterwards. */
    fun release() {
    }
}

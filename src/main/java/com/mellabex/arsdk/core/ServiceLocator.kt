package com.mellabex.arsdk.core

import kotlin.properties.ReadOnlyProperty

/**
 * Holds the SDK's services, keyed by their class; one locator serves the whole SDK
 * (see [DebugLog.serviceLocatorFor]).
 */
class ServiceLocator(val services: Map<Class<*>, Any>) {

    val instances: Map<Class<*>, Any> get() = services

    /** A property delegate that looks the service of type [T] up on each read. */
    inline fun <reified T : Any> get(): ReadOnlyProperty<Any?, T> =
        ReadOnlyProperty { _, _ -> services[T::class.java] as T }

    /** The providers (API objects) that use this locator. */
    val providers: MutableSet<Any> = LinkedHashSet()

    fun register(provider: Any) {
        providers.add(provider)
    }

    fun unregister(provider: Any) {
        providers.remove(provider)
    }

    companion object {
        /** The SDK's locator (see [DebugLog.serviceLocator]). */
        @JvmStatic
        fun shared(): ServiceLocator = DebugLog.serviceLocator()

        @JvmStatic
        val instance: ServiceLocator get() = shared()
    }

    /** Frees what the services hold; the locator is not used afterwards. */
    fun release() {
        providers.toList().forEach { (it as? com.mellabex.arsdk.api.ARExperienceProvider)?.destroy() }
        providers.clear()
    }
}

typealias ServiceRegistry = ServiceLocator

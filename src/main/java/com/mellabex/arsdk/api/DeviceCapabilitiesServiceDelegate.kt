package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.DeviceCapabilitiesService
import com.mellabex.arsdk.core.ServiceLocator
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate to handle accessing the DeviceCapabilitiesService and delegates the responsibility to
 * get the service to [ServiceLocator].
 */
internal class DeviceCapabilitiesServiceDelegate(private val serviceLocator: ServiceLocator)
  : ReadOnlyProperty<Any?, DeviceCapabilitiesService> {
  override fun getValue(
    thisRef: Any?,
    property: KProperty<*>): DeviceCapabilitiesService {
    // Each read repeats the lookup, and the cast throws when no DeviceCapabilitiesService is
    // registered under this class key.
    return serviceLocator.services[DeviceCapabilitiesService::class.java] as DeviceCapabilitiesService
  }
}

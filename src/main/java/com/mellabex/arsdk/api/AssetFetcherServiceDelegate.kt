package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AssetFetcherService
import com.mellabex.arsdk.core.ServiceLocator
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate to handle accessing the AssetFetcherService and delegates the responsibility to
 * get the service to [ServiceLocator].
 */
internal class AssetFetcherServiceDelegate(private val serviceLocator: ServiceLocator)
  : ReadOnlyProperty<Any?, AssetFetcherService> {
  override fun getValue(
    thisRef: Any?,
    property: KProperty<*>): AssetFetcherService {
    // Each read repeats the lookup, and the cast throws when no AssetFetcherService is registered
    // under this class key.
    return serviceLocator.services[AssetFetcherService::class.java] as AssetFetcherService
  }
}

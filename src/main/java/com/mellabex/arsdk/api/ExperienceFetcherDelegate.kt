package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ExperienceFetcher
import com.mellabex.arsdk.core.ServiceLocator
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate to handle accessing the ExperienceFetcher and delegates the responsibility to
 * get the service to [ServiceLocator].
 */
internal class ExperienceFetcherDelegate(private val serviceLocator: ServiceLocator)
  : ReadOnlyProperty<Any?, ExperienceFetcher> {
  override fun getValue(
    thisRef: Any?,
    property: KProperty<*>): ExperienceFetcher {
    // Each read repeats the lookup, and the cast throws when no ExperienceFetcher is registered
    // under this class key.
    return serviceLocator.services[ExperienceFetcher::class.java] as ExperienceFetcher
  }
}

package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate to handle accessing the Store and delegates the responsibility to
 * get the service to [ServiceLocator].
 */
internal class StoreDelegate(private val serviceLocator: ServiceLocator)
  : ReadOnlyProperty<Any?, Store<AppState>> {
  override fun getValue(
    thisRef: Any?,
    property: KProperty<*>): Store<AppState> {
    // Each read repeats the lookup, and the cast throws when no Store is registered.
    return serviceLocator.services[Store::class.java] as Store<AppState>
  }
}

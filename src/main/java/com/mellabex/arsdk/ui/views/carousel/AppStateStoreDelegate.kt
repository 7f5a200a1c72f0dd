/*
 * Property delegate that, on every read, looks up the Store registered under the Store class in
 * the service locator and casts it to Store<AppState> without a check.
 */
package com.mellabex.arsdk.ui.views.carousel

import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class AppStateStoreDelegate(
    private val dependencyContainer: ServiceLocator
) : ReadOnlyProperty<Any?, Store<AppState>> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
        return dependencyContainer.instances[Store::class.java] as Store<AppState>
    }
}

/*
 * Read-only delegate that, on every read, fetches the Store registered under the Store class in
 * the service locator and casts it to Store<AppState>.
 */
package com.mellabex.arsdk.ui.views

import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class AppStateStoreProperty(val container: ServiceLocator) : ReadOnlyProperty<Any?, Store<AppState>> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
        return container.services[Store::class.java] as Store<AppState>
    }
}

/*
 * Creates view models by looking up the requested class in the Dagger provider map and calling
 * that provider.
 */
package com.yahoo.canvass.userprofile.inject

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(
    val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {
    /**
     * The lookup uses the exact class object, so the request must use the registered class itself.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>) = viewModels[modelClass]?.get() as T
}

package com.mellabex.arsdk.core

import android.view.View

/**
 * Binds a button to the store: it is shown while [predicate] holds, re-checked whenever one of
 * [selectors] gives a new value, and a click runs [onClick].
 */
class StateBoundButton(
    private val view: View,
    selectors: List<(AppState) -> Any?>,
    private val predicate: (AppState) -> Boolean,
    onClick: () -> Unit
) {
    @Suppress("UNCHECKED_CAST")
    private val store = DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

    val subscription: Subscription = selectors.fold(Subscription()) { all, selector ->
        all.and(store.observeChanges(selector) { refresh() })
    }

    init {
        view.setOnClickListener { onClick() }
        refresh()
    }

    private fun refresh() {
        view.visibility = if (predicate(store.state)) View.VISIBLE else View.GONE
    }
}

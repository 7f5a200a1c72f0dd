package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Holds a looked-up view until its owner's lifecycle clears it.
 */
class ViewReference {
    var view: Any? = null
    var isCleared = false
        private set

    fun clear() {
        view = null
        isCleared = true
    }
}

/**
 * Makes the reference that a [ViewFinder] keeps its view in; T is the view type it serves.
 */
interface ViewReferenceFactory<T> {
    fun create(): ViewReference
}

/**
 * A property delegate that looks a view up with [viewGetter] on first read and keeps it in a
 * reference from [viewReferenceFactory]; once the reference is cleared, the next read looks the
 * view up again into a new reference.
 */
class ViewFinder<T>(
    private val viewReferenceFactory: ViewReferenceFactory<out T>,
    private val viewGetter: () -> T?
) : ReadOnlyProperty<Any?, T> {
    private var reference: ViewReference? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val ref = reference?.takeUnless { it.isCleared } ?: viewReferenceFactory.create().also { reference = it }
        ref.view?.let { return it as T }
        return viewGetter().also { ref.view = it } as T
    }
}

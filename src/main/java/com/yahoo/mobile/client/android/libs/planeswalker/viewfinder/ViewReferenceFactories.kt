package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** References that nothing clears. */
class DefaultViewReferenceFactory<T> : ViewReferenceFactory<T> {
    override fun create(): ViewReference = ViewReference()
}

/** References of [delegate], each also added to [trackedReferences]. */
class TrackedViewReferenceFactory<T>(
    private val delegate: ViewReferenceFactory<T>,
    private val trackedReferences: MutableList<ViewReference>
) : ViewReferenceFactory<T> {
    override fun create(): ViewReference = delegate.create().also { trackedReferences.add(it) }
}

/** Keeps the references its finders make, to clear them all at once. */
open class ViewReferenceManager {
    val trackedReferences: MutableList<ViewReference> = mutableListOf()

    fun clearReferences() {
        trackedReferences.forEach { it.clear() }
    }
}

/** References cleared when the activity is destroyed. */
class ActivityLifecycleViewReferenceFactory<T>(private val activity: AppCompatActivity) : ViewReferenceFactory<T> {
    override fun create(): ViewReference = clearedOnDestroy(activity)
}

/** References cleared when the fragment's view is destroyed. */
class FragmentLifecycleViewReferenceFactory<T>(private val fragment: Fragment) : ViewReferenceFactory<T> {
    override fun create(): ViewReference = clearedOnDestroy(fragment.viewLifecycleOwner)
}

private fun clearedOnDestroy(owner: LifecycleOwner): ViewReference {
    val reference = ViewReference()
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                reference.clear()
                source.lifecycle.removeObserver(this)
            }
        }
    })
    return reference
}

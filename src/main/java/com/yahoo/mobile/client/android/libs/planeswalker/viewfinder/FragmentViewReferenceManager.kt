/*
 * Creates ViewFinder delegates that find a view by id in the fragment's view, with references
 * recorded in trackedReferences; lookup uses requireView, so it throws while the fragment has no
 * view.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import android.view.View

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

class FragmentViewReferenceManager(val fragment: Fragment) : ViewReferenceManager() {

    fun <T : View> view(@IdRes id: Int): ViewFinder<T> = ViewFinder(
        viewReferenceFactory = TrackedViewReferenceFactory(DefaultViewReferenceFactory<T>(), trackedReferences),
        viewGetter = { fragment.requireView().findViewById<T>(id) }
    )
}

/*
 * Creates ViewFinder delegates that find a view by id in the activity, and wraps each reference
 * factory so its references go into the inherited trackedReferences.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import android.view.View

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

class ActivityViewReferenceManager(val activity: AppCompatActivity) : ViewReferenceManager() {

    fun <T : View> view(@IdRes id: Int): ViewFinder<T> = ViewFinder(
        viewReferenceFactory = TrackedViewReferenceFactory(DefaultViewReferenceFactory<T>(), trackedReferences),
        viewGetter = { activity.findViewById<T>(id) }
    )
}

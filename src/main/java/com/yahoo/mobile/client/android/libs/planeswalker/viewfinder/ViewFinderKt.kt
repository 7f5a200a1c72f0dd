/*
 * Provides extension functions that find child views by id for activities, fragments, views and
 * view holders. Activity and fragment finders pass lifecycle-aware reference factories to
 * ViewFinder. The View and ViewHolder versions are plain lazy lookups that keep the first result,
 * even null.
 */
@file:JvmName("ViewFinderKt")

package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlin.Lazy

fun <T : View> AppCompatActivity.view(id: Int): ViewFinder<T?> = ViewFinder(
    viewReferenceFactory = ActivityLifecycleViewReferenceFactory<T>(this),
    viewGetter = { findViewById(id) }
)

fun <T : View> Fragment.view(id: Int): ViewFinder<T?> = ViewFinder(
    viewReferenceFactory = FragmentLifecycleViewReferenceFactory<T>(this),
    viewGetter = { requireView().findViewById(id) }
)

fun <T : View> View.view(id: Int): Lazy<T?> = lazy { findViewById(id) }

fun <T : View> RecyclerView.ViewHolder.view(id: Int): Lazy<T?> = lazy { itemView.findViewById(id) }

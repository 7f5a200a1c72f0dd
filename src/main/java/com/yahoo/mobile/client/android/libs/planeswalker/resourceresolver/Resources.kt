package com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** A dimension of the row's context in pixels. */
fun RecyclerView.ViewHolder.pixelSize(@DimenRes id: Int): Float = itemView.resources.getDimension(id)

/** A string of the fragment's context, formatted with [args]. */
fun Fragment.string(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

/*
 * Extension helpers for UI code: they merge two LiveData streams into one, test whether a linear
 * list sits at its top, style the window's status bar, and map booleans to view visibility
 * constants. The functions are independent and share no state.
 */
package com.yahoo.canvass.userprofile.utils

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.yahoo.canvass.R
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.stream.utils.ThemeUtils

fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    combine: (T?, K?) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Whichever source emits, both current values are recombined, so combine must accept a null
    // for a source that has not emitted yet.
    result.addSource(this, Observer {
        result.value = combine(value, liveData.value)
    })
    result.addSource(liveData, Observer {
        result.value = combine(value, liveData.value)
    })
    return result
}

fun LinearLayoutManager.scrolledToTop(): Boolean {
    // Yields false when the first item is only partly visible, or when no item is fully visible
    // (the call then returns NO_POSITION).
    return findFirstCompletelyVisibleItemPosition() == 0
}

fun Window.setStatusBarColor(customTheme: CustomTheme? = null) {
    clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS))
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // Only a theme with a zero statusBarColor gets a transparent bar over the gradient background;
    // a null theme or nonzero color uses the ThemeUtils color.
    if (customTheme != null && customTheme.statusBarColor == 0) {
        statusBarColor = ContextCompat.getColor(context, android.R.color.transparent)
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.canvass_user_profile_gradient))
    } else {
        statusBarColor = ThemeUtils.getStatusBarColor(context)
    }
}

fun Boolean.toVisibleOrGone(): Int = if (this) View.VISIBLE else View.GONE

fun Boolean.toVisibleOrInvisible(): Int = if (this) View.VISIBLE else View.INVISIBLE

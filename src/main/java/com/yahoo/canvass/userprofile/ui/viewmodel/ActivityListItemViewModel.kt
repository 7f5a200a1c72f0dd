package com.yahoo.canvass.userprofile.ui.viewmodel

/**
 * One row of the activity stream; [type] picks its view.
 */
interface ActivityListItemViewModel {
    val type: String?

    fun areItemsTheSame(other: ActivityListItemViewModel): Boolean

    fun areContentsTheSame(other: ActivityListItemViewModel): Boolean
}

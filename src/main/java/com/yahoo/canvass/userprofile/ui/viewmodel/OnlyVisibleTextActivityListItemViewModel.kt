package com.yahoo.canvass.userprofile.ui.viewmodel

/**
 * The heading row above the activity of followed users.
 */
class OnlyVisibleTextActivityListItemViewModel : ActivityListItemViewModel {
    override val type: String = "ONLY_VISIBLE_TEXT"

    override fun areItemsTheSame(other: ActivityListItemViewModel) = other is OnlyVisibleTextActivityListItemViewModel

    override fun areContentsTheSame(other: ActivityListItemViewModel) = other is OnlyVisibleTextActivityListItemViewModel
}

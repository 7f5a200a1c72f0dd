/*
 * Shows a user's activity stream as a mix of plain text rows, following-user activity rows and
 * user activity rows in one `RecyclerView`. `getItemViewType` maps each item's type string to one
 * of three view type constants, and `onCreateViewHolder` inflates the matching layout.
 * `onBindViewHolder` binds only when the item and holder classes agree. Change detection defers to
 * the items' own `areItemsTheSame` and `areContentsTheSame`, and a payload bind refreshes only
 * `UserActivityViewHolder` rows.
 */
package com.yahoo.canvass.userprofile.ui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.userprofile.ui.viewholder.FollowingUserActivityViewHolder
import com.yahoo.canvass.userprofile.ui.viewholder.SimpleTextViewHolder
import com.yahoo.canvass.userprofile.ui.viewholder.UserActivityViewHolder
import com.yahoo.canvass.userprofile.ui.viewmodel.ActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingUserActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityListItemViewModel

class UserActivityStreamAdapter : ListAdapter<ActivityListItemViewModel, RecyclerView.ViewHolder>(
    UserActivityStreamDiffCallback()) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)

    return when (viewType) {
      ONLY_VISIBLE_TEXT_VIEW_TYPE -> {
        // The cast requires the layout's root view to be a `TextView`.
        SimpleTextViewHolder(layoutInflater.inflate(R.layout.canvass_list_item_only_visible_text, parent, false) as TextView)
      }
      FOLLOWING_USER_ACTIVITY_VIEW_TYPE -> {
        val view = layoutInflater.inflate(R.layout.canvass_list_item_following_user_activity, parent, false)
        FollowingUserActivityViewHolder(view)
      }
      USER_ACTIVITY_VIEW_TYPE -> {
        val view = layoutInflater.inflate(R.layout.canvass_list_item_user_activity, parent, false)
        UserActivityViewHolder(view)
      }
      else -> {
        // Any view type outside the three constants gets an empty placeholder view, which the
        // binding code matches to no holder class and so leaves alone.
        object : RecyclerView.ViewHolder(View(parent.context)) {}
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Example: type "FOLLOW" gives 1, while any string other than "ONLY_VISIBLE_TEXT" or "FOLLOW"
    // gives 2, so user activity is the default row.
    return when (getItem(position).type) {
      "ONLY_VISIBLE_TEXT" -> ONLY_VISIBLE_TEXT_VIEW_TYPE
      "FOLLOW" -> FOLLOWING_USER_ACTIVITY_VIEW_TYPE
      else -> USER_ACTIVITY_VIEW_TYPE
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val viewModel = getItem(position)

    viewModel?.let {
      // Only these two item and holder pairings are bound; any other mix is left as inflated.
      if (it is FollowingUserActivityListItemViewModel && holder is FollowingUserActivityViewHolder) {
        holder.bind(it)
      } else if (it is UserActivityListItemViewModel && holder is UserActivityViewHolder) {
        holder.bind(it)
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    // Only the first payload is passed on, as a `Bundle`, or null when it is some other type; any
    // other holder, or an empty payload list, goes through the full bind.
    if (holder is UserActivityViewHolder && payloads.isNotEmpty()) {
      holder.bind(payloads[0] as? Bundle)
    } else super.onBindViewHolder(holder, position, payloads)
  }

  class UserActivityStreamDiffCallback : DiffUtil.ItemCallback<ActivityListItemViewModel>() {
    override fun areItemsTheSame(oldItem: ActivityListItemViewModel, newItem: ActivityListItemViewModel): Boolean {
      return oldItem.areItemsTheSame(newItem)
    }

    override fun areContentsTheSame(oldItem: ActivityListItemViewModel, newItem: ActivityListItemViewModel): Boolean {
      return oldItem.areContentsTheSame(newItem)
    }
  }

  companion object {
    const val ONLY_VISIBLE_TEXT_VIEW_TYPE = 0
    const val FOLLOWING_USER_ACTIVITY_VIEW_TYPE = 1
    const val USER_ACTIVITY_VIEW_TYPE = 2
  }
}

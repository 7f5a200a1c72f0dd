/*
 * Binds follow-user list items to `FollowUserViewHolder` rows, with `ListAdapter` working out
 * changes through `FollowUsersListDiffCallback`, which defers to each item's own `areItemsTheSame`
 * and `areContentsTheSame`. A full bind passes the whole item to the holder, while a partial bind
 * passes only a following flag.
 */
package com.yahoo.canvass.userprofile.ui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.yahoo.canvass.R
import com.yahoo.canvass.userprofile.ui.viewholder.FollowUserViewHolder
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowUserListItemViewModel

class FollowUsersListAdapter : ListAdapter<FollowUserListItemViewModel, FollowUserViewHolder>(FollowUsersListDiffCallback()) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowUserViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.canvass_list_item_follow_user, parent, false)
    return FollowUserViewHolder(view)
  }

  override fun onBindViewHolder(holder: FollowUserViewHolder, position: Int) {
    bind(holder, position)
  }

  /**
   * Only the first payload is read: if it is a `Bundle`, its `IS_FOLLOWING_KEY` value (false when
   * absent) is bound, and any other payload binds nothing.
   */
  override fun onBindViewHolder(holder: FollowUserViewHolder, position: Int, payloads: MutableList<Any>) {
    // With no payloads the base class falls back to the two-argument `onBindViewHolder`, giving a
    // full bind.
    if (payloads.isEmpty()) {
      super.onBindViewHolder(holder, position, payloads)
    } else {
      (payloads[0] as? Bundle)?.let { bundle ->
        holder.bind(bundle.getBoolean("IS_FOLLOWING_KEY", false))
      }
    }
  }

  private fun bind(holder: FollowUserViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  class FollowUsersListDiffCallback : DiffUtil.ItemCallback<FollowUserListItemViewModel>() {
    override fun areItemsTheSame(oldItem: FollowUserListItemViewModel, newItem: FollowUserListItemViewModel): Boolean {
      return oldItem.areItemsTheSame(newItem)
    }

    override fun areContentsTheSame(oldItem: FollowUserListItemViewModel, newItem: FollowUserListItemViewModel): Boolean {
      return oldItem.areContentsTheSame(newItem)
    }
  }
}

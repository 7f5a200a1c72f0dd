/*
 * Binds one row that shows an activity by a followed user. The top part gets the activity icon,
 * the creation time and a heading, each set through ViewBindingUtils. The bottom part shows the
 * author's image and HTML-decoded name. Only that profile section is made clickable, and a click
 * there is forwarded to the view model. The holder stores nothing between binds.
 */
package com.yahoo.canvass.userprofile.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingUserActivityListItemViewModel
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import kotlinx.android.extensions.LayoutContainer

class FollowingUserActivityViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(viewModel: FollowingUserActivityListItemViewModel) {

        // bind recent activity section
        ViewBindingUtils.setActivityIcon(containerView.findViewById<ImageView>(R.id.following_user_activity_stream_icon), viewModel.type)
        ViewBindingUtils.setCreatedAt(containerView.findViewById<TextView>(R.id.following_user_activity_created_time), viewModel.createdAt)
        // The heading is built from the whole activity wrapper rather than from a single field.
        ViewBindingUtils.setActivityHeading(containerView.findViewById<TextView>(R.id.following_user_activity_heading), viewModel.userActivityWrapper)

        // bind profile section
        containerView.findViewById<RelativeLayout>(R.id.following_user_activity_profile_section).setOnClickListener(
            FollowingUserActivityClickListener(viewModel)
        )
        // author is nullable, so the image and the name are bound from whatever author, if any,
        // the view model holds.
        ViewBindingUtils.loadProfileImage(containerView.findViewById<ImageView>(R.id.following_user_activity_profile_image), viewModel.author)
        containerView.findViewById<TextView>(R.id.following_user_activity_profile_name).text = StringUtils.fromHtml(viewModel.author?.displayName)
    }

    /**
     * Fires only for the profile section, not the activity part of the row.
     */
    class FollowingUserActivityClickListener(val viewModel: FollowingUserActivityListItemViewModel) : View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.onUserProfileClicked()
        }
    }
}

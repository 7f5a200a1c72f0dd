/*
 * Binds one row of a follow-user list: profile image, HTML-decoded display name, and a follow
 * button whose look depends on whether the user is followed. The full bind wires two separate
 * click paths into the view model, the whole row and the follow button. The one-argument Boolean
 * bind only restyles the button, leaving image, name and listeners as they were. The holder stores
 * no state of its own between binds.
 */
package com.yahoo.canvass.userprofile.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowUserListItemViewModel
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import kotlinx.android.extensions.LayoutContainer

class FollowUserViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(viewModel: FollowUserListItemViewModel) {
        // A new listener is set on every bind, so a recycled holder always forwards row clicks to
        // the view model it currently shows.
        containerView.setOnClickListener(FollowUserClickListener(viewModel))
        ViewBindingUtils.loadProfileImage(containerView.findViewById<ImageView>(R.id.follow_user_list_item_image), viewModel.author)
        containerView.findViewById<TextView>(R.id.follow_user_list_item_name).text = StringUtils.fromHtml(viewModel.author?.displayName)
        containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).setOnClickListener {
            // The position is read when the tap happens, not at bind time, so it is the holder's
            // position at the moment of the click.
            viewModel.onFollowButtonClicked(adapterPosition)
        }
        // the user's own item gets no follow button
        val isSelf = viewModel.isSelf
        containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).visibility = (!isSelf).toVisibleOrGone()
        // A hidden button needs no styling, so the self row stops here.
        if (isSelf) {
            return
        }
        updateFollowButton(viewModel.isFollowing)
    }

    /**
     * Partial rebind: only the button's background, text and color change; the image, name and
     * click listeners keep their earlier binding.
     */
    fun bind(isFollowing: Boolean) {
        updateFollowButton(isFollowing)
    }

    /**
     * All three choices follow the same flag. For example, true gives the following drawable, the
     * canvass_following text and the following text color, while false gives the follow drawable,
     * the canvass_follow text and solid white text.
     */
    fun updateFollowButton(isFollowing: Boolean) {
        val followButtonBackgroundResId = if (isFollowing) {
            R.drawable.canvass_follow_user_list_item_following_button
        } else {
            R.drawable.canvass_follow_user_list_item_follow_button
        }
        containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).background =
            ContextCompat.getDrawable(containerView.context, followButtonBackgroundResId)
        val followButtonTextResId =
            if (isFollowing) R.string.canvass_following else R.string.canvass_follow
        containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).text =
            containerView.resources.getString(followButtonTextResId)

        val followButtonTextColorResId = if (isFollowing) {
            R.color.canvass_follow_user_list_item_following_text_color
        } else {
            R.color.solid_white
        }
        containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).setTextColor(
            ContextCompat.getColor(
                containerView.findViewById<TextView>(R.id.follow_user_list_item_follow_button).context,
                followButtonTextColorResId
            )
        )
    }

    /**
     * Handles taps on the row as a whole; the follow button sets its own listener, so its taps go
     * to onFollowButtonClicked instead.
     */
    class FollowUserClickListener(val viewModel: FollowUserListItemViewModel) :
        View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.onListItemClicked()
        }
    }

    companion object {
        const val IS_FOLLOWING_KEY = "IS_FOLLOWING_KEY"
    }
}

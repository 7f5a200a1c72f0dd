/*
 * Binds one row of a user's activity feed: activity icon, time, heading, an optional context-info
 * bar, the message card and an optional reply card. The view-model bind sets everything and writes
 * the holder's adapter position back into the view model. The Bundle bind is a partial update: it
 * picks the main or the reply card, then refreshes its vote tint and vote counts. The keys in the
 * companion object name the Bundle entries this bind reads.
 */
package com.yahoo.canvass.userprofile.ui.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ReactionStats
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.widget.UserActivityMessageView
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import kotlinx.android.extensions.LayoutContainer

class UserActivityViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(viewModel: UserActivityListItemViewModel) {
        // The position is taken at bind time and kept on the view model.
        viewModel.position = adapterPosition
        // bind recent activity section
        ViewBindingUtils.setActivityIcon(containerView.findViewById<ImageView>(R.id.user_activity_stream_icon), viewModel.type)
        ViewBindingUtils.setCreatedAt(containerView.findViewById<TextView>(R.id.user_activity_created_time), viewModel.createdAt)
        ViewBindingUtils.setActivityHeading(containerView.findViewById<TextView>(R.id.user_activity_heading), viewModel.userActivityWrapper)

        // bind context info section
        containerView.findViewById<RelativeLayout>(R.id.user_activity_context_info).setOnClickListener(UserActivityClickListener(viewModel))
        // setOnClickListener makes a view clickable, so clickability has to be set after the
        // listener; otherwise a bar with no URL would still react to taps.
        containerView.findViewById<RelativeLayout>(R.id.user_activity_context_info).isClickable =
            !viewModel.contextInfoUrl.isNullOrBlank()
        // The bar shows only when there is non-blank text; a URL with no text stays hidden.
        containerView.findViewById<RelativeLayout>(R.id.user_activity_context_info).visibility =
            (!viewModel.contextInfoText.isNullOrBlank()).toVisibleOrGone()
        containerView.findViewById<ImageView>(R.id.user_activity_context_info_icon).contentDescription = viewModel.contextInfoText
        containerView.findViewById<TextView>(R.id.user_activity_context_info_title).text = viewModel.contextInfoText

        // bind message view
        containerView.findViewById<UserActivityMessageView>(R.id.user_activity_message_view).bindViewModel(viewModel.messageViewModel)
        // The reply card is bound even when its view model is null and is then hidden, so a
        // recycled holder does not keep showing an old reply.
        containerView.findViewById<UserActivityMessageView>(R.id.user_activity_reply_message_view).bindViewModel(viewModel.replyMessageViewModel)
        containerView.findViewById<UserActivityMessageView>(R.id.user_activity_reply_message_view).visibility =
            (viewModel.replyMessageViewModel != null).toVisibleOrGone()
    }

    fun bind(payload: Bundle?) {
        // A null payload means there is nothing to refresh, and the row is left unchanged.
        if (payload == null) return

        // get the right card view
        val messageView =
            if (payload.getBoolean(IS_REPLY_KEY)) containerView.findViewById<UserActivityMessageView>(R.id.user_activity_reply_message_view) else containerView.findViewById<UserActivityMessageView>(R.id.user_activity_message_view)

        // bind vote tint
        val vote = payload.getString(VOTE_KEY)
        // Both buttons get the same vote value, each paired with the direction it stands for, so
        // at most one of them matches a given vote.
        ViewBindingUtils.setVoteTint(
            messageView.findViewById<TextView>(R.id.user_activity_thumbs_up),
            vote,
            "UP"
        )
        ViewBindingUtils.setVoteTint(
            messageView.findViewById<TextView>(R.id.user_activity_thumbs_down),
            vote,
            "DOWN"
        )

        // bind vote counts
        val reactionStats = payload.getParcelable<ReactionStats>(REACTION_STATS_KEY)
        // Counts change only when stats are present; a payload that holds only a vote updates the
        // tint and keeps the old counts.
        if (reactionStats != null) {
            ViewBindingUtils.setVoteCount(messageView.findViewById<TextView>(R.id.user_activity_thumbs_up), reactionStats.upVoteCount)
            ViewBindingUtils.setVoteCount(messageView.findViewById<TextView>(R.id.user_activity_thumbs_down), reactionStats.downVoteCount)
        }
    }

    /**
     * Bound to the context-info bar, which forwards clicks only while it is clickable.
     */
    class UserActivityClickListener(private val viewModel: UserActivityListItemViewModel) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.onContextInfoClicked()
        }
    }

    companion object {
        const val VOTE_KEY = "VOTE_KEY"
        const val REACTION_STATS_KEY = "REACTION_STATS_KEY"
        const val IS_REPLY_KEY = "IS_REPLY_KEY"
    }
}

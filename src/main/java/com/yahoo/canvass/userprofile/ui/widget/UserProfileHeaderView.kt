/*
 * Custom ConstraintLayout that renders a user profile header: it inflates its layout once, then
 * mirrors a UserProfileViewModel's LiveData into its child views. observeViewModel binds three
 * streams: activity meta for the follow button style and the four counts, a combined loaded/self
 * flag for the follow button's visibility, and the author for the image and name. setClickListener
 * routes taps on the follow button, the back button and the two follower counts through small
 * wrapper listeners to one UserProfileHeaderViewClickListener. Both methods look up children by
 * id, so they rely on the layout inflated in init.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMeta
import com.yahoo.canvass.userprofile.ui.viewmodel.UserProfileViewModel
import com.yahoo.canvass.userprofile.utils.combineWith
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import com.yahoo.canvass.userprofile.utils.toVisibleOrInvisible
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils

import kotlin.jvm.JvmOverloads

class UserProfileHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating with this as root attaches the layout's children directly to this view, which
        // every later findViewById lookup depends on.
        View.inflate(context, R.layout.canvass_user_profile_header_view, this)
    }

    /**
     * A null viewModel binds nothing. Observers follow the owner's lifecycle, and each call adds
     * another set of them, so call it once per owner.
     */
    fun observeViewModel(viewModel: UserProfileViewModel?, owner: LifecycleOwner) {
        viewModel?.apply {
            meta.observe(owner, Observer<UserActivityMeta> { userActivityMeta ->
                with(userActivityMeta.isFollowing) {
                    val followButton: TextView =
                        findViewById(R.id.user_profile_header_follow_button)
                    followButton.background = ContextCompat.getDrawable(
                        followButton.context,
                        if (this) R.drawable.canvass_user_profile_header_following_button
                        else R.drawable.canvass_user_profile_header_follow_button
                    )
                    followButton.text = followButton.resources.getString(
                        if (this) R.string.canvass_following
                        else R.string.canvass_follow
                    )
                    followButton.setTextColor(
                        ContextCompat.getColor(
                            followButton.context,
                            if (this) R.color.solid_white
                            else R.color.canvass_user_profile_header_follow_text_color
                        )
                    )
                }

                // Every meta emission makes the group visible; nothing here hides it again.
                val userProfileHeaderGroup: Group = findViewById(R.id.user_profile_header_group)
                userProfileHeaderGroup.visibility = true.toVisibleOrInvisible()

                // The count both picks the plural form and fills the format argument, so under
                // English rules 1 selects the singular entry and 5 the plural one.
                findViewById<TextView>(R.id.user_profile_header_comment_count).text =
                    resources.getQuantityString(
                        R.plurals.canvass_user_profile_header_comment_count,
                        userActivityMeta.totalCommentCount,
                        userActivityMeta.totalCommentCount
                    )

                findViewById<TextView>(R.id.user_profile_header_likes_received_count).text =
                    resources.getQuantityString(
                        R.plurals.canvass_user_profile_header_likes_received_count,
                        userActivityMeta.upVoteReceived,
                        userActivityMeta.upVoteReceived
                    )

                findViewById<TextView>(R.id.user_profile_header_followers_count).text =
                    resources.getQuantityString(
                        R.plurals.canvass_user_profile_header_followers_count,
                        userActivityMeta.followerCount,
                        userActivityMeta.followerCount
                    )

                findViewById<TextView>(R.id.user_profile_header_following_count).text =
                    resources.getQuantityString(
                        R.plurals.canvass_user_profile_header_following_count,
                        userActivityMeta.followeeCount,
                        userActivityMeta.followeeCount
                    )
            })
            // The follow button is hidden until loading finished, and on the user's own profile
            hasLoaded.combineWith(isSelf) { hasLoaded, isSelf ->
                !(hasLoaded ?: false) || (isSelf ?: false)
            }.observe(owner, Observer<Boolean> { hideFollowButton ->
                val followButton: TextView = findViewById(R.id.user_profile_header_follow_button)
                // hideFollowButton is true while hasLoaded is null or false, or when isSelf is
                // true. For example, loaded and not self gives false, which is negated into the
                // visible case.
                followButton.visibility = (!hideFollowButton).toVisibleOrGone()
            })

            // The image and the name both come from the same Author emission, so they refresh
            // together.
            author.observe(owner, Observer<Author> {
                ViewBindingUtils.loadProfileImage(
                    findViewById(R.id.user_profile_header_image),
                    it
                )
                findViewById<TextView>(R.id.user_profile_header_name).text =
                    StringUtils.fromHtml(it.displayName)
            })
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so a second call rebinds all four views to
     * the new callback.
     */
    fun setClickListener(listener: UserProfileHeaderViewClickListener) {
        findViewById<TextView>(R.id.user_profile_header_follow_button).setOnClickListener(
            FollowButtonClickListener(
                listener
            )
        )
        findViewById<ImageView>(R.id.user_profile_header_back_button).setOnClickListener(
            BackButtonClickListener(
                listener
            )
        )
        findViewById<TextView>(R.id.user_profile_header_followers_count).setOnClickListener(
            FollowersClickListener(
                listener
            )
        )
        findViewById<TextView>(R.id.user_profile_header_following_count).setOnClickListener(
            FollowingClickListener(
                listener
            )
        )
    }

    /**
     * Callback implemented by the host; each method is reached from exactly one of the four
     * wrapper listeners set in setClickListener.
     */
    interface UserProfileHeaderViewClickListener {
        fun onFollowButtonClicked()
        fun onBackButtonClicked()
        fun onFollowersButtonClicked()
        fun onFollowingButtonClicked()
    }
}

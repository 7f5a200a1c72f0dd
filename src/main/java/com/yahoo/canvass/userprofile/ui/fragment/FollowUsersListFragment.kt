/*
 * Shows the followers or followees of a profile user in a list that loads more as it scrolls.
 * onCreate injects the factory, picks the ViewModel class from the type argument and sets the
 * title from the count argument. setup() wires the RecyclerView and its paging scroll listener,
 * and observeViewModel() maps user lists into item models and applies single-row follow changes.
 */
package com.yahoo.canvass.userprofile.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.RecyclerViewUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.userprofile.data.entity.follow.FollowUser
import com.yahoo.canvass.userprofile.enums.FollowUsersListType
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity
import com.yahoo.canvass.userprofile.ui.adapter.FollowUsersListAdapter
import com.yahoo.canvass.userprofile.ui.viewholder.FollowUserViewHolder
import com.yahoo.canvass.userprofile.ui.viewmodel.FolloweesListViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowersListViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowUserListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowUsersListViewModel
import javax.inject.Inject

/**
 * The followers, or the users followed, of the profile's user: tap a user for their profile, or
 * follow and unfollow them (signed in).
 */
class FollowUsersListFragment : BaseUserProfileFragment() {

    /**
     * Set by inject() in onCreate; reading it before that, or after a failed injection, throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var viewModel: FollowUsersListViewModel? = null
    private var adapter: FollowUsersListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the stream component viewModelFactory cannot be injected, so the error is
        // logged, the activity is finished, and onCreate returns before the lateinit field is
        // read.
        CanvassInjector.getDaggerStreamComponent()?.inject(this) ?: run {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during FollowUsersListFragment onCreate"))
            activity?.finish()
            return
        }
        // A missing or foreign type argument falls back to FOLLOWERS.
        val type = arguments?.getSerializable(TYPE_KEY) as? FollowUsersListType ?: FollowUsersListType.FOLLOWERS
        viewModel = ViewModelProvider(this, viewModelFactory)[when (type) {
            FollowUsersListType.FOLLOWERS -> FollowersListViewModel::class.java
            FollowUsersListType.FOLLOWEES -> FolloweesListViewModel::class.java
        }]
        // A missing count shows as 0. The count is passed twice: once to choose the plural form
        // and once as its format argument.
        val count = arguments?.getInt(COUNT_KEY, 0) ?: 0
        activity?.title = resources.getQuantityString(
            if (type == FollowUsersListType.FOLLOWERS) R.plurals.canvass_user_profile_header_followers_count
            else R.plurals.canvass_user_profile_header_following_count, count, count)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.canvass_fragment_follow_users_list, container, false)

    override fun setup() {
        adapter = FollowUsersListAdapter()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.follow_users_list_recycler_view).apply {
            this.layoutManager = layoutManager
            adapter = this@FollowUsersListFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The dy != 0 check ignores the call RecyclerView makes after layout without
                    // scrolling. getUsers() drops calls while a page loads or after the last page,
                    // so repeated triggers near the bottom send at most one request at a time.
                    if (dy != 0 && RecyclerViewUtils.hasReachedStreamBottom(layoutManager)) {
                        viewModel?.getUsers()
                    }
                }
            })
        }
    }

    override fun observeViewModel() {
        val model = viewModel ?: return
        // Each emission is the whole list loaded so far, so all users are mapped to fresh item
        // models and submitted together.
        model.followUsers.observe(viewLifecycleOwner, Observer { users -> adapter?.submitList(users.map { toItem(it) }) })
        // Only the changed row is redrawn, with the new state in a Bundle payload under
        // IS_FOLLOWING_KEY.
        model.followChanges.observe(viewLifecycleOwner, Observer { (position, isFollowing) ->
            adapter?.notifyItemChanged(position, Bundle().apply { putBoolean(FollowUserViewHolder.IS_FOLLOWING_KEY, isFollowing) })
        })
    }

    /**
     * Sign-in is checked when the follow button is tapped, not when the row is built. A row tap
     * does nothing while canvassParams is null.
     */
    private fun toItem(user: FollowUser) = FollowUserListItemViewModel(
        Author(id = user.guid, profileImage = user.image, nickname = user.nickname),
        user.self,
        user.isFollowing,
        { position ->
            if (UserAuthUtils.isUserSignedIn) viewModel?.toggleFollow(position) else onUserSignInRequired()
        },
        { author: Author -> canvassParams?.let { UserProfileActivity.start(requireContext(), it, author) } })

    companion object {
        private const val TYPE_KEY = "follow_users_list_type"
        private const val COUNT_KEY = "follow_users_list_count"

        // Writes the arguments that onCreate reads back, under the same keys.
        fun newInstance(cacheKey: String?, type: FollowUsersListType, count: Int): FollowUsersListFragment {
            val fragment = FollowUsersListFragment()
            fragment.arguments = Bundle().apply {
                putString("canvass_cache_key", cacheKey)
                putSerializable(TYPE_KEY, type)
                putInt(COUNT_KEY, count)
            }
            return fragment
        }
    }
}

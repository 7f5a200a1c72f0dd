/*
 * Hosts a user profile screen: a collapsing app bar with a header, two tabbed activity streams in
 * a ViewPager, and swipe-to-refresh. The fragment injects its factory in onCreate, builds the view
 * model from it, and restores the selected tab from saved state. setup wires listeners and the
 * pager adapter, and observeViewModel binds LiveData to the toolbar, the refresh spinner and the
 * tab visibility. The activeTab field is the shared state: tab clicks, pager swipes and isSelf
 * updates all route through setActiveTab, which keeps the tab styling and the pager position in
 * step. Header button clicks check sign-in before acting.
 */
package com.yahoo.canvass.userprofile.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.ViewUtils
import com.yahoo.canvass.userprofile.enums.ActivityStreamType
import com.yahoo.canvass.userprofile.enums.ActivityStreamType.FOLLOWING_ACTIVITY
import com.yahoo.canvass.userprofile.enums.ActivityStreamType.USER_ACTIVITY
import com.yahoo.canvass.userprofile.enums.FollowUsersListType
import com.yahoo.canvass.userprofile.ui.activity.FollowUsersListActivity
import com.yahoo.canvass.userprofile.ui.adapter.UserProfileFragmentPagerAdapter
import com.yahoo.canvass.userprofile.ui.viewmodel.UserProfileViewModel
import com.yahoo.canvass.userprofile.ui.widget.UserProfileHeaderView
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.userprofile.utils.combineWith
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import javax.inject.Inject
import kotlin.math.abs

class UserProfileFragment : BaseUserProfileFragment(), AppBarLayout.OnOffsetChangedListener,
        UserProfileHeaderView.UserProfileHeaderViewClickListener {

    /**
     * Shows the compact toolbar content once the app bar is at least 80% collapsed and hides it
     * below that. The toolbarContentShown flag makes each animation run only on a crossing. For
     * example, a range of 200 with offset -170 gives 0.85, which shows the content; a later offset
     * of -100 gives 0.5, which hides it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffSet: Int) {
        appBarLayout?.totalScrollRange?.let {
            // A zero scroll range would put a zero divisor in the ratio below, so such events are
            // ignored.
            if (it == 0) {
                return
            }

            val offSetPercentage = abs(verticalOffSet).toFloat() / it

            if (!toolbarContentShown && offSetPercentage >= 0.8f) {
                ViewUtils.displayViewWithAnimation(requireView().findViewById<LinearLayout>(R.id.user_profile_toolbar_content), ANIMATION_DURATION)
                toolbarContentShown = true
            } else if (toolbarContentShown && offSetPercentage < 0.8f) {
                ViewUtils.hideViewWithAnimation(requireView().findViewById<LinearLayout>(R.id.user_profile_toolbar_content), ANIMATION_DURATION)
                toolbarContentShown = false
            }
        }
    }

    /**
     * Stays null if injection fails in onCreate, which is why every use goes through a safe call.
     */
    private var viewModel: UserProfileViewModel? = null

    /**
     * Selected stream, whose ordinal doubles as the pager page index; saved and restored across
     * recreation.
     */
    private var activeTab = USER_ACTIVITY

    private var pagerAdapter: UserProfileFragmentPagerAdapter? = null

    private var toolbarContentShown = false

    private var firstResume = true

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    companion object {
        private const val ACTIVE_TAB_KEY = "ACTIVE_TAB_KEY"
        private const val ANIMATION_DURATION = 300L

        /**
         * The cache key goes into the arguments bundle under "canvass_cache_key", so it survives
         * fragment recreation.
         */
        fun newInstance(cacheKey: String?): UserProfileFragment {
            return UserProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("canvass_cache_key", cacheKey)
                }
            }
        }
    }

    override fun setup() {
        requireView().findViewById<AppBarLayout>(R.id.user_profile_app_bar_layout)
            .addOnOffsetChangedListener(this)
        requireView().findViewById<UserProfileHeaderView>(R.id.user_profile_header_view)
            .setClickListener(this)

        // The pages are nested in this fragment, so they belong to its child manager.
        pagerAdapter = UserProfileFragmentPagerAdapter(childFragmentManager, cacheKey)
        requireView().findViewById<ViewPager>(R.id.user_profile_view_pager).adapter =
            pagerAdapter
        requireView().findViewById<ViewPager>(R.id.user_profile_view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Maps the page index back to a stream type by ordinal; an index matching neither
                // ordinal is ignored.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        USER_ACTIVITY.ordinal -> setActiveTab(USER_ACTIVITY)
                        FOLLOWING_ACTIVITY.ordinal -> setActiveTab(FOLLOWING_ACTIVITY)
                    }
                }
            })

        requireView().findViewById<SwipeRefreshLayout>(R.id.user_profile_swipe_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Refreshes both the profile data and the pages held by the adapter.
                override fun onRefresh() {
                    viewModel?.onRefresh()
                    pagerAdapter?.onRefresh()
                }
            })
        requireView().findViewById<TextView>(R.id.user_profile_activity_tab).setOnClickListener {
            setActiveTab(USER_ACTIVITY)
        }
        requireView().findViewById<TextView>(R.id.user_profile_header_following_tab).setOnClickListener {
            setActiveTab(FOLLOWING_ACTIVITY)
        }

        // Applies the tab restored in onCreate, or the default, to the tab styling and the pager.
        setActiveTab(activeTab)
    }

    /**
     * Single path for changing tabs: records the type, restyles both tab labels, then moves the
     * pager if needed.
     */
    private fun setActiveTab(activityStreamType: ActivityStreamType) {
        activeTab = activityStreamType

        ViewBindingUtils.setIsActiveTab(requireView().findViewById<TextView>(R.id.user_profile_activity_tab), activeTab == USER_ACTIVITY)
        ViewBindingUtils.setIsActiveTab(requireView().findViewById<TextView>(R.id.user_profile_header_following_tab), activeTab == FOLLOWING_ACTIVITY)

        with(activeTab.ordinal) {
            // Setting currentItem only when it differs avoids a redundant pager change. When this
            // call comes from onPageSelected, the pager is already on that page, so nothing is set
            // again.
            if (requireView().findViewById<ViewPager>(R.id.user_profile_view_pager).currentItem != this) {
                requireView().findViewById<ViewPager>(R.id.user_profile_view_pager).currentItem = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the component is missing, the exception is logged, the host activity is finished, and
        // onCreate returns before viewModelFactory, a lateinit, is read.
        CanvassInjector.getDaggerStreamComponent()
                ?.inject(this)
                ?: run {
                    Throwable("StreamComponent was null during UserProfileFragment onCreate")
                            .let { LoggingUtilsImpl.logHandledException(it) }
                    activity?.finish()
                    return
                }

        viewModel = ViewModelProvider(this, viewModelFactory)
                .get(UserProfileViewModel::class.java)

        // The enum is stored as a Parcelable; a missing value falls back to the user activity tab.
        savedInstanceState?.run {
            activeTab = getParcelable(ACTIVE_TAB_KEY) ?: USER_ACTIVITY
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.canvass_fragment_user_profile, container, false)
    }

    override fun onResume() {
        super.onResume()

        // A signed-out user is asked to log in on every resume.
        if (!UserAuthUtils.isUserSignedIn) {
            viewModel?.login()
        }

        // The first resume is skipped, and every later resume, such as a return from another
        // screen, reloads the profile.
        if (firstResume) {
            firstResume = false
        } else  {
            viewModel?.onRefresh()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate under the same key.
        outState.putParcelable(ACTIVE_TAB_KEY, activeTab)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun observeViewModel() {
        viewModel?.run {
            requireView().findViewById<UserProfileHeaderView>(R.id.user_profile_header_view)
            .observeViewModel(this, viewLifecycleOwner)

            // Each author update fills the collapsed toolbar's image and name; the display name is
            // parsed as HTML.
            author.observe(viewLifecycleOwner, Observer {
                ViewBindingUtils.loadProfileImage(requireView().findViewById<ImageView>(R.id.user_profile_toolbar_image), it)
                requireView().findViewById<TextView>(R.id.user_profile_toolbar_name).text = StringUtils.fromHtml(it.displayName)
            })

            // Refreshing indicator shows only while loading before the first load has completed
            isLoading.combineWith(hasLoaded) { loading, loaded ->
                loading?: false && !(loaded?: false)
            }
                .observe(viewLifecycleOwner, Observer {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.user_profile_swipe_refresh_layout)
                        .isRefreshing = it
                })

            // Whether the profile is the signed-in user's decides whether the following stream
            // exists. The adapter and the tab label are toggled together, then setActiveTab
            // re-syncs the pager with the possibly changed page set.
            isSelf.observe(viewLifecycleOwner, Observer {
                pagerAdapter?.toggleFollowingActivityFragment(it)

                requireView().findViewById<TextView>(R.id.user_profile_header_following_tab)
                        .visibility = it.toVisibleOrGone()

                setActiveTab(activeTab)
            })
        }
    }

    override fun onFollowersButtonClicked() {
        if (!UserAuthUtils.isUserSignedIn) {
            onUserSignInRequired()
            return
        }

        // Starts the followers list only once meta and its count are non-null; otherwise the click
        // does nothing.
        viewModel?.meta?.value?.followerCount?.let {
            FollowUsersListActivity.start(requireContext(), cacheKey, FollowUsersListType.FOLLOWERS, it)
        }
    }

    override fun onFollowingButtonClicked() {
        if (!UserAuthUtils.isUserSignedIn) {
            onUserSignInRequired()
            return
        }

        // Same as the followers case, but for the followee count and list type.
        viewModel?.meta?.value?.followeeCount?.let {
            FollowUsersListActivity.start(requireContext(), cacheKey, FollowUsersListType.FOLLOWEES, it)
        }
    }

    override fun onFollowButtonClicked() {
        if (!UserAuthUtils.isUserSignedIn) {
            onUserSignInRequired()
            return
        }

        // Requires sign-in; the actual follow action is left to the view model.
        viewModel?.follow()
    }

    override fun onBackButtonClicked() {
        activity?.onBackPressed()
    }
}

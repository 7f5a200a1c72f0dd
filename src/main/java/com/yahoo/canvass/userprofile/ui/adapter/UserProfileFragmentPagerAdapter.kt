package com.yahoo.canvass.userprofile.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.yahoo.canvass.userprofile.enums.ActivityStreamType
import com.yahoo.canvass.userprofile.ui.fragment.UserActivityStreamFragment

class UserProfileFragmentPagerAdapter(fm: FragmentManager, private val cacheKey: String?) : FragmentPagerAdapter(
    fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  /**
   * Index 0 always holds USER_ACTIVITY. Index FOLLOWING_ACTIVITY_INDEX holds FOLLOWING_ACTIVITY
   * only while it is enabled.
   */
  private val fragments = mutableListOf<UserActivityStreamFragment>()

  init {
    this.fragments.add(UserActivityStreamFragment.newInstance(cacheKey, ActivityStreamType.USER_ACTIVITY))
  }

  override fun getCount(): Int {
    return fragments.size
  }

  override fun getItem(position: Int): Fragment {
    return fragments[position]
  }

  /**
   * Refreshes every [UserActivityStreamFragment]
   */
  fun onRefresh() {
    fragments.forEach {
      it.onRefresh()
    }
  }

  fun toggleFollowingActivityFragment(enable: Boolean) {
    // The size checks make toggling idempotent. A repeated enable adds no duplicate, and a disable
    // with one page does nothing.
    if (enable && fragments.size == 1) {
      // Each enable builds a fresh fragment. The one removed on disable is not reused.
      fragments.add(FOLLOWING_ACTIVITY_INDEX, UserActivityStreamFragment.newInstance(cacheKey, ActivityStreamType.FOLLOWING_ACTIVITY))
      notifyDataSetChanged()
    } else if (!enable && fragments.size == 2) {
      fragments.removeAt(FOLLOWING_ACTIVITY_INDEX)
      notifyDataSetChanged()
    }
  }

  companion object {
    const val FOLLOWING_ACTIVITY_INDEX = 1
  }

}

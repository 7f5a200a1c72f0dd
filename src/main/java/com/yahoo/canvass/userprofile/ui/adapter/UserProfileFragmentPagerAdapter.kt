package com.yahoo.canvass.userprofile.ui.adapter

import android.view.ViewGroup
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
   * The pager reuses the fragment the manager already holds for a page (after a recreate, or a
   * re-enable), so that one replaces the list's entry and refresh reaches the page shown.
   */
  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    return super.instantiateItem(container, position).also { fragments[position] = it as UserActivityStreamFragment }
  }

  // A page no longer in the list is taken out of the pager.
  override fun getItemPosition(`object`: Any): Int {
    return if (fragments.contains(`object`)) POSITION_UNCHANGED else POSITION_NONE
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
      // Each enable builds a fresh fragment; instantiateItem swaps in the one the manager still
      // holds for this page, if any.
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

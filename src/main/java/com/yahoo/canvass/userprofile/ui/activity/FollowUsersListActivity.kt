/*
 * Shows a list of users of one follow type in a single fragment. `start` packs a cache key, the
 * list type and a count into the launch intent. `onCreate` reads those extras back under the same
 * private keys and hands them to `FollowUsersListFragment`, adding it to the container only when
 * none is there yet.
 */
package com.yahoo.canvass.userprofile.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.activity.BaseActivity
import com.yahoo.canvass.userprofile.enums.FollowUsersListType
import com.yahoo.canvass.userprofile.ui.fragment.FollowUsersListFragment
import com.yahoo.canvass.userprofile.utils.setStatusBarColor

class FollowUsersListActivity: BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.canvass_activity_follow_users_list)

    window.setStatusBarColor()

    val cacheKey = intent.getStringExtra(CANVASS_INTENT_EXTRA_CACHE_KEY)
    // A missing extra, or one that is not a `FollowUsersListType`, falls back to `FOLLOWERS`; a
    // missing count reads as 0.
    val followUsersListType = intent.getSerializableExtra(FOLLOW_USERS_LIST_TYPE_EXTRA) as? FollowUsersListType ?: FollowUsersListType.FOLLOWERS
    val userCount = intent.getIntExtra(FOLLOW_USERS_LIST_COUNT_EXTRA, 0)

    val fragmentManager = supportFragmentManager
    var fragment = fragmentManager.findFragmentById(R.id.follow_users_list_fragment_container)

    // After a recreate the fragment manager already holds the restored fragment, so that one is
    // kept and no fresh one replaces it.
    if (fragment !is FollowUsersListFragment) {
      fragment = FollowUsersListFragment.newInstance(cacheKey, followUsersListType, userCount)
      fragmentManager.beginTransaction()
          .replace(R.id.follow_users_list_fragment_container, fragment)
          .commit()
    }
  }

  companion object {

    private const val CANVASS_INTENT_EXTRA_CACHE_KEY = "canvass_cache_key"
    private const val FOLLOW_USERS_LIST_TYPE_EXTRA = "follow_users_list_type_key"
    private const val FOLLOW_USERS_LIST_COUNT_EXTRA = "follow_users_list_count_key"

    /**
     *    Opens Follow User List Activity
     */
    fun start(context: Context, cacheKey: String?, type: FollowUsersListType, count: Int) {
      val intent = Intent(context, FollowUsersListActivity::class.java).apply {
        putExtra(CANVASS_INTENT_EXTRA_CACHE_KEY, cacheKey)
        putExtra(FOLLOW_USERS_LIST_TYPE_EXTRA, type)
        putExtra(FOLLOW_USERS_LIST_COUNT_EXTRA, count)
      }
      context.startActivity(intent)
    }
  }
}

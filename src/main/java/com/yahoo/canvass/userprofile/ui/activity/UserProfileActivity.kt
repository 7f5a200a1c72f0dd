/*
 * Opens a user profile screen for one author, unless the host app's click listener takes over.
 * `start` copies the caller's params with the screen name set to `USER_PROFILE` and stores the
 * copy in the injected cache. Only the returned key goes through the intent, and the author is set
 * on the shared author store before launching. `onCreate` gives that key to `UserProfileFragment`,
 * added only when the container has none.
 */
package com.yahoo.canvass.userprofile.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserInformationClickedListener
import com.yahoo.canvass.stream.ui.view.activity.BaseActivity
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.userprofile.ui.fragment.UserProfileFragment
import com.yahoo.canvass.userprofile.utils.setStatusBarColor

class UserProfileActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.canvass_activity_user_profile)

    window.setStatusBarColor()

    val cacheKey = intent.getStringExtra(CANVASS_INTENT_EXTRA_CACHE_KEY)
    val fragmentManager = supportFragmentManager
    var userProfileFragment: Fragment? = fragmentManager.findFragmentById(R.id.user_profile_fragment_container)

    if (userProfileFragment !is UserProfileFragment) {
      userProfileFragment = UserProfileFragment.newInstance(cacheKey)
      fragmentManager.beginTransaction().replace(R.id.user_profile_fragment_container, userProfileFragment).commit()
    }
  }

  companion object {

    private const val CANVASS_INTENT_EXTRA_CACHE_KEY = "canvass_cache_key"

    /**
     *  Opens User Profile Activity
     */
    fun start(context: Context, canvassParams: CanvassParams, author: Author) {

      val userInformationClickedListener: UserInformationClickedListener? = canvassParams.userInformationClickedListener

      // if User clicked on author listener supplied skip opening default user profile
      if (userInformationClickedListener != null && userInformationClickedListener.onUserClicked(author)) {
        return
      }

      val intent = Intent(context, UserProfileActivity::class.java)
      // Working on a clone keeps the screen name change off the caller's params object.
      val paramsCopy = CanvassParams.clone(canvassParams)
      paramsCopy.screenName = ScreenName.USER_PROFILE
      val cacheKey = CanvassInjector.getDaggerStreamComponent().canvassCache().put(paramsCopy)
      intent.putExtra(CANVASS_INTENT_EXTRA_CACHE_KEY, cacheKey)
      // Copy the custom author's customId onto the author
      val customAuthor = CanvassParamsProvider.getCustomAuthor(author)
      // The passed author object itself is changed; a null or blank custom id leaves its
      // `customId` as it was.
      customAuthor.customId?.let {
        if (!it.isBlank()) {
          author.customId = customAuthor.customId
        }
      }

      // Set before the activity is started, so the new screen can read this author from the store.
      CanvassInjector.getDaggerStreamComponent().authorStore().author = author
      context.startActivity(intent)
    }
  }
}

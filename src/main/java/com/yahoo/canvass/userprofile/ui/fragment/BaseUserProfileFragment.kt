/*
 * Base class for user profile screens. On creation it takes the author store, cache and user from
 * the Dagger stream component and restores the profile author and cache key, from saved state or,
 * for the key, from the fragment arguments. It then looks up the stream parameters in the cache by
 * that key. The author and key are written to saved state, and the author is pushed back into the
 * store on each resume. Subclasses supply setup and observeViewModel, which run in that order
 * whenever the view is created.
 */
package com.yahoo.canvass.userprofile.ui.fragment

import android.os.Bundle
import android.view.View
import com.yahoo.canvass.stream.cache.CanvassCache
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.ui.view.fragment.BaseFragment
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.userprofile.interfaces.AuthenticationListener
import javax.inject.Inject
import kotlin.jvm.JvmField

abstract class BaseUserProfileFragment : BaseFragment(), AuthenticationListener {

    companion object {
        const val AUTHOR_KEY = "author_key"
    }

    /**
     * These are assigned only when the stream component exists; if it is null, the activity is
     * finished and reading these throws.
     */
    lateinit var authorStore: AuthorStore
    lateinit var canvassCache: CanvassCache
    lateinit var canvassUser: CanvassUser

    var author: Author? = null
    var cacheKey: String? = null
    var canvassParams: CanvassParams? = null

    @Inject
    @JvmField
    var userAuthenticationListener: UserAuthenticationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val streamComponent = CanvassInjector.getDaggerStreamComponent()
        if (streamComponent != null) {
            authorStore = streamComponent.authorStore()
            canvassCache = streamComponent.canvassCache()
            canvassUser = streamComponent.canvassUser()

            // On restore, a bundled author also replaces the store's author; if the bundle holds
            // none, author becomes null instead of reading the store.
            author = if (savedInstanceState != null) {
                val authorfromBundle = savedInstanceState.getParcelable<Author>(AUTHOR_KEY)
                authorfromBundle?.let { authorStore.author = it }
                authorfromBundle
            } else {
                authorStore.author
            }
            // orEmpty turns a missing key into an empty string, so the non-null assertion below
            // cannot fail.
            cacheKey = (if (savedInstanceState != null) savedInstanceState.getString("canvass_cache_key") else arguments?.getString("canvass_cache_key")).orEmpty()
            canvassParams = canvassCache.get(cacheKey!!)

        } else {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during BaseUserProfileFragment onCreate"))
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // A null author leaves the store unchanged.
        author?.let {
            authorStore.author = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(AUTHOR_KEY, author)
        outState.putString("canvass_cache_key", cacheKey)
    }

    override fun onUserSignInRequired() {
        // The injected listener wins over the one in the parameters; if both are null, nothing
        // happens.
        val userAuthenticationListener = userAuthenticationListener ?: canvassParams?.userAuthenticationListener
        userAuthenticationListener?.let {
            val activity = requireActivity()
            it.userActionRequiresSignIn(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun setup()

    abstract fun observeViewModel()
}

/*
 * Shared paging and follow logic for the followers and followees lists; subclasses supply only
 * requestPage(). Pages are appended to a private list and published as copies. toggleFollow()
 * flips a user's state, posts it on CanvassEventBus and reports the row change at once, then
 * undoes all three if the request fails.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yahoo.canvass.common.misc.CanvassEventBus
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.userprofile.data.entity.follow.FollowUser
import com.yahoo.canvass.userprofile.data.entity.follow.FollowUsersListWrapper
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.userprofile.utils.FollowUsersListUtils
import io.reactivex.rxjava3.core.Single

/**
 * Pages through the followers or the followees of the profile's user and follows or unfollows them.
 */
abstract class FollowUsersListViewModel(
    protected val userProfileApi: UserProfileApi,
    authorStore: AuthorStore,
    private val canvassUser: CanvassUser
) : BaseViewModel() {

    protected val profileAuthor: Author = authorStore.author.copy()

    private val users = mutableListOf<FollowUser>()
    private val usersMutable = MutableLiveData<List<FollowUser>>()
    private val followChangesMutable = MutableLiveData<Pair<Int, Boolean>>()
    private val loadingMutable = MutableLiveData(false)
    private var nextIndex: String? = ""

    val followUsers: LiveData<List<FollowUser>> = usersMutable
    val followChanges: LiveData<Pair<Int, Boolean>> = followChangesMutable
    val isLoading: LiveData<Boolean> = loadingMutable

    /**
     * Receives nextIndex, which is never null here because getUsers() returns before the call when
     * it is.
     */
    protected abstract fun requestPage(index: String?): Single<FollowUsersListWrapper>

    init {
        // Base init runs before subclass initialisers, so requestPage() implementations may use
        // only base-class members, as both subclasses do.
        getUsers()
    }

    /**
     * Loads the next page; does nothing while a page is loading or after the last one.
     */
    fun getUsers() {
        if (loadingMutable.value == true || nextIndex == null) return
        loadingMutable.value = true
        requestPage(nextIndex)
            .map { FollowUsersListUtils.checkIsSelf(it, canvassUser) }
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .subscribe({ wrapper ->
                val page = wrapper.meta?.users.orEmpty()
                users.addAll(page)
                // Paging ends on a missing or blank index or an empty page: index "p2" with 20
                // users continues, "p2" with none stops. On failure nextIndex is kept, so the next
                // scroll retries.
                nextIndex = wrapper.meta?.index?.takeUnless { it.isBlank() || page.isEmpty() }
                usersMutable.value = users.toList()
                loadingMutable.value = false
            }, {
                LoggingUtilsImpl.logHandledException(it)
                loadingMutable.value = false
            })
            .apply { compositeDisposable.add(this) }
    }

    /**
     * Follows or unfollows the user at [position] and reports the new state for that row.
     */
    fun toggleFollow(position: Int) {
        // Out-of-range positions and users without a guid are ignored.
        val user = users.getOrNull(position) ?: return
        val userId = user.guid ?: return
        // following is the requested state. The error handler reverts only while the user still
        // shows it, so a second tap made before the failure arrives is not undone.
        val following = !user.isFollowing
        val request = if (user.isFollowing) userProfileApi.deleteFollow(userId, region, lang)
        else userProfileApi.addFollow(userId, region, lang)
        request.compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainCompletable())
            .subscribe({}, {
                LoggingUtilsImpl.logHandledException(it)
                if (user.isFollowing == following) {
                    user.isFollowing = !following
                    if (following) CanvassEventBus.deleteFollow(userId) else CanvassEventBus.addFollow(userId)
                    // Positions stay valid because users is only ever appended to.
                    followChangesMutable.value = Pair(position, !following)
                }
            })
            .apply { compositeDisposable.add(this) }
        user.isFollowing = !user.isFollowing
        if (user.isFollowing) CanvassEventBus.addFollow(userId) else CanvassEventBus.deleteFollow(userId)
        followChangesMutable.value = Pair(position, user.isFollowing)
    }
}

/*
 * Backs a user profile screen by exposing the profile author, whether that author is the signed-in
 * user, the author's activity meta and load flags as read-only LiveData over private mutable
 * holders. Construction applies custom author overrides, listens for signed-in id changes and
 * fires the first meta request; onRefresh reuses that request path. follow sends an API call and
 * flips the cached meta at once. Every subscription is added to compositeDisposable.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yahoo.canvass.common.misc.CanvassEventBus
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMeta
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMetaWrapper
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import javax.inject.Inject

@Suppress("TooManyFunctions", "LongParameterList")
class UserProfileViewModel @Inject constructor(
    private val userProfileApi: UserProfileApi,
    authorStore: AuthorStore,
    private val canvassUser: CanvassUser,
    private val utilityInteractor: UtilityInteractor
) : BaseViewModel() {

    /**
     * Snapshot of the store's author taken once at construction; every API call and the self check
     * use its id, and setAuthor edits it in place.
     */
    internal val profileAuthor = authorStore.author.copy()

    private val authorMutable = MutableLiveData<Author>()
    /**
     * Starts as the sign-in comparison made at construction; AuthorIdSelfConsumer reposts it
     * whenever the signed-in author id changes.
     */
    internal val selfMutable = MutableLiveData(canvassUser.authorId == profileAuthor.id)

    private val metaMutable = MutableLiveData<UserActivityMeta>()
    /**
     * False until the first meta request ends by success or error, then stays true.
     */
    private val hasLoadedMutable = MutableLiveData(false)
    /**
     * Posted true only for requests started after the first load has finished, so the initial load
     * shows through hasLoaded rather than isLoading.
     */
    private val loadingMutable = MutableLiveData<Boolean>()
    /**
     * Blocks overlapping meta requests; doOnEvent clears it when a request ends either way.
     */
    private var requestInFlight = false

    val author: LiveData<Author> = authorMutable
    val isSelf: LiveData<Boolean> = selfMutable
    val meta: LiveData<UserActivityMeta> = metaMutable
    val hasLoaded: LiveData<Boolean> = hasLoadedMutable
    val isLoading: LiveData<Boolean> = loadingMutable

    init {
        setAuthor(profileAuthor)

        canvassUser.authorIdChanges
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainObservable())
            .subscribe(AuthorIdSelfConsumer(this), { LoggingUtilsImpl.logHandledException(it) })
            .apply {
                compositeDisposable.add(this)
            }
        getUserActivityMeta()
    }

    fun follow() {
        // Does nothing until meta has loaded. The change is optimistic: the flipped isFollowing is
        // posted right away, and an API failure is only logged, not rolled back.
        metaMutable.value?.let {
            if (it.isFollowing) {
                userProfileApi.deleteFollow(profileAuthor.id, region, lang)
                    .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainCompletable())
                    .subscribe({}, { LoggingUtilsImpl.logHandledException(it) })
                    .apply {
                        compositeDisposable.add(this)
                    }
                // The event bus is told only when the id is non-null, while the API call above
                // runs even with a null id.
                profileAuthor.id?.let {
                    CanvassEventBus.deleteFollow(it)
                }
            } else {
                userProfileApi.addFollow(profileAuthor.id, region, lang)
                    .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainCompletable())
                    .subscribe({}, { LoggingUtilsImpl.logHandledException(it) })
                    .apply {
                        compositeDisposable.add(this)
                    }
                profileAuthor.id?.let {
                    CanvassEventBus.addFollow(it)
                }
            }
            // Here it is the meta again, not the id shadowed inside the let blocks; for example,
            // isFollowing true posts a copy with false.
            metaMutable.postValue(it.copy(isFollowing = !it.isFollowing))
        }
    }

    @VisibleForTesting
    fun getUserActivityMeta() {
        // A call made while a request is pending is dropped, not queued.
        if (requestInFlight) return
        requestInFlight = true
        if (hasLoadedMutable.value == true) {
            loadingMutable.postValue(true)
        }
        userProfileApi.getUserActivityMeta(profileAuthor.id, region, lang, CanvassParamsProvider.canvassParams?.namespace)
            .map(UserActivityExtractor)
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .doOnEvent(object : BiConsumer<UserActivityMeta?, Throwable?> {
                override fun accept(meta: UserActivityMeta?, throwable: Throwable?) {
                    // Only the first finished request flips this; later requests leave it true.
                    if (hasLoadedMutable.value == false) {
                        hasLoadedMutable.postValue(true)
                    }
                    requestInFlight = false
                    // Posted false at the end of every request, including the first load, where it
                    // was never set true.
                    loadingMutable.postValue(false)
                }
            })
            .subscribe(object : Consumer<UserActivityMeta> {
                override fun accept(meta: UserActivityMeta?) {
                    metaMutable.postValue(meta)
                }

            }, ExceptionLoggingConsumer )
            .apply {
                compositeDisposable.add(this)
            }
    }

    fun login() {
        utilityInteractor.login()
            .apply {
                compositeDisposable.add(this)
            }
    }

    fun onRefresh() {
        getUserActivityMeta()
    }

    @VisibleForTesting
    fun setAuthor(author: Author) {
        val customAuthor = CanvassParamsProvider.getCustomAuthor(author)
        customAuthor.nickname?.let {
            if (it.isNotBlank()) {
                author.nickname = customAuthor.nickname
            }
        }
        customAuthor.profileImage?.uri?.let {
            if (it.isNotBlank()) {
                author.profileImage?.uri = customAuthor.profileImage?.uri
            }
        }
        authorMutable.postValue(author)
    }

    internal object UserActivityExtractor : Function<UserActivityMetaWrapper, UserActivityMeta> {
        override fun apply(wrapper: UserActivityMetaWrapper): UserActivityMeta {
            // Throws NullPointerException when the wrapper has no userActivity; that error reaches
            // ExceptionLoggingConsumer and meta keeps its previous value.
            return wrapper.userActivity!!
        }
    }

    internal object ExceptionLoggingConsumer: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LoggingUtilsImpl.logHandledException(throwable)
        }
    }
}

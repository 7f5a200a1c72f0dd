/*
 * Keeps the accumulated activity of one author and applies vote, delete and report actions to it.
 * getUserActivity() appends each page to a private list and publishes a copy through userActivity;
 * onRefresh() clears that list and restarts paging. Actions send their request in the background
 * and change the local list at once, without waiting for the reply. Every subscription joins
 * compositeDisposable, so clearing the ViewModel cancels them.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityStreamWrapper
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.userprofile.enums.ActivityStreamType
import com.yahoo.canvass.userprofile.utils.UserActivityStreamUtils

/**
 * Pages through one user's activity stream (own comments, replies and votes, or the activity of
 * the users followed) and carries out votes, deletes and reports on its messages.
 */
abstract class ActivityStreamViewModel(
    private val userProfileApi: UserProfileApi,
    authorStore: AuthorStore,
    private val streamInteractor: StreamInteractor,
    canvassUser: CanvassUser,
    val type: ActivityStreamType
) : BaseViewModel() {

    internal val currentAuthor: Author = authorStore.author.copy()
    /**
     * Starts from whether the signed-in user is the author shown. The subscription in init updates
     * it when the signed-in id changes.
     */
    internal val selfMutable = MutableLiveData(canvassUser.authorId == currentAuthor.id)

    /**
     * The loaded items. Observers get copies made by toList(), so appending here never alters a
     * list already published.
     */
    private val activities = mutableListOf<UserActivityWrapper>()
    private val userActivityMutable = MutableLiveData<List<UserActivityWrapper>>()
    private val itemPositionChangesMutable = MutableLiveData<Map<Int, Bundle>>()
    private val loadingMutable = MutableLiveData(false)
    /**
     * Set true after the first response, whether it succeeds or fails, and not reset by
     * onRefresh().
     */
    private val hasLoadedMutable = MutableLiveData(false)

    /** Index of the next page; null once the last page has arrived. */
    private var nextIndex: String? = ""

    val userActivity: LiveData<List<UserActivityWrapper>> = userActivityMutable
    val itemPositionChanges: LiveData<Map<Int, Bundle>> = itemPositionChangesMutable
    val hasLoaded: LiveData<Boolean> = hasLoadedMutable

    fun isLoading(): LiveData<Boolean> = loadingMutable

    fun isSelf(): LiveData<Boolean> = selfMutable

    init {
        canvassUser.authorIdChanges
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainObservable())
            .subscribe({ selfMutable.value = it == currentAuthor.id }, { LoggingUtilsImpl.logHandledException(it) })
            .apply { compositeDisposable.add(this) }
        // The first page is requested as soon as the ViewModel is built.
        getUserActivity()
    }

    /**
     * Loads the next page; does nothing while a page is loading or after the last one.
     */
    fun getUserActivity() {
        // This guard keeps scroll-driven calls from sending a second request while one is loading,
        // and stops paging once nextIndex is null.
        if (loadingMutable.value == true || nextIndex == null) return
        loadingMutable.value = true
        // region and lang are read once, when the ViewModel is built, while the namespace is read
        // again on each request.
        userProfileApi.getActivityStream(currentAuthor.id, region, lang,
            CanvassParamsProvider.canvassParams?.namespace, nextIndex, PAGE_SIZE, type.value)
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle<UserActivityStreamWrapper>())
            .subscribe({ wrapper ->
                val page = wrapper.userActivityStream
                val received = page.userActivityList.toMutableList()
                // Filtering works on a mutable copy of the received list before it is appended.
                UserActivityStreamUtils.filterInvalidReplyActivityTypes(received)
                activities.addAll(received)
                // Paging ends on a blank index or an empty page, judged on the unfiltered list.
                // For example, a page of 10 items that are all filtered out, with index "p3",
                // still continues; "p3" with 0 items stops.
                nextIndex = if (page.index.isNullOrBlank() || page.userActivityList.isEmpty()) null else page.index
                userActivityMutable.value = activities.toList()
                loadingMutable.value = false
                hasLoadedMutable.value = true
            }, {
                // nextIndex is kept, so the next call retries the same page.
                LoggingUtilsImpl.logHandledException(it)
                loadingMutable.value = false
                hasLoadedMutable.value = true
            })
            .apply { compositeDisposable.add(this) }
    }

    /**
     * Skipped while a page loads. The old list stays published until the first new page arrives,
     * and nothing is published if that request fails.
     */
    fun onRefresh() {
        if (loadingMutable.value == true) return
        activities.clear()
        nextIndex = ""
        getUserActivity()
    }

    /**
     * The refresh runs on the main looper one second later, and is skipped if a page is loading at
     * that moment.
     */
    fun onRefreshWithDelay() {
        Handler(Looper.getMainLooper()).postDelayed({ onRefresh() }, REFRESH_DELAY_MS)
    }

    /**
     * Sends the vote ("up", "down" or "clear") and redraws the items that show the message.
     */
    fun vote(message: Message, voteType: String) {
        // Top-level comments send an empty replyId; replies send their own.
        val replyId = if (message.isReply) message.replyId else ""
        // Only "up" and "down" match exactly; any other string clears the vote.
        val request = when (voteType) {
            "up" -> streamInteractor.upVote(message.contextId, message, replyId).ignoreElement()
            "down" -> streamInteractor.downVote(message.contextId, message, replyId).ignoreElement()
            else -> streamInteractor.clearVote(message.contextId, message, replyId).ignoreElement()
        }
        request.compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainCompletable())
            .subscribe({}, { LoggingUtilsImpl.logHandledException(it) })
            .apply { compositeDisposable.add(this) }
        // Counts are redrawn at once; a failed request is only logged.
        updateMessagesInternal(message)
    }

    fun deleteMessage(message: Message) {
        val request = if (message.isReply) {
            streamInteractor.deleteReply(message.namespace, message.contextId, message.messageId, message.replyId)
        } else {
            streamInteractor.deleteComment(message.namespace, message.contextId, message.messageId)
        }
        request.compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .subscribe({}, { LoggingUtilsImpl.logHandledException(it) })
            .apply { compositeDisposable.add(this) }
        deleteMessageInternal(message)
    }

    fun reportAbuse(message: Message, reason: String) {
        val replyId = if (message.isReply) message.replyId else ""
        streamInteractor.abuseVote(message.contextId, message, replyId, reason)
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .subscribe({}, { LoggingUtilsImpl.logHandledException(it) })
            .apply { compositeDisposable.add(this) }
        // A reported message is removed from this stream like a deleted one.
        deleteMessageInternal(message)
    }

    fun deleteMessageInternal(message: Message) {
        // Republishes only when the utility reports a removal, so observers get no update for a
        // message that is not in the list.
        if (UserActivityStreamUtils.deleteMessage(activities, message)) {
            userActivityMutable.value = activities.toList()
        }
    }

    fun updateMessagesInternal(message: Message) {
        // changes maps row positions to payload bundles; an empty result emits nothing.
        val changes = UserActivityStreamUtils.calculateVoteAndReactionStatsChanges(activities, message)
        if (changes.isNotEmpty()) {
            itemPositionChangesMutable.value = changes
        }
    }

    fun deleteUserMessagesInternal(userId: String) {
        if (UserActivityStreamUtils.deleteUserMessages(activities, userId)) {
            userActivityMutable.value = activities.toList()
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val REFRESH_DELAY_MS = 1000L
    }
}

/*
 * Runs the carousel's server calls through StreamInteractor as RxJava Singles, subscribed off the
 * main thread and observed on it. These calls are the three vote actions, the logged-in user
 * lookup and stream loading. The injected instance must have initializeCarouselPresenter called
 * before any vote or stream call, because those read the late-initialized params and view
 * reference. Every subscription goes into one CompositeDisposable, which clear() disposes. Results
 * go to the params' stream events listener, to the view through a weak reference, or, for the user
 * lookup, to the shared auth status in UserAuthUtils.
 */
package com.yahoo.canvass.widget.carousel.ui.presenter

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessages
import com.yahoo.canvass.stream.data.entity.user.UserResponseWrapper
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.widget.CarouselView
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers

import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

import java.lang.ref.WeakReference
import java.util.concurrent.Executor

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CarouselPresenter @Inject constructor(providedThreadPool: Executor) {
    @Inject
    lateinit var interactor: StreamInteractor

    /**
     * Weak so this long-lived presenter does not keep the view alive; once the view is collected,
     * stream results and errors are dropped.
     */
    private lateinit var viewWeakReference: WeakReference<CarouselView>
    /**
     * Stays 0 until initialization and is sent as the page size of every stream request.
     */
    private var pageItemLimit: Int = 0
    lateinit var canvassParams: CanvassParams

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Becomes true in initializeCarouselPresenter and is never reset here, so callers can check it
     * before reading canvassParams.
     */
    var initialized: Boolean = false
        private set

    init {
        // Runs once per instance, before any request, so the transformers below already have the
        // executor when the first call subscribes.
        Rx3Transformers.setExecutor(providedThreadPool)
    }

    fun clear() {
        // Disposing pending requests stops their success and error callbacks from running.
        // CompositeDisposable.clear, unlike dispose, leaves the container usable, so later calls
        // can still add subscriptions.
        disposables.clear()
    }

    fun clearVote(message: Message) {
        // Top-level messages send an empty reply id; only replies carry their own id.
        val replyId = if (message.isReply) message.replyId else ""
        val disposable =
            interactor.clearVote(message.contextId, message, replyId)
                .compose(
                    Rx3Transformers
                        .applySchedulersSubscribeOnAsyncObserveOnMainSingle()
                )
                .subscribe(
                    {
                        // Only success is reported to the optional events listener; failures go to
                        // the shared error handler, which just logs.
                        canvassParams.streamEventsListener?.onClearVote(canvassParams, message)
                    },
                    ClearVoteErrorHandler.instance
                )
        disposables.add(disposable)
    }

    fun downVote(message: Message) {
        val replyId = if (message.isReply) message.replyId else ""
        val disposable =
            interactor.downVote(message.contextId, message, replyId)
                .compose(
                    Rx3Transformers
                        .applySchedulersSubscribeOnAsyncObserveOnMainSingle()
                ).subscribe(
                    { _ ->
                        canvassParams.streamEventsListener?.onDownVote(canvassParams, message)
                    },
                    DownVoteErrorHandler.instance
                )
        disposables.add(disposable)
    }

    fun getLoggedInUserDetails() {
        // Both outcomes update the global auth status: a reply with a user id marks the user
        // verified, and any error marks them unverified.
        val disposable = interactor.getLoggedInUserDetails()
            .compose(
                Rx3Transformers
                    .applySchedulersSubscribeOnAsyncObserveOnMainSingle()
            ).subscribe(
                VerifiedAuthConsumer.instance,
                UnverifiedAuthErrorHandler.instance
            )
        disposables.add(disposable)
    }

    /**
     * Loads the stream with replies for the current context; replies are sorted by the
     * configured reply sort, falling back to [sortBy].
     */
    fun getStreamWithRepliesByContext(
        sortBy: String, index: String?,
        type: String, containTags: String, filterTags: String,
        singleTransformer: SingleTransformer<CanvassMessages, CanvassMessages> =
            Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle()
    ) {
        // Context and namespace come from the params given at initialization, so calling this
        // earlier throws on the uninitialized property.
        val disposable = interactor.getStreamWithRepliesByContext(
            canvassParams.contextId,
            canvassParams.namespace,
            sortBy,
            index,
            pageItemLimit,
            type,
            containTags,
            filterTags,
            canvassParams.replySortBy?.value ?: sortBy
        )
            .compose(singleTransformer)
            .subscribe(
                { response ->
                    val messages = response.canvassMessages ?: mutableListOf()
                    val totalMessageCount = response.totalMessageCount?.count ?: 0

                    viewWeakReference.get()?.handleNewStreamOfMessages(
                        messages,
                        totalMessageCount
                    )
                }, { throwable ->
                    viewWeakReference.get()?.onLoadError(
                        throwable,
                        R.string.canvass_error
                    )
                }
            )
        disposables.add(disposable)
    }

    fun initializeCarouselPresenter(
        canvassParams: CanvassParams,
        view: CarouselView,
        pageItemLimit: Int
    ) {
        // Each call replaces the params, the view and the page size, so a later initialization
        // redirects all future results to the new view.
        this.canvassParams = canvassParams
        viewWeakReference = WeakReference(view)
        this.pageItemLimit = pageItemLimit
        initialized = true
    }

    fun upVote(message: Message) {
        // Same flow as downVote, but the success is reported through onUpVote.
        val replyId = if (message.isReply) message.replyId else ""
        val disposable =
            interactor.upVote(message.contextId, message, replyId)
                .compose(
                    Rx3Transformers
                        .applySchedulersSubscribeOnAsyncObserveOnMainSingle()
                ).subscribe(
                    { _ ->
                        canvassParams.streamEventsListener?.onUpVote(canvassParams, message)
                    },
                    UpVoteErrorHandler.instance
                )
        disposables.add(disposable)
    }

    /**
     * Stateless, with a private constructor, so the single companion instance is shared by every
     * lookup.
     */
    private class VerifiedAuthConsumer private constructor() : Consumer<UserResponseWrapper> {
        /**
         * Examples: a user id of null, "" or "  " gives UNVERIFIED; any non-blank id gives
         * VERIFIED.
         */
        @Throws(Exception::class)
        override fun accept(userResponseWrapper: UserResponseWrapper) {
            // A user-details response marks the user verified only when it names a user.
            UserAuthUtils.authStatus = if (userResponseWrapper.userResponse?.id.isNullOrBlank())
                UserAuthUtils.AuthStatus.UNVERIFIED else UserAuthUtils.AuthStatus.VERIFIED
        }

        companion object {
            val instance = VerifiedAuthConsumer()
        }
    }

    private class UnverifiedAuthErrorHandler private constructor() : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // A failed lookup is treated as not verified rather than keeping the previous status,
            // and the error is then logged.
            UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
            LoggingUtilsImpl.logHandledException(throwable)
        }

        companion object {
            val instance = UnverifiedAuthErrorHandler()
        }
    }

    /**
     * This handler and the clear-vote and up-vote handlers below only log, so a failed vote leaves
     * the UI and events listener untouched.
     */
    private class DownVoteErrorHandler private constructor() : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            LoggingUtilsImpl.logHandledException(throwable)
        }

        companion object {
            val instance = DownVoteErrorHandler()
        }
    }

    private class ClearVoteErrorHandler private constructor() : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            LoggingUtilsImpl.logHandledException(throwable)
        }

        companion object {
            val instance = ClearVoteErrorHandler()
        }
    }

    private class UpVoteErrorHandler private constructor() : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            LoggingUtilsImpl.logHandledException(throwable)
        }

        companion object {
            val instance = UpVoteErrorHandler()
        }
    }
}

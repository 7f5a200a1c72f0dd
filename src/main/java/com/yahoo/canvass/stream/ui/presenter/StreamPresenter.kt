/*
 * Connects a comment stream view to StreamInteractor. It loads comment pages, replies, tag
 * suggestions and deep-linked messages, and it posts text, gif and link messages, votes, deletes
 * and blocks users. It also polls the server for presence and new-message counts. Each request
 * runs as an Rx Single or Observable that works off the main thread and delivers on it. Its
 * Disposable goes into one of three CompositeDisposables (general, polling, smart link), so each
 * group can be cancelled on its own. Callers first run initializeStreamPresenter and
 * setStreamViewValues. A fresh page load (handleCanvassStreamResponse) then starts polling through
 * subscribe, which replaces any poll already running. Every view callback checks first that the
 * weakly held view is still there.
 */
package com.yahoo.canvass.stream.ui.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.EditText
import androidx.annotation.VisibleForTesting
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfigWrapper
import com.yahoo.canvass.stream.data.entity.count.CanvassRepliesCount
import com.yahoo.canvass.stream.data.entity.count.MessagesCount
import com.yahoo.canvass.stream.data.entity.gif.Gif
import com.yahoo.canvass.stream.data.entity.heartbeat.Heartbeat
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.mute.BlockedUsersWrapper
import com.yahoo.canvass.stream.data.entity.post.Attribution
import com.yahoo.canvass.stream.data.entity.post.Mention
import com.yahoo.canvass.stream.data.entity.post.Post
import com.yahoo.canvass.stream.data.entity.post.PostDetails
import com.yahoo.canvass.stream.data.entity.post.PostResponse
import com.yahoo.canvass.stream.data.entity.post.SmartLinkResponseWrapper
import com.yahoo.canvass.stream.data.entity.presence.MessageIds
import com.yahoo.canvass.stream.data.entity.stream.CanvassContextTagsWrapper
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessageWrapper
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessages
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplies
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplyDeeplink
import com.yahoo.canvass.stream.data.entity.stream.StreamData
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.entity.vote.Vote
import com.yahoo.canvass.stream.data.service.AuthenticationInterceptor
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.ui.view.widget.StreamView
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.NetworkUtils
import com.yahoo.canvass.stream.utils.StreamPresenterUtils
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.TagUtils
import com.yahoo.canvass.stream.utils.UrlStringUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore
import dagger.Lazy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

/**
 * One instance serves every stream screen in the injection graph. Its fields therefore carry over
 * between screens until initializeStreamPresenter or the setters replace them.
 */
@Singleton
class StreamPresenter @Inject constructor(providedThreadPool: Executor?) {

    companion object {
        /**
         * This is the default wait before a link-preview request is sent. Paste or a space after a
         * link lowers it to 0 for one request, and each preview request restores it.
         */
        private const val LINK_PREVIEW_REQUEST_DELAY_IN_MS = 2000
        /**
         * Sort key for getPreviousRepliesForAMessage. Its results are reversed before they are
         * added to the top of the list.
         */
        private const val PREVIOUS_SORT_TYPE = "createdAtDesc"

        /**
         * Written as the attribution source of every gif post built in setUpAndPostGifMessage.
         */
        private const val TENOR_SOURCE = "tenor"
    }

    /**
     * Supplies pollingIntervalInSeconds to both polling paths. getClientAppConfig replaces its
     * content with the server config, or with the default config when the request fails.
     */
    @Inject
    lateinit var appConfig: ClientAppConfig

    /**
     * Resolved with get() only where needed. The store provides extra selected tags for new
     * top-level posts and keeps the formatted strings shown after a getJalviRex response.
     */
    @Inject
    lateinit var canvassTagsStore: Lazy<JalviRexStore>

    /**
     * Author of every optimistic unposted Message. getLoggedInUserDetails fills in its name, id
     * and image, and blockNewUser uses its authorId as the blocking user.
     */
    @Inject
    lateinit var canvassUser: CanvassUser

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var interactor: StreamInteractor

    /**
     * Preferred over canvassParams.userAuthenticationListener when a sign-in prompt is needed in
     * getLoggedInUserDetails.
     */
    @Inject
    @JvmField
    var userAuthenticationListener: UserAuthenticationListener? = null

    /**
     * Checked only in handleCanvassStreamResponse. When false, loading a fresh page does not start
     * a new-count poll.
     */
    private var isPollingAllowed: Boolean = false
    /**
     * Default context for top-level posts and page loads. Reply flows use
     * replyingToMessage.contextId in its place when that message is set.
     */
    private var contextId: String? = null
    /**
     * Held weakly so the presenter, which outlives screens, does not keep a destroyed view alive.
     * A cleared reference makes isStreamViewAttached false.
     */
    private var view: WeakReference<StreamView>? = null

    /**
     * Holds page loads, posts, votes, deletes and other one-shot requests. unsubscribe clears it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds at most one polling subscription, because subscribe clears it before adding a new one.
     * isSubscribedToPolling reads its size.
     */
    private val pollingCompositeDisposable = CompositeDisposable()
    /**
     * Holds only link-preview requests. cancelSmartLinkRequest clears it, and unsubscribe does not
     * touch it.
     */
    private val smartLinkDisposable = CompositeDisposable()

    /**
     * Read once for each preview request in detectAndResolveLink, then restored to the default
     * right after.
     */
    private var linkRequestDelay: Int = LINK_PREVIEW_REQUEST_DELAY_IN_MS

    /**
     * Becomes true only in initializeStreamPresenter and is never reset here.
     */
    var isPresenterInitialized = false
        private set
    private var canvassParams: CanvassParams? = null
    private var replyingToAuthor: Author? = null
    /**
     * When set, reply posts and reply loads use its contextId and tags instead of the presenter's
     * own.
     */
    var replyingToMessage: Message? = null

    private val pageItemLimit = Constants.STREAM_PAGE_LIMIT
    /**
     * Total count reported by the most recent presence poll, or -1 until the first poll after
     * initializeStreamPresenter. The first poll seeds it without reporting any new messages.
     */
    private var currentTotalMessageCount = -1
    /**
     * Baseline for the new-message badge. showStream sets it to the current total, and each own
     * post raises it and the total together. For example, a baseline of 10 and a polled total of
     * 13 are handed to StreamPresenterUtils to work out the new count.
     */
    private var messageCountAfterFetching = -1

    /**
     * Copied from CanvassParams in initializeStreamPresenter. These three lists feed tag parsing
     * for top-level posts.
     */
    private var intersectionWithTags: List<String>? = emptyList()
    private var unionWithTags: List<String>? = emptyList()
    private var selectedTags: List<String>? = emptyList()

    /**
     * URLs found in the compose text, in order of first detection and without duplicates. Only the
     * last entry is ever requested for a preview.
     */
    private val urlsDetected = ArrayList<String>()
    /**
     * URLs whose preview was shown. getSmartLinkForPreview skips a URL found here.
     */
    private val urlsResolved = ArrayList<String>()
    /**
     * URLs whose preview request failed or threw. detectAndResolveLink never retries them until
     * the compose text has no links again.
     */
    private val urlsFailed = ArrayList<String>()

    /**
     * Hands the injected executor to Rx3Transformers before any request is built, so the async
     * scheduler transformers are ready from the start.
     */
    init {
        Rx3Transformers.setExecutor(providedThreadPool)
    }

    /**
     * Builds the optimistic Message before the request is sent and shows it in the view once the
     * request has been started. The server response later swaps it in handlePostResponse.
     * post.userText must be non-null, because both branches dereference it with !!.
     */
    private fun configureAndPostMessage(post: Post, replyToMessageId: String?) {
        val unpostedMessage = Message(post, canvassUser)
        post.contextDisplayText = CanvassParamsProvider.canvassParams?.displayTitle
        post.contextUrl = CanvassParamsProvider.canvassParams?.contextUrl

        // Combines the tags from the params with the tags the store has selected. Only the
        // top-level branch uses this list.
        var selectedTagsCombined: MutableList<String> = ArrayList()
        selectedTags?.let {
            selectedTagsCombined.addAll(it)
        }
        selectedTagsCombined.addAll(canvassTagsStore.get().selectedTags)
        var contextId = contextId

        var userText = post.userText
        // Both a non-blank reply id and a set replyingToMessage are needed to post a reply.
        // Otherwise the post goes out as a top-level message in the presenter's context, even when
        // an id was passed.
        if (!replyToMessageId.isNullOrBlank() && replyingToMessage != null) {
            // Tags for a reply come from its text plus the parent message's tags. The lists from
            // the params and the store are not used here.
            post.tags = StringUtils.parseAndAddTags(userText!!, replyingToMessage!!.tags, null, null)
            // A reply is sent to the parent message's context, which may differ from the
            // presenter's contextId.
            contextId = if (replyingToMessage != null) replyingToMessage!!.contextId else contextId

            val replyToAuthorId = replyingToAuthor?.id
            val replyToAuthorNickname = replyingToAuthor?.nickname

            if (!userText.isNullOrBlank() && !replyToAuthorId.isNullOrBlank() && !replyToAuthorNickname.isNullOrBlank()) {
                // A mention is attached only when the text contains the author's nickname. For
                // example, nickname "sam" with text "@sam agreed" gives one Mention carrying sam's
                // id.
                if (userText.contains(replyToAuthorNickname)) {
                    post.mentions = arrayListOf(Mention(replyToAuthorId, replyToAuthorNickname))
                }
            }
            postReply(post, unpostedMessage, contextId, replyToMessageId)
        } else {
            post.tags = StringUtils.parseAndAddTags(userText!!, intersectionWithTags, unionWithTags, selectedTagsCombined)
            postMessage(post, unpostedMessage, contextId)
        }

        // Runs after the request has been subscribed. Because the response arrives later on the
        // main thread, the preview is always in place before replaceUnpostedMessage looks for it.
        if (isStreamViewAttached()) view?.get()?.previewNewMessage(unpostedMessage)
    }

    /**
     * Returns true only when the wrapper carries a config, and stores that config as its side
     * effect. A wrapper without a config leaves appConfig unchanged.
     */
    private fun didAppConfigUpdateSuccessfully(clientAppConfigWrapper: ClientAppConfigWrapper): Boolean {
        val clientAppConfig = clientAppConfigWrapper.clientAppConfig
        return if (clientAppConfig != null) {
            appConfig.setClientAppConfig(clientAppConfig)
            true
        } else false
    }

    /**
     * Starts the presence poll on the computation scheduler. It does nothing when offline or
     * before canvassParams is set.
     */
    private fun getNewCanvassPresence() {
        if (NetworkUtils.isNetworkAvailable(context) && canvassParams != null) {
            getNewCanvassPresence(Schedulers.computation())
        }
    }

    /**
     * Polls the new-replies count for one thread. The context comes from replyingToMessage when
     * set, else from the presenter's contextId. Each emitted count goes to
     * handleCountPollingResponse, and errors are only logged.
     */
    private fun getNewRepliesCount(replyId: String?, sortBy: String?, index: String?, excludeCurrentUser: Boolean,
                                   enableUserActivity: Boolean) {
        val contextId = if (replyingToMessage != null) replyingToMessage!!.contextId else contextId
        val disposable = interactor.pollForNewRepliesCount(contextId, replyId, sortBy, index,
                excludeCurrentUser, enableUserActivity)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainObservable())
                .subscribe({ (count): CanvassRepliesCount -> handleCountPollingResponse(count) },
                        { throwable -> LoggingUtilsImpl.logHandledException(throwable) }
                )
        // Kept in the polling group so that the next subscribe or unsubscribe cancels it.
        pollingCompositeDisposable.add(disposable)
    }

    /**
     * Loads one page of replies to a message. A fresh load also starts reply-count polling through
     * handleCanvassStreamResponse. Set shouldUpdateCount to false to keep the view's total
     * unchanged.
     */
    fun getRepliesForAMessage(replyToMessageId: String?, sortBy: String?, index: String?,
                              isLoadingOldMessages: Boolean, shouldUpdateCount: Boolean = true) {
        // The offline check reports and returns only when a view is attached. With no view
        // attached, the request goes ahead even when offline.
        if (!NetworkUtils.isNetworkAvailable(context) && isStreamViewAttached()) {
            view?.get()?.onLoadError(null, R.string.canvass_no_network)
            return
        }

        val contextId = replyingToMessage?.contextId ?: contextId

        // With no context or no parent id, nothing is requested and the view gets no callback.
        if (contextId != null && replyToMessageId != null) {

            val disposable = interactor.getRepliesForAMessage(contextId, replyToMessageId, sortBy,
                    index, pageItemLimit)
                    .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                    .subscribe({ canvassReplies: CanvassReplies ->
                        val replies = canvassReplies.canvassReplies
                        // Missing count objects are reported as 0 for both the message count and
                        // the reading-users count.
                        if (shouldUpdateCount) {
                            view?.get()?.handleTotalMessageCount(canvassReplies.totalMessageCount?.count
                                    ?: 0, canvassReplies.totalMessageCount?.readingUsersCount ?: 0)
                        }
                        // Passes the parent id as replyId, so any polling started by a fresh load
                        // tracks replies rather than presence.
                        handleCanvassStreamResponse(replies, replyToMessageId, sortBy, isLoadingOldMessages)
                    }, { throwable -> if (isStreamViewAttached()) view?.get()?.onLoadError(throwable, R.string.canvass_error) })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Requests one link preview after the given delay. A blank URL is ignored.
     */
    private fun getSmartLinkForPreview(url: String?, delay: Int) {
        if (url.isNullOrBlank()) {
            return
        }
        // Cancels any pending preview before the check below, so only the newest URL can still be
        // resolving. Because the delay comes from delaySubscription, a request cancelled during
        // its wait never reaches the network.
        cancelSmartLinkRequest()

        // A URL already shown is not requested again, although the earlier pending request has
        // still been cancelled.
        if (urlsResolved.contains(url)) {
            return
        }

        val disposable = interactor.getSmartLink(url)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle<SmartLinkResponseWrapper>())
                .delaySubscription(delay.toLong(), TimeUnit.MILLISECONDS)
                .subscribe({ (response) ->
                    if (response != null && isStreamViewAttached()) {
                        view?.get()?.displaySmartLink(response)
                        // A URL is recorded as resolved only when a preview was returned and a
                        // view was there to show it.
                        urlsResolved.add(url)
                    }
                },
                        { throwable ->
                            urlsFailed.add(url)
                            LoggingUtilsImpl.logHandledException(throwable)
                        })

        smartLinkDisposable.add(disposable)
    }

    /**
     * Requests tag suggestions with the stream's tag query plus one clause for each selected tag,
     * URL-encoded. The store is updated before the view check, so it reflects even an empty or
     * null result.
     */
    private fun getJalviRexSubscription(selectedTags: List<String>) {
        val disposable = interactor.getJalviRex(UrlStringUtils.encode(appendAdditionalTagsToSearchQuery(selectedTags)))
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ wrapper ->
                    val canvassJalviRex = wrapper.canvassJalviRex
                    canvassTagsStore.get().addFormattedJalviRex(canvassJalviRex, intersectionWithTags)
                    if (canvassJalviRex != null && canvassJalviRex.isNotEmpty() && isStreamViewAttached()) {
                        view?.get()?.handleJalviRexResponse(canvassTagsStore.get().jalviRexAsFormattedStrings.toMutableList())

                        // Logging
                        val size = canvassJalviRex.size
                        // The common parameters are given the result count as a string, and
                        // tag_cnt then records it again as a number.
                        val params = Analytics.populateCommonParamsForJalviRex(selectedTags, size.toString())
                        params["tag_cnt"] = size
                        Analytics.logEvent("canvass_side_convo_display", true, Config.EventTrigger.TAP, params)
                    }
                },
                        { throwable -> if (isStreamViewAttached()) view?.get()?.onLoadError(throwable, R.string.canvass_error) })

        compositeDisposable.add(disposable)
    }

    /**
     * Handles a page of messages for both the main stream and reply threads. A null list is
     * ignored. A fresh load replaces the stream and may start polling from the newest message.
     * Loading older messages appends them at the bottom, or reports an empty stream when none come
     * back.
     */
    private fun handleCanvassStreamResponse(messages: List<Message>?, replyId: String?, sortBy: String?,
                                            isLoadingOldMessages: Boolean) {
        if (messages == null) return

        if (!isLoadingOldMessages) {
            showStream(messages)
            // subscribe to new message count after showStream
            if (isPollingAllowed) {
                // Polling starts from the first message's index, or from an empty index when the
                // page is empty. The last argument, true, leaves the current user's own messages
                // out of the counts.
                val index: String = if (!messages.isEmpty()) messages[0].index else ""
                subscribe(replyId, sortBy, index, true)
            }
        } else if (isStreamViewAttached()) {
            if (!messages.isEmpty()) {
                view?.get()?.addToBottom(messages.toMutableList())
            } else {
                view?.get()?.onEmptyStream()
            }
        }
    }

    /**
     * Any missing count, or a missing wrapper, is passed to the view as 0.
     */
    private fun handleCountPollingResponse(messagesCountWrapper: MessagesCount?) {
        val messagesCount = messagesCountWrapper?.count ?: 0
        val typingUsersCount = messagesCountWrapper?.typingUsersCount ?: 0
        val readingUsersCount = messagesCountWrapper?.readingUsersCount ?: 0
        if (isStreamViewAttached()) {
            view?.get()?.handleNewMessageCount(messagesCount, typingUsersCount, readingUsersCount)
        }
    }

    /**
     * A non-null response means the delete succeeded. Only a success notifies
     * streamEventsListener, and a failure only tells the view with the flag false.
     */
    private fun handleDeleteResponse(originalMessage: Message, deleteResponse: Message?) {
        if (deleteResponse != null) {
            if (isStreamViewAttached()) {
                view?.get()?.onMessageDeleted(originalMessage, true)
            }
            if (canvassParams?.streamEventsListener != null) {
                canvassParams?.streamEventsListener?.onCommentDeleted(canvassParams!!, originalMessage)
            }
        } else if (isStreamViewAttached()) {
            view?.get()?.onMessageDeleted(originalMessage, false)
        }
    }

    /**
     * Finishes a post. A null response, or one missing the expected message, is reported as a
     * failure. Otherwise it logs analytics, swaps the optimistic message for the server one and
     * notifies the listener for top-level posts. The contextId argument picks the response field:
     * non-blank reads message, and postReply's null reads reply.
     */
    private fun handlePostResponse(postResponse: PostResponse?, unpostedMessage: Message, contextId: String?) {
        if (postResponse == null) {
            postMessageFailure(unpostedMessage)
            return
        }

        val responseMessage = if (!contextId.isNullOrBlank()) postResponse.message else postResponse.reply
        if (responseMessage == null) {
            postMessageFailure(unpostedMessage)
            return
        }

        // log post successful event with params
        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, MessageUtils.getScoreAlgo(responseMessage), "cmmt_msg", "message")

        // Reply level for analytics. For example, a top-level message is level 0, with msg_id set
        // to its messageId and rcv_msg_id empty. A reply is level 1, with msg_id set to replyId
        // and rcv_msg_id to the parent messageId. An author mention sets level 2 but keeps that
        // msg_id.
        var threadType = if (responseMessage.replyId.isNullOrBlank()) 0 else 1 // a blank reply id means a top-level comment
        params["msg_id"] = if (threadType == 0) responseMessage.messageId else responseMessage.replyId

        // a message that mentions the author is logged as level 2
        if (responseMessage.details != null && MessageUtils.containsAuthorMention(responseMessage.meta, responseMessage.details!!.content)) {
            threadType = 2
        }
        params["reply_lv"] = threadType

        if (threadType != 1 && threadType != 2) {
            params["rcv_msg_id"] = ""
        } else {
            params["rcv_msg_id"] = responseMessage.messageId
        }
        if (canvassParams?.customLoggingData != null) {
            params["custom_prop_info"] = canvassParams?.customLoggingData
        }
        Analytics.logEvent("canvass_comment_created", true, Config.EventTrigger.UNCATEGORIZED, params)

        // Swaps by reference to the optimistic Message that configureAndPostMessage created and
        // previewed.
        if (isStreamViewAttached()) view?.get()?.replaceUnpostedMessage(unpostedMessage, responseMessage)

        // Replies never trigger onCommentPosted. Only messages with a blank replyId do.
        if (!isMessageAReply(responseMessage)) {
            if (canvassParams?.streamEventsListener != null) {
                canvassParams?.streamEventsListener?.onCommentPosted(canvassParams!!, responseMessage)
            }
        }
    }

    private fun isMessageAReply(message: Message): Boolean {
        return !message.replyId.isNullOrBlank()
    }

    private fun isStreamViewAttached() = view?.get() != null

    /**
     * Polling is counted as active while the polling group holds any disposable.
     */
    private fun isSubscribedToPolling(): Boolean {
        return pollingCompositeDisposable.size() != 0
    }

    /**
     * Sends a top-level post. With a null context it returns before any request, so the view never
     * gets a success or failure callback for this message.
     */
    private fun postMessage(post: Post, unpostedMessage: Message, contextId: String?) {
        contextId ?: return
        val disposable = interactor.postMessage(contextId, post)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ response: PostResponse? ->
                    if (currentTotalMessageCount != -1) {
                        currentTotalMessageCount += 1
                        messageCountAfterFetching += 1
                    }
                    handlePostResponse(response, unpostedMessage, contextId)
                }, { throwable: Throwable ->
                    if (isStreamViewAttached()) {
                        // The throwable's message is passed on with !!. This call comes before the
                        // error code is chosen and the failure is reported.
                        view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)

                        // The no-network text is shown only when the device is offline at the
                        // moment of the error. Otherwise the generic error text is used.
                        var errorCode = R.string.canvass_error
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            errorCode = R.string.canvass_no_network
                        }

                        // log post failure with params
                        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_post", "fail")

                        Analytics.logEvent("canvass_compose_send_failed", true, Config.EventTrigger.UNCATEGORIZED, params)

                        view?.get()?.onPostMessageFailure(throwable, unpostedMessage, errorCode)
                    }
                })

        compositeDisposable.add(disposable)
    }

    private fun postMessageFailure(unPostedMessage: Message) {
        if (isStreamViewAttached()) view?.get()?.onPostMessageFailure(null, unPostedMessage, R.string.canvass_error)
    }

    /**
     * Sends a reply to messageId in the given context. Success passes a null context to
     * handlePostResponse, so the reply field of the response is read. On failure it also reapplies
     * the input types from the app config.
     */
    private fun postReply(post: Post, unpostedMessage: Message, contextId: String?, messageId: String?) {
        val disposable: Disposable = interactor.postReply(contextId, messageId, post)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ postResponse -> handlePostResponse(postResponse, unpostedMessage, null) },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)

                                var errorCode = R.string.canvass_error
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    errorCode = R.string.canvass_no_network
                                }

                                // log post failure with params
                                val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_post", "fail")
                                Analytics.logEvent("canvass_compose_send_failed", true, Config.EventTrigger.UNCATEGORIZED, params)

                                view?.get()?.onPostMessageFailure(throwable, unpostedMessage, errorCode)
                                // Update input types
                                view?.get()?.updateInputTypesBasedOnAppConfig()
                            }
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * Replaces the visible stream with a fresh page. The new-message baseline is reset to the
     * current total, so the badge starts from zero again.
     */
    private fun showStream(messages: List<Message>?) {
        if (messages == null || messages.isEmpty()) {
            if (isStreamViewAttached()) view?.get()?.onEmptyStream()
        } else {
            if (isStreamViewAttached()) {
                messageCountAfterFetching = currentTotalMessageCount
                view?.get()?.handleNewMessagesFromPolling(messages.toMutableList())
            }
        }
    }

    private fun unsubscribeFromPolling() {
        pollingCompositeDisposable.clear()
    }

    /**
     * Reports abuse with an optional reason. Top-level messages send an empty replied-message id,
     * and errors are handled only when a view is attached.
     */
    fun abuseVote(message: Message, reason: String?) {
        val repliedMessageId = if (message.isReply) message.replyId else ""
        val disposable = interactor.abuseVote(message.contextId, message, repliedMessageId, reason)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (vote) -> handleVoteResponse(vote) },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                                LoggingUtilsImpl.logHandledException(throwable)
                            }
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * Appends one clause to the stream tag query for each tag. For example, base Q with tags a and
     * b gives Q and (tag="a") and (tag="b"). An empty list returns the base unchanged, and with no
     * params the result starts with " and ".
     */
    @VisibleForTesting
    fun appendAdditionalTagsToSearchQuery(tags: List<String>): String {
        val tagsQuery = StringBuilder(getStreamByTagsQuery())
        for (tag in tags) {
            tagsQuery.append(" and ")
            tagsQuery.append("(")
            tagsQuery.append("tag")
            tagsQuery.append("=")
            tagsQuery.append('"')
            tagsQuery.append(tag)
            tagsQuery.append('"')
            tagsQuery.append(")")
        }
        return tagsQuery.toString()
    }

    /**
     * On success it only removes that user's messages from the view. The returned wrapper is
     * ignored.
     */
    fun blockNewUser(blockedUserId: String) {
        val disposable = interactor.blockNewUser(canvassUser.authorId, blockedUserId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ _: BlockedUsersWrapper ->
                    if (isStreamViewAttached()) view?.get()?.removeBlockedUserMessages(blockedUserId)
                },
                        { throwable -> if (isStreamViewAttached()) view?.get()?.onLoadError(throwable, R.string.canvass_error) })

        compositeDisposable.add(disposable)
    }

    /**
     * Only pending or running preview requests are cancelled. The URL lists are left as they are.
     */
    fun cancelSmartLinkRequest() {
        smartLinkDisposable.clear()
    }

    /**
     * Clears only the detected list. Resolved and failed URLs are kept.
     */
    fun clearDetectedUrls() {
        urlsDetected.clear()
    }

    /**
     * Removes the user's vote. After any vote response it tells streamEventsListener through
     * onClearVote. Top-level messages send an empty replied-message id.
     */
    fun clearVote(message: Message) {
        val repliedMessageId = if (message.isReply) message.replyId else ""
        val disposable = interactor.clearVote(message.contextId, message, repliedMessageId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (vote) ->
                    handleVoteResponse(vote)
                    canvassParams?.streamEventsListener?.onClearVote(canvassParams!!, message)
                },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                                LoggingUtilsImpl.logHandledException(throwable)
                            }
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * Sends a heartbeat for the given params' context. Success is ignored and errors are only
     * logged.
     */
    fun createHeartbeat(canvassParams: CanvassParams, heartbeat: Heartbeat) {
        val disposable = interactor.createHeartbeat(canvassParams.contextId, heartbeat)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ }, { throwable -> LoggingUtilsImpl.logHandledException(throwable) })
        compositeDisposable.add(disposable)
    }

    /**
     * Deletes a top-level comment. A null response leaves the view unchanged. Errors are handled
     * only while a view is attached.
     */
    fun deleteComment(message: Message) {
        val disposable = interactor.deleteComment(message.namespace, message.contextId, message.messageId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ response ->
                    if (response != null) {
                        handleDeleteResponse(message, response.message)
                    }
                }, { throwable: Throwable ->
                    if (isStreamViewAttached()) {

                        // comment has been removed from the context, remove it from the ui
                        if (throwable is HttpException && throwable.code() == 404) {
                            // A 404 counts as success: the message itself is passed as the
                            // response, so the view removes it and the listener is notified.
                            handleDeleteResponse(message, message)
                        } else {
                            view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                            LoggingUtilsImpl.logHandledException(throwable)
                            handleDeleteResponse(message, null)
                        }
                    }
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Deletes a reply the same way as deleteComment. The reply field of the PostResponse decides
     * success or failure.
     */
    fun deleteReply(message: Message) {
        val disposable = interactor.deleteReply(message.namespace, message.contextId,
                message.messageId, message.replyId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (_, reply): PostResponse -> handleDeleteResponse(message, reply) },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                // comment has been removed from the context, remove it from the ui
                                if (throwable is HttpException && throwable.code() == 404) {
                                    handleDeleteResponse(message, message)
                                } else {
                                    view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                                    LoggingUtilsImpl.logHandledException(throwable)
                                    handleDeleteResponse(message, null)
                                }
                            }
                        })

        compositeDisposable.add(disposable)
    }

    /**
     * Called as the user edits the compose text. Linkify marks web URLs as spans; each accepted
     * URL is recorded, and its span is removed so the text does not stay linked. Text with no
     * links clears all three URL lists. Only the last detected URL gets a preview, and only if it
     * has neither resolved nor failed before.
     */
    fun detectAndResolveLink(editText: EditText, fromPaste: Boolean) {
        val spannableText: Editable = editText.editableText
        Linkify.addLinks(editText, Linkify.WEB_URLS)
        val links = editText.urls

        if (links.isEmpty()) {
            urlsDetected.clear()
            urlsResolved.clear()
            urlsFailed.clear()
        } else {
            for (link in links) {
                val url = link.url
                if (UrlStringUtils.shouldIncludeUrl(url)) {
                    // isSpaceDetected must be called before the span is removed below, because it
                    // reads the span's end. A trailing space after any accepted link, or a paste,
                    // makes the next request go out with no delay.
                    if (isSpaceDetected(spannableText, link) || fromPaste) {
                        // If paste or space is detected, request the preview without delay
                        linkRequestDelay = 0
                    }

                    // Unlinkify edit text
                    spannableText.removeSpan(link)

                    if (!urlsDetected.contains(url)) {
                        urlsDetected.add(url)
                    }
                }
            }

            // log link detection event with params
            val params = Analytics.populateCommonParams(null, null, "cmmt_link", "detect link")
            params["context"] = contextId
            params["tags"] = CanvassParamsProvider.tags
            // Counts every URL detected since the lists were last cleared, not only those in this
            // call.
            params["count"] = urlsDetected.size
            Analytics.logEvent("canvass_compose_smartlink_detected", true, Config.EventTrigger.UNCATEGORIZED, params)


            if (urlsDetected.isNotEmpty()) {
                val lastUrl = urlsDetected[urlsDetected.size - 1]
                if (!urlsResolved.contains(lastUrl) && !urlsFailed.contains(lastUrl)) { // only resolve link if it's not resolved or failed before
                    try {
                        // The URL is lowercased with the English locale before the request, and
                        // that lowercased form is what getSmartLinkForPreview records as resolved
                        // or failed.
                        getSmartLinkForPreview(lastUrl.lowercase(Locale.ENGLISH), linkRequestDelay)
                        linkRequestDelay = LINK_PREVIEW_REQUEST_DELAY_IN_MS
                    } catch (t: Throwable) {
                        // log link preview failures
                        urlsFailed.add(lastUrl)
                        LoggingUtilsImpl.logHandledException(t)
                    }

                }
            }
        }
    }

    /**
     * Sends a down-vote and then tells streamEventsListener through onDownVote. Top-level messages
     * send an empty replied-message id.
     */
    fun downVote(message: Message) {
        val repliedMessageId = if (message.isReply) message.replyId else ""
        val disposable = interactor.downVote(message.contextId, message, repliedMessageId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (vote) ->
                    handleVoteResponse(vote)
                    canvassParams?.streamEventsListener?.onDownVote(canvassParams!!, message)
                },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                                LoggingUtilsImpl.logHandledException(throwable)
                            }
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * Fetches the client config. If the response has no config, the view is not notified. If the
     * request fails, the default config is installed and the view is notified as on success, so
     * the input types are always reapplied from some config.
     */
    fun getClientAppConfig() {
        if (!NetworkUtils.isNetworkAvailable(context) && isStreamViewAttached()) {
            view?.get()?.onLoadError(null, R.string.canvass_no_network)
            return
        }
        val disposable = interactor.getClientAppConfig()
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ wrapper ->
                    if (didAppConfigUpdateSuccessfully(wrapper) && isStreamViewAttached()) {
                        view?.get()?.handleAppConfigResponse()
                        // Update input types
                        view?.get()?.updateInputTypesBasedOnAppConfig()
                    }
                }, { t ->
                    // Logging
                    LoggingUtilsImpl.logHandledException(t)
                    // Fall back to the default config
                    appConfig.setupDefaultClientAppConfig()
                    if (isStreamViewAttached()) {
                        view?.get()?.handleAppConfigResponse()
                        // Update input types
                        view?.get()?.updateInputTypesBasedOnAppConfig()
                    }
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Loads the first page of comments and the header tags together with Single.zip, so the view
     * gets both or only an error. The header is an empty tag list unless enableJalviRex is true.
     * replySortBy, when set, overrides the reply sort, while sortBy stays the main sort.
     */
    fun getDataForCommentsScreen(sortBy: String?, jalviRex: List<String>) {
        if (!NetworkUtils.isNetworkAvailable(context) && isStreamViewAttached()) {
            view?.get()?.onLoadError(null, R.string.canvass_no_network)
            return
        }
        val namespace = canvassParams?.namespace
        val containTags = TagUtils.getContainTags(canvassParams?.unionWithTags ?: listOf())
        val filterTags = TagUtils.getFilterTags(canvassParams?.intersectionWithTags ?: listOf(), jalviRex)
        val newSort = canvassParams?.replySortBy?.value ?: sortBy

        // An empty index and an empty type ask for the first page of the default stream.
        val singleComments: Single<CanvassMessages> = interactor.getStreamWithRepliesByContext(contextId, namespace, sortBy, "", pageItemLimit,
                "", containTags, filterTags, newSort)
        var singleHeader: Single<CanvassContextTagsWrapper> =
            Single.just(CanvassContextTagsWrapper().apply { canvassContextTags = arrayListOf() })
        if (canvassParams?.enableJalviRex == true) {
             singleHeader = interactor.getTagsForContext(contextId, pageItemLimit)
        }

        val disposable = Single.zip(singleComments, singleHeader,
                BiFunction<CanvassMessages, CanvassContextTagsWrapper, StreamData> { canvassMessages, canvassContextTagsWrapper ->
                    StreamData(canvassMessages, canvassContextTagsWrapper)
                })
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ streamData: StreamData? ->
                    if (isStreamViewAttached() && streamData != null) {
                        val canvassReplies = streamData.canvassMessagesWrapper?.canvassMessages
                        // An empty replyId makes a fresh load with polling allowed start presence
                        // polling rather than reply-count polling.
                        handleCanvassStreamResponse(canvassReplies, "", sortBy, false)
                        view?.get()?.handleCommentsData(streamData)
                    }
                }) { t ->
                    if (isStreamViewAttached()) {
                        view?.get()?.onLoadError(t, R.string.canvass_error)
                    }
                }
        compositeDisposable.add(disposable)
    }

    /**
     * Returns the backing list itself, so later detections and clears show up in what the caller
     * holds.
     */
    fun getDetectedUrls(): List<String> = urlsDetected

    /**
     * Refreshes the signed-in user and UserAuthUtils.authStatus. This subscription is not added to
     * any disposable group, so unsubscribe does not cancel it. When showAuthenticationErrorUI is
     * true and a listener exists, a null user makes the given context be cast to Activity for the
     * sign-in prompt.
     */
    @SuppressLint("CheckResult")
    fun getLoggedInUserDetails(context: Context, showAuthenticationErrorUI: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(this.context) && isStreamViewAttached()) {
            if (showAuthenticationErrorUI) {
                view?.get()?.showErrorSnackBar(R.string.canvass_no_network)
            }
            return
        }

        interactor.getLoggedInUserDetails()
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (user) ->
                    if (user != null) {
                        // A user with a blank id is marked unverified and canvassUser is left
                        // unchanged. Only a non-blank id updates it and refreshes the view.
                        if (user.id.isNullOrBlank()) {
                            UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
                        } else {
                            UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.VERIFIED
                            canvassUser.authorName = user.displayName
                            canvassUser.authorId = user.id
                            canvassUser.authorImage = user.profileImage
                            if (isStreamViewAttached()) view?.get()?.updateUserInfo()
                        }
                    } else {
                        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
                        // The injected listener wins over the one in canvassParams. If neither
                        // exists, no sign-in prompt is shown.
                        val validUserAuthenticationListener = userAuthenticationListener
                                ?: canvassParams?.userAuthenticationListener

                        if (showAuthenticationErrorUI && validUserAuthenticationListener != null) {
                            validUserAuthenticationListener.userActionRequiresSignIn(context as Activity)
                        }
                    }
                }) { throwable ->
                    UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
                    if (isStreamViewAttached() && showAuthenticationErrorUI) {
                        view?.get()?.showErrorSnackBar(R.string.canvass_error)
                    }
                    // Errors carrying the interceptor's skipped-request code set the status to
                    // unverified but are not logged.
                    val isUnauthorizedCode = (throwable is HttpException
                            && throwable.code() == AuthenticationInterceptor.ERROR_SKIPPED_REQUEST)
                    if (!isUnauthorizedCode) {
                        LoggingUtilsImpl.logHandledException(throwable)
                    }
                }
    }

    /**
     * Fetches the deep-linked message named in the params. It reaches the view only when the
     * message is non-null.
     */
    fun getMessageForDeepLink(canvassParams: CanvassParams) {
        val disposable = interactor.getMessageDeeplinkResponse(canvassParams.namespace, canvassParams.contextId,
                canvassParams.deepLinkMessageId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ canvassMessageWrapper: CanvassMessageWrapper ->
                    if (canvassMessageWrapper.message != null && isStreamViewAttached()) {
                        view?.get()?.handleDeeplinkMessageResponse(canvassMessageWrapper.message)
                    }
                }) { throwable ->
                    if (isStreamViewAttached()) view?.get()?.onLoadError(throwable, R.string.canvass_error)
                }
        compositeDisposable.add(disposable)
    }

    /**
     * Loads older replies above the current ones. The page is reversed before addToTop, and a null
     * page adds an empty list. Errors are only logged, and no network check is made first.
     */
    fun getPreviousRepliesForAMessage(replyToMessageId: String?, index: String?) {
        val contextId = replyingToMessage?.contextId ?: contextId

        if (contextId != null && replyToMessageId != null) {
            val disposable = interactor.getRepliesForAMessage(contextId, replyToMessageId, PREVIOUS_SORT_TYPE, index, pageItemLimit)
                    .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                    .subscribe({ canvassReplies: CanvassReplies ->
                        val previousReplies = canvassReplies.canvassReplies?.asReversed() ?: mutableListOf<Message>()
                        view?.get()?.addToTop(previousReplies)
                    }, { throwable -> LoggingUtilsImpl.logHandledException(throwable) })

            this.compositeDisposable.add(disposable)
        }
    }

    /**
     * Fetches the deep-linked reply chain from the params. The false flag is passed to the view
     * with a non-null result.
     */
    fun getRepliesForDeepLink(canvassParams: CanvassParams) {
        val disposable = interactor.getReplyDeeplinkResponse(canvassParams.namespace, canvassParams.contextId,
                canvassParams.deepLinkMessageId, canvassParams.deepLinkReplyId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ canvassReplyDeeplink: CanvassReplyDeeplink ->
                    val canvassDeeplinkReplies = canvassReplyDeeplink.canvassReplyDeeplinks
                    if (canvassDeeplinkReplies != null && isStreamViewAttached()) {
                        view?.get()?.handleDeeplinkReplyResponse(canvassDeeplinkReplies, false)
                    }
                }) { throwable ->
                    if (isStreamViewAttached()) view?.get()?.onLoadError(throwable, R.string.canvass_error)
                }
        compositeDisposable.add(disposable)
    }

    /**
     * Returns an empty string before canvassParams is set. Otherwise the query is built from the
     * params by TagUtils.
     */
    @VisibleForTesting
    fun getStreamByTagsQuery(): String {
        return if (canvassParams == null) "" else TagUtils.getTagsByQuery(canvassParams!!)
    }

    /**
     * Public entry point that adds the network check and the default main-thread delivery before
     * calling the overload that takes a transformer.
     */
    fun getStreamWithRepliesByContext(sortBy: String?, index: String?, isLoadingOldMessages: Boolean,
                                      type: String?, containTags: String?, filterTags: String?) {
        if (!NetworkUtils.isNetworkAvailable(context) && isStreamViewAttached()) {
            view?.get()?.onLoadError(null, R.string.canvass_no_network)
            return
        }
        getStreamWithRepliesByContext(sortBy, index, isLoadingOldMessages, type, containTags, filterTags,
                Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle<CanvassMessages>())
    }

    /**
     * Runs the network check, then starts the tag-suggestion request.
     */
    fun getJalviRex(selectedTags: List<String>) {
        if (!NetworkUtils.isNetworkAvailable(context) && isStreamViewAttached()) {
            view?.get()?.onLoadError(null, R.string.canvass_no_network)
            return
        }
        getJalviRexSubscription(selectedTags)
    }

    internal fun handleMigrationData() {
        view?.get()?.handleMigrationData()
    }

    internal fun handleReadOnlyMode() {
        view?.get()?.handleReadOnlyMode()
    }

    /**
     * Starts a new stream. It copies the context and tag lists from the params and marks the
     * presenter as initialized. Both counts go back to -1, so the next presence poll seeds them
     * again instead of reporting a jump left over from the last stream.
     */
    fun initializeStreamPresenter(canvassParams: CanvassParams) {
        this.canvassParams = canvassParams
        this.intersectionWithTags = canvassParams.intersectionWithTags
        this.unionWithTags = canvassParams.unionWithTags
        this.selectedTags = canvassParams.selectedTags
        this.contextId = canvassParams.contextId
        this.isPresenterInitialized = true
        currentTotalMessageCount = -1
        messageCountAfterFetching = -1
    }

    /**
     * Returns true only when the character right after the span is a space. For example, "see
     * a.com now" has a space after a.com, so true. A URL that ends the text has spanEnd equal to
     * the length, so false.
     */
    @VisibleForTesting
    fun isSpaceDetected(spannableText: Editable, span: URLSpan?): Boolean {
        val spanEnd = spannableText.getSpanEnd(span)
        return spanEnd < spannableText.length && spannableText[spanEnd] == ' '
    }

    /**
     * Replaces only the params. The contextId and tag lists copied by initializeStreamPresenter
     * stay as they were.
     */
    fun setCanvassParams(canvassParams: CanvassParams?) {
        this.canvassParams = canvassParams
    }

    fun setIsPollingAllowed(isPollingAllowed: Boolean) {
        this.isPollingAllowed = isPollingAllowed
    }

    fun setReplyingToAuthor(replyingToAuthor: Author?) {
        this.replyingToAuthor = replyingToAuthor
    }

    /**
     * Attaches the view and the message being replied to. Passing null for replyingToMessage
     * brings reply posts and reply loads back to the presenter's own context.
     */
    fun setStreamViewValues(view: WeakReference<StreamView>?, replyingToMessage: Message?) {
        this.view = view
        this.replyingToMessage = replyingToMessage
    }

    /**
     * Posts only the first gif in the list. Nothing is posted, and no callback runs, when the list
     * is null or empty or when that gif has no images.
     */
    fun setUpAndPostGifMessage(gif: Gif, content: String?, replyToMessageId: String?) {
        val gifWrapper = if (gif.gifs != null && gif.gifs!!.isNotEmpty()) gif.gifs!![0] else null

        gifWrapper?.let { gifWrapper ->
            val post = Post()

            gifWrapper.gifImages?.let { gifImage ->
                val gifPostDetailsList: MutableList<PostDetails> = mutableListOf()
                val gifPostDetails = PostDetails().apply {
                    type = "IMAGE"
                    image = ImageMessageDetailsImage().apply {
                        url = gifImage.url
                        height = gifImage.height
                        width = gifImage.width
                        mimeType = "image/gif"
                        isAnimated = true
                    }
                    attribution = Attribution().apply {
                        source = TENOR_SOURCE
                    }

                    // image was assigned just above in this apply block, so it is non-null here.
                    image!!.imageMessageResolutions = gifImage.imageMessageResolutions
                    this.gifId = gif.id
                    this.gifSearchTerm = gif.searchTerm
                    image!!.videoResolutions = gifImage.videoResolutions
                }
                gifPostDetailsList.add(gifPostDetails)
                post.postDetailsList = gifPostDetailsList
                post.userText = content
                post.userLabels = view?.get()?.getSelectedUserLabels()
                configureAndPostMessage(post, replyToMessageId)
            }
        }
    }

    /**
     * Posts a link preview that has already been resolved. The resolved and detected URL lists are
     * then cleared for the next message, while failed URLs stay.
     */
    fun setUpAndPostLinkMessage(linkDetails: PostDetails, content: String?, replyToMessageId: String?) {
        val post = Post()
        val linkPostDetailsList: MutableList<PostDetails> = ArrayList(1)
        linkPostDetailsList.add(linkDetails)
        post.postDetailsList = linkPostDetailsList
        post.userText = content
        post.userLabels = view?.get()?.getSelectedUserLabels()
        configureAndPostMessage(post, replyToMessageId)

        urlsResolved.clear()
        urlsDetected.clear()
    }

    /**
     * A text post has an empty details list. Tags and context are added in
     * configureAndPostMessage.
     */
    fun setUpAndPostTextMessage(content: String?, replyToMessageId: String?) {
        val post = Post().apply {
            postDetailsList = ArrayList(1)
            userText = content
            userLabels = view?.get()?.getSelectedUserLabels()
        }
        configureAndPostMessage(post, replyToMessageId)
    }

    /**
     * Replaces any running poll, so at most one exists at a time. A non-blank replyId polls the
     * reply count for that thread, and otherwise presence polling starts. Whether the polling
     * interval is above 0 goes to the reply poll as enableUserActivity.
     */
    fun subscribe(replyId: String?, sortBy: String?, index: String?, excludeCurrentUser: Boolean) {
        if (isSubscribedToPolling()) {
            unsubscribeFromPolling()
        }
        val pollingEnabled = appConfig.pollingIntervalInSeconds > 0

        if (!replyId.isNullOrBlank()) {
            getNewRepliesCount(replyId, sortBy, index, excludeCurrentUser, pollingEnabled)
        } else {
            getNewCanvassPresence()
        }
    }

    /**
     * Cancels general and polling requests and keeps both groups usable for later adds.
     * Link-preview requests in smartLinkDisposable keep running.
     */
    fun unsubscribe() {
        compositeDisposable.clear()
        pollingCompositeDisposable.clear()
    }

    /**
     * Sends an up-vote and then tells streamEventsListener through onUpVote. Top-level messages
     * send an empty replied-message id.
     */
    fun upVote(message: Message) {
        val repliedMessageId = if (message.isReply) message.replyId else ""
        val disposable = interactor.upVote(message.contextId, message, repliedMessageId)
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
                .subscribe({ (vote) ->
                    handleVoteResponse(vote)
                    canvassParams?.streamEventsListener?.onUpVote(canvassParams!!, message)
                },
                        { throwable: Throwable ->
                            if (isStreamViewAttached()) {
                                view?.get()?.handleAuthenticationErrorDuringUserAction(throwable.message!!)
                                LoggingUtilsImpl.logHandledException(throwable)
                            }
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * Polls presence for the visible messages at a fixed interval. With an interval of 30, the
     * first request goes out after 30 s and then every 30 s. Each tick reads the visible messages
     * from the view, or uses an empty map if the view is gone. Failures go through exponential
     * retry. It returns early when the params, namespace or context is missing.
     */
    @VisibleForTesting
    fun getNewCanvassPresence(scheduler: Scheduler?) {
        val canvassParams = canvassParams ?: return
        val namespace = canvassParams.namespace ?: return
        val contextId = canvassParams.contextId ?: return

        val containTags = TagUtils.getContainTags(canvassParams.unionWithTags ?: listOf())

        // the initial delay and the period are both the polling interval
        val minimumDelay = appConfig.pollingIntervalInSeconds

        val disposable = Observable.interval(minimumDelay.toLong(), appConfig.pollingIntervalInSeconds.toLong(), TimeUnit.SECONDS, scheduler)
                .flatMap {
                    val visibleMessagesMap = view?.get()?.getVisibleMessagesMap(true, false) ?: mapOf()
                    val messageIds: MessageIds = MessageIds(visibleMessagesMap)
                    interactor.getCanvassPresence(namespace, contextId,
                            messageIds, containTags)
                            .toObservable()
                            .map { canvassPresenceWrapper -> canvassPresenceWrapper }
                }
                .compose(Rx3Transformers.applySchedulersSubscribeOnMainObserveOnMainObservable())
                .compose(Rx3Transformers.applyExponentialRetryObservable())
                .subscribe(
                        { (presence) ->
                            if (isStreamViewAttached() && presence != null) {
                                val presenceMap = presence.positionPresenceMap ?: mapOf()
                                if (presenceMap.isNotEmpty()) {
                                    view?.get()?.updateVisibleMessages(presenceMap)
                                }

                                // update or override the message count
                                if (currentTotalMessageCount == -1) {
                                    currentTotalMessageCount = presence.messageCount
                                    messageCountAfterFetching = presence.messageCount
                                } else {
                                    currentTotalMessageCount = presence.messageCount
                                    val newMessageCount = StreamPresenterUtils.calculateNewMessageCount(messageCountAfterFetching, currentTotalMessageCount)
                                    view?.get()?.handleNewMessageCount(newMessageCount, presence.typingUsersCount, presence.readingUsersCount)
                                }
                            }
                        },
                        { throwable -> LoggingUtilsImpl.logHandledException(throwable) }
                )

        pollingCompositeDisposable.add(disposable)
    }

    /**
     * Loads a page of the stream through the given transformer, which sets where the work runs and
     * where results arrive. A null index does nothing, and an empty index means the first page.
     * Results are used only when type is blank. Errors reach the view only for a first page (blank
     * index) of the default type.
     */
    fun getStreamWithRepliesByContext(sortBy: String?, index: String?, isLoadingOldMessages: Boolean,
                                      type: String?, containTags: String?, filterTags: String?,
                                      singleTransformer: SingleTransformer<CanvassMessages, CanvassMessages>?) {
        if (index == null) return
        val namespace = canvassParams?.namespace
        val newSort = canvassParams?.replySortBy?.value ?: sortBy

        val disposable = interactor.getStreamWithRepliesByContext(contextId, namespace, sortBy, index, pageItemLimit,
                type, containTags, filterTags, newSort)
                .compose(singleTransformer)
                .subscribe({ canvassMessages: CanvassMessages ->
                    val messages = canvassMessages.canvassMessages
                    if (type.isNullOrBlank()) {
                        if (isStreamViewAttached()) {
                            // Unlike the reply path, the reading-users count here comes from
                            // userActivityNotification.
                            view?.get()?.handleTotalMessageCount(canvassMessages.totalMessageCount?.count
                                    ?: 0, canvassMessages.userActivityNotification?.readingUsersCount ?: 0)
                        }
                        handleCanvassStreamResponse(messages, "", sortBy, isLoadingOldMessages)
                    }
                },
                        { throwable ->
                            if (isStreamViewAttached()) {
                                if (index.isNullOrBlank()) {
                                    if (type.isNullOrBlank()) {
                                        view?.get()?.onLoadError(throwable, R.string.canvass_error)
                                    }
                                }
                            }
                        })

        compositeDisposable.add(disposable)
    }


    private fun handleVoteResponse(vote: Vote?) {
    }
}

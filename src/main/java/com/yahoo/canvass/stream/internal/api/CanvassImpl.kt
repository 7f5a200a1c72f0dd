package com.yahoo.canvass.stream.internal.api

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.performance.PerformanceUtil
import com.yahoo.canvass.api.Canvass
import com.yahoo.canvass.stream.cache.CanvassCache
import com.yahoo.canvass.stream.data.entity.count.CanvassMessagesCount
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.post.Post
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter
import com.yahoo.canvass.stream.ui.view.activity.CanvassActivity
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.enums.SortType
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.TagUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMeta
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel
import com.yahoo.mobile.client.share.crashmanager.YCrashManager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins

import java.util.concurrent.RejectedExecutionException

/**
 * Entry point to the Stream SDK. Add Stream SDK as a dependency and access
 * various APIs exposed by the SDK.
 */
class CanvassImpl(config: Canvass.Config) : Canvass {

    private val context: Context
    private val userAuthenticationListener: UserAuthenticationListener?
    private val streamPresenter: StreamPresenter
    private val canvassCache: CanvassCache
    private val canvassUser: CanvassUser
    private val utilityInteractor: UtilityInteractor
    private val streamInteractor: StreamInteractor
    private val authorStore: AuthorStore
    private val userProfileApi: UserProfileApi

    init {
        // Throws NullPointerException if the config has no context.
        context = config.context!!
        userAuthenticationListener = config.userAuthenticationListener

        // The elapsed time covers injection, crash tags and the error handler, in milliseconds. It
        // is recorded under CANVASS_SDK_INIT.
        val startTime: Long = SystemClock.elapsedRealtime()

        // The call that takes config comes first. The argument-less calls after it fetch the
        // component from CanvassInjector.
        CanvassInjector.getDaggerStreamComponent(config).inject(this)
        streamPresenter = CanvassInjector.getDaggerStreamComponent().streamPresenter()
        canvassCache = CanvassInjector.getDaggerStreamComponent().canvassCache()
        canvassUser = CanvassInjector.getDaggerStreamComponent().canvassUser()
        utilityInteractor = CanvassInjector.getDaggerStreamComponent().utilityInteractor()
        streamInteractor = CanvassInjector.getDaggerStreamComponent().streamInteractor()
        authorStore = CanvassInjector.getDaggerStreamComponent().authorStore()
        userProfileApi = CanvassInjector.getDaggerStreamComponent().userProfileApi()

        addYCMTags()
        addGlobalErrorHandler()

        PerformanceUtil.setExtraCustomParams(CANVASS_SDK_INIT, SystemClock.elapsedRealtime() - startTime)
    }

    /**
     * Installs a handler only when none is set, so a handler the host app already gave RxJava is
     * never replaced. If the app sets one later, it overrides this one.
     */
    private fun addGlobalErrorHandler() {
        if (RxJavaPlugins.getErrorHandler() == null) {
            RxJavaPlugins.setErrorHandler { throwable: Throwable ->
                val e: Throwable? = if (throwable is UndeliverableException) {
                    throwable.cause
                } else {
                    throwable
                }
                if (e is InterruptedException || e is RejectedExecutionException) {
                    // Interrupted or rejected work is only logged, not passed to the uncaught exception handler
                    LoggingUtilsImpl.logHandledException(throwable)
                    return@setErrorHandler
                }
                // Every other error goes to the current thread's uncaught exception handler. If
                // that handler is null, the error is silently dropped.
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), throwable)
            }
        }
    }

    private fun addYCMTags() {
        // The version is a literal string attached to crash reports. It is not read from anywhere
        // else.
        YCrashManager.addTags(mapOf(Pair("canvass_sdk_version", "16.6.0")))
    }

    private fun constructMessage(canvassParams: CanvassParams): Message {
        // The SDK is used to either upvote/downvote/report/delete a reply or comment.
        // For a reply, deep_link_reply_id is set.
        val post = Post()
        val message = Message(post, canvassUser)
        message.contextId = canvassParams.contextId
        message.messageId = canvassParams.messageId
        message.namespace = canvassParams.namespace
        // For a reply the two ids are swapped. The reply id becomes messageId and the caller's
        // messageId becomes replyId. Example: messageId "A" with deepLinkReplyId "B" gives
        // message.messageId "B" and message.replyId "A".
        if (!canvassParams.deepLinkReplyId.isNullOrBlank()) {
            message.messageId = canvassParams.deepLinkReplyId
            message.replyId = canvassParams.messageId
        }
        return message
    }

    private fun getScreeName(canvassParams: CanvassParams) =
            if (canvassParams.deepLinkMessageId.isNullOrBlank()) {
                ScreenName.COMMENTS
            } else {
                // With no deepLinkMessageId the screen is COMMENTS. With one, it is DEEPLINK only
                // when deepLinkReplyId is blank and deeplinkScreenName is not already
                // REPLY_DEEPLINK. Any other case gives REPLY_DEEPLINK.
                if (canvassParams.deepLinkReplyId.isNullOrBlank() && canvassParams.deeplinkScreenName != ScreenName.REPLY_DEEPLINK) ScreenName.DEEPLINK
                else ScreenName.REPLY_DEEPLINK
            }

    private fun requireUserAuthenticationListener(canvassParams: CanvassParams) {
        // Passes if either the SDK-level listener or the one in these params is set. Throws only
        // when both are null.
        if (userAuthenticationListener == null && canvassParams.userAuthenticationListener == null) {
            throw IllegalStateException("Authentication listener cannot be null")
        }
    }

    private fun verifyData(canvassParams: CanvassParams) {
        // messageId is checked for both null and blank. namespace and contextId are checked only
        // for blank.
        if (canvassParams.messageId.isNullOrBlank()) {
            throw IllegalArgumentException("Message Id cannot be null/empty")
        }

        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }

        if (canvassParams.contextId.isBlank()) {
            throw IllegalArgumentException("Context Id cannot be empty")
        }
    }


    /**
     * Create a Stream fragment based on the CanvassParams provided.
     * This helps in launching the Stream screen inside an Activity. Client needs to replace the
     * fragment placeholder with the StreamFragment. This method requires a userAuthenticationListener
     * set either during SDK initialization or in the CanvassParams.
     *
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     * @return StreamFragment
     */
    override fun createStreamFragment(canvassParams: CanvassParams): StreamFragment {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }

        requireUserAuthenticationListener(canvassParams)

        CanvassParamsProvider.canvassParams = canvassParams
        // screenName is assigned after setCanvassParams has already received the same object.
        canvassParams.screenName = getScreeName(canvassParams)
        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
        // Only the cache key is passed on. The screen consumes the params by looking them up under
        // this key.
        val key = canvassCache.put(canvassParams)

        return StreamFragment.newInstance(key)
    }

    /**
     * Deletes the specified message
     *
     * @param canvassParams CanvassParams that requires messageId to delete the appropriate message.
     */
    override fun deleteMessage(canvassParams: CanvassParams) {
        verifyData(canvassParams)
        // Each action path requests the logged-in user's details before acting. Every path uses
        // the same context and false.
        streamPresenter.getLoggedInUserDetails(context, false)

        // Building the message first matters because messageId and deepLinkReplyId are nulled
        // right after.
        val message = constructMessage(canvassParams)
        // Must be read before deepLinkReplyId is cleared below, or every reply would be deleted as
        // a comment.
        val isReply: Boolean = !canvassParams.deepLinkReplyId.isNullOrBlank()
        // These ids are cleared only after constructMessage has copied them into the message. The
        // params are then handed to the presenter without a target message id.
        canvassParams.deepLinkReplyId = null
        canvassParams.messageId = null
        streamPresenter.setCanvassParams(canvassParams)

        if (isReply) {
            streamPresenter.deleteReply(message)
        } else {
            streamPresenter.deleteComment(message)
        }

        val commonParams = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_delete", "delete")
        val map = Analytics.populateStreamActionInfo(message, commonParams, 0)
        Analytics.logEvent("canvass_stream_delete_tap", true, Config.EventTrigger.TAP, map)
    }

    /**
     * Get stream total and new message counts for given contextId and namespace.
     *
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     * @return Observable of MessagesCount
     */
    override fun getCanvassMessageCount(canvassParams: CanvassParams): Observable<CanvassMessagesCount> {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }

        val containTags = TagUtils.getContainTags(canvassParams.unionWithTags)
        val filterTags = TagUtils.getFilterTags(canvassParams.intersectionWithTags)

        // Always sorted by NEWEST, whatever sort the params carry. Tags are taken from the union
        // and intersection tag sets.
        return streamInteractor.pollForNewMessageCount(canvassParams.contextId, canvassParams.namespace,
                SortType.NEWEST.toString(), "", false, true, true, containTags, filterTags)
    }

    /**
     * Get new message count for given context Id, namespace and timestamp.
     *
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     * @param timestamp Timestamp when the conversation screen was last read by the user.
     * @return Observable of new messages since [timestamp]
     */
    override fun getNewMessageCount(canvassParams: CanvassParams, timestamp: Long): Observable<Int> {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }
        @Suppress("UNCHECKED_CAST")
        return utilityInteractor.getNewMessageCount(canvassParams, timestamp) as Observable<Int>
    }

    /**
     * Get total message count for given context Id and namespace.
     *
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     * @return Single of total message count
     */
    override fun getTotalMessageCount(canvassParams: CanvassParams): Single<Int> {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }
        @Suppress("UNCHECKED_CAST")
        return utilityInteractor.getTotalMessageCount(canvassParams) as Single<Int>
    }

    override fun getUserActivityMeta(userId: String, canvassParams: CanvassParams): Single<UserActivityMeta> {
        // Unlike the other entry points, this does not check that namespace is blank.
        return userProfileApi.getUserActivityMeta(userId, canvassParams.region, canvassParams.lang, canvassParams.namespace)
                .map { response -> response.userActivity }
    }

    /**
     * Load the stream carousel view.
     *
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     * @param carouselView Carousel view where the top messages will be displayed.
     */
    override fun initializeCarousel(canvassParams: CanvassParams, carouselView: Carousel) {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }
        requireUserAuthenticationListener(canvassParams)

        carouselView.initializeCarousel(canvassParams, this)
    }

    /**
     * Launches the CanvassActivity with the input canvassParams.
     *
     * @param activity Current application activity
     * @param canvassParams CanvassParams required for initiating the internal calls for fetching
     *                      stream messages.
     */
    override fun launchCanvassActivity(activity: Activity, canvassParams: CanvassParams) {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }
        requireUserAuthenticationListener(canvassParams)

        CanvassParamsProvider.canvassParams = canvassParams
        canvassParams.screenName = getScreeName(canvassParams)
        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
        val key = canvassCache.put(canvassParams)

        val intent = Intent(activity, CanvassActivity::class.java)
        intent.putExtra("canvass_cache_key", key)
        // A failed launch is only logged. The caller gets no exception and no return value to
        // detect it.
        try {
            activity.startActivity(intent)
        } catch (exception: Exception) {
            LoggingUtilsImpl.logHandledException(exception)
        }
    }

    /**
     * Launches the UserProfileActivity with the input canvassParams.
     *
     * @param activity - instance of the activity that is invoking this module
     * @param canvassParams - parameters required for initiating the internal calls for fetching stream messages.
     * @param author - selected user's Author object
     */
    override fun launchUserProfileActivity(activity: Activity, author: Author, canvassParams: CanvassParams) {
        if (canvassParams.namespace.isBlank()) {
            throw IllegalArgumentException("Namespace cannot be empty")
        }
        requireUserAuthenticationListener(canvassParams)
        // The author id is checked after the namespace and listener checks. Unlike the stream
        // screens, screenName is not set on this path.
        if (author.id.isNullOrBlank()) {
            throw IllegalArgumentException("Author id cannot be empty")
        }
        CanvassParamsProvider.canvassParams = canvassParams
        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
        UserProfileActivity.start(activity, canvassParams, author)
    }

    /**
     * Report a particular comment or reply based on the input to the API.
     *
     * @param canvassParams CanvassParams that requires messageId to report the appropriate
     *                      message.
     * @param reportReason Reason for reporting a message.
     */
    override fun reportMessage(canvassParams: CanvassParams, reportReason: String) {
        verifyData(canvassParams)
        streamPresenter.getLoggedInUserDetails(context, false)
        val message = constructMessage(canvassParams)
        // Unlike deleteMessage, there is no reply/comment branch here. abuseVote receives the
        // message with ids already swapped for a reply.
        canvassParams.deepLinkReplyId = null
        canvassParams.messageId = null
        streamPresenter.setCanvassParams(canvassParams)
        streamPresenter.abuseVote(message, reportReason)

        val commonParams = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_abuse", "abuse")
        val map = Analytics.populateStreamActionInfo(message, commonParams, 0)
        Analytics.logEvent("canvass_stream_report_abuse_tap", true, Config.EventTrigger.TAP, map)
    }

    /**
     * Fetches the logged in user's details, or logs in if the presenter is not initialized yet.
     */
    @SuppressLint("CheckResult")
    override fun userSignedIn() {
        // If the presenter is ready, it refreshes the user's details. Otherwise it goes through
        // utilityInteractor.login(). The result of that call is ignored, hence CheckResult is
        // suppressed.
        if (streamPresenter.isPresenterInitialized) {
            streamPresenter.getLoggedInUserDetails(context, false)
        } else {
            utilityInteractor.login()
        }
    }

    /**
     * Use this method if a user has signed out of the application. Clears the user's details
     * and resets the auth status.
     */
    override fun userSignedOut() {
        canvassUser.clearCanvassUserDetails()
        // Sign-out leaves the status UNVERIFIED, the same state every launch path sets before
        // showing a screen.
        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
    }

    /**
     * Vote on a particular comment or reply based on the input to the API.
     *
     * @param canvassParams CanvassParams that requires messageId to vote on the appropriate
     *                      message.
     * @param upvote True if vote type is upvote. False for downvote.
     */
    override fun voteOnMessage(canvassParams: CanvassParams, upvote: Boolean) {
        verifyData(canvassParams)
        streamPresenter.getLoggedInUserDetails(context, false)
        val message = constructMessage(canvassParams)
        // Same ordering rule as deleteMessage: the ids are copied into the message before they are
        // nulled.
        canvassParams.deepLinkReplyId = null
        canvassParams.messageId = null

        val vote = if (upvote) "vote up" else "vote down"
        val commonParams = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_vote", vote)
        // The map is built before the vote call and then gets one extra key, "upvoted" or
        // "downvoted", depending on direction.
        val map = Analytics.populateStreamActionInfo(message, commonParams, 0)

        streamPresenter.setCanvassParams(canvassParams)

        if (upvote) {
            streamPresenter.upVote(message)
            map["upvoted"] = vote
            Analytics.logEvent("canvass_stream_upvote_tap", true, Config.EventTrigger.TAP, map)
        } else {
            streamPresenter.downVote(message)
            map["downvoted"] = vote
            Analytics.logEvent("canvass_stream_downvote_tap", true, Config.EventTrigger.TAP, map)
        }
    }

    companion object {
        private const val CANVASS_SDK_INIT = "CanvassSDKInit"
    }
}

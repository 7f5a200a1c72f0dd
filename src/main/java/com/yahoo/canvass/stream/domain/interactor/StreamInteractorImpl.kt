/*
 * Wraps the comment-stream network service behind the StreamInteractor contract, so callers never
 * pass locale or the default namespace themselves. Each request forwards its arguments to the
 * injected CanvassApi and adds region and lang, read from CanvassParamsProvider at call time. Many
 * calls also add the provider's namespace, while others take a namespace argument. The
 * count-polling methods build RxJava interval streams on a scheduler made from the injected
 * executor, with the tick period taken from the injected ClientAppConfig. The fields are filled by
 * field injection, so none of the methods may run until injection has finished.
 */
package com.yahoo.canvass.stream.domain.interactor

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfigWrapper
import com.yahoo.canvass.stream.data.entity.count.CanvassMessagesCount
import com.yahoo.canvass.stream.data.entity.count.CanvassRepliesCount
import com.yahoo.canvass.stream.data.entity.gif.GifStream
import com.yahoo.canvass.stream.data.entity.heartbeat.Heartbeat
import com.yahoo.canvass.stream.data.entity.heartbeat.HeartbeatResponse
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.mute.BlockedUsersWrapper
import com.yahoo.canvass.stream.data.entity.post.Post
import com.yahoo.canvass.stream.data.entity.post.PostResponse
import com.yahoo.canvass.stream.data.entity.post.SmartLinkResponseWrapper
import com.yahoo.canvass.stream.data.entity.presence.CanvassPresenceWrapper
import com.yahoo.canvass.stream.data.entity.presence.MessageIds
import com.yahoo.canvass.stream.data.entity.stream.CanvassContextTagsWrapper
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessageWrapper
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessages
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplies
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplyDeeplink
import com.yahoo.canvass.stream.data.entity.user.UserResponseWrapper
import com.yahoo.canvass.stream.data.entity.vote.AbuseVote
import com.yahoo.canvass.stream.data.entity.vote.ClearVote
import com.yahoo.canvass.stream.data.entity.vote.DownVote
import com.yahoo.canvass.stream.data.entity.vote.UpVote
import com.yahoo.canvass.stream.data.service.CanvassApi
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.widget.jalvirex.data.entity.CanvassJalviRexWrapper

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Field-injected implementation whose methods return cold Single or Observable values; no request
 * is sent until a caller subscribes to the returned stream.
 */
class StreamInteractorImpl @Inject constructor() : StreamInteractor {
    /**
     * Service that builds every request; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var canvassApi: CanvassApi

    /**
     * Source of pollingIntervalInSeconds, which sets both the first delay and the period of the
     * polling streams.
     */
    @Inject
    lateinit var _clientAppConfig: ClientAppConfig

    /**
     * Executor turned into an RxJava Scheduler each time one of the scheduler-less polling
     * overloads is called.
     */
    @Inject
    lateinit var providedThreadPool: Executor

    /**
     * A null, empty or whitespace-only replyId votes on the top-level comment; any other value
     * votes on that reply under message.messageId.
     */
    override fun upVote(contextId: String?, message: Message, replyId: String?): Single<UpVote> =
        if (replyId.isNullOrBlank()) canvassApi.upVoteOnComment(contextId, message.namespace, message.messageId, region, lang)
            else canvassApi.upVoteOnReply(contextId, message.namespace, message.messageId, replyId, region, lang)

    /**
     * Uses the same comment-or-reply choice as upVote, so a blank replyId such as "  " targets the
     * parent comment.
     */
    override fun downVote(contextId: String?, message: Message, replyId: String?): Single<DownVote> =
        if (replyId.isNullOrBlank()) canvassApi.downVoteOnComment(contextId, message.namespace, message.messageId, region, lang) else
            canvassApi.downVoteOnReply(contextId, message.namespace, message.messageId, replyId, region, lang)

    /**
     * Undoes the caller's vote on the comment or reply, using the same blank-replyId rule as the
     * other vote calls.
     */
    override fun clearVote(contextId: String?, message: Message, replyId: String?): Single<ClearVote> =
        if (replyId.isNullOrBlank()) canvassApi.clearVoteOnComment(contextId, message.namespace, message.messageId, region, lang)
            else canvassApi.clearVoteOnReply(contextId, message.namespace, message.messageId, replyId, region, lang)

    /**
     * This function is used to flag a comment/reply of type [message] as abused, specifying the [reason] by [contextId].
     * If [replyId] is not null or blank, the voting will be on reply, else it will be on comment directly.
     */
    override fun abuseVote(contextId: String?, message: Message, replyId: String?, reason: String?): Single<AbuseVote>
            = if (replyId.isNullOrBlank()) canvassApi.abuseVoteOnComment(contextId, message.namespace, message.messageId, reason, region, lang)
                    else canvassApi.abuseVoteOnReply(contextId, message.namespace, message.messageId, replyId, reason, region, lang)

    override fun getJalviRex(query: String?): Single<CanvassJalviRexWrapper> =
        canvassApi.getJalviRex(query, region, lang)

    /**
     * Depends only on the current region and lang; the service decides which user counts as logged
     * in.
     */
    override fun getLoggedInUserDetails(): Single<UserResponseWrapper> =
        canvassApi.getLoggedInUserDetails(region, lang)

    override fun blockNewUser(userId: String?, blockedUserId: String?): Single<BlockedUsersWrapper> =
        canvassApi.blockNewUser(userId, blockedUserId, region, lang)

    override fun getClientAppConfig(): Single<ClientAppConfigWrapper> =
        canvassApi.getClientAppConfig(region, lang)

    /**
     * Unlike getNewMessageCount, this takes no namespace argument and uses the provider's
     * namespace. The Single is turned into an Observable so it can be returned from a flatMap
     * inside the polling stream.
     */
    private fun getNewRepliesCount(
            contextId: String?,
            replyToMessageId: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enableUserActivity: Boolean
    ): Observable<CanvassRepliesCount> =
        canvassApi.getNewRepliesCount(
                contextId, namespace, replyToMessageId, sortBy, index, region, lang,
                excludeCurrentUser, enableUserActivity).toObservable()

    /**
     * The namespace parameter shadows the class property, so the caller's value is sent, even when
     * it is null.
     */
    private fun getNewMessageCount(
            contextId: String?,
            namespace: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enableUserActivity: Boolean,
            containTags: String?,
            filterTags: String?
    ): Observable<CanvassMessagesCount> =
        canvassApi.getNewMessageCount(contextId, namespace, sortBy, index, region, lang,
                excludeCurrentUser, enableUserActivity, containTags, filterTags).toObservable()

    /**
     * Convenience overload that builds a scheduler from the injected executor and delegates to the
     * overload that takes a scheduler.
     */
    override fun pollForNewRepliesCount(
            contextId: String?,
            replyToMessageId: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enableUserActivity: Boolean
    ): Observable<CanvassRepliesCount> {
        // A new Scheduler wrapper is made on every call, but every wrapper runs on the same shared
        // executor.
        val scheduledExecutor = Schedulers.from(providedThreadPool)
        return pollForNewRepliesCount(
            contextId, replyToMessageId, sortBy, index, excludeCurrentUser, enableUserActivity,
            scheduledExecutor)
    }

    /**
     * Same delegation as the replies overload; enablePolling is passed through unchanged and
     * decides whether the result repeats.
     */
    override fun pollForNewMessageCount(
            contextId: String?,
            namespace: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enablePolling: Boolean,
            enableUserActivity: Boolean,
            containTags: String?,
            filterTags: String?
    ): Observable<CanvassMessagesCount> {
        val scheduledExecutor = Schedulers.from(providedThreadPool)
        return pollForNewMessageCount(contextId, namespace, sortBy, index, excludeCurrentUser,
                enablePolling, enableUserActivity, containTags, filterTags, scheduledExecutor)
    }

    /**
     * With a polling interval of 30, the first request goes out 30 seconds after subscription and
     * then every 30 seconds. There is no request at time zero, and the stream never completes by
     * itself.
     */
    override fun pollForNewRepliesCount(
            contextId: String?,
            replyToMessageId: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enableUserActivity: Boolean,
            scheduler: Scheduler
    ): Observable<CanvassRepliesCount> {
        // Because the tick source is merged through flatMap, a request that is slower than the
        // interval can overlap the next one, and replies may arrive out of order.
        return Observable.interval(_clientAppConfig.pollingIntervalInSeconds.toLong(), _clientAppConfig.pollingIntervalInSeconds.toLong(),
                TimeUnit.SECONDS, scheduler)
                .flatMap {
                    // Each tick creates a fresh request, so values such as index are fixed when
                    // polling starts and are never updated later.
                    getNewRepliesCount(contextId, replyToMessageId, sortBy, index,
                            excludeCurrentUser, enableUserActivity)
                }
    }

    /**
     * When enablePolling is false, the result is one request that emits a single count and then
     * completes. When it is true, the result is an endless timed stream.
     */
    override fun pollForNewMessageCount(
            contextId: String?,
            namespace: String?,
            sortBy: String?,
            index: String?,
            excludeCurrentUser: Boolean,
            enablePolling: Boolean,
            enableUserActivity: Boolean,
            containTags: String?,
            filterTags: String?,
            scheduler: Scheduler
    ): Observable<CanvassMessagesCount> {
        // Declared as var so it can be replaced by the timed stream below while still referring to
        // the plain request.
        var interval = getNewMessageCount(contextId, namespace, sortBy, index, excludeCurrentUser,
                enableUserActivity, containTags, filterTags)

        if (enablePolling) {
            // every tick re-subscribes to the same count request
            val observable = interval
            // The flatMap lambda uses the captured val and not the var. A lambda that read the var
            // would see the reassigned interval stream and nest timers inside timers. Example:
            // with a 10-second interval, requests go out at 10, 20 and 30 seconds and so on.
            interval = Observable.interval(_clientAppConfig.pollingIntervalInSeconds.toLong(),
                    _clientAppConfig.pollingIntervalInSeconds.toLong(),
                    TimeUnit.SECONDS, scheduler).flatMap { observable }
        }
        return interval
    }

    override fun getMessageDeeplinkResponse(
            namespace: String?,
            contextId: String?,
            messageId: String?
    ): Single<CanvassMessageWrapper> {
        // Fetches a single comment by id, for example to open a deep link, in the caller's
        // namespace plus the current region and language.
        return canvassApi.getMessageDeeplinkResponse(namespace, contextId, messageId, region, lang)
    }

    override fun getReplyDeeplinkResponse(
            namespace: String?,
            contextId: String?,
            messageId: String?,
            replyId: String?
    ): Single<CanvassReplyDeeplink> {
        // Like the message deep link, but also names a reply under messageId.
        return canvassApi.getReplyDeeplinkResponse(namespace, contextId, messageId, replyId, region, lang)
    }

    /**
     * The namespace comes from the provider and not from the caller. The final true is a fixed
     * value that callers cannot change.
     */
    override fun getStreamByContext(
            contextId: String?,
            sortBy: String?,
            index: String?,
            count: Int,
            type: String?
    ): Single<CanvassMessages> = canvassApi.getStreamByContext(contextId, namespace, sortBy, index, count, region, lang, type, true)

    /**
     * Takes namespace explicitly and also sends the same fixed true, along with the tag filters
     * and the reply sort order.
     */
    override fun getStreamWithRepliesByContext(
            contextId: String?,
            namespace: String?,
            sortBy: String?,
            index: String?,
            count: Int,
            type: String?,
            containTags: String?,
            filterTags: String?,
            replySortBy: String?
    ): Single<CanvassMessages> =
        canvassApi.getStreamWithRepliesByContext(contextId, namespace, sortBy, index, count, region, lang, type,
            true, containTags, filterTags, replySortBy)

    override fun getSmartLink(url: String?): Single<SmartLinkResponseWrapper> =
            canvassApi.getSmartLink(url, region, lang)

    /**
     * Each page asks for at most Constants.GIF_SELECTOR_PAGE_LIMIT items, and offset selects which
     * page is returned.
     */
    override fun getPopularGifs(offset: String?): Single<GifStream> =
            canvassApi.getPopularGifs(region, lang, offset, Constants.GIF_SELECTOR_PAGE_LIMIT)

    /**
     * Uses the same page size and offset scheme as getPopularGifs, limited to searchTerm.
     */
    override fun searchGifs(searchTerm: String?, offset: String?): Single<GifStream> =
            canvassApi.searchGifs(searchTerm, region, lang, offset, Constants.GIF_SELECTOR_PAGE_LIMIT)

    override fun getRepliesForAMessage(
            contextId: String?,
            messageId: String?,
            sortBy: String?,
            index: String?,
            count: Int
    ): Single<CanvassReplies> =
            canvassApi.getRepliesForAMessage(contextId, namespace, messageId, sortBy, index, count, region, lang)

    override fun postMessage(contextId: String?, post: Post): Single<PostResponse> =
            canvassApi.postMessage(contextId, namespace, post, region, lang)

    override fun postReply(contextId: String?, messageId: String?, post: Post): Single<PostResponse> =
            canvassApi.postReply(contextId, namespace, messageId, post, region, lang)

    /**
     * The signature takes namespace first, but the service expects contextId first, so the
     * arguments are swapped here; changing this order would send ids in the wrong fields.
     */
    override fun deleteComment(namespace: String?, contextId: String?, messageId: String?): Single<PostResponse> =
            canvassApi.deleteComment(contextId, namespace, messageId, region, lang)

    /**
     * Uses the same namespace and contextId swap as deleteComment, with replyId added after
     * messageId.
     */
    override fun deleteReply(
            namespace: String?,
            contextId: String?,
            messageId: String?,
            replyId: String?
    ): Single<PostResponse> =
            canvassApi.deleteReply(contextId, namespace, messageId, replyId, region, lang)

    /**
     * Uses the provider's namespace, placed first, ahead of contextId in the service call.
     */
    override fun createHeartbeat(contextId: String?, heartbeat: Heartbeat): Single<HeartbeatResponse> =
            canvassApi.createHeartbeat(namespace, contextId, heartbeat, region, lang)

    override fun getCanvassPresence(
            namespace: String?,
            contextId: String?,
            messageIds: MessageIds,
            containTags: String?
    ): Single<CanvassPresenceWrapper> {
        // Asks for presence data for the given message ids, narrowed by containTags.
        return canvassApi.getCanvassPresence(namespace, contextId, messageIds, region, lang, containTags)
    }

    override fun getTagsForContext(contextId: String?, count: Int): Single<CanvassContextTagsWrapper> {
        // The count limits how many tags are returned, and the namespace comes from the provider.
        return canvassApi.getTagsForContext(contextId, namespace, count, region, lang)
    }

    override fun getTotalMessageCount(namespace: String?,
                                      contextId: String?,
                                      containTags: String?,
                                      filterTags: String?): Single<CanvassMessagesCount> {
        // The sort value is always the literal "createdAt", so callers cannot pick a sort order
        // for the total.
        return canvassApi.getTotalMessageCount(contextId, namespace, "createdAt", region, lang, containTags, filterTags)
    }

    /**
     * Read again on every access, so a change to CanvassParamsProvider.canvassParams shows up in
     * the next request; it is null when those params are null.
     */
    val region: String?
        get() = CanvassParamsProvider.canvassParams?.region

    /**
     * Follows the same live, nullable lookup as region.
     */
    val lang: String?
        get() = CanvassParamsProvider.canvassParams?.lang

    /**
     * The default namespace for requests that take no namespace argument; it is null when no
     * params are set.
     */
    val namespace: String?
        get() = CanvassParamsProvider.canvassParams?.namespace
}

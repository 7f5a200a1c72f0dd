/*
 * Declares the asynchronous operations the comment stream layer offers: reading messages, replies,
 * counts and presence for a context, posting, voting on and deleting messages and replies, GIF
 * search, link previews, tags, user blocking and app config. Each one-shot request returns an
 * RxJava Single, which emits one result or an error. The two polling families return an
 * Observable, so they can emit counts more than once. No state or call order is declared here, and
 * most identifiers are nullable Strings, so how null is handled is left to the implementation.
 */
package com.yahoo.canvass.stream.domain.interactor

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
import com.yahoo.canvass.widget.jalvirex.data.entity.CanvassJalviRexWrapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single

/**
 * Stream Interactor interface
 */
interface StreamInteractor {
    fun getCanvassPresence(namespace: String?, contextId: String?, messageIds: MessageIds, containTags: String?): Single<CanvassPresenceWrapper>

    fun createHeartbeat(contextId: String?, heartbeat: Heartbeat): Single<HeartbeatResponse>

    fun getLoggedInUserDetails(): Single<UserResponseWrapper>

    /**
     * Reads one page of top-level messages for a context; index is passed as text and count sets
     * how many messages are asked for.
     */
    fun getStreamByContext(contextId: String?, sortBy: String?, index: String?, count: Int, type: String?): Single<CanvassMessages>

    /**
     * Wider form of getStreamByContext that adds a namespace, the containTags and filterTags tag
     * parameters, and a separate sort order for the replies returned with each message.
     */
    fun getStreamWithRepliesByContext(contextId: String?, namespace: String?, sortBy: String?, index: String?, count: Int, type: String?, containTags: String?, filterTags: String?, replySortBy: String?): Single<CanvassMessages>

    fun getMessageDeeplinkResponse(namespace: String?, contextId: String?, messageId: String?): Single<CanvassMessageWrapper>

    fun getReplyDeeplinkResponse(namespace: String?, contextId: String?, messageId: String?, replyId: String?): Single<CanvassReplyDeeplink>

    /**
     * Pages through the replies of one message, using the same sortBy, index and count scheme as
     * the message stream.
     */
    fun getRepliesForAMessage(
            contextId: String?,
            messageId: String?,
            sortBy: String?,
            index: String?,
            count: Int
    ): Single<CanvassReplies>

    /**
     * Takes the same namespace and tag parameters as the reply-carrying stream query.
     */
    fun getTotalMessageCount(namespace: String?, contextId: String?, containTags: String?, filterTags: String?): Single<CanvassMessagesCount>

    fun postMessage(contextId: String?, post: Post): Single<PostResponse>

    fun postReply(contextId: String?, messageId: String?, post: Post): Single<PostResponse>

    /**
     * Returns an Observable rather than a Single, so a subscriber may get several
     * CanvassMessagesCount values over time; the three Boolean flags are passed through to the
     * implementation unchanged.
     */
    fun pollForNewMessageCount(
        contextId: String?,
        namespace: String?,
        sortBy: String?,
        index: String?,
        excludeCurrentUser: Boolean,
        enablePolling: Boolean,
        enableUserActivity: Boolean,
        containTags: String?,
        filterTags: String?
    ): Observable<CanvassMessagesCount>

    /**
     * Same parameters as the overload above, plus an RxJava Scheduler supplied by the caller.
     */
    fun pollForNewMessageCount(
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
    ): Observable<CanvassMessagesCount>

    /**
     * Reply counterpart of pollForNewMessageCount; unlike that method it has no enablePolling flag
     * and no tag parameters.
     */
    fun pollForNewRepliesCount(
        contextId: String?,
        replyToMessageId: String?,
        sortBy: String?,
        index: String?,
        excludeCurrentUser: Boolean,
        enableUserActivity: Boolean
    ):Observable<CanvassRepliesCount>

    /**
     * Same as the overload above, plus an RxJava Scheduler supplied by the caller.
     */
    fun pollForNewRepliesCount(
        contextId: String?,
        replyToMessageId: String?,
        sortBy: String?,
        index: String?,
        excludeCurrentUser: Boolean,
        enableUserActivity: Boolean,
        scheduler: Scheduler
    ):Observable<CanvassRepliesCount>

    fun getSmartLink(
            url: String?
    ): Single<SmartLinkResponseWrapper>

    /**
     * Voting calls take the whole Message together with an optional replyId.
     */
    fun downVote(contextId: String?, message: Message, replyId: String?): Single<DownVote>

    fun upVote(contextId: String?, message: Message, replyId: String?): Single<UpVote>

    fun clearVote(contextId: String?, message: Message, replyId: String?): Single<ClearVote>

    /**
     * Same shape as the other vote calls, plus a reason string.
     */
    fun abuseVote(contextId: String?, message: Message, replyId: String?, reason: String?): Single<AbuseVote>

    /**
     * offset is a string used to page through GIF results; getPopularGifs uses the same offset
     * scheme.
     */
    fun searchGifs(searchTerm: String?, offset: String?): Single<GifStream>

    fun getPopularGifs(offset: String?): Single<GifStream>

    fun getClientAppConfig(): Single<ClientAppConfigWrapper>

    fun getTagsForContext(
        contextId: String?,
        count: Int
    ): Single<CanvassContextTagsWrapper>

    fun getJalviRex(
        query: String?
    ): Single<CanvassJalviRexWrapper>

    fun blockNewUser(userId: String?, blockedUserId: String?): Single<BlockedUsersWrapper>

    /**
     * Deletions return PostResponse, the same type that postMessage and postReply return.
     */
    fun deleteComment(namespace: String?, contextId: String?, messageId: String?): Single<PostResponse>

    fun deleteReply(namespace: String?, contextId: String?, messageId: String?, replyId: String?): Single<PostResponse>
}

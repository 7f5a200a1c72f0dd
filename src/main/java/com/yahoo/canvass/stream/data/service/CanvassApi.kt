/*
 * Declares the Retrofit endpoints of the canvass service: message and reply streams and counts,
 * posting, deleting and voting, deeplinks, heartbeat and presence, tags, smart links, GIF search,
 * client config, the signed-in user's profile and user blocking. Each method maps to one HTTP call
 * whose relative path is resolved against the Retrofit base URL and whose parsed body is emitted
 * once by the returned Single. When AuthenticationInterceptor is on the client, calls under its
 * allowedUrl also get the token, cookies, cpNamespace and Client-Info. A null @Query value is left
 * out of the URL, while a null @Path value makes Retrofit reject the call before sending it.
 */
package com.yahoo.canvass.stream.data.service

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfigWrapper
import com.yahoo.canvass.stream.data.entity.count.CanvassMessagesCount
import com.yahoo.canvass.stream.data.entity.count.CanvassRepliesCount
import com.yahoo.canvass.stream.data.entity.gif.GifStream
import com.yahoo.canvass.stream.data.entity.heartbeat.Heartbeat
import com.yahoo.canvass.stream.data.entity.heartbeat.HeartbeatResponse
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
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The interface which provides methods to make http calls to canvass.
 *
 */
interface CanvassApi {
    /**
     * Lists messages of one context; each argument goes out as a query parameter as given, with
     * count as a decimal and userActivity as "true" or "false", and a null String is simply not
     * sent.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages")
    fun getStreamByContext(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Query("sortBy") sortBy: String?,
                           @Query("index") index: String?,
                           @Query("count") count: Int,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?,
                           @Query("type") type: String?,
                           @Query("userActivity") userActivity: Boolean): Single<CanvassMessages>

    /**
     * Same query as getStreamByContext on the messageswithreplies path plus containTags,
     * filterTags and replySortBy; it yields the same CanvassMessages type, so callers parse both
     * alike.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messageswithreplies")
    fun getStreamWithRepliesByContext(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Query("sortBy") sortBy: String?,
                           @Query("index") index: String?,
                           @Query("count") count: Int,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?,
                           @Query("type") type: String?,
                           @Query("userActivity") userActivity: Boolean,
                           @Query("containTags") containTags: String?,
                           @Query("filterTags") filterTags: String?,
                           @Query("replySortBy") replySortBy: String?): Single<CanvassMessages>

    /**
     * Shares its path with getTotalMessageCount; only this variant sends index, excludeCurrentUser
     * and userActivity.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/count")
    fun getNewMessageCount(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Query("sortBy") sortBy: String?,
                           @Query("index") index: String?,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?,
                           @Query("excludeCurrentUser") excludeCurrentUser: Boolean,
                           @Query("userActivity") userActivity: Boolean,
                           @Query("containTags") containTags: String?,
                           @Query("filterTags") filterTags: String?): Single<CanvassMessagesCount>

    /**
     * The path embeds the parent message as messageId, filled from replyToMessageId; a null id
     * makes Retrofit throw before any request is made.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/count")
    fun getNewRepliesCount(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Path("messageId") replyToMessageId: String?,
                           @Query("sortBy") sortBy: String?,
                           @Query("index") index: String?,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?,
                           @Query("excludeCurrentUser") excludeCurrentUser: Boolean,
                           @Query("userActivity") userActivity: Boolean): Single<CanvassRepliesCount>

    /**
     * Same endpoint as getNewMessageCount but without index or the two Boolean flags, so the
     * server gets only sortBy, region, lang and the tag filters.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/count")
    fun getTotalMessageCount(@Path("contextId") contextId: String?,
                             @Path("namespace") namespace: String?,
                             @Query("sortBy") sortBy: String?,
                             @Query("region") region: String?,
                             @Query("lang") lang: String?,
                             @Query("containTags") containTags: String?,
                             @Query("filterTags") filterTags: String?): Single<CanvassMessagesCount>

    /**
     * Post is serialized by the configured Retrofit converter as the request body; region and lang
     * stay in the query string.
     */
    @POST("ns/{namespace}/contexts/{contextId}/messages")
    fun postMessage(@Path("contextId") context: String?,
                    @Path("namespace") namespace: String?,
                    @Body post: Post,
                    @Query("region") region: String?,
                    @Query("lang") lang: String?): Single<PostResponse>

    /**
     * Unlike most methods here, namespace comes before contextId, so positional arguments must
     * follow this order.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/{messageId}")
    fun getMessageDeeplinkResponse(@Path("namespace") namespace: String?,
                                   @Path("contextId") contextId: String?,
                                   @Path("messageId") messageId: String?,
                                   @Query("region") region: String?,
                                   @Query("lang") lang: String?): Single<CanvassMessageWrapper>

    /**
     * Posts a reply under messageId with the same body and query handling as postMessage; only the
     * path adds messageId/replies.
     */
    @POST("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies")
    fun postReply(@Path("contextId") context: String?,
                  @Path("namespace") namespace: String?,
                  @Path("messageId") messageId: String?,
                  @Body post: Post,
                  @Query("region") region: String?,
                  @Query("lang") lang: String?): Single<PostResponse>

    /**
     * Namespace-first like getMessageDeeplinkResponse; needs both the parent messageId and replyId
     * in the path.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}/deeplink")
    fun getReplyDeeplinkResponse(@Path("namespace") namespace: String?,
                                 @Path("contextId") contextId: String?,
                                 @Path("messageId") messageId: String?,
                                 @Path("replyId") replyId: String?,
                                 @Query("region") region: String?,
                                 @Query("lang") lang: String?): Single<CanvassReplyDeeplink>

    /**
     * Also namespace-first; the Heartbeat object is sent as the POST body and the result arrives
     * as HeartbeatResponse.
     */
    @POST("ns/{namespace}/contexts/{contextId}/heartbeat")
    fun createHeartbeat(@Path("namespace") namespace: String?,
                        @Path("contextId") contextId: String?,
                        @Body heartbeat: Heartbeat,
                        @Query("region") region: String?,
                        @Query("lang") lang: String?): Single<HeartbeatResponse>

    @GET("ns/{namespace}/contexts/{contextId}/presence")
    fun getCanvassPresence(@Path("namespace") namespace: String?,
                           @Path("contextId") contextId: String?,
                           @Query("messageIds") messageIds: MessageIds,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?,
                           @Query("containTags") containTags: String?): Single<CanvassPresenceWrapper>

    /**
     * Deletes a whole message; deleteReply below differs only by the replies/{replyId} suffix, and
     * both answer with PostResponse.
     */
    @DELETE("ns/{namespace}/contexts/{contextId}/messages/{messageId}")
    fun deleteComment(@Path("contextId") contextId: String?,
                      @Path("namespace") namespace: String?,
                      @Path("messageId") messageId: String?,
                      @Query("region") region: String?,
                      @Query("lang") lang: String?): Single<PostResponse>

    @DELETE("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}")
    fun deleteReply(@Path("contextId") contextId: String?,
                    @Path("namespace") namespace: String?,
                    @Path("messageId") messageId: String?,
                    @Path("replyId") replyId: String?,
                    @Query("region") region: String?,
                    @Query("lang") lang: String?): Single<PostResponse>

    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/vote/abuse")
    fun abuseVoteOnComment(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Path("messageId") messageId: String?,
                           @Query("abuseReason") reason: String?,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?): Single<AbuseVote>

    /**
     * Reply form of abuseVoteOnComment; replyId selects the reply under messageId.
     */
    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}/vote/abuse")
    fun abuseVoteOnReply(@Path("contextId") contextId: String?,
                         @Path("namespace") namespace: String?,
                         @Path("messageId") messageId: String?,
                         @Path("replyId") replyId: String?,
                         @Query("abuseReason") reason: String?,
                         @Query("region") region: String?,
                         @Query("lang") lang: String?): Single<AbuseVote>

    /**
     * Clearing a vote uses DELETE on vote/clear, while up, down and abuse votes use PUT.
     */
    @DELETE("ns/{namespace}/contexts/{contextId}/messages/{messageId}/vote/clear")
    fun clearVoteOnComment(@Path("contextId") contextId: String?,
                           @Path("namespace") namespace: String?,
                           @Path("messageId") messageId: String?,
                           @Query("region") region: String?,
                           @Query("lang") lang: String?): Single<ClearVote>

    @DELETE("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}/vote/clear")
    fun clearVoteOnReply(@Path("contextId") contextId: String?,
                         @Path("namespace") namespace: String?,
                         @Path("messageId") messageId: String?,
                         @Path("replyId") replyId: String?,
                         @Query("region") region: String?,
                         @Query("lang") lang: String?): Single<ClearVote>

    /**
     * The down and up vote methods share parameter lists and differ only in the last path segment
     * and the result type.
     */
    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/vote/down")
    fun downVoteOnComment(@Path("contextId") contextId: String?,
                          @Path("namespace") namespace: String?,
                          @Path("messageId") messageId: String?,
                          @Query("region") region: String?,
                          @Query("lang") lang: String?): Single<DownVote>

    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}/vote/down")
    fun downVoteOnReply(@Path("contextId") contextId: String?,
                        @Path("namespace") namespace: String?,
                        @Path("messageId") messageId: String?,
                        @Path("replyId") replyId: String?,
                        @Query("region") region: String?,
                        @Query("lang") lang: String?): Single<DownVote>

    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/vote/up")
    fun upVoteOnComment(@Path("contextId") contextId: String?,
                        @Path("namespace") namespace: String?,
                        @Path("messageId") messageId: String?,
                        @Query("region") region: String?,
                        @Query("lang") lang: String?): Single<UpVote>

    @PUT("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies/{replyId}/vote/up")
    fun upVoteOnReply(@Path("contextId") contextId: String?,
                      @Path("namespace") namespace: String?,
                      @Path("messageId") messageId: String?,
                      @Path("replyId") replyId: String?,
                      @Query("region") region: String?,
                      @Query("lang") lang: String?): Single<UpVote>

    /**
     * Replies of one message; count is always sent since it is a non-null Int, while a null sortBy
     * or index is omitted.
     */
    @GET("ns/{namespace}/contexts/{contextId}/messages/{messageId}/replies")
    fun getRepliesForAMessage(@Path("contextId") contextId: String?,
                              @Path("namespace") namespace: String?,
                              @Path("messageId") messageId: String?,
                              @Query("sortBy") sortBy: String?,
                              @Query("index") index: String?,
                              @Query("count") count: Int,
                              @Query("region") region: String?,
                              @Query("lang") lang: String?): Single<CanvassReplies>

    /**
     * Tags of a context; count is always sent here as well.
     */
    @GET("ns/{namespace}/contexts/{contextId}/tags")
    fun getTagsForContext(@Path("contextId") contextId: String?,
                          @Path("namespace") namespace: String?,
                          @Query("count") count: Int,
                          @Query("region") region: String?,
                          @Query("lang") lang: String?): Single<CanvassContextTagsWrapper>

    /**
     * encoded = true puts query into the URL as given without percent-encoding, so the caller must
     * pass an already encoded value; this path sits outside ns/{namespace}.
     */
    @GET("trends/tags/search")
    fun getJalviRex(@Query("query", encoded = true) query: String?,
                        @Query("region") region: String?,
                        @Query("lang") lang: String?): Single<CanvassJalviRexWrapper>

    /**
     * AuthenticationInterceptor checks this same path: without a non-blank token the call gets a
     * local ERROR_SKIPPED_REQUEST response, a non-2xx status that Retrofit treats as unsuccessful.
     */
    @GET(LOGGED_IN_USER_DETAILS)
    fun getLoggedInUserDetails(@Query("region") region: String?,
                               @Query("lang") lang: String?): Single<UserResponseWrapper>

    /**
     * Retrofit percent-encodes the url argument like any ordinary query value.
     */
    @GET("smartlink")
    fun getSmartLink(@Query("url") url: String?,
                     @Query("region") region: String?,
                     @Query("lang") lang: String?): Single<SmartLinkResponseWrapper>

    /**
     * offset is a String and count an Int; getPopularGifs below takes the same paging arguments
     * without a keyword.
     */
    @GET("gifs/search")
    fun searchGifs(@Query("keyword") keyword: String?,
                   @Query("region") region: String?,
                   @Query("lang") lang: String?,
                   @Query("offset") offset: String?,
                   @Query("count") count: Int): Single<GifStream>

    @GET("gifs/popular")
    fun getPopularGifs(@Query("region") region: String?,
                   @Query("lang") lang: String?,
                   @Query("offset") offset: String?,
                   @Query("count") count: Int): Single<GifStream>

    /**
     * Only region and lang vary here; any cpNamespace comes from AuthenticationInterceptor.
     */
    @GET("config")
    fun getClientAppConfig(@Query("region") region: String?,
                           @Query("lang") lang: String?): Single<ClientAppConfigWrapper>

    @POST("users/{userId}/blockedusers/{blockedUserId}")
    fun blockNewUser(@Path("userId") userId: String?,
                     @Path("blockedUserId") blockedUserId: String?,
                     @Query("region") region: String?,
                     @Query("lang") lang: String?): Single<BlockedUsersWrapper>

    companion object {
        // Relative path shared by the @GET above and the substring check in
        // AuthenticationInterceptor.intercept, so changing it changes both.
        const val LOGGED_IN_USER_DETAILS = "userprofile/me"
    }
}

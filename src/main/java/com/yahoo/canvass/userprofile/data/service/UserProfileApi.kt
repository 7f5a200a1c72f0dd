/*
 * Declares the Retrofit service for user-profile endpoints: followee and follower lists, follow
 * and unfollow, activity metadata and paged activity streams. Reads emit one wrapper entity
 * through an RxJava Single, while follow changes return a Completable that reports only success or
 * failure. Each call puts userId into the {userId} path segment and sends region and lang as query
 * parameters. UserProfileModule builds the implementation with Retrofit.create.
 */
package com.yahoo.canvass.userprofile.data.service

import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.userprofile.data.entity.follow.FollowUsersListWrapper
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMetaWrapper
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityStreamWrapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserProfileApi {
    /**
     * The index query is the paging cursor, and count defaults to
     * Constants.FOLLOW_USERS_PAGE_LIMIT, so callers usually pass only the user, index and locale.
     */
    @GET("users/follow/{userId}/followees")
    fun getFolloweesList(@Path("userId") userId: String?, @Query("index") index: String?, @Query("region") region: String?, @Query("lang") lang: String?, @Query("count") count: Int = Constants.FOLLOW_USERS_PAGE_LIMIT): Single<FollowUsersListWrapper>

    /**
     * Same shape as the followees call, but the path ends in followers, so both can share
     * FollowUsersListWrapper parsing.
     */
    @GET("users/follow/{userId}/followers")
    fun getFollowersList(@Path("userId") userId: String?, @Query("index") index: String?, @Query("region") region: String?, @Query("lang") lang: String?, @Query("count") count: Int = Constants.FOLLOW_USERS_PAGE_LIMIT): Single<FollowUsersListWrapper>

    /**
     * Unlike the list calls, this has no index or count; it fetches one metadata object per user
     * and namespace.
     */
    @GET("users/{userId}/activity/meta")
    fun getUserActivityMeta(@Path("userId") userId: String?, @Query("region") region: String?, @Query("lang") lang: String?, @Query("namespace") namespace: String? = ""): Single<UserActivityMetaWrapper>

    /**
     * POST and DELETE share one path, so the HTTP method alone decides whether the follow is added
     * or removed.
     */
    @POST("users/follow/{userId}")
    fun addFollow(@Path("userId") userId: String?, @Query("region") region: String?, @Query("lang") lang: String?): Completable

    @DELETE("users/follow/{userId}")
    fun deleteFollow(@Path("userId") userId: String?, @Query("region") region: String?, @Query("lang") lang: String?): Completable

    /**
     * Every parameter after lang has a default, so a first page can be requested with userId,
     * region and lang only.
     */
    @GET("users/{userId}/activity/stream")
    fun getActivityStream(@Path("userId") userId: String?,
                          @Query("region") region: String?,
                          @Query("lang") lang: String?,
                          @Query("namespace") namespace: String? = "",
                          @Query("index") index: String? = "",
                          @Query("count") count: Int = Constants.USER_ACTIVITY_STREAM_PAGE_LIMIT,
                          @Query("streamType") streamType: String? = ""): Single<UserActivityStreamWrapper>
}

/*
 * Implements the interactor over the injected CanvassApi, always taking region and language from
 * the global CanvassParamsProvider rather than from the params passed in. login subscribes to the
 * user-details request and either copies the author into the shared CanvassUser and marks auth
 * VERIFIED, or marks it UNVERIFIED; request errors go to AuthFailureHandler. Both count methods
 * take tags, context and namespace from the given CanvassParams, ask for newest-first order and
 * reduce the response to its count through a mapper.
 */
package com.yahoo.canvass.utility.domain.interactor

import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.entity.user.UserResponseWrapper
import com.yahoo.canvass.stream.data.service.CanvassApi
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.SortType
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.TagUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import javax.inject.Inject

class UtilityInteractorImpl @Inject constructor() : UtilityInteractor {

    companion object

    /**
     * Field-injected after construction; because it is lateinit, any method that reaches the API
     * before injection throws.
     */
    @Inject
    lateinit var canvassApi: CanvassApi

    @Inject
    lateinit var canvassUser: CanvassUser

    override fun login(): Disposable =
        getLoggedInUserDetails()
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .subscribe(
                { (author) ->
                    if (author != null && !author.id.isNullOrBlank()) {
                        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.VERIFIED
                        // Writes into the shared CanvassUser instance, so anything else injected
                        // with it sees the logged-in author.
                        with(canvassUser) {
                            authorName = author.displayName
                            authorId = author.id
                            authorImage = author.profileImage
                        }
                    } else {
                        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
                    }
                },
                AuthFailureHandler)

    /**
     * Gets the user details
     */
    override fun getLoggedInUserDetails(): Single<UserResponseWrapper> =
        canvassApi.getLoggedInUserDetails(CanvassParamsProvider.canvassParams?.region,
            CanvassParamsProvider.canvassParams?.lang)

    override fun getNewMessageCount(canvassParams: CanvassParams, timestamp: Long): Observable<Int?> {
        // Union tags become contain tags and intersection tags become filter tags, the same split
        // that getTotalMessageCount uses.
        val containTags = TagUtils.getContainTags(canvassParams.unionWithTags)
        val filterTags = TagUtils.getFilterTags(canvassParams.intersectionWithTags)
        val contextId = canvassParams.contextId
        val namespace = canvassParams.namespace
        val sort = SortType.NEWEST.toString()
        // Cursor built from the caller's timestamp with zero offset, e.g. timestamp 1700000000
        // gives v=1:s=time:t=1700000000:off=0.
        val position = "v=1:s=time:t=$timestamp:off=0"
        val region = CanvassParamsProvider.canvassParams?.region
        val lang = CanvassParamsProvider.canvassParams?.lang
        val replies = false
        val ampMode = false

        // The API returns a Single, which is turned into an Observable that emits at most one
        // count to match the interface.
        return canvassApi.getNewMessageCount(contextId,
            namespace,
            sort,
            position,
            region,
            lang,
            replies,
            ampMode,
            containTags,
            filterTags)
            .toObservable()
            .map(NewMessageCountMapper)
    }

    override fun getTotalMessageCount(canvassParams: CanvassParams): Single<Int?> {
        val containTags = TagUtils.getContainTags(canvassParams.unionWithTags)
        val filterTags = TagUtils.getFilterTags(canvassParams.intersectionWithTags)
        val contextId = canvassParams.contextId
        val namespace = canvassParams.namespace
        val sort = SortType.NEWEST.toString()
        val region = CanvassParamsProvider.canvassParams?.region
        val lang = CanvassParamsProvider.canvassParams?.lang

        return canvassApi.getTotalMessageCount(contextId, namespace, sort, region, lang, containTags, filterTags)
            .map(TotalMessageCountMapper)
    }
}

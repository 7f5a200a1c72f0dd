/*
 * Contract for user login and message-count queries: login starts its own subscription and returns
 * the Disposable, while the other calls return streams the caller subscribes to.
 */
package com.yahoo.canvass.utility.domain.interactor

import com.yahoo.canvass.stream.data.entity.user.UserResponseWrapper
import com.yahoo.canvass.stream.external.api.CanvassParams

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

interface UtilityInteractor {

    fun login(): Disposable

    fun getLoggedInUserDetails(): Single<UserResponseWrapper>

    fun getNewMessageCount(canvassParams: CanvassParams, timestamp: Long): Observable<Int?>

    fun getTotalMessageCount(canvassParams: CanvassParams): Single<Int?>
}

/*
 * Error consumer that marks the user's auth status as unverified whenever a subscribed stream
 * fails, ignoring the throwable.
 */
package com.yahoo.canvass.utility.domain.interactor

import com.yahoo.canvass.stream.utils.UserAuthUtils

import io.reactivex.rxjava3.functions.Consumer

internal object AuthFailureHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        UserAuthUtils.authStatus = UserAuthUtils.AuthStatus.UNVERIFIED
    }
}

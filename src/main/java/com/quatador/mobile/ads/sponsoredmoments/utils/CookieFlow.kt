package com.quatador.mobile.ads.sponsoredmoments.utils

import android.content.Context
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits this app's ad cookie string once: the cached one, or the one a started refresh caches.
 */
fun Context.getCookieFlow(): Flow<String> = flow {
    var cookie = MiscUtils.getCookie(this@getCookieFlow)
    var tries = 0
    while (cookie.isEmpty() && tries++ < COOKIE_POLLS) {
        delay(COOKIE_POLL_MS)
        cookie = MiscUtils.getCookie()
    }
    emit(cookie)
}

private const val COOKIE_POLLS = 20
private const val COOKIE_POLL_MS = 100L

/*
 * Runs each MboxClient request in its own coroutine on a main-thread scope and reports the result
 * to a ResponseListener. Every request method launches one coroutine and makes one MboxClient
 * call. A returned response goes to onSucceed, and any Throwable goes to onFailed. All requests
 * share one scope, so cleanUp cancels them together.
 */
package com.yahoo.mobile.client.android.mbox.network

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxCategory
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * MboxClientAdapter class provide Mbox APIs and their response listener
 */
class MboxClientAdapter {
    /**
     * Only sees exceptions that escape a launch block's catch, such as one thrown from a
     * listener's onFailed, and just prints them.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }
    /**
     * MainScope has a SupervisorJob and Dispatchers.Main, so listeners run on the main thread and
     * one failed request does not cancel the others.
     */
    private val coroutineScope = MainScope() + exceptionHandler

    fun cleanUp() {
        // Cancels every coroutine started by this adapter; coroutines launched afterwards are
        // cancelled at once and their requests never run.
        coroutineScope.cancel()
    }

    interface ResponseListener {
        fun onSucceed(response: MboxApiResponse)

        fun onFailed(error: Throwable)
    }

    fun getMessages(
        cookie: String,
        categories: List<MboxCategory>,
        tags: String?,
        limit: Int,
        offset: String?,
        callback: ResponseListener
    ) {
        coroutineScope.launch {
            try {
                val response = MboxClient.getMessages(cookie, categories, tags, limit, offset)
                // An exception thrown inside onSucceed is caught below, so the same listener then
                // also receives onFailed.
                callback.onSucceed(response)
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }

    fun getUnseenMessagesCount(
        cookie: String,
        categories: List<MboxCategory>,
        tags: String?,
        callback: ResponseListener
    ) {
        coroutineScope.launch {
            try {
                val response = MboxClient.getUnseenMessagesCount(cookie, categories, tags)
                callback.onSucceed(response)
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }

    fun updateMessageStatus(
        cookie: String,
        messageId: String,
        status: MboxMessageStatus,
        callback: ResponseListener
    ) {
        coroutineScope.launch {
            try {
                val response = MboxClient.updateMessageStatus(cookie, messageId, status)
                callback.onSucceed(response)
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }

    fun updateSeenTimestamp(
        cookie: String,
        categories: List<MboxCategory>,
        timestamp: Long,
        callback: ResponseListener
    ) {
        coroutineScope.launch {
            try {
                val response = MboxClient.updateSeenTimestamp(cookie, categories, timestamp)
                callback.onSucceed(response)
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }
}

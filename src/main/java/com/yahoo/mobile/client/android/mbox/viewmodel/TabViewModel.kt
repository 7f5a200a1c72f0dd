/*
 * TabViewModel turns each of MboxClientAdapter's callback-style calls into a LiveData. call()
 * makes a fresh MutableLiveData, hands the adapter a listener that fills it with Succeed or
 * Failed, and returns it at once. Each call gets its own LiveData, so results of different calls
 * never overwrite each other. onCleared() hands the adapter its cleanUp when the ViewModel is
 * cleared.
 */
package com.yahoo.mobile.client.android.mbox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxCategory
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.network.MboxClientAdapter

/**
 * Succeed wraps the parsed response and Failed the thrown error, so an observer can tell them
 * apart with one when.
 */
sealed class MboxResult {
    class Succeed(val response: MboxApiResponse) : MboxResult()
    class Failed(val error: Throwable) : MboxResult()
}

/** Runs one tab's server calls; each call answers once, through the LiveData it returns. */
class TabViewModel : ViewModel() {
    private val client = MboxClientAdapter()

    private fun call(block: (MboxClientAdapter.ResponseListener) -> Unit): LiveData<MboxResult> {
        val result = MutableLiveData<MboxResult>()
        // The listener uses setValue, so the adapter must call it on the main thread. If it
        // answers before call() returns, the value is held and still reaches later observers.
        block(object : MboxClientAdapter.ResponseListener {
            override fun onSucceed(response: MboxApiResponse) {
                result.value = MboxResult.Succeed(response)
            }

            override fun onFailed(error: Throwable) {
                result.value = MboxResult.Failed(error)
            }
        })
        return result
    }

    /**
     * A null offset asks for the first page.
     */
    fun loadMessages(cookie: String, categories: List<MboxCategory>, tags: String?, limit: Int) =
        call { client.getMessages(cookie, categories, tags, limit, null, it) }

    /**
     * offset is the previous page's pagination.nextOffset.
     */
    fun loadNextPage(cookie: String, categories: List<MboxCategory>, tags: String?, limit: Int, offset: String?) =
        call { client.getMessages(cookie, categories, tags, limit, offset, it) }

    fun loadUnseenMessagesCount(cookie: String, categories: List<MboxCategory>, tags: String?) =
        call { client.getUnseenMessagesCount(cookie, categories, tags, it) }

    fun updateSeenTimestamp(cookie: String, categories: List<MboxCategory>, timestamp: Long) =
        call { client.updateSeenTimestamp(cookie, categories, timestamp, it) }

    fun updateMessageStatus(cookie: String, messageId: String, status: MboxMessageStatus) =
        call { client.updateMessageStatus(cookie, messageId, status, it) }

    override fun onCleared() {
        client.cleanUp()
    }
}

/*
 * Declares callbacks for adding messages at either end, live counts, deeplink results, post and
 * delete outcomes, read-only and config changes, and errors.
 */
package com.yahoo.canvass.stream.ui.view.widget

import androidx.annotation.StringRes
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.post.SmartLinkResponse
import com.yahoo.canvass.stream.data.entity.presence.MessagePresence
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplyDeeplinkWrapper
import com.yahoo.canvass.stream.data.entity.stream.StreamData

/**
 * The screen that [com.yahoo.canvass.stream.ui.presenter.StreamPresenter] drives.
 */
interface StreamView {
    /**
     * Takes a mutable list, unlike addToTop, so an implementation may change the list it is
     * handed.
     */
    fun addToBottom(messages: MutableList<Message>)

    fun addToTop(messages: List<Message>)

    fun displaySmartLink(smartLinkResponse: SmartLinkResponse)

    /**
     * The result may be null, which is distinct from an empty list.
     */
    fun getSelectedUserLabels(): List<String>?

    fun getVisibleMessagesMap(includeReplies: Boolean, includeUnposted: Boolean): Map<String, Int>

    fun handleAppConfigResponse()

    fun handleAuthenticationErrorDuringUserAction(errorMessage: String)

    fun handleCommentsData(streamData: StreamData)

    fun handleDeeplinkMessageResponse(message: Message?)

    fun handleDeeplinkReplyResponse(canvassDeeplinkReplies: CanvassReplyDeeplinkWrapper, isLoadingOlder: Boolean)

    fun handleJalviRexResponse(tags: MutableList<String>)

    fun handleMigrationData()

    /**
     * The new-message, typing and reading counts arrive together in one call.
     */
    fun handleNewMessageCount(newMessageCount: Int, typingUsersCount: Int, readingUsersCount: Int)

    fun handleNewMessagesFromPolling(messages: MutableList<Message>)

    fun handleReadOnlyMode()

    fun handleTotalMessageCount(totalMessageCount: Int, readingUsersCount: Int)

    fun onEmptyStream()

    /**
     * The throwable may be null. errorMessage is a string resource id, not display text.
     */
    fun onLoadError(throwable: Throwable?, @StringRes errorMessage: Int)

    fun onMessageDeleted(message: Message, isDeleted: Boolean)

    /**
     * The failed message comes back with a nullable throwable and a string resource id.
     */
    fun onPostMessageFailure(throwable: Throwable?, unpostedMessage: Message, @StringRes errorMessage: Int)

    fun previewNewMessage(unpostedMessage: Message)

    fun removeBlockedUserMessages(blockedUserId: String)

    /**
     * Receives both the unposted and the posted message in one call.
     */
    fun replaceUnpostedMessage(unpostedMessage: Message, postedMessage: Message)

    fun showErrorSnackBar(@StringRes errorMessage: Int)

    fun updateInputTypesBasedOnAppConfig()

    fun updateUserInfo()

    /**
     * Keyed by Int position, with one MessagePresence for each key.
     */
    fun updateVisibleMessages(positionPresenceMap: Map<Int, MessagePresence>)
}

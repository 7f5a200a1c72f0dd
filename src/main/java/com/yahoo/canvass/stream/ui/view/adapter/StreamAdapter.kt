/*
 * Backs a RecyclerView list whose leading positions are header rows (context header, trending
 * tags, tab bar, reply composer, "view newer replies") and whose later positions hold Message
 * objects. setupAdapter adds null placeholders for the header rows of the current screenName, and
 * getItemViewType maps positions to view types using the same layout. getTopIndexOfAdapter gives
 * the first message position, so binding, clearing and blocked-user removal skip the headers.
 * Removals go through removeMessage, which either lowers the root's reply count or drops the
 * removed message's trailing replies. setupAdapter has to run before messages are added, so that
 * the placeholders sit where getItemViewType expects them.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.data.entity.presence.MessagePresence
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.listener.OnViewNewerRepliesClick
import com.yahoo.canvass.stream.ui.view.viewholder.ContextViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.EmptyRepliesViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.ImageMessageViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.MessageViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.MessageViewHolderFactory
import com.yahoo.canvass.stream.ui.view.viewholder.TabViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.ViewNewerRepliesTextViewHolder
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.shallowEquals

/**
 * Adapter for displaying the comments list.
 */
class StreamAdapter(
    private val context: Context,
    private val listener: ActionIconsClickedListener,
    private var screenName: ScreenName?,
    private val canvassParams: CanvassParams?,
    private val requestManager: RequestManager,
    recyclerView: RecyclerView
) : SafeCanvassAdapter<Any, RecyclerView.ViewHolder>(recyclerView) {

    var jalviRex = emptyList<String>()
    /**
     * Id of the root message to highlight during binding; on the DEEPLINK screen it also decides
     * whether position 0 counts as a pinned message, and it is cleared there once that message is
     * removed.
     */
    var deeplinkMessageId: String? = null
    /**
     * Compared with a reply's replyId, not its messageId, to highlight one reply.
     */
    var deeplinkReplyMessageId: String? = null

    /**
     * A non-null, non-empty value is passed to the "view newer replies" row as true when it binds.
     */
    var previousIndex: String? = null
    /**
     * Keyed by absolute adapter position, header rows included, not by the message-relative
     * position handed to the view holder.
     */
    var positionPresenceMap = mapOf<Int, MessagePresence>()

    /**
     * Returns true if [deeplinkMessageId] is at PINNED position
     */
    private val hasPinnedDeeplinkMessage: Boolean
        get() = (deeplinkMessageId != null && !objects.isEmpty() && (objects[0] as? Message)?.messageId == deeplinkMessageId)

    /**
     * Get the first index whose item view type matches the given one, or -1
     */
    private fun getIndexForItemViewType(messageViewHolderType: Int): Int {
        // Linear scan for the first matching position, used by the toggle methods to find a single
        // header row to refresh.
        for (index in 0..itemCount) {
            if (getItemViewType(index) == messageViewHolderType) {
                return index
            }
        }
        return -1
    }

    /**
     * Get total count of non-null messages
     */
    private fun getMessageCount(): Int = objects.filter { it is Message }.size

    /**
     * Gets the item view type for the base message.
     */
    private fun getMessageViewHolderType(message: Message?): Int {
        // A null item, a missing meta or type, or an unrecognised type string all fall back to the
        // text view type; for example "LINK" picks the link type and "POLL" picks text.
        return if (message == null) {
            MessageViewHolderFactory.TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE
        } else {
            when (message.meta?.messageType) {
                "MESSAGE_TYPE_ARTICLE", "TEXT" -> MessageViewHolderFactory.TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE
                "IMAGE" -> MessageViewHolderFactory.IMAGE_MESSAGE_VIEWHOLDER_VIEW_TYPE
                "LINK" -> MessageViewHolderFactory.LINK_MESSAGE_VIEWHOLDER_VIEW_TYPE
                "UNPOSTED" -> MessageViewHolderFactory.UNPOSTED_MESSAGE_VIEWHOLDER_VIEW_TYPE
                else -> MessageViewHolderFactory.TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE
            }
        }
    }

    /**
     * Remove given message from the adapter.
     */
    private fun removeMessage(itemPosition: Int, updateRootMessageCount: Boolean): Boolean {
        // Returns false for -1 (not found) and for a position holding a null placeholder, so
        // header rows are never removed here.
        if (itemPosition != -1) {
            (objects[itemPosition] as? Message)?.let {
                val isRemoved = remove(it)
                if (isRemoved) {
                    notifyItemRemovedSafely(itemPosition)
                    // Clearing the id stops highlighting and makes hasPinnedDeeplinkMessage false,
                    // which shifts the DEEPLINK layout.
                    if (screenName == ScreenName.DEEPLINK && it.messageId == deeplinkMessageId) {
                        deeplinkMessageId = null
                    }
                    // A reply with updateRootMessageCount lowers its root's count by one. A root
                    // message, or a reply removed with the flag off, instead has the run of
                    // matching replies after it removed.
                    if (it.isReply && updateRootMessageCount) {
                        updateReplyCountForRootMessage(it, -1)
                    } else {
                        // If the parent is being removed,
                        // then remove the replies alone from adapter as well
                        removeRepliesForAMessage(it, itemPosition)
                    }
                }
                return isRemoved
            }
        }
        return false
    }

    /**
     * Removes the consecutive Message entries after a removed message that are replies and share
     * its messageId. It stops at the first non-matching entry or at the end of the list.
     */
    private fun removeRepliesForAMessage(message: Message, itemPosition: Int) {
        var count = 0
        // Removing shifts the following replies into the same position
        while (itemPosition != objects.size) {
            val currentMessage = objects[itemPosition] as? Message
            if (currentMessage != null && currentMessage.isReply && currentMessage.messageId == message.messageId) {
                remove(currentMessage)
                count++
            } else {
                break
            }
        }
        // Notifies a single range even when count is 0.
        notifyItemRangeRemovedSafely(itemPosition, count)
    }

    /**
     * Update reply count of root message in the adapter
     */
    private fun updateReplyCountForRootMessage(reply: Message, changeBy: Int) {
        // The root is found by full equality; nothing changes if it is absent or is not in the
        // list.
        reply.rootMessage?.let {
            getIndexOfMessage(it).let { position ->
                if (position != -1) {
                    val message = objects[position] as? Message
                    message?.let { message ->
                        message.reactionStats.replyCount = Math.max(
                            0, message.reactionStats.replyCount + changeBy
                        )
                        notifyItemChangedSafely(position)
                    }
                }
            }
        }
    }

    /**
     * Method to clear local data
     * @param reset removes all items and sets the adapter up again; otherwise only the items from the top index on are removed
     */
    fun clearData(reset: Boolean = false) {
        var removedElementsCount = 0
        // A reset also removes the header placeholders from index 0, and setupAdapter then adds
        // them back for the current screen.
        val topIndexOfAdapter = if (reset) 0 else getTopIndexOfAdapter()
        // Walks backward so each remaining index stays valid as entries are removed. The count is
        // itemCount minus the start index, for example 10 - 3 = 7 on COMMENTS.
        for (currentIndex in itemCount - 1 downTo topIndexOfAdapter) {
            remove(getItem(currentIndex) as? Message)
            removedElementsCount++
        }
        notifyItemRangeRemovedSafely(topIndexOfAdapter, removedElementsCount)
        if (reset) {
            setupAdapter()
        }
    }

    /**
     * Skips null placeholders and returns the first Message equal to the given one (or shallowly
     * equal when requested), or -1.
     */
    fun getIndexOfMessage(message: Message, shallowEquals: Boolean = false): Int {
        for (index in 0 until objects.size) {
            val currentMessage = objects[index] as? Message
            currentMessage?.let {
                if (if (shallowEquals) message.shallowEquals(it) else message == it) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     */
    override fun getItemViewType(position: Int): Int {
        screenName?.let {
            return when (it) {
                // Positions 0 to 2 are always headers on COMMENTS, matching the three placeholders
                // from setupAdapter; messages start at 3.
                ScreenName.COMMENTS -> when (position) {
                    // 100: custom context view holder, 200: default context view
                    0 -> if (canvassParams?.customContextViewHolder != null) {
                        ContextViewHolder.VIEW_TYPE
                    } else {
                        ContextViewHolder.DEFAULT_VIEW_TYPE
                    }
                    1 -> MessageViewHolderFactory.TRENDING_TAGS_VIEWHOLDER_VIEW_TYPE
                    2 -> MessageViewHolderFactory.TAB_VIEWHOLDER_VIEW_TYPE
                    else -> getMessageViewHolderType(getItem(position) as? Message)
                }

                ScreenName.REPLIES -> {
                    // The composer sits after the parent message at 0 once any message exists, and
                    // at 0 while the list holds no message.
                    val replyComposerPosition = if (getMessageCount() > 0) 1 else 0
                    if (position == replyComposerPosition) {
                        MessageViewHolderFactory.EMPTY_REPLIES_VIEWHOLDER_VIEW_TYPE
                    } else {
                        getMessageViewHolderType(getItem(position) as? Message)
                    }
                }

                ScreenName.DEEPLINK -> {
                    val replyComposerPosition = if (hasPinnedDeeplinkMessage) 1 else 0
                    if (position == replyComposerPosition) {
                        MessageViewHolderFactory.TAB_VIEWHOLDER_VIEW_TYPE
                    } else {
                        getMessageViewHolderType(getItem(position) as? Message)
                    }
                }

                ScreenName.REPLY_DEEPLINK -> {
                    // With messages present, position 1 is "view newer replies" and 2 is the
                    // composer. With none, they are 0 and 1.
                    val viewNewerRepliesPosition = if (getMessageCount() > 0) 1 else 0
                    val replyComposerPosition = viewNewerRepliesPosition + 1
                    when (position) {
                        viewNewerRepliesPosition -> {
                            MessageViewHolderFactory.VIEW_NEWER_REPLIES_VIEWHOLDER_VIEW_TYPE
                        }
                        replyComposerPosition -> {
                            MessageViewHolderFactory.EMPTY_REPLIES_VIEWHOLDER_VIEW_TYPE
                        }

                        else -> getMessageViewHolderType(getItem(position) as? Message)
                    }
                }

                else -> getMessageViewHolderType(getItem(position) as? Message)
            }
        } ?: run {
            // With no screen set, every position is treated as a message row.
            return getMessageViewHolderType(getItem(position) as? Message)
        }
    }

    fun getLastMessage(): Message? {
        // Gives the last non-null entry, or null when the list is empty or holds only
        // placeholders.
        return objects.reversed().find { it != null } as? Message
    }

    /**
     * Get top index of messages
     * In comments .. it is start of messages
     * In replies .. it is without parent message
     * In deeplink .. if pinned then its next of pinned, else top of message for deeplink
     */
    fun getTopIndexOfAdapter(): Int {
        // A null screenName gives 0, so no position is treated as a header.
        return when (screenName ?: return 0) {
            // REPLY_DEEPLINK reuses 3: parent message, "view newer replies" and composer.
            ScreenName.COMMENTS, ScreenName.REPLY_DEEPLINK -> TOP_MESSAGE_INDEX_FOR_COMMENTS
            ScreenName.REPLIES -> TOP_MESSAGE_INDEX_FOR_REPLIES
            // Without a pinned message only the tab row precedes the messages.
            ScreenName.DEEPLINK -> if (hasPinnedDeeplinkMessage) TOP_MESSAGE_INDEX_FOR_DEEPLINK else 1
            else -> TOP_MESSAGE_INDEX_FOR_COMMENTS
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) as? Message

        if (holder is MessageViewHolder && item != null) {
            // A root message is matched by messageId and a reply by replyId. A match gets the
            // highlight color; everything else gets the themed card color.
            val cardBackgroundColor = if (!item.isReply &&
                deeplinkMessageId == item.messageId
            ) {
                ContextCompat.getColor(context, R.color.canvass_message_view_highlight_color)
            } else if (item.isReply &&
                deeplinkReplyMessageId == item.replyId
            ) {
                ContextCompat.getColor(context, R.color.canvass_message_view_highlight_color)
            } else {
                ThemeUtils.getCardBackgroundColor(context)
            }

            // Relative to the first message; for example, on COMMENTS adapter position 5 becomes
            // 2.
            val currentItemPosition = position - getTopIndexOfAdapter()

            val builder = ViewHolderBindData.Builder().message(item)
                .messagePresence(positionPresenceMap[position])
                .actionIconsClickedListener(listener)
                .position(currentItemPosition)
                .canvassParams(canvassParams)
                .backgroundColor(cardBackgroundColor)
            holder.bind(builder.build())
        } else if (holder is TabViewHolder) {
            val builder = ViewHolderBindData.Builder().actionIconsClickedListener(listener)
            holder.bind(builder.build())
        } else if (holder is ViewNewerRepliesTextViewHolder) {
            // The click callback is read at bind time, so set onViewNewerRepliesClick before this
            // row binds or refresh it with toggleViewNewerReplies.
            holder.bind(onViewNewerRepliesClick, !previousIndex.isNullOrEmpty())
        } else if (holder is EmptyRepliesViewHolder) {
            // True when the list holds exactly one Message, meaning only the parent is present and
            // there are no replies yet.
            holder.bind(objects.filterIsInstance<Message>().size == 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // getItemViewType only produces VIEW_TYPE when canvassParams supplies a custom holder,
            // so this branch runs only in that case.
            ContextViewHolder.VIEW_TYPE -> canvassParams!!.customContextViewHolder!!
            ContextViewHolder.DEFAULT_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.canvass_default_context_view, parent, false)
                ContextViewHolder(view)
            }
            else -> MessageViewHolderFactory.create(parent, viewType, requestManager)
        }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is MessageViewHolder) {
            // Detached message holders are unbound as soon as they leave the screen, before
            // recycling.
            holder.unBind()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        if (holder is ImageMessageViewHolder) {
            // Image holders release their image resources only once recycled.
            holder.dispose()
        }
    }

    /**
     * Remove all messages associated with a block userId from the adapter.
     */
    fun removeBlockedUserMessages(blockedUserId: String): List<Message> {
        val contributors = mutableListOf<Message>()

        // Walks from the bottom to the first message, so removals only shift entries that have
        // already been visited. The returned list is in bottom-to-top order.
        for (currentIndex in this.itemCount - 1 downTo getTopIndexOfAdapter()) {
            (getItem(currentIndex) as? Message)?.also { message ->
                if (MessageUtils.getUserIdFromMessage(message) == blockedUserId) {
                    contributors.add(message)
                    // Passing true lowers the root's reply count for a blocked reply. A blocked
                    // root also has its following replies removed, and those replies are not added
                    // to the returned list.
                    removeMessage(currentIndex, true)
                }
            }
        }

        return contributors
    }

    /**
     * Remove given message from the adapter.
     */
    @JvmOverloads
    fun removeMessageFromAdapter(
        message: Message,
        shallowEquals: Boolean = false,
        updateRootMessageCount: Boolean = true
    ): Boolean {
        // A message that isn't found gives index -1, which removeMessage turns into false.
        return removeMessage(
            itemPosition = getIndexOfMessage(message, shallowEquals),
            updateRootMessageCount = updateRootMessageCount
        )
    }

    /**
     * Prepares the adapter with dummy data to match the screen layout
     */
    fun setupAdapter() {
        if (screenName == null) {
            // Setting COMMENTS here also changes getItemViewType and getTopIndexOfAdapter for
            // later calls.
            screenName = ScreenName.COMMENTS
        }
        // Add dummy placeholder views
        screenName?.let {
            when (it) {
                // Three placeholders for the context, trending-tags and tab rows.
                ScreenName.COMMENTS -> {
                    add(null)
                    add(null)
                    add(null)
                    notifyItemRangeInsertedSafely(0, 3)
                }
                ScreenName.REPLIES -> {
                    // Placeholder for the reply composer; the parent message is expected at 0
                    // ahead of it.
                    add(null)
                }

                ScreenName.DEEPLINK -> {
                    // Placeholder for the tab row.
                    add(null)
                }

                ScreenName.REPLY_DEEPLINK -> {
                    // Placeholders for the "view newer replies" row and the composer.
                    add(null)
                    add(null)
                }

                else -> {}
            }
        }
    }

    /**
     * Rebinds the composer row so its "only the parent is present" flag is worked out again after
     * replies are added or removed.
     */
    fun toggleEmptyReplies() {
        getIndexForItemViewType(MessageViewHolderFactory.EMPTY_REPLIES_VIEWHOLDER_VIEW_TYPE).let {
            if (it != -1) {
                notifyItemChangedSafely(it)
            }
        }
    }

    var onViewNewerRepliesClick: OnViewNewerRepliesClick? = null
    /**
     * Rebinds the "view newer replies" row so it takes up the current previousIndex and click
     * callback.
     */
    fun toggleViewNewerReplies() {
        getIndexForItemViewType(MessageViewHolderFactory.VIEW_NEWER_REPLIES_VIEWHOLDER_VIEW_TYPE).let {
            if (it != -1) {
                notifyItemChangedSafely(it)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // With no payloads it does a full bind. Otherwise only the first payload is used, as a
        // Bundle for a partial bind of a message row; placeholder rows ignore payloads.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (getItem(position) != null && holder is MessageViewHolder) {
            holder.bindDiff(payloads[0] as Bundle)
        }
    }

    companion object {
        const val COMMENTS_TRENDING_TAGS_VIEWHOLDER_VIEW = 1
        const val PARENT_MESSAGE_INDEX = 0
        const val PINNED_DEEPLINK_MESSAGE_INDEX = 0
        /**
         * Index of the first message after the three COMMENTS header rows.
         */
        const val TOP_MESSAGE_INDEX_FOR_COMMENTS = 3
        /**
         * Index of the first message on DEEPLINK when a pinned message and the tab row come before
         * it.
         */
        const val TOP_MESSAGE_INDEX_FOR_DEEPLINK = 2
        const val TOP_MESSAGE_INDEX_FOR_DEEPLINK_REPLIES = 3
        /**
         * Index of the first reply after the parent message and the composer.
         */
        const val TOP_MESSAGE_INDEX_FOR_REPLIES = 2
    }
}

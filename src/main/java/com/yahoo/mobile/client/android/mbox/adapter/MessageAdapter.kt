/*
 * Holds one tab's messages in a plain list, binds each to a MessageViewHolder and lets callers
 * iterate them. The add and clear methods change the list without notifying RecyclerView, so
 * callers must send the matching notify calls themselves.
 */
package com.yahoo.mobile.client.android.mbox.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.mbox.adapter.payload.UpdateMessageStatusPayload
import com.yahoo.mobile.client.android.mbox.adapter.viewholder.MessageViewHolder
import com.yahoo.mobile.client.android.mbox.model.MboxMessage

/** The rows of one tab's message list. */
class MessageAdapter : RecyclerView.Adapter<MessageViewHolder>(), Iterable<MboxMessage> {
    private val messages = mutableListOf<MboxMessage>()
    var showPropertyIcon = false
    /**
     * Handed, with showPropertyIcon, to each full bind; status-only rebinds do not pass them.
     */
    val showPropertyIconAppIds: MutableSet<String> = mutableSetOf()

    fun get(position: Int): MboxMessage = messages[position]

    fun addAll(items: List<MboxMessage>) {
        messages.addAll(items)
    }

    fun addAll(index: Int, items: List<MboxMessage>) {
        messages.addAll(index, items)
    }

    fun clear() {
        messages.clear()
    }

    override fun iterator(): Iterator<MboxMessage> = messages.iterator()

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageViewHolder(parent)

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        holder.getConfiguration().data = message
        holder.bindTo(message, showPropertyIcon, showPropertyIconAppIds)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        // A status-update payload anywhere in the list only repaints the background; an empty list
        // or other payloads bind the whole row again.
        if (payloads.contains(UpdateMessageStatusPayload)) {
            holder.bindBackgroundColor(messages[position])
        } else {
            onBindViewHolder(holder, position)
        }
    }
}

/*
 * Backs a RecyclerView carousel of Message items, where a null item is shown as the view-all cell.
 * getItemViewType picks a layout id from the message type and whether the message's details carry
 * non-blank content. CarouselViewHolderFactory builds a holder for that id, and the bind methods
 * give each message holder its message, the params and the listeners. The removal methods find
 * messages by shallow equality, drop them from the backing list and then notify the view through
 * the base class's safe notify call.
 */
package com.yahoo.canvass.widget.carousel.ui.adapter

import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.ui.view.adapter.SafeCanvassAdapter
import com.yahoo.canvass.stream.utils.shallowEquals
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselImageMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselLinkMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselOnlyImageMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselOnlyLinkMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselTextMessageViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselViewAllViewHolder
import com.yahoo.canvass.widget.carousel.ui.view.viewholder.CarouselViewHolderFactory

class CarouselAdapter(
    private val listener: CarouselEventListener,
    private val userAuthenticationListener: UserAuthenticationListener?,
    recyclerView: RecyclerView
) : SafeCanvassAdapter<Message, RecyclerView.ViewHolder>(recyclerView) {

    /**
     * Read on every full bind, so set it before items are bound; until then holders receive null
     * params and no fallback authentication listener.
     */
    var canvassParams: CanvassParams? = null

    /**
     * Walks only the non-null items, so the index counts non-null items; it returns the first one
     * that shallow-equals message, or -1 when none does or the list is empty.
     */
    fun getIndexOfMessage(message: Message): Int {
        objects.filterNotNull().forEachIndexed { index, it ->
            if (it shallowEquals message) {
                return index
            }
        }
        return -1
    }

    // The returned view types are the ids that CarouselViewHolderFactory creates holders for.
    override fun getItemViewType(position: Int): Int {
        // A null item maps to the view-all type; a message with no meta or no message type falls
        // back to the text type.
        return getItem(position)?.let {
            val details = it.details
            val meta = it.meta

            return@let if (meta != null && meta.messageType != null) {
                when (meta.messageType) {
                    "TEXT" -> CarouselTextMessageViewHolder.VIEW_TYPE
                    "LINK" -> {
                        // Example: a LINK message whose details content is blank or null gets the
                        // only-link layout, while one with caption text gets the combined link
                        // layout.
                        if (details?.content?.isNotBlank() == true) {
                            CarouselLinkMessageViewHolder.VIEW_TYPE
                        } else {
                            CarouselOnlyLinkMessageViewHolder.VIEW_TYPE
                        }
                    }
                    "IMAGE" -> {
                        // IMAGE follows the same rule as LINK: non-blank content gives the
                        // image-with-text layout, and otherwise the image-only layout.
                        if (it.details?.content?.isNotBlank() == true) {
                            CarouselImageMessageViewHolder.VIEW_TYPE
                        } else {
                            return@let CarouselOnlyImageMessageViewHolder.VIEW_TYPE
                        }
                    }
                    else -> CarouselTextMessageViewHolder.VIEW_TYPE
                }
            } else {
                CarouselTextMessageViewHolder.VIEW_TYPE
            }
        } ?: CarouselViewAllViewHolder.VIEW_TYPE
    }

    /**
     * Null items are not counted, so the view-all cell is excluded from this count.
     */
    fun messageCount() = objects.filterNotNull().size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CarouselMessageViewHolder) {
            holder.bind(
                getItem(position),
                position,
                canvassParams,
                listener,
                userAuthenticationListener ?: canvassParams?.userAuthenticationListener
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CarouselViewHolderFactory.create(parent, viewType)
    }

    fun removeMessage(message: Message): Boolean {
        getIndexOfMessage(message).let { indexToRemove ->
            if (indexToRemove != -1) {
                // The item leaves the backing list before the notify call, so the adapter's count
                // already matches when the RecyclerView reacts.
                removeAt(indexToRemove)
                notifyItemRemovedSafely(indexToRemove)
            }
            return indexToRemove != -1
        }
    }

    /**
     * Returns true when at least one message by that author was found and handed to removeMessage.
     */
    fun removeMessagesWithUserId(userId: String): Boolean {
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being filtered. Each removal looks up its index again because earlier removals shift
        // positions.
        val messagesToDelete = objects.filterNotNull()
            .filter { message -> message.meta?.author?.id == userId }
        messagesToDelete.forEach { messageToDelete -> removeMessage(messageToDelete) }
        return messagesToDelete.isNotEmpty()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Partial rebind: only the first payload is used, and only when it is a Bundle; a
        // non-Bundle first payload leaves the holder unchanged. Without payloads, RecyclerView's
        // base method falls back to the full two-argument bind.
        if (holder is CarouselMessageViewHolder && payloads.isNotEmpty()) {
            (payloads[0] as? Bundle)?.let { holder.bind(it) }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
}

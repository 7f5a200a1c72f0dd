/*
 * Maps integer view types to creators that inflate a layout and wrap it in the matching
 * RecyclerView.ViewHolder, so an adapter can turn a view type into a new holder with one call. The
 * creators are registered once, in the object's init block, into a SparseArray keyed by view type.
 * create then looks the type up and delegates to the creator it finds. Each creator inflates its
 * own layout against the given parent and passes requestManager on to the holder constructors that
 * accept it.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.yahoo.canvass.R
import com.yahoo.canvass.widget.jalvirex.ui.view.viewholder.JalviRexViewHolder

object MessageViewHolderFactory {

    /**
     * View type keys are used both for registration below and by callers of create. Each key may
     * be registered at most once, and create succeeds only for keys that have a creator.
     */
    const val TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE = 0
    const val LINK_MESSAGE_VIEWHOLDER_VIEW_TYPE = 1
    const val IMAGE_MESSAGE_VIEWHOLDER_VIEW_TYPE = 2
    const val ARTICLE_MESSAGE_VIEWHOLDER_VIEW_TYPE = 3
    const val UNPOSTED_MESSAGE_VIEWHOLDER_VIEW_TYPE = 4
    const val TAB_VIEWHOLDER_VIEW_TYPE = 5
    const val TRENDING_TAGS_VIEWHOLDER_VIEW_TYPE = 6
    const val VIEW_NEWER_REPLIES_VIEWHOLDER_VIEW_TYPE = 7
    const val EMPTY_REPLIES_VIEWHOLDER_VIEW_TYPE = 8

    /**
     * Registry filled by init. A SparseArray returns null for an absent key, and
     * registerViewHolder relies on that to detect duplicates.
     */
    private val VIEW_HOLDER_CREATOR_MAP = SparseArray<ViewHolderCreator<*>?>()

    /**
     * Runs once, on first access to the object, so every creator is registered before create can
     * be called.
     */
    init {
        registerViewHolder(
            TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE, TextMessageViewHolderCreator())
        registerViewHolder(
            LINK_MESSAGE_VIEWHOLDER_VIEW_TYPE, LinkMessageViewHolderCreator())
        registerViewHolder(
            IMAGE_MESSAGE_VIEWHOLDER_VIEW_TYPE, ImageMessageViewHolderCreator())
        registerViewHolder(
            UNPOSTED_MESSAGE_VIEWHOLDER_VIEW_TYPE, UnpostedMessageViewHolderCreator())
        registerViewHolder(
            TAB_VIEWHOLDER_VIEW_TYPE, TabLayoutViewHolderCreator())
        registerViewHolder(
            TRENDING_TAGS_VIEWHOLDER_VIEW_TYPE, JalviRexViewHolderCreator())
        registerViewHolder(
            VIEW_NEWER_REPLIES_VIEWHOLDER_VIEW_TYPE, ViewNewerRepliesTextViewHolderCreator()
        )
        registerViewHolder(
            EMPTY_REPLIES_VIEWHOLDER_VIEW_TYPE, EmptyRepliesViewHolderCreator()
        )
    }

    /**
     * Builds one holder type for a parent. The parent supplies the Context and the layout params,
     * and requestManager is forwarded only to holders whose constructors take it.
     */
    interface ViewHolderCreator<VH : RecyclerView.ViewHolder> {
        fun create(parent: ViewGroup, requestManager: RequestManager): VH
    }

    class TextMessageViewHolderCreator : ViewHolderCreator<TextMessageViewHolder> {
        override fun create(parent: ViewGroup, requestManager: RequestManager): TextMessageViewHolder {
            // Inflating with attachToRoot false applies the parent's layout params to the new view
            // but leaves attaching it to RecyclerView.
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_text_comment_layout_view, parent, false)
            return TextMessageViewHolder(itemView, requestManager)
        }
    }

    class LinkMessageViewHolderCreator : ViewHolderCreator<LinkMessageViewHolder> {
        override fun create(parent: ViewGroup, requestManager: RequestManager): LinkMessageViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_link_comment_layout_view, parent, false)
            return LinkMessageViewHolder(itemView, requestManager)
        }
    }

    class ImageMessageViewHolderCreator : ViewHolderCreator<ImageMessageViewHolder> {
        override fun create(parent: ViewGroup, requestManager: RequestManager): ImageMessageViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_image_comment_layout_view, parent, false)
            return ImageMessageViewHolder(itemView, requestManager)
        }
    }

    class UnpostedMessageViewHolderCreator : ViewHolderCreator<UnpostedMessageViewHolder> {
        override fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): UnpostedMessageViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_unposted_comment_view, parent, false)
            return UnpostedMessageViewHolder(itemView, requestManager)
        }
    }

    /**
     * TabViewHolder, JalviRexViewHolder and the reply holders take only the view, so
     * requestManager is unused here.
     */
    class TabLayoutViewHolderCreator : ViewHolderCreator<RecyclerView.ViewHolder> {
        override fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_tab_layout_row, parent, false)
            return TabViewHolder(itemView)
        }
    }

    class JalviRexViewHolderCreator : ViewHolderCreator<RecyclerView.ViewHolder> {
        override fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_trending_tags_view, parent, false)
            return JalviRexViewHolder(itemView)
        }
    }

    class ViewNewerRepliesTextViewHolderCreator : ViewHolderCreator<RecyclerView.ViewHolder> {
        override fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_view_newer_replies_view, parent, false)
            return ViewNewerRepliesTextViewHolder(itemView)
        }
    }

    class EmptyRepliesViewHolderCreator : ViewHolderCreator<RecyclerView.ViewHolder> {
        override fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.canvass_empty_replies_view, parent, false)
            return EmptyRepliesViewHolder(itemView)
        }
    }

    /**
     * Throws IllegalStateException if the view type already has a creator, so two registrations
     * under one key fail during init instead of the second silently replacing the first.
     */
    private fun registerViewHolder(viewType: Int, creator: ViewHolderCreator<*>) {
        if (VIEW_HOLDER_CREATOR_MAP[viewType] != null) {
            throw IllegalStateException("View type is already registered!")
        }
        VIEW_HOLDER_CREATOR_MAP.put(viewType, creator)
    }

    /**
     * Looks up the creator for viewType and delegates to it. For a viewType with no registered
     * creator the SparseArray yields null and the !! throws NullPointerException. For example,
     * viewType 2 inflates the image comment layout and returns an ImageMessageViewHolder.
     */
    fun create(parent: ViewGroup, viewType: Int, requestManager: RequestManager): RecyclerView.ViewHolder {
        return VIEW_HOLDER_CREATOR_MAP[viewType]!!.create(parent, requestManager)
    }
}

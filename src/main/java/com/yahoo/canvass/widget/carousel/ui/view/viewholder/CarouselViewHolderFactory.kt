/*
 * Builds carousel view holders from RecyclerView view type numbers. The object's init runs once,
 * on first access, and registers one creator per view type in a SparseArray. create looks up the
 * creator for the requested type, which inflates its layout under the parent and wraps the view in
 * the matching holder. The adapter's view types must match the keys registered here.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R

object CarouselViewHolderFactory {

    /**
     * The out variance lets a creator of a specific holder be stored as ViewHolderCreator<*> and
     * still be read as producing a RecyclerView.ViewHolder.
     */
    interface ViewHolderCreator<out VH: RecyclerView.ViewHolder> {
        fun create(parent: ViewGroup): VH
    }

    /**
     * Maps view type to creator. It is filled only in init and read afterwards.
     */
    private val creators = SparseArray<ViewHolderCreator<*>>()

    private class TextMessageCreator:
            ViewHolderCreator<CarouselTextMessageViewHolder> {
        // Passing attachToRoot as false gives the view the parent's layout params and leaves
        // attaching it to RecyclerView.
        override fun create(parent: ViewGroup) =
                CarouselTextMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_text_comment_layout_view, parent, false))
    }

    private class LinkMessageCreator:
            ViewHolderCreator<CarouselLinkMessageViewHolder> {
        override fun create(parent: ViewGroup) =
                CarouselLinkMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_link_comment_layout_view, parent, false))
    }

    private class OnlyLinkMessageCreator:
            ViewHolderCreator<CarouselOnlyLinkMessageViewHolder> {
        override fun create(parent: ViewGroup) =
                CarouselOnlyLinkMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_only_link_comment_layout, parent, false))
    }

    private class ImageMessageCreator:
            ViewHolderCreator<CarouselImageMessageViewHolder> {
        override fun create(parent: ViewGroup) =
                CarouselImageMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_image_comment_layout_view, parent, false))
    }

    private class OnlyImageMessageCreator:
            ViewHolderCreator<CarouselOnlyImageMessageViewHolder> {
        override fun create(parent: ViewGroup) =
                CarouselOnlyImageMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_only_image_comment_layout_view, parent, false))
    }

    private class ViewAllCreator:
            ViewHolderCreator<CarouselViewAllViewHolder> {
        override fun create(parent: ViewGroup) =
                CarouselViewAllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canvass_carousel_view_all_layout_view, parent, false))
    }

    fun create(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType must be a key registered in init. For any other value, get returns null and
        // this call throws a NullPointerException.
        return creators.get(viewType).create(parent)
    }

    private fun registerCreator(viewType: Int, creator: ViewHolderCreator<*>) {
        // Rejects duplicate keys. For example, if two holders both declared VIEW_TYPE 110, the
        // second registration would throw and the object would fail to initialize.
        if (creators.get(viewType) != null) {
            throw IllegalStateException("View type is already registered!")
        }
        creators.put(viewType, creator)
    }


    init {
        // These must match the view types the adapter reports.
        registerCreator(CarouselTextMessageViewHolder.VIEW_TYPE, TextMessageCreator())
        registerCreator(CarouselLinkMessageViewHolder.VIEW_TYPE, LinkMessageCreator())
        registerCreator(CarouselImageMessageViewHolder.VIEW_TYPE, ImageMessageCreator())
        registerCreator(CarouselOnlyImageMessageViewHolder.VIEW_TYPE, OnlyImageMessageCreator())
        registerCreator(CarouselOnlyLinkMessageViewHolder.VIEW_TYPE, OnlyLinkMessageCreator())
        // Six creators are registered, one for each holder type this factory can produce.
        registerCreator(CarouselViewAllViewHolder.VIEW_TYPE, ViewAllCreator())
    }
}

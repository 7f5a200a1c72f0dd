package com.yahoo.canvass.stream.ui.view.adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.viewholder.MessageViewHolder
import com.yahoo.canvass.stream.ui.view.viewholder.UnpostedMessageViewHolder

/**
 * Animator for the stream, this overrides default RecyclerView.ItemAnimator class.
 * Here new message addition can be animated to highlight new message to the user.
 */
class StreamItemAnimator : DefaultItemAnimator() {
    /**
     * Runs the animation when an item is added to the stream.
     * The message will be highlighted for a defined time span.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // The default add animation is still queued for every holder; its result is ignored and
        // this method always reports true.
        super.animateAdd(holder)

        // only message holders that are not unposted messages and ask for it are animated
        if (holder is MessageViewHolder && holder !is UnpostedMessageViewHolder) {
            if (!holder.shouldAnimate()) {
                return true
            }

            val holderItemView = holder.itemView
            val targetBackground = holderItemView.background

            // Only a plain color background is crossfaded; rows with any other background keep it
            // unchanged and get no highlight.
            if (targetBackground is ColorDrawable) {
                // Layer order matters: the transition starts on the highlight color and ends on
                // the row's own background, so the row settles back to its usual color.
                val colors = arrayOf<Drawable>(ColorDrawable(ContextCompat.getColor(holderItemView.context, R.color.canvass_new_message_added)), targetBackground)
                val diff = TransitionDrawable(colors)
                holderItemView.background = diff
                diff.startTransition(holderItemView.context.resources.getInteger(R.integer.canvass_new_message_addition_time))
            }
        }

        return true
    }

    /**
     * Always reuses the updated ViewHolder.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        // Change animations run on the existing holder instead of a separate copy.
        return true
    }
}

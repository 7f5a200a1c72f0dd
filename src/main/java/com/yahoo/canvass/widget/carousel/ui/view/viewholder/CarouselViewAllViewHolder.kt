/*
 * Configures the carousel's "view all" item. At construction it tints the drawable above its text
 * with the canvass text color. Each bind runs the base binding first and then sets click
 * listeners, so a click anywhere on the item reports one VIEW_ALL event for the bound position.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

import androidx.core.content.ContextCompat

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener

import kotlinx.android.synthetic.main.canvass_carousel_view_all_layout_view.*

class CarouselViewAllViewHolder(view: View) : CarouselMessageViewHolder(view) {

    companion object {
        /**
         * CarouselViewHolderFactory registers this holder under 110, so no other carousel holder
         * may use the same view type.
         */
        const val VIEW_TYPE = 110
    }

    init {
        val tintColor = ContextCompat.getColor(view.context, R.color.canvass_text_color)
        // Tint the top compound drawable with the text color
        view_all_text.apply {
            // Index 1 of the relative compound drawables is the top slot, so the layout must set a
            // top drawable. mutate() keeps the filter off other drawables that share its state.
            compoundDrawablesRelative[1].mutate().setColorFilter(PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN))
        }
    }

    override fun bind(message: Message?, position: Int, canvassParams: CanvassParams?, carouselEventListener: CarouselEventListener?, userAuthenticationListener: UserAuthenticationListener?) {
        super.bind(message, position, canvassParams, carouselEventListener, userAuthenticationListener)
        // Clicks on the text are forwarded to the card container
        view_all_text.apply {
            setOnClickListener {
                // Forwarding through performClick means the text and the container both use the
                // container's listener.
                carousel_view_all_container.performClick()
            }
        }
        carousel_view_all_container.apply {
            // A fresh listener is set on every bind, so a recycled holder reports its latest
            // position.
            setOnClickListener(ViewAllClickListener(carouselEventListener, position))
        }
    }
}

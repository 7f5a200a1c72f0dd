/*
 * Renders read-only user labels attached to a message, each row showing the label's text, its icon
 * or both, with optional colors. Unlike the compose adapter it keeps no selection state and
 * handles no clicks. Each holder finds its two views once and rebinds them for every position it
 * is reused for.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.label.MessageUserLabel

class MessageUserLabelsAdapter(val userLabels: List<MessageUserLabel>)
    : RecyclerView.Adapter<MessageUserLabelsAdapter.MessageUserLabelViewHolder>() {

    override fun getItemCount(): Int {
        return userLabels.size
    }

    override fun onBindViewHolder(holder: MessageUserLabelViewHolder, position: Int) {
        holder.bindUserLabel(userLabels[position])
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageUserLabelViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.canvass_message_user_label_layout, null, false)
        return MessageUserLabelViewHolder(view)
    }

    class MessageUserLabelViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Looked up once per holder, so rebinding a reused row needs no further view searches.
         */
        private val textView: TextView = view.findViewById(R.id.message_user_label_text_view)
        private val imageView: ImageView = view.findViewById(R.id.message_user_label_image_view)

        fun bindUserLabel(userLabel: MessageUserLabel) {
            // Both views are made visible first because a recycled holder may still be GONE from
            // an earlier label with no text or image.
            textView.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE

            if (userLabel.displayText.isNotBlank()) {
                textView.text = userLabel.displayText
            } else {
                textView.visibility = View.GONE
            }
            if (userLabel.displayImageId != 0) {
                imageView.setImageResource(userLabel.displayImageId)
            } else {
                imageView.visibility = View.GONE
            }

            // Zero means no color resource; one color state list tints both the text and the icon.
            if (userLabel.textColor != 0) {
                val colorStateList = ContextCompat.getColorStateList(view.context, userLabel.textColor)
                textView.setTextColor(colorStateList)
                ImageViewCompat.setImageTintList(imageView, colorStateList)
            }
            if (userLabel.backgroundColor != 0) {
                val colorStateList = ContextCompat.getColorStateList(view.context, userLabel.backgroundColor)
                // The background must be a GradientDrawable or this cast throws a
                // ClassCastException.
                val drawable = view.background as GradientDrawable
                drawable.setColor(colorStateList)
            }
        }
    }
}

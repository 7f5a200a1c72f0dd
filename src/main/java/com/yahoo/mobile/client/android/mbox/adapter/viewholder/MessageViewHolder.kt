/*
 * Fills one RecyclerView row with a mailbox message: title, description, relative time, a
 * thumbnail and an optional small source icon. The constructor inflates the row layout and looks
 * up every child view once, so bindTo only sets values. The way the thumbnail is loaded decides
 * whether the card view around it rounds the corners. bindTo ends by calling bindBackgroundColor,
 * which is public and can also be called alone to refresh only the clicked state.
 */
package com.yahoo.mobile.client.android.mbox.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.model.MboxThumbnailStyle
import com.yahoo.mobile.client.android.mbox.util.AppIdUtils
import com.yahoo.mobile.client.android.mbox.util.DateTimeUtils
import com.yahoo.platform.mobile.messaging.mbox.R

class MessageViewHolder(
        parent: ViewGroup
) : RecyclerView.ViewHolder(inflateItemView(parent, R.layout.mbox_item_message)) {

    private val container: View
    private val thumbnailView: ImageView
    private val thumbnailCardView: CardView
    private val sourceIconView: ImageView
    private val titleView: TextView
    private val descriptionView: TextView
    private val timeView: TextView

    init {
        // Each lookup uses !!, so a layout missing any of these ids fails when the holder is
        // built, not later during binding.
        container = itemView.findViewById(R.id.mbox_message_container)!!
        thumbnailView = itemView.findViewById(R.id.mbox_message_icon)!!
        thumbnailCardView = itemView.findViewById<View>(R.id.mbox_message_icon_card)!! as CardView
        sourceIconView = itemView.findViewById(R.id.mbox_message_source_icon)!!
        titleView = itemView.findViewById(R.id.mbox_message_title)!!
        descriptionView = itemView.findViewById(R.id.mbox_message_desc)!!
        timeView = itemView.findViewById(R.id.mbox_message_time)!!

        // The whole container is the view handed to the event hub as clickable, not the separate
        // child views.
        eventHub { setClickableViews(container) }
    }

    fun bindBackgroundColor(message: MboxMessage) {
        // The activated state is true only when the status equals the Clicked value; any other or
        // missing status clears it.
        container.isActivated = message.status == MboxMessageStatus.Clicked.value
    }

    fun bindTo(message: MboxMessage, showPropertyIcon: Boolean,
               showPropertyIconAppIds: Set<String>) {
        val appId = message.appId ?: ""
        // A missing timestamp is passed to the relative-time conversion as 0.
        val createdAt = message.createdAt ?: 0L
        val avatarUrl = message.data?.avatarUrl
        val thumbnailUrl = message.data?.thumbnailUrl
        val thumbnailStyle = message.data?.thumbnailStyle

        titleView.text = message.data?.title
        descriptionView.text = message.data?.description

        timeView.text = DateTimeUtils.convertToRelativeTime(createdAt)

        val imageLoader = MboxEnvironment.getInstance().imageLoader
        val context = itemView.context
        val defaultProperIcon = AppIdUtils.getIconUri(context, appId)

        // The result is true when the card view should round the corners: the default icon and
        // square thumbnails are rounded by the card, while circle thumbnails are rounded by the
        // loader.
        val isDefaultThumbnailIcon = if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            // Using default thumbnail icon according to the message's app id
            // Not perform round corner here, it will be handle in thumbnailCardView
            thumbnailView.setImageURI(defaultProperIcon)
            true
        } else if (thumbnailStyle == MboxThumbnailStyle.Circle.value) {
            // The image loader rounds circle thumbnails,
            // so the card view applies no round corner.
            imageLoader.loadRoundedImage(thumbnailUrl, thumbnailView)
            false
        } else {
            // The thumbnail is a normal square thumbnail
            // Using card view to applying round corner
            imageLoader.loadImage(thumbnailUrl, thumbnailView)
            true
        }
        // For example, a circle thumbnail gives false, so the radius is 0F and the card does not
        // clip the loader's circle a second time.
        thumbnailCardView.radius = if (isDefaultThumbnailIcon) {
            pixelSize(R.dimen.mbox_message_icon_corner_radius)
        } else {
            0F
        }

        // Rows are recycled, so the icon is hidden first; otherwise a row with no avatar could
        // keep the icon from the message bound before it.
        sourceIconView.visibility = View.GONE

        // A non-empty avatar comes first; the app's default icon is shown only when the flag is on
        // and the app id is in the given set.
        if (avatarUrl != null && avatarUrl.isNotEmpty()) {
            imageLoader.loadRoundedImage(avatarUrl, sourceIconView)
            sourceIconView.visibility = View.VISIBLE
        } else if (showPropertyIcon && showPropertyIconAppIds.contains(message.appId)) {
            imageLoader.loadRoundedImage(defaultProperIcon.toString(), sourceIconView)
            sourceIconView.visibility = View.VISIBLE
        }

        bindBackgroundColor(message)
    }
}

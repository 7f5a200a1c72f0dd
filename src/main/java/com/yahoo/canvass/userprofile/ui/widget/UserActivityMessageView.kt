/*
 * Binds one user-activity message to the children of an inflated layout: the author's avatar, the
 * HTML message body, a tinted more-options icon, an optional link preview, an optional image, vote
 * counts and a reply button. bindViewModel does all of the binding and can be called again to
 * rebind the same view to another model. The only state kept between binds is the cached image
 * width, which is read once after layout and reused for later image loads. Every click is routed
 * through a small listener class to one callback on the model bound last.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityMessageViewModel
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import kotlin.jvm.JvmOverloads

class UserActivityMessageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
  // Measured width of the image message view; 0 until the first layout pass
  private var imageMessageWidth: Int = 0

  init {
    // Inflating with this view as root attaches the layout's children here, so every findViewById
    // in bindViewModel depends on this having run first.
    inflate(context, R.layout.canvass_user_activity_message_view, this)
  }

  @Suppress("LongMethod")
  fun bindViewModel(viewModel: UserActivityMessageViewModel?) {
    // A null model returns early, so texts, visibilities and listeners from the previous bind stay
    // in place.
    if (viewModel == null) {
      return
    }
    val authorProfileImage = findViewById<ImageView>(R.id.user_activity_profile_image)
    ViewBindingUtils.loadProfileImage(authorProfileImage, viewModel.author)

    val messageText = findViewById<TextView>(R.id.user_activity_message)
    val content = viewModel.message?.details?.content
    messageText.text = StringUtils.fromHtml(content)
    // Null or blank content hides the text view with GONE so it takes no space; its text is still
    // set from fromHtml.
    messageText.visibility = (!content.isNullOrBlank()).toVisibleOrGone()

    val secondaryColor = ThemeUtils.getSecondaryTextColor(context)
    val moreOptionsButton = findViewById<ImageView>(R.id.user_activity_message_more_options)
    // mutate() gives this ImageView its own drawable state, so the tint does not reach other views
    // that share the same drawable resource.
    val drawable = moreOptionsButton.drawable.mutate()
    drawable.colorFilter = PorterDuffColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP)
    moreOptionsButton.setOnClickListener(MoreOptionsClickListener(viewModel))

    val linkMessageContainer = findViewById<RelativeLayout>(R.id.user_activity_link_message)
    // When linkMessage is null the container is hidden and the caption and URL texts are set to
    // null.
    linkMessageContainer.visibility = (viewModel.linkMessage != null).toVisibleOrGone()
    val linkImage = findViewById<ImageView>(R.id.user_activity_link_image)
    ViewBindingUtils.loadLinkImage(linkImage, viewModel.linkMessage)
    val linkCaption = findViewById<TextView>(R.id.user_activity_link_caption)
    linkCaption.text = viewModel.linkMessage?.description
    val linkUrl = findViewById<TextView>(R.id.user_activity_link_url)
    linkUrl.text = viewModel.linkMessage?.url

    val imageMessage = findViewById<ImageView>(R.id.user_activity_image_message)
    imageMessage.visibility = (viewModel.imageMessage != null).toVisibleOrGone()
    // Before the first layout pass measuredWidth is 0, so the load is posted to run after layout
    // and the width is cached. For example, the first bind reads 1080 after layout, and a later
    // bind loads right away with 1080. If the posted read returns 0, the next bind takes the
    // posted path again.
    if (imageMessageWidth == 0) {
      imageMessage.post {
        imageMessageWidth = imageMessage.measuredWidth
        ViewBindingUtils.loadImage(imageMessage, viewModel.imageMessage, imageMessageWidth)
      }
    } else {
      ViewBindingUtils.loadImage(imageMessage, viewModel.imageMessage, imageMessageWidth)
    }

    val thumbsUp = findViewById<TextView>(R.id.user_activity_thumbs_up)
    // A missing reactionStats passes null to setVoteCount.
    ViewBindingUtils.setVoteCount(thumbsUp, viewModel.reactionStats?.upVoteCount)
    ViewBindingUtils.setThumbsUpIcon(thumbsUp, viewModel.vote)

    val thumbsDown = findViewById<TextView>(R.id.user_activity_thumbs_down)
    ViewBindingUtils.setVoteCount(thumbsDown, viewModel.reactionStats?.downVoteCount)
    ViewBindingUtils.setThumbsDownIcon(thumbsDown, viewModel.vote)

    val reply = findViewById<TextView>(R.id.user_activity_reply)
    ViewBindingUtils.setReplyCountIcon(reply)

    // Listeners are replaced on every bind, so each one holds only the current model.
    authorProfileImage.setOnClickListener(UserProfileClickListener(viewModel))
    messageText.setOnClickListener(MessageClickListener(viewModel))
    findViewById<View>(R.id.user_activity_link_background_selector).setOnClickListener(LinkMessageClickListener(viewModel))
    imageMessage.setOnClickListener(ImageMessageClickListener(viewModel))
    thumbsUp.setOnClickListener(UpVoteClickListener(viewModel))
    thumbsDown.setOnClickListener(DownVoteClickListener(viewModel))
    reply.setOnClickListener(ReplyClickListener(viewModel))
  }

  /**
   * Each listener class keeps the model it was created with and ignores the clicked view,
   * forwarding the click to a single model callback.
   */
  private class MoreOptionsClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onMoreOptionsClicked()
    }
  }

  private class UserProfileClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onUserProfileClicked()
    }
  }

  private class MessageClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onMessageClicked()
    }
  }

  private class LinkMessageClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onLinkMessageClicked()
    }
  }

  private class ImageMessageClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onImageMessageClicked()
    }
  }

  private class UpVoteClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onUpVoteClicked()
    }
  }

  private class DownVoteClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onDownVoteClicked()
    }
  }

  /**
   * The reply view is wired to onReplyButtonClicked.
   */
  private class ReplyClickListener(val model: UserActivityMessageViewModel) : OnClickListener {

    override fun onClick(v: View) {
      model.onReplyButtonClicked()
    }
  }
}

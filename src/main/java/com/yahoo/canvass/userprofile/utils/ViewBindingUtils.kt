/*
 * Binds message and user-profile data onto Android views. It loads images through the Glide
 * wrapper, tints vote and reply icons by theme or vote state, and fills in counts, relative times,
 * activity headings and icons, empty-stream text and icons, and tab styling. The object holds no
 * state of its own, and each function acts only through the view it is given, so callers can use
 * them in any order. Most null inputs cause an early return that leaves the view as it was. Where
 * a custom author from CanvassParamsProvider has a non-blank image or nickname, that value
 * overrides the author's own.
 */
package com.yahoo.canvass.userprofile.utils

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.PorterDuffColorFilter
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage
import com.yahoo.canvass.stream.data.entity.message.LinkMessageDetail
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.DisplayImage
import com.yahoo.canvass.stream.utils.DisplayUtils
import com.yahoo.canvass.stream.utils.ImagePicker
import com.yahoo.canvass.stream.utils.ImageUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.TimeFormatUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper
import com.yahoo.canvass.userprofile.enums.ActivityStreamType

object ViewBindingUtils{
    /**
     * Sets the description before delegating. A null detail therefore clears the description to
     * null, and the delegate then returns without loading anything.
     */
    fun loadImage(imageView: ImageView, imageMessageDetail: ImageMessageDetail?,
                  availableWidth: Int, availableHeight: Int = -1, listener: RequestListener<Drawable>? = null){
        imageView.contentDescription = imageMessageDetail?.description
        loadImage(imageView, imageMessageDetail?.imageMessageDetailsImage, availableWidth, availableHeight, listener)
    }

    fun loadImage(imageView: ImageView,
                  imageMessageDetailsImage: ImageMessageDetailsImage?,
                  availableWidth: Int,
                  availableHeight:  Int = -1,
                  listener: RequestListener<Drawable>? = null) {
        // A null image leaves the view's layout params and drawable untouched.
        if(imageMessageDetailsImage == null){
            return
        }

        // ImagePicker chooses the display image from the available space; availableHeight is
        // passed through as given, including its default.
        val bestImage: DisplayImage = ImagePicker.getBestDisplayImageWithDefault(imageMessageDetailsImage,
            availableWidth, availableHeight)

        // The view is resized to the chosen image's dimensions before the request starts, so it
        // takes that size even while the image is still loading.
        DisplayUtils.changeViewLayoutParams(imageView, bestImage.width, bestImage.height)
        val imageUrl = bestImage.url
        val previewImage = bestImage.previewUrl

        // These options set only an error drawable, not a loading placeholder. The preview URL is
        // handed to the wrapper alongside the main URL.
        GlideWrapperImpl(imageView.context).load(imageUrl, imageView,
            placeholder = RequestOptions()
                .error(ImageUtils.getPlaceholderImage(imageView.context)),
            listener = listener,
            previewUrl = previewImage)
    }

    fun loadLinkImage(imageView: ImageView, linkMessageDetail: LinkMessageDetail?) {
        // Only the first cover image is used. getOrNull turns an empty list into null, and the
        // safe calls turn a missing detail or list into null as well.
        val imageUrl = linkMessageDetail?.coverImages?.getOrNull(0)?.url
        // A null or blank URL returns before the description is set, so the view keeps its
        // previous description and image.
        if(imageUrl.isNullOrBlank()){
            return
        }

        imageView.contentDescription = linkMessageDetail?.description
        // Unlike loadImage, this shows the placeholder drawable while loading and sets no error
        // drawable.
        GlideWrapperImpl(imageView.context).load(imageUrl, imageView,
            placeholder = RequestOptions()
                .placeholder(ImageUtils.getPlaceholderImage(imageView.context)))
    }

    fun loadProfileImage(imageView: ImageView, author: Author?) {
        if(author == null){
            return
        }

        val defaultProfileImage = author.profileImage?.uri
        val customAuthor = CanvassParamsProvider.getCustomAuthor(author)

        // A custom author's profile image takes precedence over the default one
        var imageUrl: String? = defaultProfileImage
        if(!customAuthor.profileImage?.uri.isNullOrBlank()){
            imageUrl = customAuthor.profileImage?.uri
        }

        // When both the default and custom URIs are null or blank, the view is left unchanged,
        // including its content description.
        if(imageUrl.isNullOrBlank()){
            return
        }

        imageView.contentDescription = author.displayName

        // The default avatar appears both while loading and on failure, and the loaded image is
        // circle-cropped.
        GlideWrapperImpl(imageView.context).load(imageUrl, imageView,
            placeholder = RequestOptions()
            .placeholder(R.drawable.canvass_default_avatar)
            .error(R.drawable.canvass_default_avatar)
            .apply(RequestOptions.circleCropTransform()))
    }

    fun setVoteTint(textView: TextView, vote: String?, voteType: String) {
        val context = textView.context
        // The active colour applies only when vote equals voteType exactly; for example, vote "UP"
        // with voteType "UP" is active, and a null vote is always inactive.
        val resId = if (vote == voteType) R.color.canvass_vote_active_color else R.color.canvass_vote_inactive_color
        val tintedColor: Int = ContextCompat.getColor(context, resId)
        textView.setTextColor(tintedColor)

        // Only the start drawable, at index 0 of the relative compound drawables, is tinted. When
        // it is null, only the text colour changes.
        val drawable = textView.compoundDrawablesRelative[0]
        if(drawable != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables built from the same resource. Re-setting it as the start drawable
            // also clears any top, end or bottom drawables.
            drawable.mutate()?.run {
                colorFilter = PorterDuffColorFilter(tintedColor, PorterDuff.Mode.SRC_ATOP)
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    this, null, null, null
                )
            }
        }
    }

    fun setThumbsUpIcon(textView: TextView, vote: String?) {
        textView.run {
            // The theme icon is set before tinting because setVoteTint reads the start drawable.
            // If the theme returns no icon, whatever start drawable is already there gets tinted
            // instead.
            ThemeUtils.getUpVoteIcon(context)?.run {
                setCompoundDrawablesRelativeWithIntrinsicBounds(this, null, null, null)
            }
            setVoteTint(textView, vote, "UP")
        }
    }

    fun setThumbsDownIcon(textView: TextView, vote: String?) {
        textView.run {
            // Same order as the thumbs-up case, checked against "DOWN".
            ThemeUtils.getDownVoteIcon(context)?.run {
                setCompoundDrawablesRelativeWithIntrinsicBounds(this, null, null, null)
            }
            setVoteTint(textView, vote, "DOWN")
        }
    }

    /**
     * Tints the theme's reply icon with the secondary text colour. When the theme gives no icon,
     * the view is left unchanged.
     */
    fun setReplyCountIcon(textView: TextView) {
        textView.run {
            val secondaryTextColor = ThemeUtils.getSecondaryTextColor(context)
            ThemeUtils.getReplyIcon(context)?.run {
                val drawable = this.mutate()
                if(drawable != null) {
                    drawable.colorFilter =
                        PorterDuffColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP)
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                }
            }
        }
    }

    fun setVoteCount(textView: TextView, voteCount: Int?) {
        // Counts of zero, negative values and null all show as empty text; for example, 0 gives ""
        // and 5 gives "5".
        if(voteCount != null && voteCount > 0) {
            textView.text = voteCount.toString()
        }else{
            textView.text = ""
        }
    }

    fun setCreatedAt(textView: TextView, createdAt: Long?) {
        // A null timestamp keeps whatever text the view already shows.
        if(createdAt == null) {
            return
        }

        textView.text = TimeFormatUtils.getAbbrRelativeTime(textView.context, createdAt)
    }

    fun setActivityHeading(textView: TextView, userActivityWrapper: UserActivityWrapper?) {
        // Only a null wrapper hides the view.
        if(userActivityWrapper == null) {
            textView.visibility = View.GONE
            return
        }
        textView.visibility = View.VISIBLE
        val resources = textView.resources
        val userActivity = userActivityWrapper.userActivity
        val activity = userActivityWrapper.activityEntity

        val actorAuthor = userActivity.author
        val activityAuthor = activity.author

        // The view has already been made visible here, so returning for a missing author leaves
        // its previous text showing.
        if(actorAuthor == null || activityAuthor == null){
            return
        }

        val actorCustomAuthor = CanvassParamsProvider.getCustomAuthor(actorAuthor)
        val activityCustomAuthor = CanvassParamsProvider.getCustomAuthor(activityAuthor)

        // Nicknames from custom authors replace the display names when present
        var actorName = actorAuthor.displayName
        if(!actorCustomAuthor.nickname.isNullOrBlank()){
            actorName = actorCustomAuthor.nickname
        }

        var activityName = activityAuthor.displayName
        if(!activityCustomAuthor.nickname.isNullOrBlank()){
            activityName = activityCustomAuthor.nickname
        }

        // The type chooses the string resource. COMMENT formats only the actor's name, while the
        // other cases format the actor and the activity author. An unknown type yields blank text,
        // and the view keeps its old text.
        val activityText = when(userActivity.type) {
            "REPLY" -> resources.getString(
                R.string.canvass_replied_to,
                actorName,
                activityName
            )
            "UP" -> resources.getString(
                R.string.canvass_liked,
                actorName,
                activityName
            )
            "DOWN" -> resources.getString(
                R.string.canvass_reacted_to,
                actorName,
                activityName
            )
            "COMMENT" -> resources.getString(
                R.string.canvass_commented,
                actorName
            )
            "FOLLOW" -> resources.getString(
                R.string.canvass_started_following,
                actorName,
                activityName
            )
            else -> ""
        }
        if(activityText.isNotBlank()) {
            // The resolved strings go through Html.fromHtml, so any markup in them is rendered
            // rather than shown literally.
            @Suppress("DEPRECATION")
            textView.text = Html.fromHtml(activityText)
        }
    }

    fun setActivityIcon(imageView: ImageView, type: String?) {
        // -1 marks an unknown or null type; in that case the current image is kept.
        val icon = when(type) {
            "REPLY" -> R.drawable.canvass_ic_activity_reply
            "UP" -> R.drawable.canvass_ic_activity_thumbs_up
            "DOWN" -> R.drawable.canvass_ic_activity_thumbs_down
            "COMMENT" -> R.drawable.canvass_ic_activity_comment
            "FOLLOW" -> R.drawable.canvass_ic_activity_follow
            else -> -1
        }
        if(icon != -1) {
            imageView.setImageResource(icon)
        }
    }

    fun setEmptyUserActivityStreamText(textView: TextView, isSelf: Boolean,
                                       activityStreamType: ActivityStreamType?, displayName: String?){
        var text = ""
        // For the user's own profile, each known stream type has its own message, and a null or
        // other type leaves the text empty. For anyone else, displayName is passed to the format
        // as is, even when null.
        if(isSelf) {
            activityStreamType?.let {
                text = when (it) {
                    ActivityStreamType.USER_ACTIVITY -> textView.context.resources.getString(R.string.canvass_profile_conversation_info_text_self_activity)
                    ActivityStreamType.FOLLOWING_ACTIVITY -> textView.context.resources.getString(R.string.canvass_profile_conversation_info_text_self_following)
                    else -> ""
                }
            }
        }else{
            text = textView.context.resources.getString(R.string.canvass_profile_conversation_info_text_not_self, displayName)
        }
        // Text is always assigned, so an empty result clears any earlier text.
        textView.text = text
    }

    fun setEmptyUserActivityStreamIcon(
        imageView: ImageView, isSelf: Boolean,
        activityStreamType: ActivityStreamType?) {
        // Other users always get the conversation icon. On the user's own profile, a null or
        // unlisted stream type yields null, and that null is assigned, which clears the image.
        var drawable = if(!isSelf) {
            ContextCompat.getDrawable(imageView.context, R.drawable.canvass_ic_conversation_icon)
        }else{
            activityStreamType?.let {
                when (activityStreamType) {
                    ActivityStreamType.USER_ACTIVITY -> ContextCompat.getDrawable(imageView.context, R.drawable.canvass_ic_conversation_icon)
                    ActivityStreamType.FOLLOWING_ACTIVITY -> ContextCompat.getDrawable(imageView.context, R.drawable.canvass_ic_combined_follower_avatar)
                    else -> null
                }
            }
        }
        imageView.setImageDrawable(drawable)
    }

    fun setIsActiveTab(textView: TextView, isActiveTab: Boolean){
        val context = textView.context
        // Both branches set background, typeface and text colour, so a reused view never keeps
        // styling from its previous state.
        if(isActiveTab){
            textView.background = ContextCompat.getDrawable(context, R.drawable.canvass_user_profile_active_tab)
            textView.typeface = ResourcesCompat.getFont(context, R.font.yahoo_sans_bold)
            val activeTextColor = ContextCompat.getColor(context, R.color.canvass_user_profile_active_tab_text_color)
            textView.setTextColor(activeTextColor)
        }else{
            textView.background = null
            textView.typeface = ResourcesCompat.getFont(context, R.font.yahoo_sans_medium)
            val inactiveTextColor = ContextCompat.getColor(context, R.color.canvass_user_profile_inactive_tab_text_color)
            textView.setTextColor(inactiveTextColor)
        }
    }
}

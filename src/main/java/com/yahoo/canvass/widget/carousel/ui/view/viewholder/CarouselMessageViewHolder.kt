/*
 * Binds one comment message into a carousel card: a header with the author's avatar, name and
 * time, the comment body, and a footer with reply and vote counts. The full bind stores the
 * listener and params first, then fills the header, footer and text, and then wires the click
 * handlers, which read those stored fields when tapped. Vote taps change the message's vote and
 * counts in place, redraw the vote views and log an analytics event. The payload bind redraws only
 * the vote views, from a bundle. Subclasses supply the layout and must call through to the
 * CallSuper methods.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.message.ReactionStats
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.IntegerUtils
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.TimeFormatUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener
import com.yahoo.canvass.widget.carousel.ui.view.views.MoreEllipsizedTextView
import com.yahoo.canvass.widget.carousel.utils.ActivityUtils
import kotlinx.android.extensions.LayoutContainer

/**
 * Views are looked up by id each time they are needed. A missing header, footer or comment view
 * turns its update step into a no-op, while updateVoteViews expects both vote count views to
 * exist.
 */
abstract class CarouselMessageViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Used for resources, image loading and finding the hosting activity for sign-in.
     */
    val context:Context = containerView.context
    /**
     * Each full bind overwrites these three fields. The click lambdas read them at tap time, so a
     * tap sees the most recently bound listener and params.
     */
    var carouselEventListener: CarouselEventListener? = null
    var canvassParams: CanvassParams? = null
    var userAuthenticationListener: UserAuthenticationListener? = null

    /**
     * A null message returns before anything is set, so the holder keeps the click listener,
     * fields and views from its previous bind.
     */
    @CallSuper
    open fun bind(message: Message?, position: Int, canvassParams: CanvassParams?,
                  carouselEventListener: CarouselEventListener?, userAuthenticationListener: UserAuthenticationListener?) {
        if (message == null) return
        // The whole-card click reports MESSAGE with the position passed in here, not the adapter
        // position at tap time.
        containerView.setOnClickListener(MessageClickListener(carouselEventListener, message, position))
        // These assignments must come before the update calls below: the header reads the
        // canvassParams field and the comment view is initialised with the carouselEventListener
        // field.
        this.carouselEventListener = carouselEventListener
        this.canvassParams = canvassParams
        this.userAuthenticationListener = userAuthenticationListener
        updateCarouselHeaderView(message)
        updateCarouselFooterView(message)
        updateCommentTextView(message, canvassParams)
        setupEventListeners(message)
    }

    /**
     * A payload rebind for vote changes only. A missing or non-ReactionStats "REACTION_STATS"
     * entry becomes null, which updateVoteViews shows as zero counts.
     */
    @CallSuper
    open fun bind(payload: Bundle) {
        val reactionStats = payload.getParcelable<Parcelable>("REACTION_STATS")
        updateVoteViews(reactionStats as? ReactionStats, payload.getString("VOTE"))
    }

    @CallSuper
    internal fun setupEventListeners(message: Message?){
        if(message == null) return
        containerView.findViewById<ImageView>(R.id.author_image)?.setOnClickListener {
            carouselEventListener?.onMessageClicked(CarouselEventType.AUTHOR, message)
        }
        containerView.findViewById<TextView>(R.id.thumbs_up_count)?.setOnClickListener {
            // A signed-out user is sent to sign-in only if the context resolves to an activity;
            // otherwise the tap does nothing.
            if (!UserAuthUtils.isUserSignedIn) {
                ActivityUtils.getActivity(context)?.also { activity ->
                    userAuthenticationListener?.userActionRequiresSignIn(activity)
                }
            } else {
                val reactionStats = message.reactionStats
                // A null or blank vote falls to the else branch. For example, vote "DOWN" with up
                // 3 and down 2 becomes "UP" with up 4 and down 1. "UP" becomes "NONE" with up
                // reduced by one. Anything else becomes "UP" with up raised by one. True means the
                // tap left an up vote; false means it cleared the vote.
                val upVoteType = when (message.vote?.takeIf { it.isNotBlank() } ?: "") {
                    "DOWN" -> {
                        message.vote = "UP"
                        reactionStats.upVoteCount++
                        reactionStats.downVoteCount--
                        carouselEventListener?.onVoteIconClicked("up", message)
                        true
                    }
                    "UP" -> {
                        message.vote = "NONE"
                        reactionStats.upVoteCount--
                        carouselEventListener?.onVoteIconClicked("clear", message)
                        false
                    }
                    else -> {
                        message.vote = "UP"
                        reactionStats.upVoteCount++
                        carouselEventListener?.onVoteIconClicked("up", message)
                        true
                    }
                }
                // Redraws from the counts just changed. Negative counts are clamped to zero only
                // on screen, not in reactionStats.
                updateVoteViews(message.reactionStats, message.vote)
                val voteActionDisp = if (upVoteType) "vote up" else "clear vote"
                val scoreAlgo = MessageUtils.getScoreAlgo(message)
                val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_vote", voteActionDisp)
                // adapterPosition is read at tap time, so it can differ from the position given to
                // bind.
                Analytics.populateStreamActionInfo(message, params, adapterPosition).let {
                    it["upvoted"] = upVoteType
                    // The count logged is the value after this tap's change.
                    it["upvote_count"] = reactionStats.upVoteCount
                    Analytics.logEvent("canvass_carousel_upvote_tap", true, Config.EventTrigger.TAP, it)
                }
            }
        }

        containerView.findViewById<TextView>(R.id.thumbs_down_count)?.setOnClickListener {
            if (!UserAuthUtils.isUserSignedIn) {
                ActivityUtils.getActivity(context)?.also { activity ->
                    userAuthenticationListener?.userActionRequiresSignIn(activity)
                }
            } else {
                val reactionStats = message.reactionStats
                // The mirror of the up-vote handler. "DOWN" clears the vote and lowers down by
                // one. "UP" switches the vote, so up 5 and down 0 become up 4 and down 1. Any
                // other vote adds a down vote.
                val downVoteType = when (message.vote?.takeIf { it.isNotBlank() } ?: "") {
                    "DOWN" -> {
                        message.vote = "NONE"
                        reactionStats.downVoteCount--
                        carouselEventListener?.onVoteIconClicked("clear", message)
                        false
                    }
                    "UP" -> {
                        message.vote = "DOWN"
                        carouselEventListener?.onVoteIconClicked("down", message)
                        reactionStats.upVoteCount--
                        reactionStats.downVoteCount++
                        true
                    }
                    else -> {
                        message.vote = "DOWN"
                        reactionStats.downVoteCount++
                        carouselEventListener?.onVoteIconClicked("down", message)
                        true
                    }
                }

                updateVoteViews(message.reactionStats, message.vote)

                val voteActionDisp = if (downVoteType) "vote down" else "clear vote"
                val scoreAlgo = MessageUtils.getScoreAlgo(message)
                val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_vote", voteActionDisp)
                Analytics.populateStreamActionInfo(message, params, adapterPosition).let {
                    it["downvoted"] = downVoteType
                    it["downvote_count"] = reactionStats.downVoteCount
                    Analytics.logEvent("canvass_carousel_downvote_tap", true, Config.EventTrigger.TAP, it)
                }
            }
        }

        // Unlike voting, this needs no sign-in. It opens the replies through the listener and logs
        // the current reply count.
        containerView.findViewById<TextView>(R.id.reply_count)?.setOnClickListener {
            carouselEventListener?.onMessageClicked(CarouselEventType.REPLIES, message)
            val scoreAlgo = MessageUtils.getScoreAlgo(message)
            val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_reply", "open reply")
            Analytics.populateStreamActionInfo(message, params, adapterPosition).let {
                it["reply_count"] = message.reactionStats.replyCount
                Analytics.logEvent("canvass_carousel_reply_tap", true, Config.EventTrigger.TAP, it)
            }
        }

        // Reports MESSAGE without a position, unlike the whole-card click.
        containerView.findViewById<MoreEllipsizedTextView>(R.id.comment_text)?.setOnClickListener {
            carouselEventListener?.onMessageClicked(CarouselEventType.MESSAGE, message)
        }
    }

    @CallSuper
    internal fun updateCarouselHeaderView(message: Message?){
        if(message == null) return
        containerView.findViewById<View>(R.id.carousel_header) ?: return
        message.meta?.let { meta ->
            meta.author?.let { author ->
                var authorAvatar = author.profileImage?.uri.takeUnless { it.isNullOrBlank() }
                    ?: ""
                val displayName = author.displayName.takeUnless { it.isNullOrBlank() }
                    ?: ""
                var authorName = displayName
                // A matching author from the params' author list takes precedence
                val listedAuthor = canvassParams?.authorList?.find {
                    it.id == author.id
                } ?: author
                if (listedAuthor.nickname?.isNotBlank() == true) {
                    authorName = listedAuthor.nickname!!
                }
                if(listedAuthor.profileImage?.uri?.isNotBlank() == true) {
                    authorAvatar = listedAuthor.profileImage?.uri!!
                }

                // The avatar is decoded as ARGB_8888 and circle-cropped. A failed load shows
                // canvass_default_avatar.
                GlideWrapperImpl(context).loadBitmap(
                    authorAvatar,
                    containerView.findViewById(R.id.author_image),
                    RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).error(R.drawable.canvass_default_avatar)
                        .apply(RequestOptions.circleCropTransform()),
                    null
                );

                containerView.findViewById<TextView>(R.id.author_name).apply {
                    forceLayout()
                }
                containerView.findViewById<TextView>(R.id.created_time).apply {
                    forceLayout()
                }

                containerView.findViewById<TextView>(R.id.author_name).apply {
                    text = authorName
                }
                containerView.findViewById<ImageView>(R.id.author_image).apply {
                    // The avatar's accessibility label uses the resolved name, so it matches the
                    // shown name.
                    contentDescription = context.resources.getString(R.string.canvass_avatar, authorName)
                }

                val createdAt = meta.createdAt
                containerView.findViewById<TextView>(R.id.created_time).apply {
                    // Shows the abbreviated relative time, while screen readers get the full
                    // formatted time.
                    text = TimeFormatUtils.getAbbrRelativeTime(context, createdAt)
                    contentDescription = TimeFormatUtils.getFormattedTime(context, createdAt)
                }
            }
        }

    }

    @CallSuper
    internal fun updateCarouselFooterView(message: Message?){
        if(message == null) return
        containerView.findViewById<View>(R.id.carousel_footer) ?: return
        val replyId = message.replyId
        val stats = message.reactionStats
        val replyCountView = containerView.findViewById<TextView>(R.id.reply_count)
        // The reply count is shown only when replyId is null or blank; otherwise the view is
        // hidden.
        if(replyId.isNullOrBlank()){
            ViewBindingUtils.setReplyCountIcon(replyCountView)
            // A missing or negative replyCount becomes 0. For example, 7 shows "7", while 0 or -1
            // shows empty text but still gets the plural description for 0.
            val replyCount = stats?.let { if(it.replyCount >= 0) it.replyCount else 0 } ?: 0
            val voteCountStr = if(replyCount != 0) replyCount.toString() else ""
            val replyCountDesc = context.resources.getQuantityString(R.plurals.canvass_number_of_replies, replyCount, replyCount)
            replyCountView.apply {
                text = voteCountStr
                visibility = View.VISIBLE
                contentDescription = replyCountDesc
            }
        }else{
            replyCountView.visibility = View.GONE
        }
        // Votes are refreshed whether or not the reply count is shown.
        updateVoteViews(message.reactionStats, message.vote)
    }

    @CallSuper
    internal fun updateCommentTextView(message: Message?, canvassParams: CanvassParams?) {
        if(message == null) return
        val commentTextView = containerView.findViewById<MoreEllipsizedTextView>(R.id.comment_text) ?: return
        // initialize runs before the content check, so the view receives the listener and message
        // even if it ends up hidden.
        commentTextView.initialize(carouselEventListener, message, ThemeUtils.getCarouselMoreTextColor(context))
        val details = message.details
        details?.content?.takeIf { it.isNotBlank() }?.also { commentText->
            commentTextView.apply {
                linksClickable = false
                val content = commentText.trim()
                // The content is trimmed. With enableJalviRex set,
                // StringUtils.getHighlightedComment builds spannable text; otherwise the plain
                // string is used. Null or blank content hides the view.
                if(canvassParams == null || !canvassParams.enableJalviRex){
                    text = content
                }else{
                    val highlightedText = StringUtils.getHighlightedComment(context, content, null)
                    setText(highlightedText, TextView.BufferType.SPANNABLE)
                }
                movementMethod = LinkMovementMethod.getInstance()
                visibility = View.VISIBLE
            }
        } ?: run{
            commentTextView.visibility = View.GONE
        }
    }

    /**
     * Missing stats or negative counts show as zero. A zero count gives an empty label, but the
     * plural content description is still set. For example, up -1 and down 12 show "" and
     * formatNum(12). The icons are chosen from the vote string alone.
     */
    fun updateVoteViews(reactionStats: ReactionStats?, vote: String?) {
        val resources = context.resources
        var upvoteCount = 0
        var downVoteCount = 0
        reactionStats?.let { stats ->
            upvoteCount = if (stats.upVoteCount >= 0) stats.upVoteCount else 0
            downVoteCount = if (stats.downVoteCount >= 0) stats.downVoteCount else 0
        }

        val upVoteCountStr = if (upvoteCount != 0) IntegerUtils.formatNum(upvoteCount) else ""
        val upVotesView = containerView.findViewById<TextView>(R.id.thumbs_up_count).apply {
            text = upVoteCountStr
            contentDescription = resources.getQuantityString(R.plurals.canvass_number_of_upvotes, upvoteCount, upvoteCount)
        }

        val downVoteCountStr = if (downVoteCount != 0) IntegerUtils.formatNum(downVoteCount) else ""
        val downVotesView = containerView.findViewById<TextView>(R.id.thumbs_down_count).apply {
            text = downVoteCountStr
            contentDescription = resources.getQuantityString(R.plurals.canvass_number_of_downvotes, downVoteCount, downVoteCount)
        }
        ViewBindingUtils.setThumbsUpIcon(upVotesView, vote)
        ViewBindingUtils.setThumbsDownIcon(downVotesView, vote)
    }
}

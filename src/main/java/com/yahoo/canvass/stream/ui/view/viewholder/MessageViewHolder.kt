/*
 * Binds one comment message into a shared comment row and reacts to taps on it, as the base view
 * holder for comment rows in a RecyclerView. The rows show the author header, the comment text
 * that can expand and collapse, the vote footer, a typing indicator, user labels and a "view all
 * replies" link. Subclasses call bind to store the message and presence, then call the update and
 * set methods to fill each part, and setupEventListeners to wire the clicks. The vote handlers
 * change the message's vote and reaction stats in place, refresh the footer, forward the action to
 * ActionIconsClickedListener and log analytics. The expanded state is kept in ExpandedStateStore
 * per message, so it comes back when a recycled holder is bound to the same message again.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig
import com.yahoo.canvass.stream.data.entity.label.MessageUserLabel
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.message.ReactionStats
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.data.entity.presence.MessagePresence
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.CanvassShareDetails
import com.yahoo.canvass.stream.store.ExpandedStateStore
import com.yahoo.canvass.stream.store.PostedMessageStore
import com.yahoo.canvass.stream.ui.view.adapter.MessageUserLabelsAdapter
import com.yahoo.canvass.stream.ui.view.decoration.HorizontalSpaceItemDecoration
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.layout.CommentLayout
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.listener.DebouncedOnClickListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.IntegerUtils
import com.yahoo.canvass.stream.utils.IntentUtils
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.TimeFormatUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl
import com.yahoo.canvass.stream.utils.toInt
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import kotlinx.android.extensions.LayoutContainer

/**
 * The Glide RequestManager is a var, so a caller can swap it; each avatar and typing GIF load
 * wraps the current value in a new GlideWrapperImpl.
 */
abstract class MessageViewHolder(
    override val containerView: View,
    var requestManager: RequestManager
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Taken once from the container view; it serves resource lookups, string formatting and
     * starting the share chooser activity.
     */
    val context: Context = containerView.context

    /**
     * Tracks the messages the current user has posted and which of them have already animated;
     * shouldAnimate reads and writes it.
     */
    val postedMessageStore: PostedMessageStore =
        CanvassInjector.getDaggerStreamComponent().postedMessageTracker()

    /**
     * Its authorId is compared with the message author in shouldAnimate, so only the user's own
     * posts animate.
     */
    val canvassUser: CanvassUser = CanvassInjector.getDaggerStreamComponent().canvassUser()

    val clientAppConfig: ClientAppConfig =
        CanvassInjector.getDaggerStreamComponent().clientAppConfig()

    /**
     * Bottom padding applied to the comment text only while it is expanded; collapsing sets it
     * back to 0.
     */
    val collapseTextPadding: Int =
        context.resources.getDimensionPixelSize(R.dimen.canvass_collapse_text_padding)
    /**
     * Set by bind or by updateCommentsHeaderView. Any handler that reads it earlier
     * (onExpandClicked, logEvents, logNonMediaTapEvents, shouldAnimate) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var message: Message
    /**
     * The latest presence for this row; bindDiff replaces it when a payload carries
     * MESSAGE_PRESENCE.
     */
    var messagePresence: MessagePresence? = null
    /**
     * Mirrors the stored expanded state: setCommentsTextView reloads it from ExpandedStateStore,
     * and resetCommentsTextView clears it without touching the store.
     */
    var isExpanded: Boolean = false
    /**
     * Captured by setupEventListeners and used as the position in the analytics from logEvents and
     * logNonMediaTapEvents. It stays 0 if setup never ran or returned early.
     */
    var messagePosition: Int = 0

    /**
     * Attached to the expand button only after showExpandButton or its fallback finds more than
     * MAX_LINES_ALLOWED laid-out lines.
     */
    val onExpandClicked = View.OnClickListener { // toggle and remember the expanded state
        isExpanded = !isExpanded
        expand(isExpanded)

        ExpandedStateStore.setExpandedState(message, isExpanded)
        // Only expanding logs the "read more" event; collapsing logs nothing.
        if (isExpanded) {
            logEvents()
        }
    }

    /**
     * Subclasses must call super, because message is initialized here and the other update methods
     * and click handlers read it. A container that is not a CommentLayout skips the reply flag.
     */
    @CallSuper
    open fun bind(viewHolderBindData: ViewHolderBindData) {
        this.message = viewHolderBindData.message
        this.messagePresence = viewHolderBindData.messagePresence

        (containerView as? CommentLayout)?.setIsReply(message.isReply());
    }

    /**
     * Applies a partial-update payload. Either REACTION_STATS or VOTE triggers a footer refresh,
     * and a key missing from the bundle leaves that field of the message unchanged. A
     * MESSAGE_PRESENCE entry replaces the stored presence even when its value is null, which then
     * hides the typing indicator. bind must have run first, since message is read here.
     */
    @CallSuper
    fun bindDiff(diff: Bundle) {
        if (diff.containsKey("REACTION_STATS")
            || diff.containsKey("VOTE")
        ) {

            diff.getParcelable<ReactionStats>("REACTION_STATS")
                ?.let { message.setReactionStats(it) }
            diff.getString("VOTE")?.let { message.setVote(it) }
            updateCommentsFooterView(message)
        }
        if (diff.containsKey("MESSAGE_PRESENCE")) {
            messagePresence = diff.getParcelable("MESSAGE_PRESENCE")
            updateCommentsTypingIndicator(message, messagePresence)
        }
    }

    /**
     * Only sets the background color. Nothing here restores it, so a caller that reuses the holder
     * has to set the normal color again.
     */
    @CallSuper
    fun highlightView(@ColorInt color: Int) {
        containerView.setBackgroundColor(color)
    }

    /**
     * Switches between two display states. Expanded: the button reads the collapse string, the
     * line limit is lifted, bottom padding is added and the text becomes focusable. Collapsed: the
     * button reads the expand string, the text is limited to MAX_LINES_ALLOWED lines with no
     * padding and is not focusable. A view missing from the layout is skipped through the safe
     * calls.
     */
    private fun expand(expand: Boolean) {
        if (expand) {
            val collapse = context.resources.getString(R.string.canvass_collapse) ?: return
            containerView.findViewById<TextView>(R.id.expand)?.apply {
                text = collapse
                contentDescription = collapse
            }
            containerView.findViewById<TextView>(R.id.comment_text)?.apply {
                maxLines = MAX_POSSIBLE_LINES // set to max possible value (since maxLines is an int)
                setPadding(0, 0, 0, collapseTextPadding)
                isFocusable = true // This will make the comment's text spannable focusable
            }
        } else {
            val expand = context.resources.getString(R.string.canvass_expand) ?: return
            containerView.findViewById<TextView>(R.id.expand)?.apply {
                text = expand
                contentDescription = expand
            }
            containerView.findViewById<TextView>(R.id.comment_text)?.apply {
                maxLines = MAX_LINES_ALLOWED
                setPadding(0, 0, 0, 0)
                isFocusable = false
            }
        }
    }

    /**
     * Clears the expanded flag without writing ExpandedStateStore, so setCommentsTextView still
     * restores the stored state later. It uses a non-null lookup, so the layout must contain
     * comment_text.
     */
    @CallSuper
    fun resetCommentsTextView() {
        isExpanded = false
        containerView.findViewById<TextView>(R.id.comment_text).apply {
            maxLines = MAX_POSSIBLE_LINES // set to max possible value (since maxLines is an int)
            movementMethod = LinkMovementMethod.getInstance() // make links clickable
        }
    }

    /**
     * Renders the HTML content of the message. With null details nothing changes, so the view
     * keeps its earlier text and visibility; blank text hides the view. The expanded state is read
     * for this.message, not for the message parameter, so bind must already have stored the same
     * message.
     */
    @CallSuper
    fun setCommentsTextView(
        message: Message,
        canvassParams: CanvassParams?,
        listener: ActionIconsClickedListener?
    ) {
        val details = message.details
        if (details != null) {
            val text = StringUtils.fromHtml(details.content)
            if (text.isNotBlank()) {
                // With enableJalviRex, the text is trimmed of leading and trailing characters up
                // to the space (controls and spaces) and set as a spannable with link clicks
                // routed to listener. The other branch highlights the author name on the untrimmed
                // text.
                if (canvassParams != null && canvassParams.enableJalviRex) {
                    containerView.findViewById<TextView>(R.id.comment_text).apply {
                        setText(
                            StringUtils.getHighlightedComment(this@MessageViewHolder.context, text.trim { it <= ' ' }, listener),
                            TextView.BufferType.SPANNABLE
                        )
                        this.movementMethod = LinkMovementMethod.getInstance() // make links clickable
                    }
                } else {
                    containerView.findViewById<TextView>(R.id.comment_text)
                        .text = StringUtils.getHighlightedAuthorName(message.meta, text)
                }
                containerView.findViewById<TextView>(R.id.comment_text).visibility = View.VISIBLE
                // Schedules the line-count check that decides whether the expand button shows. It
                // runs after EXPAND_BUTTON_DELAY_MS, which is after expand has already been
                // applied below.
                showExpandButton(text)
                isExpanded = ExpandedStateStore.getExpandedState(this.message)
                expand(isExpanded)
            } else {
                containerView.findViewById<TextView>(R.id.comment_text).visibility = View.GONE
            }
        }
    }

    /**
     * Returns early when listener or message is null, which leaves any listeners from an earlier
     * binding in place. Every handler captures the message and position given here, so a rebinding
     * must call this again to retarget them.
     */
    @CallSuper
    fun setupEventListeners(
        message: Message?,
        listener: ActionIconsClickedListener?,
        position: Int,
        canvassParams: CanvassParams?
    ) {
        if (listener == null || message == null) {
            return
        }
        // A tap on the row only logs the message-tap analytics event; the debounce drops rapid
        // repeat taps.
        containerView.setOnClickListener(object : DebouncedOnClickListener() {
            override fun onDebouncedClick(v: View) {
                logNonMediaTapEvents()
            }
        })

        containerView.findViewById<TextView>(R.id.comment_text)?.setOnClickListener {
            // Forward clicks on the comment text to the container view.
            containerView.performClick()
        }

        this.messagePosition = position

        // Read once at setup. The thumbs-down handler below and ThumbsUpClickListener both receive
        // this value, so a mode change takes effect only after setup runs again.
        val readOnlyModeIsEnabled: Boolean = (canvassParams?.openWebReadOnlyMode?.isEnabled == true)

        containerView.findViewById<TextView>(R.id.thumbs_up_count)
            .setOnClickListener(ThumbsUpClickListener(this, readOnlyModeIsEnabled, listener, message, position))

        containerView.findViewById<TextView>(R.id.thumbs_down_count).setOnClickListener {
            if (readOnlyModeIsEnabled) return@setOnClickListener

            val authStatus = UserAuthUtils.authStatus
            when (authStatus) {
                // An unverified user is asked to sign in, and neither the vote nor the counts
                // change.
                UserAuthUtils.AuthStatus.UNVERIFIED -> {
                    listener.onUserSignInRequired()
                }
                else -> {
                    // The message must carry reaction stats here, otherwise the non-null assertion
                    // throws.
                    val reactionStats = message.reactionStats!!
                    var downVoted = false

                    // A null or blank vote becomes "", which falls into the plain down-vote
                    // branch.
                    val vote = if (message.vote.isNullOrBlank()) "" else message.vote
                    when (vote) {
                        "DOWN" -> { // clear previous down vote
                            message.vote = "NONE"
                            reactionStats.downVoteCount = reactionStats.downVoteCount - 1
                            listener.onVoteIconClicked(message, "clear", "")
                        }
                        "UP" -> { // Change to down vote
                            message.vote = "DOWN"
                            reactionStats.upVoteCount = reactionStats.upVoteCount - 1
                            reactionStats.downVoteCount = reactionStats.downVoteCount + 1

                            listener.onVoteIconClicked(message, "down", "")
                            downVoted = true
                        }
                        else -> { // down vote
                            message.vote = "DOWN"
                            reactionStats.downVoteCount = reactionStats.downVoteCount + 1

                            listener.onVoteIconClicked(message, "down", "")
                            downVoted = true
                        }
                    }
                    // Redraws the counts and icons from the changed stats; counts below zero show
                    // as 0.
                    updateCommentsFooterView(message)

                    CanvassParamsProvider.MutableParams.screenName?.let {
                        // downVoted is false only after a down vote was cleared, which gives the
                        // "clear vote" action.
                        val action = if (downVoted) "vote down" else "clear vote"
                        val type = MessageUtils.getScoreAlgo(message)
                        val params = Analytics.populateStreamActionInfo(
                            message,
                            Analytics.populateCommonParams(Analytics.Itc.STAYING, type, "cmmt_vote", action),
                            position
                        )
                        // Logged as 1 or 0 together with the count after the change.
                        params["downvoted"] = downVoted.toInt()
                        params["downvote_count"] = reactionStats.downVoteCount
                        // The message id is not sent from the comments screen.
                        if (it !== ScreenName.COMMENTS) {
                            params["rcv_msg_id"] = message.messageId
                        }
                        Analytics.logEvent("canvass_stream_downvote_tap", true, Config.EventTrigger.TAP, params)
                    }
                }
            }
        }
        val moreOptions: ImageView = containerView.findViewById(R.id.more_options)
        moreOptions.setOnClickListener(MoreOptionsClickListener(message, position, listener))

        // The share handler is attached only when sharing is enabled; updateCommentsHeaderView
        // separately decides whether the button is visible.
        if (canvassParams?.enableCommentSharing == true) {
            containerView.findViewById<ImageView>(R.id.comments_share).setOnClickListener {
                val type = MessageUtils.getScoreAlgo(message)
                Analytics.populateCommonParams(
                    Analytics.Itc.STAYING,
                    type,
                    "cmmt_share",
                    "share"
                ).let { params ->
                    val actionParams = Analytics.populateStreamActionInfo(message, params, position)
                    Analytics.logEvent("canvass_stream_share_tap", true, Config.EventTrigger.TAP, actionParams)
                }

                // The name comes from the displayed author_name text, so the header must be bound
                // first; without that view the name is "".
                val messagePosterName =
                    containerView.findViewById<TextView>(R.id.author_name)?.text?.toString() ?: ""
                val canvassShareContent = canvassParams.canvassShareContent
                // With contextUrl "X" and messageId "42", this gives
                // "X?messageId=42&.tsrc=cmmt_share". The header shows the share button only when
                // contextUrl is not blank.
                val url = "${canvassShareContent?.contextUrl}?messageId=${message.messageId}&.tsrc=cmmt_share"
                val canvassShareDetails = CanvassShareDetails(messagePosterName, url)

                // A custom share sheet handles the share itself.
                val isCallBackSet = canvassParams.customShareSheetAction?.onCommentShareClicked(canvassShareDetails) == true
                // A handler that returns true consumes the share. A missing action or a false
                // result falls through to the system chooser.
                if (isCallBackSet) {
                    return@setOnClickListener
                }

                // Blank host values fall back to the library's string resources for the content
                // and the email subject.
                val content = if (canvassShareContent?.shareContent.isNullOrBlank()) {
                    context.resources.getString(R.string.canvass_comment_share_content)
                } else {
                    canvassShareContent?.shareContent
                }
                // The context title is wrapped in double quotes when present and left empty
                // otherwise.
                val contextTitle = if (canvassShareContent?.contextTitle.isNullOrBlank()) {
                    ""
                } else {
                    "\"${canvassShareContent?.contextTitle}\""
                }
                val subject = if (canvassShareContent?.emailSubject.isNullOrBlank()) {
                    context.resources.getString(R.string.canvass_comment_share_email_subject)
                } else {
                    canvassShareContent?.emailSubject
                }
                val title =
                    context.resources.getString(R.string.canvass_comment_share_dialog_title)
                // The parts are joined with single spaces, so an empty title leaves two spaces.
                // For example, name "Ann", content "C", no title and url U give "Ann C  U".
                val body = "$messagePosterName $content $contextTitle $url"
                // subject cannot be null at this point: it is either a resource string or an email
                // subject that was checked as not blank.
                val shareIntent = IntentUtils.createShareChooserIntent(
                    context,
                    title,
                    body,
                    subject!!
                )
                context.startActivity(shareIntent)
            }
        }

        containerView.findViewById<TextView>(R.id.reply_icon)
            .setOnClickListener(
                ReplyClickListener(
                    message,
                    position,
                    listener
                )
            )

        // The avatar and name taps log different event names, but both open the author's profile
        // through onUserProfileClicked.
        containerView.findViewById<ImageView>(R.id.author_image).setOnClickListener {
            val type = MessageUtils.getScoreAlgo(message)
            Analytics.populateCommonParams(
                Analytics.Itc.STAYING,
                type,
                "cmmt_user",
                "open user messages"
            ).let { params ->
                val actionParams = Analytics.populateStreamActionInfo(message, params, position)
                Analytics.logEvent(
                    "canvass_stream_user_avatar_tap",
                    true,
                    Config.EventTrigger.TAP,
                    actionParams
                )
            }
            onUserProfileClicked(listener, message)
        }
        containerView.findViewById<TextView>(R.id.author_name).setOnClickListener {
            val type = MessageUtils.getScoreAlgo(message)
            Analytics.populateCommonParams(
                Analytics.Itc.STAYING,
                type,
                "cmmt_user",
                "open user messages"
            ).let { params ->
                val actionParams = Analytics.populateStreamActionInfo(message, params, position)
                Analytics.logEvent(
                    "canvass_stream_user_name_tap",
                    true,
                    Config.EventTrigger.TAP,
                    actionParams
                )
            }
            onUserProfileClicked(listener, message)
        }
        // The title listener is attached only when a screen name is set, and it receives that
        // screen name as it is at setup time.
        CanvassParamsProvider.MutableParams.screenName?.let {
            containerView.findViewById<TextView>(R.id.comment_title)?.setOnClickListener(
                CommentTitleClickListener(
                    message,
                    position,
                    it
                )
            )
        }

        containerView.findViewById<TextView>(R.id.view_all_replies)?.setOnClickListener(
            ViewAllRepliesClickListener(message, position, listener)
        )
    }

    /**
     * Does nothing when the message or its author is null. The listener assertion relies on
     * setupEventListeners having returned early when the listener was null.
     */
    private fun onUserProfileClicked(listener: ActionIconsClickedListener?, message: Message?) {
        message?.meta?.author?.apply { listener!!.onUserProfileClicked(this) }
    }

    /**
     * Logs "read more" only when a screen name is set, using the position stored by
     * setupEventListeners.
     */
    private fun logEvents() {
        CanvassParamsProvider.MutableParams.screenName?.let {
            val params = Analytics.populateStreamActionInfo(
                message,
                Analytics.populateCommonParams(
                    Analytics.Itc.STAYING,
                    MessageUtils.getScoreAlgo(message),
                    "cmmt_read",
                    "read more"
                ),
                messagePosition
            )
            Analytics.logEvent("canvass_stream_read_more_tap", true, Config.EventTrigger.TAP, params)
        }
    }

    /**
     * Returns true only the first time it is called for a message that the store tracks as posted
     * and whose author is the current user. It records the message as animated, so every later
     * call for it returns false; call it once per binding.
     */
    fun shouldAnimate(): Boolean {
        // Animate a message posted by the current user only once.
        if (postedMessageStore.containsMessage(message)
            && TextUtils.equals(message.meta.author.id, canvassUser.authorId)
            && !postedMessageStore.containsAnimatedMessage(message)
        ) {
            postedMessageStore.addAnimatedMessage(message)
            return true
        }
        return false
    }

    /**
     * The check runs in a posted runnable after EXPAND_BUTTON_DELAY_MS, giving the TextView time
     * to lay out. More than MAX_LINES_ALLOWED lines shows the button with onExpandClicked: 6 lines
     * shows it, 4 hides it. The content string is the one captured when the check was scheduled.
     */
    private fun showExpandButton(content: String) {
        // The line count is read after a short delay; when it is still 0, a length estimate is used instead.
        containerView.findViewById<TextView>(R.id.comment_text).postDelayed({
            val commentView = containerView.findViewById<TextView>(R.id.comment_text)
            if (commentView?.lineCount == 0 && content.isNotEmpty()) {
                showExpandButtonFallBack(content)
            } else {
                val lines = commentView?.lineCount ?: 0
                if (lines > MAX_LINES_ALLOWED) {
                    containerView.findViewById<TextView>(R.id.expand)?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener(onExpandClicked)
                    }
                } else {
                    containerView.findViewById<TextView>(R.id.expand)?.visibility = View.GONE
                }
            }
        }, EXPAND_BUTTON_DELAY_MS.toLong())
    }

    /**
     * The estimate threshold is MAX_LINES_ALLOWED * CHARS_PER_LINE_ESTIMATE = 200 characters, so
     * 150 characters hides the button and 250 shows it. The estimate sets no click listener; the
     * one-shot layout listener below checks the real line count, sets the visibility again and
     * attaches onExpandClicked when there are more than MAX_LINES_ALLOWED lines.
     */
    private fun showExpandButtonFallBack(content: String) {
        val expand = containerView.findViewById<TextView>(R.id.expand)
        if (content.length < MAX_LINES_ALLOWED * CHARS_PER_LINE_ESTIMATE) {
            expand?.visibility = View.GONE
        } else {
            expand?.visibility = View.VISIBLE
        }
        containerView.findViewById<TextView>(R.id.comment_text)
            .viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    containerView.findViewById<TextView>(R.id.comment_text)
                        .apply {
                            if (this.lineCount > MAX_LINES_ALLOWED) {
                                containerView.findViewById<TextView>(R.id.expand)?.apply {
                                    visibility = View.VISIBLE
                                    setOnClickListener(onExpandClicked)
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.expand)?.visibility =
                                    View.GONE
                            }
                        }
                    // Removed after the first callback, so later layout passes do not toggle the
                    // button again.
                    containerView.findViewById<TextView>(R.id.comment_text)
                        ?.viewTreeObserver
                        ?.removeOnGlobalLayoutListener(this)
                }
            })
    }


    /**
     * Ignores a null message. A missing or negative count is clamped to 0: -1 shows as 0, and a
     * zero count shows empty text while the content description still reads the plural for 0.
     * Non-zero counts go through IntegerUtils.formatNum. The reply and thumb icons are refreshed
     * every time, and the thumb icons follow the current vote.
     */
    @CallSuper
    internal fun updateCommentsFooterView(message: Message?) {
        if (message != null) {
            val replyCountButton: TextView = containerView.findViewById(R.id.reply_icon)
            ViewBindingUtils.setReplyCountIcon(replyCountButton)

            val reactionStats = message.reactionStats
            val upVoteCountNum = reactionStats?.upVoteCount?.takeIf { it >= 0 } ?: 0
            val downVoteCountNum = reactionStats?.downVoteCount?.takeIf { it >= 0 } ?: 0
            context.apply {
                val upVoteCountStr = if (upVoteCountNum != 0) IntegerUtils.formatNum(upVoteCountNum) else ""
                val thumbsUpCount: TextView = containerView.findViewById(R.id.thumbs_up_count)
                thumbsUpCount.text = upVoteCountStr
                thumbsUpCount.contentDescription = resources.getQuantityString(R.plurals.canvass_number_of_upvotes, upVoteCountNum, upVoteCountNum)
                val downVoteCountStr = if (downVoteCountNum != 0) IntegerUtils.formatNum(downVoteCountNum) else ""
                val thumbsDownCount: TextView = containerView.findViewById(R.id.thumbs_down_count)
                thumbsDownCount.text = downVoteCountStr
                thumbsDownCount.contentDescription = resources.getQuantityString(
                    R.plurals.canvass_number_of_downvotes,
                    downVoteCountNum,
                    downVoteCountNum
                )
                ViewBindingUtils.setThumbsUpIcon(thumbsUpCount,message.vote)
                ViewBindingUtils.setThumbsDownIcon(thumbsDownCount, message.vote)
            }
        }
    }

    /**
     * Also assigns this.message, so this method can initialize the lateinit field in place of
     * bind. When meta or author is missing, the author fields are skipped but the more-options and
     * share visibility are still updated.
     */
    @CallSuper
    fun updateCommentsHeaderView(message: Message?, canvassParams: CanvassParams?) {

        if (message == null) {
            return
        }

        this.message = message

        val meta = message.meta
        val author = meta?.author
        if (meta != null && author != null) {
            val timestamp = meta.createdAt
            val createdTimeView: TextView =
                containerView.findViewById(R.id.created_time)
            createdTimeView.text = TimeFormatUtils.getAbbrRelativeTime(context, timestamp)
            createdTimeView.contentDescription =
                TimeFormatUtils.getFormattedTime(context, timestamp)

            val messageAuthorName =
                if (author.displayName.isNullOrBlank()) "" else author.displayName
            val messageProfileImageUri = if (author.profileImage?.uri.isNullOrBlank()) "" else author.profileImage?.uri!!

            // A custom author from the host app overrides the nickname and the avatar.
            val customAuthor = CanvassParamsProvider.getCustomAuthor(author)
            // A non-blank custom nickname wins; otherwise the message's display name is used. For
            // example, displayName "A" with a blank nickname gives "A". The avatar URI follows the
            // same rule.
            val messageAuthorNamePref =
                if (customAuthor.nickname.isNullOrBlank()) messageAuthorName else customAuthor.nickname
            val profileImageUri = if (customAuthor.profileImage?.uri.isNullOrBlank()) messageProfileImageUri else customAuthor.profileImage?.uri!!

            // Placeholder and error both use the default avatar, so an empty URI ends up showing
            // the default circle.
            val requestOptions = RequestOptions()
                .placeholder(R.drawable.canvass_default_avatar)
                .error(R.drawable.canvass_default_avatar)
                .apply(RequestOptions.circleCropTransform())

            GlideWrapperImpl(requestManager).load(
                url = profileImageUri,
                imageView = containerView.findViewById(R.id.author_image),
                requestOptions = requestOptions
            )
            containerView.findViewById<ImageView>(R.id.author_image).contentDescription =
                context.resources.getString(R.string.canvass_avatar, messageAuthorNamePref)
            containerView.findViewById<TextView>(R.id.author_name).text =
                StringUtils.fromHtml(
                    messageAuthorNamePref
                )
        }

        val moreOptions: ImageView? = containerView.findViewById(R.id.more_options)
        if (moreOptions != null) {
            // INVISIBLE keeps the icon's space in the row for abusive messages, so the header
            // layout does not shift.
            moreOptions.visibility = if (message.isAbuse)
                View.INVISIBLE
            else
                View.VISIBLE
        }

        val commentsShare = containerView.findViewById<ImageView>(R.id.comments_share)
        if (commentsShare != null) {
            // Sharing is hidden for replies (non-blank replyId) and whenever the params, the share
            // content or its contextUrl are missing.
            if (canvassParams == null
                || !canvassParams.enableCommentSharing
                || canvassParams.canvassShareContent == null
                || canvassParams.canvassShareContent?.contextUrl.isNullOrBlank()
                || !message.replyId.isNullOrBlank()
            ) {
                commentsShare.visibility = View.INVISIBLE
            } else {
                commentsShare.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Nothing changes when the params are null or no screen name is set. The title shows only on
     * the COMMENTS screen with non-blank tags, a non-blank title, and a contextId that differs
     * from the one in CanvassParamsProvider.canvassParams, not from the canvassParams parameter.
     */
    @CallSuper
    fun updateCommentsTitleView(message: Message?, canvassParams: CanvassParams?) {
        if (message == null || canvassParams == null) {
            return
        }

        val commentTitle = containerView.findViewById<TextView>(R.id.comment_title)
        if (commentTitle != null) {
            context.resources
            val messageContextId = message.contextId
            val messageHeaderMetaData = message.meta
            val messageHeaderContextInfo = messageHeaderMetaData?.contextInfo
            // Missing contextInfo gives an empty, blank title, which keeps the title hidden.
            val displayText = if (messageHeaderContextInfo != null) messageHeaderContextInfo.displayText else ""
            val messageTitle = StringUtils.fromHtml(displayText)
            CanvassParamsProvider.MutableParams.screenName?.let {
                // The title is shown only for messages from another context.
                if (it == ScreenName.COMMENTS
                    && !CanvassParamsProvider.tags.isNullOrBlank()
                    && !messageContextId.equals(CanvassParamsProvider.canvassParams?.contextId)
                    && !messageTitle.isNullOrBlank()
                ) {
                    commentTitle.visibility = View.VISIBLE
                    commentTitle.text = messageTitle
                } else {
                    commentTitle.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The loader GIF is requested on every call, whatever the outcome. The indicator shows only
     * when the presence refers to this message and more than zero users are typing. Presence for
     * "m1" with 3 users on message "m1" shows "3" in the formatted string; presence for "m2" hides
     * it.
     */
    @CallSuper
    internal fun updateCommentsTypingIndicator(
        message: Message?,
        messagePresence: MessagePresence?
    ) {
        val typingIndicatorGif = containerView.findViewById<ImageView>(R.id.typing_indicator_loader_gif)
        val typingIndicatorUserCount = containerView.findViewById<TextView>(R.id.typing_indicator_user_count)
        if (typingIndicatorGif != null && typingIndicatorUserCount != null) {
            GlideWrapperImpl(requestManager).loadGif(url = ThemeUtils.getLoaderGif(context), imageView = typingIndicatorGif)

            if (message == null
                || messagePresence == null
                || message.messageId != messagePresence.messageId
                || messagePresence.typingUsersCount <= 0
            ) {
                typingIndicatorGif.visibility = View.GONE
                typingIndicatorUserCount.visibility = View.GONE
            } else {
                typingIndicatorGif.visibility = View.VISIBLE
                typingIndicatorUserCount.visibility = View.VISIBLE
                typingIndicatorUserCount.text = context.getString(R.string.canvass_number_of_typing_users).format(messagePresence.typingUsersCount)
            }
        }
    }

    /**
     * Hidden when the message has no labels or no label config is given. The filter keeps the
     * config's order: message labels ["a","c"] against config [a, b, c] give [a, c].
     */
    @CallSuper
    fun updateCommentsUserLabels(
        message: Message,
        canvassParams: CanvassParams?
    ) {
        containerView.findViewById<RecyclerView>(R.id.comment_user_labels_recycler_view)?.let { recyclerView ->
            val messageUserLabels = message.userLabels
            val canvassConfigUserLabels = canvassParams?.userLabelsConfig
            if (messageUserLabels.isNullOrEmpty() || canvassConfigUserLabels == null) {
                recyclerView.visibility = View.GONE
                return@let
            }

            // Keep only the configured stream labels that the message carries.
            val filteredUserLabels: MutableList<MessageUserLabel> = mutableListOf()
            // A set of label names for fast lookups; duplicate names on the message collapse into
            // one.
            val userLabelMap: MutableSet<String> = HashSet(messageUserLabels)
            canvassConfigUserLabels.streamUserLabels?.forEach { messageUserLabel ->
                if (userLabelMap.contains(messageUserLabel.name)) {
                    filteredUserLabels.add(messageUserLabel)
                }
            }

            if (filteredUserLabels.isEmpty()) {
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                recyclerView.adapter = MessageUserLabelsAdapter(filteredUserLabels)
                // The adapter and layout manager are replaced on every binding, so no list from an
                // earlier message remains.
                recyclerView.layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                val margin =
                    context.resources.getDimensionPixelSize(R.dimen.canvass_user_label_margin)
                // A recycled RecyclerView keeps its decorations, so the spacing is added only
                // once; adding it on every binding would stack the margins.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(HorizontalSpaceItemDecoration(margin))
                }
            }
        }
    }


    /**
     * Shown only on the COMMENTS or DEEPLINK screens, for a reply whose root message has more than
     * one reply. A replyCount of 1 hides the link and 5 formats the string with 5; a missing root
     * counts as 0.
     */
    @CallSuper
    fun updateViewAllReplies(message: Message) {
        containerView.findViewById<TextView>(R.id.view_all_replies)?.let {rootTextView ->
            val screenName = CanvassParamsProvider.MutableParams.screenName
            val isRepliesScreen = (screenName == ScreenName.COMMENTS) || (screenName == ScreenName.DEEPLINK)
            val rootMessage = message.rootMessage
            val replyCount = if (rootMessage != null) rootMessage.reactionStats.replyCount else 0
            if(isRepliesScreen && message.isReply() && replyCount > 1){
               rootTextView.let { tv ->
                    tv.visibility = View.VISIBLE
                   context.getString(R.string.canvass_view_all_replies).format(replyCount).let { text ->
                       tv.text = text
                   }
                }
            } else{
                rootTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Stops any animation still running on the row, so a recycled view does not carry it over to
     * the next message.
     */
    @CallSuper
    open fun unBind() {
        containerView.clearAnimation()
    }

    companion object {
        /**
         * MAX_POSSIBLE_LINES acts as no limit, since maxLines is an int. A collapsed comment shows
         * MAX_LINES_ALLOWED lines. EXPAND_BUTTON_DELAY_MS is the wait before lines are counted,
         * and CHARS_PER_LINE_ESTIMATE sets the 200-character fallback threshold.
         */
        private const val MAX_POSSIBLE_LINES = 10000
        private const val MAX_LINES_ALLOWED = 4
        private const val EXPAND_BUTTON_DELAY_MS = 10
        private const val CHARS_PER_LINE_ESTIMATE = 50
    }

    /**
     * Logs the row-tap event only when a screen name is set; it reads the lateinit message and the
     * stored messagePosition.
     */
    private fun logNonMediaTapEvents() {
        CanvassParamsProvider.MutableParams.screenName?.let {
            val type = MessageUtils.getScoreAlgo(message)
            val params =
                Analytics.populateStreamActionInfo(
                    message,
                    Analytics.populateCommonParams(
                        Analytics.Itc.STAYING,
                        type,
                        "cmmt_msg",
                        "message"
                    ),
                    messagePosition
                )
            Analytics.logEvent(
                "canvass_stream_message_tap",
                true,
                Config.EventTrigger.TAP,
                params
            )
        }
    }
}

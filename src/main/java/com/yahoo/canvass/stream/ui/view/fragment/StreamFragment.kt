/*
 * Builds the stream screen. onCreate injects dependencies and restores CanvassParams from a cache
 * key in the arguments. onViewCreated wires the list, composer and presenter, and load() asks the
 * presenter for the data that matches screenName. The presenter answers through the StreamView
 * methods, which insert into or update the StreamAdapter and toggle the progress bar, error line
 * and counts. Taps from the adapter and the options dialog arrive as listener calls and become
 * presenter requests, host callbacks or new activities. onDestroyView unsubscribes the presenter
 * and clears its view reference, so results stop reaching a destroyed view.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.stream.cache.CanvassCache
import com.yahoo.canvass.stream.cache.ReplyCountCache
import com.yahoo.canvass.stream.cache.TypedMessageCache
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig
import com.yahoo.canvass.stream.data.entity.gif.Gif
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.post.SmartLinkResponse
import com.yahoo.canvass.stream.data.entity.presence.MessagePresence
import com.yahoo.canvass.stream.data.entity.stream.CanvassReplyDeeplinkWrapper
import com.yahoo.canvass.stream.data.entity.stream.StreamData
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.stream.store.CanvassSharedStore
import com.yahoo.canvass.stream.store.PostedMessageStore
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter
import com.yahoo.canvass.stream.ui.view.activity.GifSelectorActivity
import com.yahoo.canvass.stream.ui.view.activity.GuidelinesActivity
import com.yahoo.canvass.stream.ui.view.activity.ReplyActivity
import com.yahoo.canvass.stream.ui.view.activity.TrendingTagActivity
import com.yahoo.canvass.stream.ui.view.adapter.StreamAdapter
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.listener.OptionsMenuItemClickListener
import com.yahoo.canvass.stream.ui.view.widget.StreamView
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

/**
 * The comments screen: the stream of one context (or the replies of one message, a deep-linked
 * message, or the comments of one tag), with a box to post. [StreamPresenter] loads and polls; this
 * fragment shows what it gets and passes the user's taps on.
 */
class StreamFragment : BaseFragment(), StreamView, ActionIconsClickedListener, OptionsMenuItemClickListener {

    /**
     * These fields are filled by streamComponent.inject(this) in onCreate. They stay null if
     * onCreate returned early, and because they are nullable, each use below is guarded.
     */
    @Inject
    @JvmField
    var canvassUser: CanvassUser? = null

    @Inject
    @JvmField
    var clientAppConfig: ClientAppConfig? = null

    @Inject
    @JvmField
    var streamPresenter: StreamPresenter? = null

    @Inject
    @JvmField
    var canvassCache: CanvassCache? = null

    @Inject
    @JvmField
    var authorStore: AuthorStore? = null

    @Inject
    @JvmField
    var jalviRexStore: JalviRexStore? = null

    @Inject
    @JvmField
    var customTheme: CustomTheme? = null

    @Inject
    @JvmField
    var sharedStore: CanvassSharedStore? = null

    @Inject
    @JvmField
    var postedMessageStore: PostedMessageStore? = null

    @Inject
    @JvmField
    var replyCountCache: ReplyCountCache? = null

    @Inject
    @JvmField
    var typedMessageCache: TypedMessageCache? = null

    @Inject
    @JvmField
    var userAuthenticationListener: UserAuthenticationListener? = null

    /** How far the stream is scrolled; kept so a layout change can scroll it back. */
    val verticalScrollOffset = AtomicInteger(0)

    /**
     * Resolved once in onCreate from the cache. While it is null, onViewCreated returns before
     * building the list, so only the inflated layout is shown.
     */
    private var canvassParams: CanvassParams? = null
    /**
     * Picks both the request made in load() and the mode given to the adapter; it defaults to
     * COMMENTS.
     */
    private var screenName: ScreenName = ScreenName.COMMENTS
    private var trendingTag: String? = null
    private var streamAdapter: StreamAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a component nothing can be injected, so the failure is logged and the host
        // activity is finished instead of running with empty fields.
        val streamComponent = CanvassInjector.getDaggerStreamComponent()
        if (streamComponent == null) {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during StreamFragment onCreate"))
            activity?.finish()
            return
        }
        streamComponent.inject(this)
        // The arguments hold only a cache key, not the params. canvassParams is whatever
        // canvassCache returns for that key, and it stays null if the cache itself was not
        // injected.
        val key = arguments?.getString(CACHE_KEY).orEmpty()
        canvassParams = canvassCache?.get(key)
        trendingTag = arguments?.getString(TRENDING_TAG_KEY)
        // A trending tag in the arguments overrides the params' screen name. newInstance(key,
        // "news") gives TRENDING_TAG_COMMENTS whatever the params say; with no tag and no params
        // the screen is COMMENTS.
        screenName = when {
            trendingTag != null -> ScreenName.TRENDING_TAG_COMMENTS
            else -> canvassParams?.screenName ?: ScreenName.COMMENTS
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.canvass_fragment_stream, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = canvassParams ?: return
        val presenter = streamPresenter ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.stream_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is never given TRENDING_TAG_COMMENTS; that screen renders as plain COMMENTS,
        // and the tag only changes what load() asks for.
        val adapter = StreamAdapter(requireContext(), this,
            if (screenName == ScreenName.TRENDING_TAG_COMMENTS) ScreenName.COMMENTS else screenName,
            params, Glide.with(this), recyclerView)
        adapter.setupAdapter()
        // The replies screen shows the message replied to above its composer row.
        if (screenName == ScreenName.REPLIES) params.replyToMessage?.let { adapter.insert(it, 0) }
        recyclerView.adapter = adapter
        streamAdapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Adds each scroll delta, so the offset is the net sum of all scrolling: scrolling
                // down 120 and then up 40 leaves 80.
                verticalScrollOffset.addAndGet(dy)
            }
        })
        view.addOnLayoutChangeListener(LayoutChangeListener(this))
        view.findViewById<Button>(R.id.stream_post_button).setOnClickListener { postTypedMessage() }
        // The chosen GIF comes back in onActivityResult under GIF_REQUEST_CODE.
        view.findViewById<Button>(R.id.stream_gif_button).setOnClickListener {
            startActivityForResult(Intent(requireContext(), GifSelectorActivity::class.java), GIF_REQUEST_CODE)
        }
        view.findViewById<TextView>(R.id.stream_guidelines).apply {
            // Host-supplied guidelines text takes precedence over the default string, and
            // LinkMovementMethod makes any links in it tappable.
            text = params.customGuidelinesText ?: getString(R.string.canvass_guideline_title)
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener {
                Analytics.logEvent(Analytics.Event.CANVASS_COMPOSE_GUIDELINE_TAP, true, Config.EventTrigger.TAP,
                    Analytics.populateCommonParams(Analytics.Itc.STAYING, null, Analytics.Element.COMMENT_GUIDELINE, "guideline"))
                startActivity(Intent(requireContext(), GuidelinesActivity::class.java))
            }
        }

        // The presenter is given this view before any request, so the results of the calls below
        // have a view to arrive at. The WeakReference keeps the presenter from holding the
        // fragment alive.
        presenter.setStreamViewValues(WeakReference(this), params.replyToMessage)
        presenter.initializeStreamPresenter(params)
        // every launch leaves the user UNVERIFIED: the screen asks the server who is signed in
        presenter.getLoggedInUserDetails(requireActivity(), false)
        presenter.getClientAppConfig()
        load(presenter, params)
    }

    /**
     * Shows the spinner, then sends one request chosen by screenName; the data, empty and error
     * callbacks hide the spinner again. REPLIES asks for the replies of params.replyToMessage with
     * the params' sort. TRENDING_TAG_COMMENTS passes the tag as a one-item list, and other screens
     * pass an empty list.
     */
    private fun load(presenter: StreamPresenter, params: CanvassParams) {
        showProgress(true)
        when (screenName) {
            ScreenName.REPLIES -> presenter.getRepliesForAMessage(params.replyToMessage?.messageId,
                params.sortType?.toString(), "", false)
            ScreenName.DEEPLINK -> presenter.getMessageForDeepLink(params)
            ScreenName.REPLY_DEEPLINK -> presenter.getRepliesForDeepLink(params)
            ScreenName.TRENDING_TAG_COMMENTS -> presenter.getDataForCommentsScreen(params.sortType?.toString(), listOfNotNull(trendingTag))
            else -> presenter.getDataForCommentsScreen(params.sortType?.toString(), emptyList())
        }
    }

    /**
     * Unsubscribes first and then drops the view reference, so the presenter neither keeps working
     * for, nor points at, a view that is gone.
     */
    override fun onDestroyView() {
        streamPresenter?.unsubscribe()
        streamPresenter?.setStreamViewValues(null, null)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful GIF pick is handled. A cancelled picker, or a result without a "gif"
        // extra, changes nothing. Any text typed so far is posted along with the GIF, and then the
        // box is cleared.
        if (requestCode == GIF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val gif = data?.getParcelableExtra<Gif>("gif") ?: return
            val input = view?.findViewById<EditText>(R.id.stream_input)
            streamPresenter?.setUpAndPostGifMessage(gif, input?.text?.toString(), replyToMessageId())
            input?.setText("")
        }
    }

    private fun replyToMessageId(): String? = canvassParams?.replyToMessage?.messageId

    private fun postTypedMessage() {
        // A signed-out user is sent to the host's sign-in flow, and the typed text stays in the
        // box.
        if (!UserAuthUtils.isUserSignedIn) {
            onUserSignInRequired()
            return
        }
        val input = view?.findViewById<EditText>(R.id.stream_input) ?: return
        // The text is trimmed, so a box holding only spaces posts nothing and keeps its content.
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        streamPresenter?.setUpAndPostTextMessage(text, replyToMessageId())
        input.setText("")
    }

    private fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.stream_progress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Null hides the error line; a string resource shows it.
     */
    private fun showMessage(@StringRes text: Int?) {
        val errorView = view?.findViewById<TextView>(R.id.stream_error) ?: return
        if (text == null) {
            errorView.visibility = View.GONE
        } else {
            errorView.setText(text)
            errorView.visibility = View.VISIBLE
        }
    }

    // StreamView

    override fun addToBottom(messages: MutableList<Message>) {
        showProgress(false)
        // start is the row count before appending. With 10 rows and 3 new messages, the
        // notification covers positions 10 to 12.
        streamAdapter?.let { adapter ->
            val start = adapter.itemCount
            adapter.addAll(messages)
            adapter.notifyItemRangeInsertedSafely(start, messages.size)
        }
    }

    /**
     * Inserting each message at the same top index in reverse order keeps the original order. For
     * [a, b], b goes in first and then a, leaving a, b from the top index down.
     */
    override fun addToTop(messages: List<Message>) {
        streamAdapter?.let { adapter ->
            val top = adapter.getTopIndexOfAdapter()
            messages.asReversed().forEach { adapter.insert(it, top) }
            adapter.notifyItemRangeInsertedSafely(top, messages.size)
        }
    }

    /**
     * This StreamView method is left empty, so this screen shows no smart-link preview.
     */
    override fun displaySmartLink(smartLinkResponse: SmartLinkResponse) {}

    /**
     * This screen offers no user-label filter, so it returns null.
     */
    override fun getSelectedUserLabels(): List<String>? = null

    /**
     * Maps message id to adapter position for the rows on screen, in position order. It skips rows
     * that are not Messages, replies unless includeReplies is set, "UNPOSTED" messages unless
     * includeUnposted is set, and messages without an id.
     */
    override fun getVisibleMessagesMap(includeReplies: Boolean, includeUnposted: Boolean): Map<String, Int> {
        val adapter = streamAdapter ?: return emptyMap()
        val layoutManager = view?.findViewById<RecyclerView>(R.id.stream_view)?.layoutManager as? LinearLayoutManager
            ?: return emptyMap()
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // NO_POSITION means nothing is laid out; without this check the loop would start from -1.
        if (first == RecyclerView.NO_POSITION) return emptyMap()
        val visible = LinkedHashMap<String, Int>()
        for (position in first..last) {
            val message = adapter.getItem(position) as? Message ?: continue
            if (!includeReplies && message.isReply) continue
            if (!includeUnposted && message.meta?.messageType == "UNPOSTED") continue
            message.messageId?.let { visible[it] = position }
        }
        return visible
    }

    override fun handleAppConfigResponse() {}

    override fun handleAuthenticationErrorDuringUserAction(errorMessage: String) {
        onUserSignInRequired()
    }

    /**
     * Only the context tags are taken from the data here; the call also ends the loading state.
     */
    override fun handleCommentsData(streamData: StreamData) {
        showProgress(false)
        streamData.canvassContextTagsWrapper?.canvassContextTags?.let {
            streamAdapter?.jalviRex = it
        }
    }

    override fun handleDeeplinkMessageResponse(message: Message?) {
        showProgress(false)
        message ?: return
        val adapter = streamAdapter ?: return
        // The linked message is pinned at the top, above the rest of the stream.
        adapter.deeplinkMessageId = message.messageId
        adapter.insert(message, 0)
        adapter.notifyItemRangeInsertedSafely(0, 1)
    }

    /**
     * The deep-linked message comes first, followed by its replies, and all of them are appended
     * at the bottom; isLoadingOlder is not consulted.
     */
    override fun handleDeeplinkReplyResponse(canvassDeeplinkReplies: CanvassReplyDeeplinkWrapper, isLoadingOlder: Boolean) {
        showProgress(false)
        val messages = mutableListOf<Message>()
        canvassDeeplinkReplies.canvassMessage?.let { messages.add(it) }
        canvassDeeplinkReplies.canvassReplies?.canvassReplies?.let { messages.addAll(it) }
        addToBottom(messages)
    }

    override fun handleJalviRexResponse(tags: MutableList<String>) {
        streamAdapter?.jalviRex = tags
    }

    override fun handleMigrationData() {}

    /**
     * The plural form is chosen by newMessageCount, and the label is hidden when the count is zero
     * or negative. The typing and reading counts are not shown.
     */
    override fun handleNewMessageCount(newMessageCount: Int, typingUsersCount: Int, readingUsersCount: Int) {
        val countView = view?.findViewById<TextView>(R.id.stream_new_message_count) ?: return
        countView.text = resources.getQuantityString(R.plurals.canvass_number_of_replies, newMessageCount, newMessageCount)
        countView.visibility = if (newMessageCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Uses the same reverse insert at the top as addToTop, and also hides the error line because
     * new messages have arrived.
     */
    override fun handleNewMessagesFromPolling(messages: MutableList<Message>) {
        showProgress(false)
        showMessage(null)
        streamAdapter?.let { adapter ->
            val top = adapter.getTopIndexOfAdapter()
            messages.asReversed().forEach { adapter.insert(it, top) }
            adapter.notifyItemRangeInsertedSafely(top, messages.size)
        }
    }

    /**
     * Read-only mode hides the compose area so nothing can be posted.
     */
    override fun handleReadOnlyMode() {
        view?.findViewById<View>(R.id.stream_compose)?.visibility = View.GONE
    }

    override fun handleTotalMessageCount(totalMessageCount: Int, readingUsersCount: Int) {
        view?.findViewById<TextView>(R.id.stream_total_count)?.text = totalMessageCount.toString()
    }

    override fun onEmptyStream() {
        showProgress(false)
        showMessage(R.string.canvass_empty_stream)
    }

    override fun onLoadError(throwable: Throwable?, errorMessage: Int) {
        showProgress(false)
        throwable?.let { LoggingUtilsImpl.logHandledException(it) }
        showMessage(errorMessage)
    }

    /**
     * When isDeleted is false, the row stays and a generic error snackbar is shown.
     */
    override fun onMessageDeleted(message: Message, isDeleted: Boolean) {
        if (isDeleted) streamAdapter?.removeMessageFromAdapter(message, true)
        else showErrorSnackBar(R.string.canvass_error)
    }

    /**
     * The unposted row is redrawn in place rather than removed. If it is no longer in the adapter
     * (index -1), only the snackbar appears.
     */
    override fun onPostMessageFailure(throwable: Throwable?, unpostedMessage: Message, errorMessage: Int) {
        throwable?.let { LoggingUtilsImpl.logHandledException(it) }
        streamAdapter?.getIndexOfMessage(unpostedMessage)?.takeIf { it != -1 }?.let { streamAdapter?.notifyItemChangedSafely(it) }
        showErrorSnackBar(errorMessage)
    }

    /**
     * The new message appears at the top before the server answers. replaceUnpostedMessage or
     * onPostMessageFailure later update that same row.
     */
    override fun previewNewMessage(unpostedMessage: Message) {
        showMessage(null)
        streamAdapter?.let { adapter ->
            val top = adapter.getTopIndexOfAdapter()
            adapter.insert(unpostedMessage, top)
            adapter.notifyItemRangeInsertedSafely(top, 1)
        }
    }

    override fun removeBlockedUserMessages(blockedUserId: String) {
        streamAdapter?.removeBlockedUserMessages(blockedUserId)
    }

    /**
     * Swaps the row by index so it keeps its position. If the unposted row has been removed in the
     * meantime, nothing happens.
     */
    override fun replaceUnpostedMessage(unpostedMessage: Message, postedMessage: Message) {
        val adapter = streamAdapter ?: return
        val index = adapter.getIndexOfMessage(unpostedMessage)
        if (index == -1) return
        adapter.objects[index] = postedMessage
        adapter.notifyItemChangedSafely(index)
    }

    override fun showErrorSnackBar(errorMessage: Int) {
        val root = view ?: return
        Snackbar.make(root, errorMessage, Snackbar.LENGTH_SHORT).show()
    }

    override fun updateInputTypesBasedOnAppConfig() {}

    override fun updateUserInfo() {}

    /**
     * The whole map is handed to the adapter, but only the positions it contains get a change
     * notification.
     */
    override fun updateVisibleMessages(positionPresenceMap: Map<Int, MessagePresence>) {
        val adapter = streamAdapter ?: return
        adapter.positionPresenceMap = positionPresenceMap
        positionPresenceMap.keys.forEach { adapter.notifyItemChangedSafely(it) }
    }

    // ActionIconsClickedListener

    override fun onVoteIconClicked(message: Message, voteType: String, previousVoteType: String) {
        val presenter = streamPresenter ?: return
        val params = canvassParams
        // "up" and "down" are explicit votes, and any other voteType clears the vote. The host
        // listener is told right after the presenter request is made, not after it succeeds.
        when (voteType) {
            "up" -> {
                presenter.upVote(message)
                params?.streamEventsListener?.onUpVote(params, message)
            }
            "down" -> {
                presenter.downVote(message)
                params?.streamEventsListener?.onDownVote(params, message)
            }
            else -> {
                presenter.clearVote(message)
                params?.streamEventsListener?.onClearVote(params, message)
            }
        }
    }

    override fun onReplyIconClicked(message: Message, isReplyCountClicked: Boolean) {
        canvassParams?.let { ReplyActivity.start(requireContext(), it, message) }
    }

    override fun onMoreOptionsIconClicked(message: Message, position: Int) {
        // Messages whose author id equals the signed-in user's author id offer delete; all others
        // offer report and mute. The first item also serves as the dialog's fragment tag.
        val items = if (message.meta?.author?.id == canvassUser?.authorId) arrayListOf("delete") else arrayListOf("abuse", "muteUser")
        val fragment = OptionsDialogFragment.newInstance(items, message, position)
        fragment.setTargetFragment(this, OPTIONS_REQUEST_CODE)
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
        // cost of the dialog not being restored.
        parentFragmentManager.beginTransaction().add(fragment, items[0]).commitAllowingStateLoss()
    }

    override fun onUserProfileClicked(author: Author) {
        canvassParams?.let { UserProfileActivity.start(requireContext(), it, author) }
    }

    override fun onUserSignInRequired() {
        // The injected listener wins, and the one in CanvassParams is the fallback. With neither
        // listener, or with no activity, nothing happens.
        val listener = userAuthenticationListener ?: canvassParams?.userAuthenticationListener ?: return
        activity?.let { listener.userActionRequiresSignIn(it) }
    }

    override fun onSortByTabClicked() {}

    override fun onSortByTabExpanded(isExpanded: Boolean) {}

    override fun onTagClicked(tag: String) {
        val cache = canvassCache ?: return
        TrendingTagActivity.start(requireContext(), canvassParams, tag, cache)
    }

    /**
     * Clears the stream and reloads comments filtered by the tapped tags, using the current sort.
     */
    override fun onJalviRexClicked(tags: List<String>) {
        val presenter = streamPresenter ?: return
        streamAdapter?.clearData()
        presenter.getDataForCommentsScreen(canvassParams?.sortType?.toString(), tags)
    }

    /**
     * Strips a leading "#", so "#news" opens the same tag screen as "news".
     */
    override fun onCommentTagsClicked(tag: String) = onTagClicked(tag.removePrefix("#"))

    override fun onDeleteClicked(message: Message) {
        val presenter = streamPresenter ?: return
        // Replies and top-level comments go to different presenter calls. The host hears of the
        // delete right after the request, not after the server confirms it.
        if (message.isReply) presenter.deleteReply(message) else presenter.deleteComment(message)
        canvassParams?.let { it.streamEventsListener?.onCommentDeleted(it, message) }
    }

    /**
     * No server call is made here; the row is only removed from the list.
     */
    override fun onDeleteInUnpostedStateClicked(message: Message) {
        streamAdapter?.removeMessageFromAdapter(message)
    }

    override fun onCancelInErrorStateClicked(message: Message) {
        streamAdapter?.removeMessageFromAdapter(message)
    }

    /**
     * The old row is removed first, and its text content is then sent again as a new message to
     * the same reply target.
     */
    override fun onRepostInErrorStateClicked(message: Message) {
        streamAdapter?.removeMessageFromAdapter(message)
        streamPresenter?.setUpAndPostTextMessage(message.details?.content, replyToMessageId())
    }

    // OptionsMenuItemClickListener

    override fun onReportAbuseClicked(message: Message, reason: String) {
        // The reported message is removed from the list at once, without waiting for the vote's
        // result.
        streamPresenter?.abuseVote(message, reason)
        streamAdapter?.removeMessageFromAdapter(message)
    }

    override fun onMuteUserClicked(message: Message) {
        // Muting goes through the presenter; this screen removes that user's rows in
        // removeBlockedUserMessages, not here.
        message.meta?.author?.id?.let { streamPresenter?.blockNewUser(it) }
    }

    companion object {
        private const val CACHE_KEY = "canvass_cache_key"
        private const val TRENDING_TAG_KEY = "trending_tag"
        /**
         * Request codes tag the results coming back from the GIF picker and from the options
         * dialog.
         */
        private const val GIF_REQUEST_CODE = 1001
        private const val OPTIONS_REQUEST_CODE = 1002

        fun newInstance(cacheKey: String?): StreamFragment = newInstance(cacheKey, null)

        /**
         * Only the cache key travels in the arguments. The tag is stored only when it is non-null,
         * so a missing tag reads back as null in onCreate.
         */
        fun newInstance(cacheKey: String?, trendingTag: String?): StreamFragment {
            val fragment = StreamFragment()
            fragment.arguments = Bundle().apply {
                putString(CACHE_KEY, cacheKey)
                trendingTag?.let { putString(TRENDING_TAG_KEY, it) }
            }
            return fragment
        }
    }
}

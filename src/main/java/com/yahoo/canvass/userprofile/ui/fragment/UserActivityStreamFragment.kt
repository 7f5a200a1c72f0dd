/*
 * Shows a paged list of a user's activity, or of activity from followed users, and turns taps on
 * its items into navigation, votes, deletes and abuse reports. onCreate injects dependencies and
 * picks the view model class from the stream type in the arguments. setup wires the adapter, the
 * paging scroll listener and a subscription to CanvassEventBus. observeViewModel renders the list,
 * per-item changes, the progress state and the empty state. Actions taken here go to the view
 * model and are also published on the bus with cacheKey, while bus events from other sources are
 * applied to the view model.
 */
package com.yahoo.canvass.userprofile.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.yahoo.canvass.R
import com.yahoo.canvass.common.misc.CanvassEvent
import com.yahoo.canvass.common.misc.CanvassEventBus
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.ContextInfo
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.LinkMessageDetail
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CommentClickDetails
import com.yahoo.canvass.stream.ui.view.activity.DeepLinkActivity
import com.yahoo.canvass.stream.ui.view.activity.FullScreenImageActivity
import com.yahoo.canvass.stream.ui.view.activity.ReplyActivity
import com.yahoo.canvass.stream.ui.view.fragment.OptionsDialogFragment
import com.yahoo.canvass.stream.ui.view.listener.OptionsMenuItemClickListener
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.RecyclerViewUtils
import com.yahoo.canvass.stream.utils.ViewUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper
import com.yahoo.canvass.userprofile.enums.ActivityStreamType
import com.yahoo.canvass.userprofile.enums.ActivityStreamType.FOLLOWING_ACTIVITY
import com.yahoo.canvass.userprofile.enums.ActivityStreamType.USER_ACTIVITY
import com.yahoo.canvass.userprofile.interfaces.FollowingUserActivityListItemClickListener
import com.yahoo.canvass.userprofile.interfaces.UserActivityListItemClickListener
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity
import com.yahoo.canvass.userprofile.ui.adapter.UserActivityStreamAdapter
import com.yahoo.canvass.userprofile.ui.viewmodel.ActivityStreamViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingActivityStreamViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingUserActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.OnlyVisibleTextActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityListItemViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityStreamViewModel
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.userprofile.utils.combineWith
import com.yahoo.canvass.userprofile.utils.scrolledToTop
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject

/**
 * Fragment loading & rendering the activity of user.
 */
class UserActivityStreamFragment : BaseUserProfileFragment(),
    FollowingUserActivityListItemClickListener,
    UserActivityListItemClickListener,
    OptionsMenuItemClickListener {

    /**
     * Stays null if injection fails in onCreate, which is why every use goes through a safe call.
     */
    private var activityStreamViewModel: ActivityStreamViewModel? = null
    private var userActivityAdapter: UserActivityStreamAdapter? = null
    /**
     * Kept as a field so the scroll listener and the follow-event handler can both ask it about
     * the scroll position.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Created in setup and disposed in onDestroy, so bus events are handled for the whole fragment
     * lifetime, not only while the view exists.
     */
    private var eventsDisposable: Disposable? = null

    /**
     * Filled by the inject call in onCreate and used only there to build the view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Builds a new adapter and wires it to the list view, then starts in a loading look: progress
     * bar shown and list INVISIBLE, so the list still keeps its layout space until the progress
     * observer swaps them.
     */
    override fun setup() {
        userActivityAdapter = UserActivityStreamAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.user_activity_stream_recycler_view)
        recyclerView.adapter = userActivityAdapter

        requireView().findViewById<ProgressBar>(R.id.user_activity_stream_progress_bar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.user_activity_stream_recycler_view).visibility = View.INVISIBLE

        // When items are inserted at the top, for example a refresh that puts newer activity
        // first, the list jumps back to position 0 so the new rows are seen; inserts further down,
        // such as a later page, leave the scroll position alone.
        userActivityAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                if (positionStart == 0) {
                    requireView().findViewById<RecyclerView>(R.id.user_activity_stream_recycler_view).scrollToPosition(0)
                }
            }
        })

        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout pass, so
                // this skips paging requests that no user scroll caused.
                if (dy == 0) {
                    return
                }

                // Each real scroll that the helper reports as reaching the bottom asks the view
                // model for more activity.
                if (RecyclerViewUtils.hasReachedStreamBottom(layoutManager)) {
                    activityStreamViewModel?.getUserActivity()
                }
            }
        })

        eventsDisposable = CanvassEventBus.events
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainObservable())
            .subscribe { canvassEvent ->
                handleCanvassEvent(canvassEvent)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.canvass_fragment_user_activity_stream, container, false)
    }

    /**
     * If the Dagger component is missing, the error is logged, the host activity is finished and
     * the method returns before a view model exists; the rest of the fragment then does nothing
     * through its null-safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CanvassInjector.getDaggerStreamComponent()?.inject(this) ?: run {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during UserActivityStreamFragment onCreate"))
            activity?.finish()
            return
        }

        // A missing argument, or one that isn't an ActivityStreamType, falls back to
        // USER_ACTIVITY.
        val activityStreamType: ActivityStreamType =
            arguments?.getSerializable("ACTIVITY_STREAM_TYPE_KEY") as? ActivityStreamType ?: ActivityStreamType.USER_ACTIVITY
        // The provider is scoped to this fragment, so the same view model instance comes back
        // after a configuration change; the when maps each of the two stream types to its own view
        // model class.
        activityStreamViewModel = ViewModelProvider(this, viewModelFactory)[when (activityStreamType) {
            USER_ACTIVITY -> UserActivityStreamViewModel::class.java
            FOLLOWING_ACTIVITY -> FollowingActivityStreamViewModel::class.java
        }]
    }

    override fun observeViewModel() {
        activityStreamViewModel?.let { model ->
            model.userActivity.observe(viewLifecycleOwner, UserActivityObserver(model, this))
            model.itemPositionChanges.observe(viewLifecycleOwner, ItemPositionChangesObserver(model, this))
            // The progress bar shows only during the first load: loading true with hasLoaded null
            // gives true, but loading true with hasLoaded true gives false, so later page loads
            // keep the list visible.
            model.isLoading().combineWith(model.hasLoaded) { isLoading, hasLoaded ->
                isLoading == true && (hasLoaded == null || !hasLoaded)
            }
                .observe(viewLifecycleOwner, object : Observer<Any?> {
                    override fun onChanged(t: Any?) {
                        // The progress bar and the list always get opposite visibility from this
                        // one flag.
                        val showProgress = t as Boolean
                        requireView().findViewById<ProgressBar>(R.id.user_activity_stream_progress_bar).visibility = showProgress.toVisibleOrGone()
                        requireView().findViewById<RecyclerView>(R.id.user_activity_stream_recycler_view).visibility = (!showProgress).toVisibleOrGone()
                    }
                })
            model.isSelf().observe(viewLifecycleOwner, SelfStateObserver(model, this))
        }
    }

    /**
     * Ends the bus subscription so events stop reaching this fragment and its view model.
     */
    override fun onDestroy() {
        super.onDestroy()

        eventsDisposable?.dispose()
    }

    /**
     * Nothing happens when canvassParams is null, or when the tapped user has the same id as the
     * profile author already shown.
     */
    override fun onUserProfileClicked(user: Author) {
        canvassParams?.let { params ->
            if (user.id != author?.id) {
                UserProfileActivity.start(requireContext(), params, user)
            }
        }
    }

    override fun onContextInfoClicked(contextId: String, contextInfo: ContextInfo) {
        // Null url and display text become empty strings. The host's title listener gets the first
        // chance, and the link opens in a Custom Tab unless that listener returns true, which
        // includes when there are no params or no listener.
        val details = CommentClickDetails(contextId, contextInfo.url ?: "", contextInfo.displayText ?: "")
        if (canvassParams?.commentTitleClickListener?.onCommentTitleClicked(details) != true) {
            ViewUtils.launchChromeCustomTabs(activity, details.contextUrl)
        }
    }

    override fun onLinkMessageClicked(linkMessageDetail: LinkMessageDetail) {
        linkMessageDetail.url?.let {
            ViewUtils.launchChromeCustomTabs(activity, it)
        }
    }

    override fun onImageMessageClicked(imageMessageDetail: ImageMessageDetail) {
        FullScreenImageActivity.launch(requireContext(), imageMessageDetail)
    }

    override fun onMessageClicked(message: Message) {
        DeepLinkActivity.start(requireContext(), message, canvassParams, canvassCache)
    }

    /**
     * Tapping reply on a message that is itself a reply opens it through DeepLinkActivity; on a
     * top-level message it opens ReplyActivity. With null canvassParams nothing opens.
     */
    override fun onReplyButtonClicked(message: Message) {
        canvassParams?.let {
            if (message.isReply()) {
                DeepLinkActivity.start(requireContext(), message, it, canvassCache)
            } else {
                ReplyActivity.start(requireContext(), it, message)
            }
        }
    }

    /**
     * Reads message.vote as the state to send. "UP" sends "up", null or "NONE" sends "clear", and
     * any other value, such as "DOWN", sends nothing to the view model. The listener and the bus
     * update still run in every case.
     */
    override fun onUpVoteClicked(message: Message, previousVoteType: String?) {
        when (message.vote) {
            "UP" -> {
                activityStreamViewModel?.vote(message, "up")
            }
            null, "NONE" -> {
                activityStreamViewModel?.vote(message, "clear")
            }
        }

        canvassParams?.let { params -> params.streamEventsListener?.onUpVote(params, message) }

        cacheKey?.let { CanvassEventBus.updateMessage(message, it) }
    }

    /**
     * Mirrors onUpVoteClicked: "DOWN" sends "down", null or "NONE" sends "clear", and other values
     * only notify the listener and the bus.
     */
    override fun onDownVoteClicked(message: Message, previousVoteType: String?) {
        when (message.vote) {
            "DOWN" -> {
                activityStreamViewModel?.vote(message, "down")
            }
            null, "NONE" -> {
                activityStreamViewModel?.vote(message, "clear")
            }
        }

        canvassParams?.let { params -> params.streamEventsListener?.onDownVote(params, message) }

        cacheKey?.let { CanvassEventBus.updateMessage(message, it) }
    }

    override fun onMoreOptionsClicked(message: Message, position: Int) {
        // The option list is built before the abuse check below, and its first entry is also used
        // as the dialog's fragment tag.
        val items = if (message.meta.author?.id == canvassUser.authorId) {
            // Only return DELETE option for user's own comment
            arrayListOf("delete")
        } else {
            // Only return ABUSE option for other's comment
            arrayListOf("abuse")
        }

        // A message that already has a non-blank abuse reason gets no options dialog at all.
        if (!message.abuseReason.isNullOrBlank()) {
            return
        }

        val fragment = OptionsDialogFragment.newInstance(items, message, position)
        fragment.setTargetFragment(this, 1337)
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw.
        requireActivity().supportFragmentManager.beginTransaction().add(fragment, items[0]).commitAllowingStateLoss()
    }

    /**
     * Removes the message through the view model, tells the host listener, confirms with a
     * snackbar and broadcasts the delete so other streams drop it too.
     */
    override fun onDeleteClicked(message: Message) {
        activityStreamViewModel?.deleteMessage(message)

        canvassParams?.let { params -> params.streamEventsListener?.onCommentDeleted(params, message) }
        this.showSnackbar(R.string.canvass_delete_done)

        cacheKey?.let { CanvassEventBus.deleteMessage(message, it) }
    }

    /**
     * A report is handled like a delete on this side: the host is told through onCommentDeleted,
     * the same confirmation text is shown, and a delete event is broadcast.
     */
    override fun onReportAbuseClicked(message: Message, reason: String) {
        activityStreamViewModel?.reportAbuse(message, reason)

        canvassParams?.let { params -> params.streamEventsListener?.onCommentDeleted(params, message) }
        this.showSnackbar(R.string.canvass_delete_done)

        cacheKey?.let { CanvassEventBus.deleteMessage(message, it) }
    }

    override fun onMuteUserClicked(message: Message) {
    }

    /**
     * Public so the hosting screen can start a reload of the stream.
     */
    fun onRefresh() {
        activityStreamViewModel?.onRefresh()
    }

    private fun showSnackbar(@StringRes messageId: Int) {
        // Skipped when there is no activity or the fragment isn't added, since requireView below
        // throws when the fragment has no view.
        activity?.let {
            if (!isAdded) {
                return@let
            }
            Snackbar.make(requireView(), messageId, Snackbar.LENGTH_SHORT).apply {
                view.background = ContextCompat.getDrawable(context, R.drawable.canvass_snackbar_gradient)
                setActionTextColor(Color.WHITE)
                setAction(R.string.canvass_dismiss, SnackbarDismissListener(this))
                show()
            }
        }
    }

    /**
     * Events whose source equals cacheKey are skipped; the vote, delete and report handlers here
     * publish with cacheKey, so their own changes aren't applied a second time. Because Kotlin's
     * == treats two nulls as equal, a null source is also skipped when cacheKey is null.
     */
    private fun handleCanvassEvent(event: CanvassEvent) {
        if (event.source == cacheKey) {
            return
        }

        if (event is CanvassEvent.DeleteMessageEvent) {
            val message = event.message
            activityStreamViewModel?.deleteMessageInternal(message)
        } else if (event is CanvassEvent.UpdateMessageEvent) {
            val message = event.message
            activityStreamViewModel?.updateMessagesInternal(message)
        } else if (event is CanvassEvent.AddFollowEvent) {
            // A missing isSelf value counts as false. A new follow only triggers a delayed refresh
            // on the viewer's own stream, and only when the list is scrolled to the top, so
            // someone reading further down isn't moved.
            val self = activityStreamViewModel?.isSelf()?.value ?: false
            if (self && layoutManager?.scrolledToTop() == true) {
                activityStreamViewModel?.onRefreshWithDelay()
            }
        } else if (event is CanvassEvent.DeleteFollowEvent) {
            // When the viewer unfollows someone on their own stream, that user's entries are
            // removed locally.
            val self = activityStreamViewModel?.isSelf()?.value ?: false
            if (self) {
                activityStreamViewModel?.deleteUserMessagesInternal(event.userId)
            }
        }
    }

    /**
     * Dismisses the Snackbar when its action is clicked.
     */
    private class SnackbarDismissListener constructor(private val snackbar: Snackbar) : View.OnClickListener {
        override fun onClick(view: View) {
            snackbar.dismiss()
        }
    }

    companion object {
        /**
         * Stores the cache key under "canvass_cache_key" and the stream type under
         * "ACTIVITY_STREAM_TYPE_KEY", the key that onCreate reads back.
         */
        fun newInstance(cacheKey: String?, type: ActivityStreamType): UserActivityStreamFragment {
            val fragment = UserActivityStreamFragment()
            val bundle = Bundle()
            bundle.putString("canvass_cache_key", cacheKey)
            bundle.putSerializable("ACTIVITY_STREAM_TYPE_KEY", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Applies per-item payload updates from the view model, keyed by data position, with the
     * Bundle as the change payload so the adapter can bind only what changed.
     */
    private class ItemPositionChangesObserver constructor(private val model: ActivityStreamViewModel, private val fragment: UserActivityStreamFragment) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val changes = t as Map<Int, Bundle>
            for ((key, value) in changes) {
                if (model.type == FOLLOWING_ACTIVITY) {
                    // The following stream has a header item at position 0
                    fragment.userActivityAdapter?.notifyItemChanged(key + 1, value)
                } else {
                    fragment.userActivityAdapter?.notifyItemChanged(key, value)
                }
            }
        }
    }

    /**
     * Rebuilds the whole list of item view models from each emission and lets the adapter work out
     * the differences.
     */
    private class UserActivityObserver constructor(private val model: ActivityStreamViewModel, private val fragment: UserActivityStreamFragment) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val userActivities = t as List<UserActivityWrapper>
            var listItemViewModels = userActivities.map { userActivity ->
                if ("FOLLOW" == userActivity.userActivity.type) {
                    FollowingUserActivityListItemViewModel(userActivity, fragment)
                } else {
                    UserActivityListItemViewModel(userActivity, fragment)
                }
            }.toMutableList()

            // The following stream gets a text header item only when it has content. For example,
            // 2 activities become 3 items with the header at 0, while an empty list stays empty so
            // the empty state shows alone.
            if (model.type == FOLLOWING_ACTIVITY && listItemViewModels.isNotEmpty()) {
                listItemViewModels = listItemViewModels.toMutableList()
                listItemViewModels.add(0, OnlyVisibleTextActivityListItemViewModel())
            }

            fragment.userActivityAdapter?.submitList(listItemViewModels)

            // The empty-state group is shown only when the raw activity list is empty, so the
            // header alone never counts as content.
            fragment.requireView().findViewById<Group>(R.id.conversation_info_group).visibility = userActivities.isEmpty().toVisibleOrGone()
        }
    }

    /**
     * Sets the empty-state icon and text from whether this is the viewer's own profile, the stream
     * type and the shown author's display name, which may be null.
     */
    private class SelfStateObserver constructor(private val model: ActivityStreamViewModel, private val fragment: UserActivityStreamFragment) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val self = t as Boolean
            val conversationIconView = fragment.requireView().findViewById<ImageView>(R.id.conversation_icon)
            ViewBindingUtils.setEmptyUserActivityStreamIcon(conversationIconView, self, model.type)
            val displayName = fragment.author?.displayName
            val conversationInfoTextView = fragment.requireView().findViewById<TextView>(R.id.conversation_info_text)
            ViewBindingUtils.setEmptyUserActivityStreamText(conversationInfoTextView, self, model.type, displayName)
        }
    }
}

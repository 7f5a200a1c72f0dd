/*
 * Shows one tab of a message list. Builder stores the position and tab configs in the argument
 * bundle, and onCreate reads them back; onViewCreated then wires a RecyclerView to a
 * MessageAdapter. fetchMessages handles the first load, pull-to-refresh and prepending newly
 * arrived messages, while loadNextPage appends pages keyed by nextPivot when PreloadTrigger fires.
 * Every request goes through TabViewModel and returns LiveData that is observed here, and the
 * isLoading flag is shared by both load paths. After a fetch, onFetchCompleted reports the newest
 * creation time as seen whenever the top message id has changed. New-message events enter through
 * handleNewMessageEvent and are replayed one second later on the handler.
 */
package com.yahoo.mobile.client.android.mbox.fragement

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.yahoo.mobile.client.android.libs.mango.Loader
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.PreloadTrigger
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentLifecycleViewReferenceFactory
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.ViewFinder
import com.yahoo.mobile.client.android.mbox.adapter.MessageAdapter
import com.yahoo.mobile.client.android.mbox.adapter.payload.UpdateMessageStatusPayload
import com.yahoo.mobile.client.android.mbox.adapter.viewholder.MessageViewHolder
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo
import com.yahoo.mobile.client.android.mbox.tracking.FlurryParams
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import com.yahoo.mobile.client.android.mbox.tracking.Tracker
import com.yahoo.mobile.client.android.mbox.ui.SnackbarFactory
import com.yahoo.mobile.client.android.mbox.util.AppIdUtils
import com.yahoo.mobile.client.android.mbox.util.BroadcastEvent
import com.yahoo.mobile.client.android.mbox.util.ErrorUtils
import com.yahoo.mobile.client.android.mbox.util.MboxLog
import com.yahoo.mobile.client.android.mbox.util.requireThemedContext
import com.yahoo.mobile.client.android.mbox.util.resolveStyledColor
import com.yahoo.mobile.client.android.mbox.util.resolveStyledDrawable
import com.yahoo.mobile.client.android.mbox.util.withMboxStyle
import com.yahoo.mobile.client.android.mbox.viewmodel.MboxResult
import com.yahoo.mobile.client.android.mbox.viewmodel.TabViewModel
import com.yahoo.platform.mobile.messaging.mbox.R

class TabFragment : Fragment() {
  /**
   * Each view field is looked up lazily through ViewFinder with a fragment-lifecycle factory; the
   * lookup calls requireView, so these fields can only be read while the fragment has a view.
   */
  private val recyclerView:
      RecyclerView by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.lvMessages)
  }
  private val errorView: View by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.error_view)
  }
  private val errorBtnAction: Button by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.error_btn_action)
  }
  private val errorTextView: TextView by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.error_text)
  }

  private val swipeLayout: SwipeRefreshLayout by ViewFinder(
      FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.swipeContainer)
  }
  private val loadingView: Loader by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
    requireView().findViewById(R.id.loading_progress)
  }

  /**
   * Selects what showErrorView renders: NetworkUnavailable gets fixed text and a retry button,
   * while Error shows its own message and hides the button.
   */
  sealed class InfoType {
    object NetworkUnavailable : InfoType()
    data class Error(val errorMessage: String) : InfoType()
  }

  /**
   * Tells the fetchMessages observer how to merge a response: FirstTime fills the list,
   * PullToRefresh replaces it, and NewComing prepends only ids not already shown.
   */
  enum class FetchType {
    FirstTime,
    PullToRefresh,
    NewComing
  }

  companion object {
    /**
     * Percent of display height that isAboveTheFlod treats as still near the top; a scroll offset
     * below 12% counts.
     */
    private const val ABOVE_THE_FLOD_PERCENTAGE = 12
    /**
     * Delay in milliseconds before handleNewMessageEvent replays an event, and the snackbar
     * duration in milliseconds used by showNewMessageToast.
     */
    private const val DELAY_1_SECNOND = 1000
    private const val TOAST_MESSAGE_DURATION = 6000
    private const val TAG = "TabFragment"

    /**
     * Hides the error view and shows the loader before repeating the first-time fetch, so the user
     * sees progress instead of the old error.
     */
    @JvmStatic
    fun retryFirstFetch(fragment: TabFragment, view: View) {
      fragment.errorView.visibility = View.GONE
      fragment.loadingView.visibility = View.VISIBLE
      fragment.fetchMessages(FetchType.FirstTime)
    }

    /**
     * The timer ticks every 25 ms for 500 ms, so there are about 20 ticks of 20 px each, or
     * roughly 400 px of upward scroll at most. It stops early once item 0 is at the top.
     */
    @JvmStatic
    fun onScrollToTopRequested(fragment: TabFragment) {
      object : CountDownTimer(500, 25) {
        override fun onFinish() {
          this.cancel() // in fact, this.cancel is not really needed here.
        }

        override fun onTick(millisUntilFinished: Long) {
          // Both checks are needed because item 0 can be the first visible item while its top is
          // still scrolled off; only a fully visible item 0 ends the scroll.
          if (fragment.layoutManager.findFirstVisibleItemPosition() != 0 ||
              fragment.layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            fragment.recyclerView.scrollBy(0, -20)
          } else {
            this.cancel()
          }
        }
      }.start()
    }

    /**
     * Ignores the snackbar action if it arrives after the fragment has stopped; otherwise it logs
     * the tap and prepends the new messages.
     */
    @JvmStatic
    fun onNewMessageToastClicked(fragment: TabFragment, view: View) {
      if (!fragment.lifecycle.currentState.isAtLeast(STARTED)) {
        return
      }
      Tracker.logEvent("mboxsdk_list_remind_click", fragment.spaceId,
          FlurryParams().linkName("new_message"))
      fragment.fetchMessages(FetchType.NewComing)
    }

    /**
     * Runs on the handler one second after handleNewMessageEvent posted it.
     */
    @JvmStatic
    fun onNewMessageEvent(fragment: TabFragment, isCurrentPage: Boolean) {
      fragment.showIncomingMessagesIfNecessary(isCurrentPage)
    }
  }

  /**
   * The view model is scoped to this fragment. The no-argument Handler binds to the creating
   * thread's looper, and onDestroy clears everything posted to it.
   */
  private val viewModel: TabViewModel by viewModels()
  private val handler = Handler()
  private var position: Int = 0
  private var messageLimit: Int = 0
  private var spaceId: Long = 0
  /**
   * Paging cursor from the last response's pagination; null means no further page, so loadNextPage
   * returns at once.
   */
  private var nextPivot: String? = null
  /**
   * Set while a request is in flight; pull-to-refresh and loadNextPage skip work while it is true.
   */
  private var isLoading: Boolean = false
  /**
   * Last total returned by the unseen-count request, shown in the new-message snackbar.
   */
  private var unseenCount: Int = 0
  /**
   * Creation time of the first valid message in the latest fetchMessages response;
   * updateAllToSeenStatus sends it as the seen timestamp and does nothing while it is null.
   */
  private var firstMessageCreateTime: Long? = null
  private lateinit var adapter: MessageAdapter
  private lateinit var layoutManager: LinearLayoutManager
  private lateinit var snackbarFactory: SnackbarFactory
  private lateinit var tabConfig: MboxTabConfig
  private lateinit var tabHostConfig: MboxTabHostConfig
  private lateinit var userInfo: MboxUserInfo
  private var messageClickListener: MboxMessageClickListener? = null
  private var messageFilter: MboxMessageFilter? = null

  /**
   * Id of the top item when messages were last marked seen; onFetchCompleted compares it with the
   * adapter's current first id.
   */
  private var currentFirstMessageId: String = ""

  /**
   * If a fetch is already running, the spinner is simply cancelled instead of starting a second
   * request; the events are logged in both cases.
   */
  private val onPullToRefresh = SwipeRefreshLayout.OnRefreshListener {
    if (!isLoading) {
      fetchMessages(FetchType.PullToRefresh)
    } else {
      swipeLayout.isRefreshing = false
    }
    Tracker.logEvent("mboxsdk_list_refresh", spaceId)
    Tracker.logScreenView(tabConfig.i13nScreenName, tabConfig.i13nEventName, spaceId,
        FlurryParams().screenName(tabConfig.i13nParamOfScreenName).tabName(tabConfig.title).spaceId(
            spaceId.toString()))
  }

  /**
   * Ignores items whose data is not an MboxMessage or that lack an id or appId. It marks the
   * message clicked locally and on the server, then hands it to the host listener when
   * shouldHandleMessage accepts its app id; otherwise it opens a link itself.
   */
  private val onMessageClicked = object : OnViewHolderClickListener {
    override fun onClicked(event: ViewHolderEvent) {
      (event.holder.getConfiguration().data as? MboxMessage)?.run {
        val messageId = id ?: return
        val messageAppId = appId ?: return
        val title = data?.title
        val oid = data?.oid
        val deepLink = data?.deepLink
        val universalLink = data?.universalLink

        // The status is changed before notifyItemChanged so that the partial rebind with
        // UpdateMessageStatusPayload shows the clicked state.
        status = MboxMessageStatus.Clicked.value

        adapter.notifyItemChanged(event.holder.adapterPosition, UpdateMessageStatusPayload)
        updateToActedStatus(this)
        // For example, title "Sale" with oid "42" gives "Sale;42", and an empty oid gives "Sale".
        // A null title becomes the text "null" through toString.
        val linkField = if (oid.isNullOrEmpty()) title.toString() else "$title;$oid"
        Tracker.logEvent("mboxsdk_list_message_click",
            spaceId, FlurryParams().targetId(messageId).targetName(linkField).targetStatus(status.toString())
            .tabName(tabConfig.title)
            .appId(messageAppId))
        MboxLog.d(TabFragment.TAG, this.toString())
        val clickListener = messageClickListener

        if (clickListener != null && shouldHandleMessage(appId)) {
          clickListener.onMessageClicked(this)
        } else {
          try {
            val intent: Intent?

            val packageName = AppIdUtils.getLaunchPackageName(messageAppId)
            // This is non-null only when the package manager has a launch intent for the package
            // mapped from the message's app id.
            val appClosedStatus =
                if (packageName != null) requireActivity().packageManager.getLaunchIntentForPackage(
                    packageName) else null

            // The deep link is used only when that package is launchable and the link is
            // non-empty; in every other case the universal link is opened.
            intent = if (appClosedStatus != null && !deepLink.isNullOrEmpty()) {
              Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(deepLink) }
            } else {
              Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(universalLink) }
            }

            // If no activity can handle the URI, the ActivityNotFoundException is caught and
            // logged, and nothing opens.
            startActivity(intent)
          } catch (e: ActivityNotFoundException) {
            MboxLog.e(TAG, "Fail to open deeplink or universal link.")
          }
        }
      }
    }
  }

  /**
   * All three values are required: build throws IllegalArgumentException through requireNotNull if
   * any setter was skipped. The bundle keys must match the ones onCreate reads.
   */
  class Builder {
    private var position: Int? = null
    private var tabConfig: MboxTabConfig? = null
    private var tabHostConfig: MboxTabHostConfig? = null

    fun setPosition(position: Int): Builder {
      this.position = position
      return this
    }

    fun setTabConfig(config: MboxTabConfig): Builder {
      this.tabConfig = config
      return this
    }

    fun setTabHostConfig(config: MboxTabHostConfig): Builder {
      this.tabHostConfig = config
      return this
    }

    fun build(): TabFragment {
      val arguments = Bundle()
      arguments.putInt("position", requireNotNull(position))
      arguments.putParcelable("tabConfig", requireNotNull(tabConfig))
      arguments.putParcelable("tabHostConfig", requireNotNull(tabHostConfig))

      return TabFragment().apply {
        this.arguments = arguments
      }
    }
  }

  /**
   * Reads back the Builder's keys, and throws if the arguments or either config is missing. It
   * resolves the space id used for tracking from the MessageList space type.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val arguments = requireNotNull(this.arguments)
    position = arguments.getInt("position")
    tabConfig = requireNotNull(arguments.getParcelable<MboxTabConfig>("tabConfig"))
    tabHostConfig = requireNotNull(arguments.getParcelable<MboxTabHostConfig>("tabHostConfig"))
    userInfo = tabHostConfig.userInfo
    spaceId = tabHostConfig.spaceIdConfig.getSpaceId(MboxSpaceType.MessageList)
    messageLimit = tabConfig.listingLimit

  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.mbox_fragment_tab, container, false)
  }

  /**
   * Clones the inflater with the themed context built from forceThemeId, so inflated views resolve
   * this library's style attributes. It depends on tabHostConfig having been set in onCreate.
   */
  override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
      super.onGetLayoutInflater(
          savedInstanceState).cloneInContext(withMboxStyle(requireContext(),
          tabHostConfig.uiSpec.forceThemeId))

  /**
   * Builds the snackbar factory, adapter, layout manager and decorations again each time a view is
   * created.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    snackbarFactory = SnackbarFactory(view)

    swipeLayout.setOnRefreshListener(onPullToRefresh)

    val fragmentThemedContext = requireThemedContext()

    swipeLayout.setColorSchemeColors(
        fragmentThemedContext.resolveStyledColor(R.attr.mboxSwipeRefreshLoadingColor))

    adapter = MessageAdapter().apply {
      eventHub {
        setOnClickListener(MessageViewHolder::class.java, onMessageClicked)
      }
    }

    recyclerView.swapAdapter(adapter, false)

    layoutManager = LinearLayoutManager(requireContext())
    recyclerView.layoutManager = layoutManager

    // PreloadTrigger calls loadNextPage as the list nears its end, and loadNextPage itself drops
    // calls made while loading or when there is no next page.
    recyclerView.addOnScrollListener(PreloadTrigger(layoutManager, adapter) { loadNextPage() })

    val divider = fragmentThemedContext.resolveStyledDrawable(R.attr.mboxMessageDivider)
    val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
    // The theme must define mboxMessageDivider; otherwise requireNotNull throws here.
    itemDecoration.setDrawable(requireNotNull(divider))
    recyclerView.addItemDecoration(itemDecoration)

    if (tabConfig.showPropertyIcon) {
      adapter.showPropertyIcon = true
      // The id set is cleared first so that it mirrors the tab config instead of growing across
      // view recreations.
      adapter.showPropertyIconAppIds.clear()
      adapter.showPropertyIconAppIds.addAll(tabConfig.showPropertyIconAppIds)
    } else {
      adapter.showPropertyIcon = false
    }
  }

  /**
   * Starts the first-time fetch with the loader visible only when the adapter is empty; otherwise
   * it just hides the loader.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    if (adapter.itemCount == 0) {
      loadingView.visibility = View.VISIBLE
      fetchMessages(FetchType.FirstTime)
    } else {
      loadingView.visibility = View.GONE
    }
  }

  /**
   * Removing every pending callback keeps delayed new-message events and slow scrolls from running
   * after destruction.
   */
  override fun onDestroy() {
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }

  /**
   * Pausing runs the same completion step as a finished fetch: it marks messages seen if the top
   * changed and stops the spinner.
   */
  override fun onPause() {
    onFetchCompleted()
    super.onPause()
  }

  /**
   * Returns null for an empty adapter.
   */
  private fun getFirstMessageId(): String? {
    return if (adapter.itemCount == 0) null else adapter.get(0).id
  }

  /**
   * Sets isLoading without checking it, so each call starts a new request. Each call also observes
   * a new LiveData bound to the view lifecycle, which drops the observer when the view is
   * destroyed.
   */
  private fun fetchMessages(type: FetchType) {
    isLoading = true
    val cookie = userInfo.cookie
    val categories = tabConfig.categories
    val tags = tabConfig.tags

    viewModel.loadMessages(cookie, categories, tags, messageLimit).observe(viewLifecycleOwner,
        Observer { result ->
          result?.run {
            when (this) {
              is MboxResult.Succeed -> {
                val response = this.response
                isLoading = false
                errorView.visibility = View.GONE
                loadingView.visibility = View.GONE
                swipeLayout.visibility = View.VISIBLE

                // Messages that fail isValid are dropped, and a null list is treated as empty.
                val messages = response.messages?.filter { it.isValid() } ?: emptyList()
                when (type) {
                  FetchType.FirstTime -> {
                    // A first load with no valid messages shows the no-message text in the error
                    // view instead of an empty list.
                    if (messages.isEmpty()) {
                      showErrorView(InfoType.Error(string(R.string.mbox_nc_no_message)))
                    } else {
                      adapter.addAll(messages)
                      adapter.notifyDataSetChanged()
                      // The red-dot broadcast for this tab position fires only when the newest
                      // message is still unseen.
                      if (messages[0].status == MboxMessageStatus.Unseen.value) {
                        BroadcastEvent.ShowRedDot(position).send(requireContext())
                      }
                    }
                  }
                  FetchType.PullToRefresh -> {
                    swipeLayout.isRefreshing = false
                    // Pull-to-refresh replaces the whole list, so earlier pages are discarded.
                    adapter.clear()
                    adapter.addAll(messages)
                    adapter.notifyDataSetChanged()
                  }
                  FetchType.NewComing -> {
                    // Only ids not already listed are prepended. Near the top the list scrolls
                    // back slowly through the handler; further down it smooth-scrolls to position
                    // 0.
                    val newMessages = removeDuplicates(messages)
                    if (newMessages.isNotEmpty()) {
                      adapter.addAll(0, newMessages)
                      adapter.notifyItemRangeInserted(0, newMessages.size)
                      if (isAboveTheFlod()) {
                        scrollToTopSlowly()
                      } else {
                        recyclerView.smoothScrollToPosition(0)
                      }
                    }
                  }
                }
                // Every successful fetch, NewComing included, resets the paging cursor and the
                // seen timestamp from this response.
                nextPivot = response.pagination?.nextOffset
                firstMessageCreateTime = messages.firstOrNull()?.createdAt
                onFetchCompleted()
              }
              is MboxResult.Failed -> {
                isLoading = false
                errorView.visibility = View.GONE
                loadingView.visibility = View.GONE
                swipeLayout.visibility = View.VISIBLE
                swipeLayout.isRefreshing = false
                // A failed first load shows the error view; any other failure shows a snackbar and
                // keeps the current list.
                when (type) {
                  FetchType.FirstTime -> {
                    showErrorView(InfoType.Error(ErrorUtils.getApiErrorMessage(this.error)))
                  }
                  else -> {
                    snackbarFactory.showStaticSnackbar(ErrorUtils.getApiErrorMessage(this.error))
                  }
                }
              }
            }
          }
        })
  }

  /**
   * Estimates the scroll offset as the hidden part of the first child plus the items above it
   * times that child's height, which assumes rows of equal height. For example, position 2, height
   * 100 px and top −30 give 230 px; on a 2000 px display that is 11.5%, so the result is true. An
   * empty list makes getChildAt return null; the resulting exception is caught and false is
   * returned.
   */
  private fun isAboveTheFlod(): Boolean {
    return try {
      val firstItemView = recyclerView.getChildAt(0)
      val distance =
          -firstItemView.top + layoutManager.findFirstVisibleItemPosition() * firstItemView.height
      val displayMetrics = DisplayMetrics()
      requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
      distance.toFloat() / displayMetrics.heightPixels * 100 < ABOVE_THE_FLOD_PERCENTAGE
    } catch (e: RuntimeException) {
      MboxLog.e(TAG, "failed to get the percentage of 'AboveTheFlod' : $e")
      false
    }
  }

  /**
   * True when the adapter's first id differs from the one remembered at the last seen update.
   */
  private fun isNewMessageComing() = currentFirstMessageId != getFirstMessageId()

  /**
   * Unlike fetchMessages, this observes with the fragment itself as the lifecycle owner.
   */
  private fun loadNextPage() {
    if (isLoading || nextPivot == null) return
    isLoading = true
    Tracker.logEvent("mboxsdk_list_loadmore", spaceId)
    val cookie = userInfo.cookie
    val categories = tabConfig.categories
    val tags = tabConfig.tags

    viewModel.loadNextPage(cookie, categories, tags, messageLimit, nextPivot).observe(this,
        Observer { result ->
          result?.run {
            when (this) {
              is MboxResult.Succeed -> {
                val response = this.response
                isLoading = false

                val messages = response.messages?.filter { it.isValid() } ?: emptyList()
                // The count is taken before addAll so that the inserted range starts at the old
                // end; for example, 20 items plus 10 new ones notify the range starting at 20 with
                // size 10.
                val previousItemCount = adapter.itemCount
                adapter.addAll(messages)
                adapter.notifyItemRangeInserted(previousItemCount, messages.size)
                nextPivot = response.pagination?.nextOffset
              }
              is MboxResult.Failed -> {
                isLoading = false
                snackbarFactory.showStaticSnackbar(ErrorUtils.getApiErrorMessage(this.error))
                MboxLog.e(TAG, "error happen while getMessages with nextPivot")
              }
            }

          }
        })
  }

  /**
   * The seen timestamp is sent, and the id remembered, only when the top id changed, so repeated
   * calls with the same top do not resend.
   */
  private fun onFetchCompleted() {
    MboxLog.d(TAG, "isNewMessageComing : ${isNewMessageComing()}")
    if (isNewMessageComing()) {
      updateAllToSeenStatus()
      setCurrentFirstMessageId()
    }
    swipeLayout.isRefreshing = false
  }

  /**
   * Keeps the incoming order and removes ids already in the adapter; for example, adapter ids [a,
   * b] and incoming [c, a] give [c].
   */
  private fun removeDuplicates(messages: List<MboxMessage>): List<MboxMessage> {
    val ids = adapter.map { it.id }
    return messages.toMutableList().apply { retainAll { !(ids.contains(it.id)) } }
  }

  /**
   * Posting defers the scroll until the current observer callback has returned.
   */
  private fun scrollToTopSlowly() {
    handler.post { onScrollToTopRequested(this) }
  }

  private fun setCurrentFirstMessageId() {
    if (adapter.itemCount > 0) {
      // A null id is stored as an empty string.
      currentFirstMessageId = adapter.get(0).id ?: ""
    }
  }

  /**
   * A host-supplied filter fully overrides the default. Without one, a message is accepted when
   * its app id equals the tab's app id or any category's app id.
   */
  private fun shouldHandleMessage(messageAppId: String?): Boolean {

    messageFilter?.let {
      return it.shouldHandleMessage(messageAppId)
    }

    return (messageAppId == tabConfig.appId) || tabConfig.categories.any { messageAppId == it.appId }
  }

  /**
   * Does nothing unless the fragment is at least started. The Error variant hides the action
   * button, while NetworkUnavailable sets up a retry through retryFirstFetch.
   */
  private fun showErrorView(type: InfoType) {
    if (!lifecycle.currentState.isAtLeast(STARTED)) {
      return
    }
    errorView.visibility = View.VISIBLE
    swipeLayout.visibility = View.GONE

    if (type == InfoType.NetworkUnavailable) {
      if (!isAdded || activity == null) {
        return
      }
      errorTextView.text = getString(R.string.mbox_error_no_internet)
      errorBtnAction.text = getString(R.string.mbox_nc_refresh)
      errorBtnAction.setOnClickListener { retryFirstFetch(this, it) }
    } else if (type is InfoType.Error) {
      errorTextView.text = type.errorMessage
      errorBtnAction.visibility = View.GONE
    }
  }

  /**
   * Does nothing when the unseen count is zero or missing. On the visible tab, it fetches new
   * messages directly when the list is near the top and shows the snackbar otherwise. On another
   * tab, it raises the red dot and fetches new messages.
   */
  private fun showIncomingMessagesIfNecessary(isCurrentPage: Boolean) {
    val cookie = userInfo.cookie
    val categories = tabConfig.categories
    val tags = tabConfig.tags
    viewModel.loadUnseenMessagesCount(cookie, categories, tags).observe(this, Observer { result ->
      result?.run {
        when (this) {
          is MboxResult.Succeed -> {
            unseenCount = response.resultsTotal ?: 0
            if ((response.resultsTotal ?: 0) <= 0) {
              return@Observer
            }
            if (isCurrentPage) {
              if (isAboveTheFlod()) {
                fetchMessages(FetchType.NewComing)
              } else {
                showNewMessageToast()
              }
            } else {
              BroadcastEvent.ShowRedDot(position).send(requireContext())
              fetchMessages(FetchType.NewComing)
            }
          }
          is MboxResult.Failed -> {
            MboxLog.e(TAG, "error happen while update all messages to seen status")
          }
        }
      }
    })
  }

  /**
   * Shows the unseen count with a go-to-top action routed through onNewMessageToastClicked; it is
   * skipped if the fragment is detached.
   */
  private fun showNewMessageToast() {
    if (isAdded && activity != null) {
      Tracker.logEvent("mboxsdk_list_remind_display", spaceId,
          FlurryParams().linkName("new_message"))
      snackbarFactory.showActiveSnackbar(
          string(R.string.mbox_nc_n_new_messages, unseenCount),
          getString(R.string.mbox_nc_goto_top),
          TOAST_MESSAGE_DURATION,
          { onNewMessageToastClicked(this, it) })
    }
  }

  /**
   * Sends the latest fetch's first creation time as the seen mark for the tab's categories;
   * success is ignored and failure is only logged.
   */
  private fun updateAllToSeenStatus() {
    val timestamp = firstMessageCreateTime ?: return
    val cookie = userInfo.cookie

    viewModel.updateSeenTimestamp(cookie, tabConfig.categories, timestamp).observe(
        viewLifecycleOwner, Observer { result ->
      result?.run {
        when (this) {
          is MboxResult.Failed -> {
            MboxLog.e(TAG, "error happen while update all messages to seen status")
          }
          else -> Unit
        }
      }
    })
  }

  /**
   * Reports the clicked status for the message id; the outcome is only logged.
   */
  private fun updateToActedStatus(message: MboxMessage) {
    val messageId = message.id ?: return
    val cookie = userInfo.cookie

    viewModel.updateMessageStatus(cookie, messageId, MboxMessageStatus.Clicked).observe(this,
        Observer { result ->
          result?.run {
            when (this) {
              is MboxResult.Succeed -> {
                MboxLog.e(TAG, "error happen while update message to acted status")
              }
              is MboxResult.Failed -> {
                MboxLog.e(TAG, "error happen while update message to acted status")
              }
            }
          }
        })
  }

  /**
   * Public entry point for a new-message event. The event is dropped unless the fragment is at
   * least started and is replayed one second later; onDestroy cancels it if still pending.
   */
  fun handleNewMessageEvent(isCurrentPage: Boolean) {
    if (!lifecycle.currentState.isAtLeast(STARTED)) {
      return
    }
    handler.postDelayed({ onNewMessageEvent(this, isCurrentPage) }, DELAY_1_SECNOND.toLong())
  }

  /**
   * Passing null makes clicks fall back to opening the deep link or universal link.
   */
  fun setMessageClickListener(listener: MboxMessageClickListener?) {
    this.messageClickListener = listener
  }

  /**
   * Passing null restores matching against the tab config's app ids.
   */
  fun setMessageFilter(filter: MboxMessageFilter?) {
    this.messageFilter = filter
  }

}

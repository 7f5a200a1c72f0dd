/*
 * Shows a horizontal carousel of comment messages, or a start-conversation card when there is
 * nothing to show. initializeCarousel stores the params, resets and sets up the presenter with
 * this view, then calls applySort, which clears the adapter and asks the presenter for a stream.
 * Results come in through handleNewStreamOfMessages and onLoadError. While attached to a window,
 * the view listens on CanvassEventBus to drop or refresh items changed by other sources. Clicks
 * reach onMessageClicked, which gives the caller's listener the first chance before launching an
 * activity.
 */
package com.yahoo.canvass.widget.carousel.ui.view.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager

import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.api.Canvass
import com.yahoo.canvass.common.misc.CanvassEvent
import com.yahoo.canvass.common.misc.CanvassEventBus
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.store.ExpandedStateStore
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.enums.SortType
import com.yahoo.canvass.stream.ui.view.widget.CarouselView
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.TagUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.widget.carousel.ui.adapter.CarouselAdapter
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener
import com.yahoo.canvass.widget.carousel.utils.ActivityUtils

import app.carousel.analytics.CarouselClickListener
import app.carousel.analytics.CarouselStartConvoClickListener

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.canvass_carousel.*

class Carousel @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : RelativeLayout(context, attrs), CarouselEventListener, CarouselView, LayoutContainer {

    // Synthetic lookups such as canvass_carousel_stream resolve through this LayoutContainer
    // property, so it must be set before they are used.
    override var containerView: View? = null
    // Set only by initializeCarousel; loadStream, handleNewStreamOfMessages, onMessageClicked and
    // the event handler read it, so calling them earlier throws
    // UninitializedPropertyAccessException.
    lateinit var canvassParams: CanvassParams
    private var enableViewAll: Boolean = false
    // Stays 0 until initializeCarousel runs; with 0, handleNewStreamOfMessages trims every list to
    // empty and shows the start-conversation card.
    private var itemLimit: Int = 0
    // Held weakly: if the Canvass has been collected, get() returns null and the launches in
    // onMessageClicked do nothing.
    private var canvassRef: WeakReference<Canvass>? = null
    // Created in onAttachedToWindow and disposed in onDetachedFromWindow.
    private var eventSubscription: Disposable? = null
    private val carouselPresenter = CanvassInjector.getDaggerStreamComponent().carouselPresenter()
    private val authListener = CanvassInjector.getDaggerStreamComponent().userAuthenticationListener()
    // Tags the events this view posts, so its own bus handler can skip them.
    private val identifier = UUID.randomUUID().toString()
    private lateinit var adapter: CarouselAdapter

    init {
        // With attachToRoot true, inflate returns this view itself, so containerView is the
        // carousel root.
        containerView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.canvass_carousel, this, true)

        // The adapter gets this view as its CarouselEventListener, so item clicks and votes come
        // back to onMessageClicked and onVoteIconClicked.
        adapter = CarouselAdapter(this, authListener, canvass_carousel_stream)
        canvass_carousel_stream.adapter = adapter
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        canvass_carousel_stream.layoutManager = layoutManager
        // Tells RecyclerView its size does not depend on adapter contents, so content changes do
        // not trigger a relayout of the list itself.
        canvass_carousel_stream.setHasFixedSize(true)
    }

    // Read only from the first adapter item; null when the adapter is empty or that item is the
    // null view-all slot. Used in message-tap analytics.
    val scoreAlgo: String?
        get() {
            if (adapter.itemCount > 0) {
                val message: Message? = adapter.getItem(0)
                message?.let {
                    return MessageUtils.getScoreAlgo(it)
                }
            }
            return null
        }

    fun loadStream(sortType: String) {
        // Union tags become "contain" tags and intersection tags become "filter" tags before the
        // presenter request.
        val containTags = TagUtils.getContainTags(canvassParams.unionWithTags)
        val filterTags = TagUtils.getFilterTags(canvassParams.intersectionWithTags)

        // Load stream by parent context
        carouselPresenter.getStreamWithRepliesByContext(sortType, "", "", containTags,
                filterTags)
    }

    // Clears the adapter first, because handleNewStreamOfMessages appends to the existing items;
    // null or any other sort type falls back to POPULAR.
    fun applySort(type: SortType?) {
        adapter.clear()
        adapter.notifyDataSetChanged()
        when (type) {
            SortType.POPULAR -> loadStream(SortType.POPULAR.toString())
            SortType.NEWEST -> loadStream(SortType.NEWEST.toString())
            else -> loadStream(SortType.POPULAR.toString())
        }
    }

    override fun handleNewStreamOfMessages(messages: List<Message>, totalMessageCount: Int) {
        // Trims to itemLimit. With a limit of 5, 8 messages become the first 5, while 3 messages
        // are kept as they are.
        val messagesToDisplay : List<Message> = if (itemLimit <= messages.size) {
            messages.subList(0, itemLimit)
        } else {
            messages
        }
        if (messagesToDisplay.isNullOrEmpty()) {
            start_conversation_card_view.visibility = View.VISIBLE
            canvass_carousel_stream.visibility = View.GONE
        } else {
            start_conversation_card_view.visibility = View.GONE
            canvass_carousel_stream.visibility = View.VISIBLE
            adapter.canvassParams = canvassParams
            adapter.addAll(messagesToDisplay)
            // A null item marks the view-all slot. It is checked against the untrimmed count:
            // total 20 with 8 received adds it, but total 8 with 8 received trimmed to 5 does not.
            if (enableViewAll && totalMessageCount > messages.size) {
                adapter.add(null)
            }

            // Overscroll is turned off only when there is at most one message and no view-all
            // slot.
            if (messagesToDisplay.size <= 1 && !enableViewAll) {
                canvass_carousel_stream.overScrollMode = View.OVER_SCROLL_NEVER
            } else {
                canvass_carousel_stream.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun initializeCarousel(canvassParams: CanvassParams, canvass: Canvass) {
        this.canvassParams = canvassParams
        this.canvassRef = WeakReference(canvass)

        // Reinitializing clears the earlier presenter state before it is set up again with new
        // params.
        if (carouselPresenter.initialized) carouselPresenter.clear()

        enableViewAll = this.canvassParams.enableCarouselViewAll
        canvass_carousel_stream.isNestedScrollingEnabled = this.canvassParams.enableCarouselNestedScrolling

        // A limit of zero or less becomes 0.
        itemLimit = if (this.canvassParams.carouselItemLimit > 0) this.canvassParams.carouselItemLimit else 0
        carouselPresenter.initializeCarouselPresenter(this.canvassParams, this, itemLimit)

        // Must come after the presenter is initialized and canvassParams is set, since loadStream
        // uses both.
        applySort(this.canvassParams.sortType)

        start_conversation_card_view.setOnClickListener(CarouselStartConvoClickListener(this))
        start_conversation_button.setOnClickListener(CarouselClickListener(this))

        val params = Analytics.populateCommonParamsForCarousel(null, "create carousel")
        // Logs the item limit as the number of messages requested.
        params.put("msg_reqs", itemLimit)
        Analytics.logEvent("canvass_carousel_created", false,
                Config.EventTrigger.SCREEN_VIEW, params)
        // Fetches user details only when no user is signed in.
        if (!UserAuthUtils.isUserSignedIn) carouselPresenter.getLoggedInUserDetails()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Events posted by this carousel itself are ignored
        eventSubscription = CanvassEventBus.events
                .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainObservable<Any>())
                .subscribe(object : Consumer<Any> {
                    @Throws(Exception::class)
                    override fun accept(aObj: Any) {
                        // Every bus item is assumed to be a CanvassEvent; any other type makes
                        // this cast throw.
                        val obj = aObj as CanvassEvent
                        if (obj.source != identifier) {
                            if (obj is CanvassEvent.DeleteMessageEvent) {
                                val messageDeleted = adapter.removeMessage(obj.message)
                                // If the delete leaves no messages, the stream is reloaded with
                                // the current sort so new items or the empty card appear.
                                if (messageDeleted && adapter.messageCount() == 0) applySort(canvassParams.sortType)
                            } else if (obj is CanvassEvent.BlockUserEvent) {
                                val messageBlocked = adapter.removeMessagesWithUserId(obj.userId)
                                // Removes every message from the blocked user and reloads when
                                // none are left, the same way as a delete.
                                if (messageBlocked && adapter.messageCount() == 0) applySort(canvassParams.sortType)
                            } else if (obj is CanvassEvent.UpdateMessageEvent) {
                                val msg: Message = obj.message
                                val msgIndex = adapter.getIndexOfMessage(msg)
                                // -1 means the updated message is not in this carousel, so nothing
                                // is redrawn. Otherwise a payload built from the old and new
                                // message drives a partial rebind.
                                if (msgIndex != -1) {
                                    val payload = MessageUtils.getPayload(adapter.getItem(msgIndex) as Message, msg)
                                    adapter.notifyItemChangedSafely(msgIndex, payload)
                                }
                            }
                        }
                    }
                })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops updates while detached; attaching again creates a new subscription.
        eventSubscription?.dispose()
    }

    // The error and message resource are ignored; the card just replaces the stream.
    override fun onLoadError(throwable: Throwable?, @StringRes resId: Int) {
        start_conversation_card_view.visibility = View.VISIBLE
        canvass_carousel_stream.visibility = View.GONE
    }

    override fun onMessageClicked(carouselEventType: CarouselEventType, message: Message?, pos: Int?) {
        val carouselListener = canvassParams.carouselListener
        // All deep-link fields below are written to this clone, not to canvassParams.
        val params = CanvassParams.clone(canvassParams)
        var handled = false
        // Author clicks take a separate path and return early: the listener goes first, then, if
        // it does not handle the click, the user profile opens when an Activity can be resolved
        // from the context.
        if (carouselEventType == CarouselEventType.AUTHOR && message != null) {
            // By default carousel will launch the user profile screen when an author/name/image is clicked
            val author = message.meta.author
            if (carouselListener != null) {
                handled = carouselListener.onAuthorClicked(author, params)
            }
            if (!handled) {
                val activity: Activity? = ActivityUtils.getActivity(context)
                if (activity != null) {
                    canvassRef?.get()?.launchUserProfileActivity(activity, author, params)
                }
            }
            return
        }

        when (carouselEventType) {
            CarouselEventType.MESSAGE -> {
                params.deepLinkMessageId = message?.messageId
                if (message != null && pos != null) {
                    val eventParams = Analytics.populateCommonParamsForCarousel(scoreAlgo, "carousel msg")
                    eventParams.put("msg_id", message.messageId)
                    eventParams.put("cpos", pos)
                    Analytics.logEvent("canvass_carousel_message_tap", true,
                            Config.EventTrigger.TAP, eventParams)
                }
            }
            CarouselEventType.REPLIES -> {
                params.deepLinkMessageId = message?.messageId
                params.deepLinkReplyId = message?.replyId
                params.deeplinkScreenName = ScreenName.REPLY_DEEPLINK
            }
            CarouselEventType.MORE -> {
                // Marks the message as expanded in the store before the full screen opens.
                ExpandedStateStore.setExpandedState(message, true)
                params.deepLinkMessageId = message?.messageId
                params.deepLinkReplyId = message?.replyId
            }
            // View-all sets no deep-link ids, so the full stream opens at its default screen.
            CarouselEventType.VIEW_ALL -> {
                val eventParams = Analytics.populateCommonParamsForCarousel(null, "view all")
                eventParams.put("cpos", pos)
                Analytics.logEvent("canvass_carousel_view_all_tap", true,
                        Config.EventTrigger.TAP, eventParams)
            }
            else -> {
            }
        }

        // With a listener, the screen opens only if the listener returns false. Without one,
        // handled is still false here because only the author path sets it, so the screen always
        // opens when an Activity and a live Canvass are available.
        if (if (carouselListener != null) !carouselListener.onMessageClicked(carouselEventType, params) else !handled) {
            val activity: Activity? = ActivityUtils.getActivity(context)
            if (activity != null) {
                canvassRef?.get()?.launchCanvassActivity(activity, params)
            }
        }
    }

    override fun onVoteIconClicked(actionType: String, message: Message?) {
        // Null messages are ignored. Any action other than up, down or clear skips the presenter
        // but still posts the update below.
        if (message == null) return
        when (actionType) {
            "up" -> carouselPresenter.upVote(message)
            "down" -> carouselPresenter.downVote(message)
            "clear" -> carouselPresenter.clearVote(message)
        }
        // Posted with this view's identifier, so other views refresh the message while this one
        // ignores it.
        CanvassEventBus.updateMessage(message, identifier)
    }
}

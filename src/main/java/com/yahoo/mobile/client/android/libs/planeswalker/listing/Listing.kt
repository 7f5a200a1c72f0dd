package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/** Inflates a list row for [parent] without attaching it. */
fun inflateItemView(parent: ViewGroup, @LayoutRes layoutId: Int): View =
    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

/** A click on [view] of the row held by [holder]. */
class ViewHolderEvent(val holder: RecyclerView.ViewHolder, val view: View)

interface OnViewHolderClickListener {
    fun onClicked(event: ViewHolderEvent)
}

/** What a row is bound to, kept beside its view holder. */
class ViewHolderConfiguration {
    var data: Any? = null
}

private val configurations = WeakHashMap<RecyclerView.ViewHolder, ViewHolderConfiguration>()

fun RecyclerView.ViewHolder.getConfiguration(): ViewHolderConfiguration =
    configurations.getOrPut(this) { ViewHolderConfiguration() }

/**
 * Routes clicks between rows and an adapter: a view holder names its clickable views, and the
 * adapter names a listener for each view-holder class.
 */
class EventHub {
    private val clickListeners = HashMap<Class<*>, OnViewHolderClickListener>()
    internal var holder: RecyclerView.ViewHolder? = null

    /** Adapter side: clicks on rows of holders of [holderClass] go to [listener]. */
    fun setOnClickListener(holderClass: Class<out RecyclerView.ViewHolder>, listener: OnViewHolderClickListener) {
        clickListeners[holderClass] = listener
    }

    /** View-holder side: clicks on these views are reported to the adapter showing the row. */
    fun setClickableViews(vararg views: View) {
        val rowHolder = holder ?: return
        views.forEach { view ->
            view.setOnClickListener { clicked ->
                val adapter = rowHolder.bindingAdapter ?: return@setOnClickListener
                adapterHubs[adapter]?.dispatchClick(ViewHolderEvent(rowHolder, clicked))
            }
        }
    }

    internal fun dispatchClick(event: ViewHolderEvent) {
        clickListeners[event.holder.javaClass]?.onClicked(event)
    }
}

private val adapterHubs = WeakHashMap<RecyclerView.Adapter<*>, EventHub>()

fun RecyclerView.Adapter<*>.eventHub(block: EventHub.() -> Unit) {
    adapterHubs.getOrPut(this) { EventHub() }.block()
}

fun RecyclerView.ViewHolder.eventHub(block: EventHub.() -> Unit) {
    EventHub().apply { holder = this@eventHub }.block()
}

/**
 * Calls [onPreload] when the list is scrolled down to within [threshold] rows of the adapter's
 * end, so the next page arrives before the end shows.
 */
class PreloadTrigger(
    private val layoutManager: LinearLayoutManager,
    private val adapter: RecyclerView.Adapter<*>,
    private val threshold: Int = 5,
    private val onPreload: () -> Unit
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1 - threshold) {
            onPreload()
        }
    }
}

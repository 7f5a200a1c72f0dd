package com.mellabex.arsdk.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellabex.arsdk.R
import com.mellabex.arsdk.ui.views.CaptureButton

/**
 * The carousel at the bottom of the experience: a capture button and a row of the experience's
 * objects. It is shown while [isCarouselVisible] holds; subclasses decide for which display mode
 * and camera.
 */
abstract class CarouselBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Suppress("UNCHECKED_CAST")
    val appStateStore: Store<AppState> =
        DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

    val recyclerView: RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    val captureButton: CaptureButton = CaptureButton(context)

    /** Only one object: no row to choose from. */
    var onlySingleItem = false

    /** Only the camera icon is shown in the row. */
    var onlyCameraIcon = false

    var subscriptions = Subscription()

    private var setUp = false

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    open fun findCachedView(id: Int): View? = findViewById(id)

    /** Places the capture button and starts following the display mode. */
    open fun setupCaptureButton(captureButton: CaptureButton) {
        val holder = findCachedView(R.id.back_place_carousel_capture_button) as? ViewGroup ?: this
        if (captureButton.parent == null) holder.addView(captureButton)
        subscriptions += appStateStore.subscribe({ it.experience?.displayMode }) { mode ->
            mode?.let { onDisplayModeChanged(it) }
        }
    }

    open fun isCarouselVisible(): Boolean = appStateStore.state.experience != null && !onlySingleItem

    open fun onDisplayModeChanged(displayMode: AppState.Experience.DisplayMode) {
        visibility = if (isCarouselVisible()) View.VISIBLE else View.GONE
    }

    /** Shows the row from its start again. */
    fun resetCarousel() {
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scrollToPosition(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!setUp) {
            setUp = true
            setupCaptureButton(captureButton)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.unsubscribe()
        subscriptions = Subscription()
        setUp = false
    }
}

/**
 * The carousel of the back camera: the row lists the experience's objects after a camera item;
 * choosing one dispatches [SelectedObjectEntityAction].
 */
abstract class BackCarouselBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : CarouselBase(context, attrs, defStyleAttr, defStyleRes) {

    /** Whether the row starts with a camera item. */
    var hasAdditionalCameraButton = true

    open val selectedObjectEntity: ObjectEntity?
        get() = appStateStore.state.experience?.selectedObjectEntity

    val objectEntities: List<ObjectEntity>
        get() = appStateStore.state.experience?.objectEntities ?: emptyList()

    init {
        inflate(context, R.layout.carousel_view, this)
        recyclerView.adapter = ItemAdapter()
    }

    /** Marks [entity] as the chosen item and brings it into view. */
    open fun handleSelectedCarouselObjectEntity(entity: ObjectEntity?) {
        recyclerView.adapter?.notifyDataSetChanged()
        val index = objectEntities.indexOf(entity)
        if (index >= 0) recyclerView.scrollToPosition(index + 1)
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = objectEntities.size + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = holder.itemView as TextView
            if (position == 0) {
                text.text = if (hasAdditionalCameraButton) "\u25CE" else ""
                text.setOnClickListener(null)
                return
            }
            val entity = objectEntities[position - 1]
            text.text = entity.title ?: entity.id
            text.isSelected = entity == selectedObjectEntity
            text.setOnClickListener {
                appStateStore.dispatch(SelectedObjectEntityAction(CarouselItem(entity)))
            }
        }
    }
}

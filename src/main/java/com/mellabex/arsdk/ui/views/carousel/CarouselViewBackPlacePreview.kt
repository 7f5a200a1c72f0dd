/*
 * Shows the BackPlace carousel in Preview mode, only when there is more than one object entity. It
 * turns off the additional camera button before the base setup and resets the carousel on entering
 * Preview. selectedObjectEntity never returns null: it falls back from the selected entity to the
 * fallback entity and then to the default entity.
 */
package com.mellabex.arsdk.ui.views.carousel

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.BackCarouselBase
import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.ui.views.CaptureButton

/**
 * Carousel that is only shown for Preview experiences with the BackPlace method and more than one object entity.
 */
@TargetApi(24)
class CarouselViewBackPlacePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BackCarouselBase(context, attrs, defStyleAttr, defStyleRes) {

    @SuppressLint("ClickableViewAccessibility")
    override fun setupCaptureButton(captureButton: CaptureButton) {
        // Always false for Preview, whatever the experience config says, and set before the base
        // setup runs.
        hasAdditionalCameraButton = false
        super.setupCaptureButton(captureButton)
    }

    override fun isCarouselVisible(): Boolean {
        var result = super.isCarouselVisible()
        if (result) {
            val experience = appStateStore.state.experience!!
            // A single entity hides this carousel, even when the base class would show it.
            result = experience.displayMode == AppState.Experience.DisplayMode.Preview
                && objectEntities.size > 1
        }
        return result
    }

    override fun onDisplayModeChanged(displayMode: AppState.Experience.DisplayMode) {
        super.onDisplayModeChanged(displayMode)
        val experience = appStateStore.state.experience!!
        // Checks the store's display mode, not the parameter.
        if (experience.displayMode == AppState.Experience.DisplayMode.Preview) {
            resetCarousel()
        }
    }

    override val selectedObjectEntity: ObjectEntity
        get() {
            val appState = appStateStore.state
            // Resolution order is selected, then fallback, then default; when all three are null,
            // the final !! throws.
            var entity = appState.experience!!.selectedObjectEntity
            if (entity == null) {
                entity = appState.experience!!.fallbackObjectEntity
            }
            if (entity == null) {
                entity = appState.experience!!.defaultObjectEntity
            }
            return entity!!
        }

    /**
     * Same lazy cache as in the other carousels; misses are stored as null and looked up again on
     * each call.
     */
    var viewCache: HashMap<Int, View?>? = null
    public override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}

/*
 * Shows a carousel for face experiences, visible only in AR display mode. The constructor inflates
 * carousel_view itself and always wires the capture button frame to send touches to the recycler
 * view in Ar mode and to the capture button. With exactly one object entity, the carousel switches
 * to its single-item, camera-icon-only form.
 */
package com.mellabex.arsdk.ui.views.carousel

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.CarouselBase
import com.mellabex.arsdk.ui.views.CaptureButton

@TargetApi(24)
class CarouselViewFaces @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : CarouselBase(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // The layout is inflated before findCachedView runs, because the capture button frame
        // lives in this layout.
        inflate(context, R.layout.carousel_view, this)

        (findCachedView(R.id.back_place_carousel_capture_button) as FrameLayout).setOnTouchListener { _, motionEvent ->
            val state = appStateStore.state.experience!!
            if (state.displayMode == AppState.Experience.DisplayMode.Ar) {
                recyclerView.onInterceptTouchEvent(motionEvent)
                recyclerView.onTouchEvent(motionEvent)
            }
            captureButton.onTouchEvent(motionEvent)
            // Returning false leaves the event unconsumed, so the frame layout still handles it.
            false
        }
    }

    override fun setupCaptureButton(captureButton: CaptureButton) {
        super.setupCaptureButton(captureButton)

        /**
         * if only one itemView is available when experience loaded, dont show carousel
         */


        val state = appStateStore.state

        // Unlike the BackPlace AR carousel, these flags are set after the base setup and ignore
        // the camera button config; both flags become true.
        if (state.experience!!.objectEntities.size == 1) {
            onlySingleItem = true
            onlyCameraIcon = true
        }
    }

    override fun isCarouselVisible(): Boolean {
        var result = super.isCarouselVisible()
        if (result) {
            val experience = appStateStore.state.experience!!
            // The result is true only when the base visibility check also passes.
            result = experience.displayMode == AppState.Experience.DisplayMode.Ar
        }
        return result
    }

    override fun onDisplayModeChanged(displayMode: AppState.Experience.DisplayMode) {
        super.onDisplayModeChanged(displayMode)
        // Uses the parameter rather than the store's display mode.
        if (displayMode == AppState.Experience.DisplayMode.Ar) {
            resetCarousel()
        }
    }
    /**
     * Lazy view cache keyed by id; a miss is stored as null and retried on the next lookup.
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

/*
 * Keeps the carousel for BackPlace experiences in step with the store while in AR mode.
 * setupCaptureButton sets the single-item flags, runs the base setup and then adds three store
 * subscriptions to subscriptions. Changes to the carousel items go to handleSceneObjectsChanged,
 * and changes to the selected entity go to handleSelectedCarouselObjectEntity. Each
 * SelectedObjectEntityAction goes to selectObjectEntity, which may dispatch
 * SelectCarouselItemAction back to the store. The init block sends touches on the capture button
 * frame to both the recycler view and the capture button.
 */
package com.mellabex.arsdk.ui.views.carousel

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.Action
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppStateStore
import com.mellabex.arsdk.core.BackCarouselBase
import com.mellabex.arsdk.core.CarouselItem
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.core.SelectCarouselItemAction
import com.mellabex.arsdk.core.SelectedObjectEntityAction
import com.mellabex.arsdk.core.TrackingState
import com.mellabex.arsdk.ui.views.CaptureButton
import shared.support.debug.assertions.AssertionReporter

/**
 * Carousel that is only shown for AR experiences with the BackPlace method.
 *
 * Updates item views when objectEntities in the scene change.
 */
@TargetApi(24)
class CarouselViewBackPlaceAr @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BackCarouselBase(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Selector whose result is compared across state changes; it needs a non-null experience,
     * because the !! throws otherwise.
     */
    object ObjectEntitiesSelector : (AppState) -> List<CarouselItem> {
        override fun invoke(appState: AppState): List<CarouselItem> {
            return appState.experience!!.carouselItems
        }
    }

    /**
     * Selector for the selected entity; a null result means nothing is selected.
     */
    object SelectedEntitySelector : (AppState) -> ObjectEntity? {
        override fun invoke(appState: AppState): ObjectEntity? {
            return appState.experience!!.selectedObjectEntity
        }
    }

    init {
        // The experience is read once at construction, so the touch listener below is wired only
        // if capture was enabled at that moment.
        val currentExperience = appStateStore.currentState().currentExperience()!!

        if (currentExperience.captureConfig().isEnabled) {
            (findCachedView(R.id.back_place_carousel_capture_button) as FrameLayout).setOnTouchListener { _, motionEvent ->
                val state = appStateStore.state.experience!!
                // In Ar mode the same event also reaches the recycler view, so a gesture that
                // starts on the capture button can drive the carousel too.
                if (state.displayMode == AppState.Experience.DisplayMode.Ar) {
                    recyclerView.onInterceptTouchEvent(motionEvent)
                    recyclerView.onTouchEvent(motionEvent)
                }
                captureButton.onTouchEvent(motionEvent)
                // Returning false tells Android the listener did not consume the event, so the
                // frame layout's own touch handling still runs.
                false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupCaptureButton(captureButton: CaptureButton) {

        val state = appStateStore.state

        // The flag is the inverse of the config switch, so a disabled additional camera button
        // gives false here.
        hasAdditionalCameraButton = !state.experience!!.config.additionalCameraButtonDisabled

        /**
         * if only one itemView is available when experience loaded, dont show carousel
         * except camera itemView is set
         */
        if (state.experience!!.objectEntities.size == 1 && !hasAdditionalCameraButton) {
            // Example: one entity with the camera button disabled gives onlySingleItem = true and
            // onlyCameraIcon = false; with the camera button enabled, neither flag is touched.
            onlySingleItem = true
            onlyCameraIcon = false
        }

        // The flags above are assigned before the base setup runs.
        super.setupCaptureButton(captureButton)

        // The callback receives the selector's result before and after each change.
        subscriptions += appStateStore.subscribe(ObjectEntitiesSelector, ::handleSceneObjectsChanged)

        subscriptions += appStateStore.subscribe(SelectedEntitySelector, ::handleSelectedCarouselObjectEntity)

        // This callback is registered only for SelectedObjectEntityAction; any other action is
        // reported only while debug logging is on.
        subscriptions += appStateStore.subscribe({ _: AppStateStore, action: Action ->
            // assertion failures are only reported while debugging is enabled
            if (action !is SelectedObjectEntityAction) {
                if (DebugLog.debugEnabled) {
                    AssertionReporter.report("[ARSDK] Assertion failed")
                }
            }
            action as SelectedObjectEntityAction
            selectObjectEntity(action.item)
        }, SelectedObjectEntityAction::class)
    }

    override fun isCarouselVisible(): Boolean {
        var result = super.isCarouselVisible()
        if (result) {
            val experience = appStateStore.state.experience!!
            // Every one of these must hold: Ar mode, tracking active, and either no pending
            // selection or at least one carousel item.
            result = experience.displayMode == AppState.Experience.DisplayMode.Ar
                && experience.tracking.state == TrackingState.Tracking
                && (experience.pendingSelection == null || experience.carouselItems.isNotEmpty())
        }
        return result
    }

    override fun onDisplayModeChanged(displayMode: AppState.Experience.DisplayMode) {
        super.onDisplayModeChanged(displayMode)

        val experience = appStateStore.state.experience!!
        // Reads the display mode from the store rather than the parameter; on entering Ar, the
        // carousel is reset and the current selection is re-applied to the fresh views.
        if (experience.displayMode == AppState.Experience.DisplayMode.Ar) {
            resetCarousel()
            handleSelectedCarouselObjectEntity(selectedObjectEntity)
        }
    }


    /**
     * Refreshes the items whose count in the scene changed, and re-handles the selection
     * when the selected entity is no longer in the scene.
     */
    private fun handleSceneObjectsChanged(
        carouselItemsBeforeUpdate: List<CarouselItem>,
        carouselItemsAfterUpdate: List<CarouselItem>
    ) {

        // Maps each entity to a pair of counts, (occurrences before, occurrences after), in
        // first-seen order.
        val removedExisting = kotlin.collections.LinkedHashMap<ObjectEntity, Pair<Int, Int>>()
        for (carouselItem in carouselItemsBeforeUpdate) {
            val entity = carouselItem.objectEntity
            if (removedExisting.containsKey(entity).not()) {
                removedExisting[entity] = Pair(1, 0)
            } else {
                val count = removedExisting[entity]!!
                removedExisting[entity] = count.copy(first = count.first + 1)
            }
        }
        // Example: before [A, A, B], after [A, B, C] gives A (2,1), B (1,1) and C (0,1).
        for (carouselItem in carouselItemsAfterUpdate) {
            val entity = carouselItem.objectEntity
            if (removedExisting.containsKey(entity).not()) {
                removedExisting[entity] = Pair(0, 1)
            } else {
                val count = removedExisting[entity]!!
                removedExisting[entity] = count.copy(second = count.second + 1)
            }
        }

        val selectedEntity = selectedObjectEntity
        if (selectedEntity != null) {
            val firstMatchingItem = carouselItemsAfterUpdate.firstOrNull { carouselItem ->
                carouselItem.objectEntity == selectedEntity
            }
            // If the selected entity has no item left after the update, the selection is handled
            // again with the same entity.
            if (firstMatchingItem == null) {
                handleSelectedCarouselObjectEntity(selectedEntity)
            }
        }

        for (item in removedExisting) {
            // notify view to refresh the item
            if (item.value.first != item.value.second) {
                val adapter = recyclerView.adapter
                // The adapter position is one past the entity's index in objectEntities, so index
                // 2 becomes position 3.
                adapter?.notifyItemChanged(objectEntities.indexOf(item.key) + 1)
            }
        }
    }

    private fun selectObjectEntity(carouselItem: CarouselItem?) {
        carouselItem?.let {
            val selectedExperience = appStateStore.state.experience!!
            val allowItemSelection = selectedExperience.config.allowItemSelection
            val selectedEntity = selectedObjectEntity
            // Nothing is dispatched when selection is disabled or the item's entity is already
            // selected, so re-selecting does not re-dispatch.
            if (allowItemSelection && selectedEntity != carouselItem.objectEntity) {

                // The entity must also be one of the experience's objectEntities before the action
                // is dispatched.
                val scene = selectedExperience.objectEntities.firstOrNull { objectEntity ->
                    objectEntity == carouselItem.objectEntity
                }
                scene?.let {
                    appStateStore.dispatch(SelectCarouselItemAction(carouselItem.objectEntity))
                }
            }
        }
    }

    /**
     * Created lazily on first lookup and holds views by resource id.
     */
    var viewCache: HashMap<Int, View?>? = null
    public override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A missing view is stored as null and looked up again on every call, so only hits are
        // served from the cache.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}

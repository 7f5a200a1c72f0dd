/*
 * Computes each next state with data class copy, so the incoming state objects are not modified.
 * invoke first handles library, error, pause and device actions, which apply whether or not an
 * experience runs. Any other action goes to reduceExperience, and only when an experience exists;
 * with no experience the state is returned as is. Selecting an experience builds a new Experience
 * from the matching library entry. Library merges replace entries that share key and uid, and
 * error queues are copied before an error is added.
 */
package com.mellabex.arsdk.core

import com.mellabex.arsdk.core.AppState.Experience
import com.mellabex.arsdk.core.AppState.Experience.DisplayMode
import java.util.PriorityQueue

/** Computes the next [AppState] for each action; actions it does not know leave the state as is. */
object AppReducer : Reducer<AppState> {

    /**
     * The actions listed here take effect even while experience is null. Everything else falls to
     * the else branch, which changes nothing when no experience runs.
     */
    override fun invoke(state: AppState, action: AppAction): AppState = when (action) {
        is ExperiencesLoadedEvent -> state.copy(library = state.library.copy(experiences = merge(state.library.experiences, action.experiences)))
        is ExperiencesPrefetchedEvent -> state.copy(library = state.library.copy(prefetchedExperiences = merge(state.library.prefetchedExperiences, action.experiences)))
        is SelectExperienceAction -> selectExperience(state, action)
        is ExperienceFinishedAction -> state.copy(experience = null)
        is ExperienceRelaunchedAction -> state.experience?.let {
            // Relaunch keeps the objects, modes and settings. It clears finished, capture,
            // details, tracking, trackables and anchor, and selects the first object again, or
            // null when there are no objects.
            state.copy(experience = it.copy(finished = false, capture = null, details = null, selectedObject = it.objects.firstOrNull(),
                tracking = Experience.Tracking(), trackables = emptyList(), anchor = null))
        } ?: state
        is PauseAction -> state.copy(paused = true, experience = state.experience?.copy(paused = true))
        is ResumeAction -> state.copy(paused = false, experience = state.experience?.copy(paused = false))
        is ARFatalErrorResult -> state.copy(errors = state.errors.copy(fatal = queue(state.errors.fatal, AppState.Errors.Error(action.resId, action.exception))))
        is ShowMessageAction -> state.copy(errors = state.errors.copy(minor = queue(state.errors.minor, AppState.Errors.Error(action.message, action.error))))
        is ExperienceErrorsDismissedAction -> state.copy(errors = state.errors.copy(fatal = PriorityQueue()))
        is MinorErrorsDismissedAction -> state.copy(errors = state.errors.copy(minor = PriorityQueue()))
        is PermissionRequestAction -> state.copy(device = state.device.copy(permissions = when (action.permission) {
            // Each branch updates only the matching permission field and leaves the other one as
            // it was.
            PermissionRequestAction.Permission.Camera -> state.device.permissions.copy(camera = action.status)
            PermissionRequestAction.Permission.Microphone -> state.device.permissions.copy(microphone = action.status)
        }))
        is OrientationChangedAction -> state.copy(device = state.device.copy(screen = state.device.screen.copy(orientation = action.orientation)))
        is DisplayCutoutChangedAction -> state.copy(device = state.device.copy(screen = state.device.screen.copy(safeDisplayInsets = action.insets)))
        is ArCoreStatusAction -> state.copy(device = state.device.copy(arCore = AppState.Device.ArCore(action.status)))
        else -> state.experience?.let { state.copy(experience = reduceExperience(it, action)) } ?: state
    }

    /**
     * Handles actions that only apply inside a running experience; any other action returns the
     * same instance. Plane and face reports both write tracking.state, so whichever one arrived
     * last decides it.
     */
    private fun reduceExperience(experience: Experience, action: AppAction): Experience = when (action) {
        is DisplayModeRequest -> experience.copy(displayMode = action.displayMode)
        is AugmentedRealityToggleAction -> experience.copy(displayMode = if (action.enabled) DisplayMode.Ar else DisplayMode.Preview)
        is FinishTriggerAction -> experience.copy(finished = true)
        is SelectCarouselItemAction -> experience.copy(selectedObject = action.objectEntity, pendingSelection = null)
        is NodePlacedAction -> experience.copy(trackables = experience.selectedObject?.let { listOf(Experience.Trackable(it)) } ?: emptyList(), anchor = action.node)
        is ResetAction, is PreviewResetAction, is TrashClickAction -> experience.copy(trackables = emptyList(), anchor = null)
        is FullscreenAction -> experience.copy(fullscreen = action.fullscreen)
        is SetFullscreenAction -> experience.copy(fullscreen = action.fullscreen)
        is MuteAction -> experience.copy(muted = action.muted)
        is SetVisibleAction -> experience.copy(hidden = !action.visible)
        is SetVisibilityAction -> experience.copy(hidden = !action.visible)
        is SetPinchTipVisibleAction -> experience.copy(pinchTipVisible = action.visible)
        is ShowLicensesAction -> experience.copy(licensesVisible = action.visible)
        is SeeItInYourSpaceAction -> experience.copy(dismissed = action.dismissed, canShow = false)
        is RequestCta -> experience.copy(details = Experience.OverlapFragment.WebPage(action.url))
        is ShowOverlayAction, is BackNavigationAction -> experience.copy(details = null)
        is ClearCaptureAction -> experience.copy(capture = null)
        is PlaneTrackingAction -> experience.copy(tracking = experience.tracking.copy(planes = action.state,
            state = if (action.state == PlaneTrackingState.Tracking) TrackingState.Tracking else TrackingState.NotTracking))
        is FaceTrackingAction -> experience.copy(tracking = experience.tracking.copy(face = action.state,
            state = if (action.state == FaceTrackingState.Tracking) TrackingState.Tracking else TrackingState.NotTracking))
        is SetStatusAction -> experience.copy(tracking = experience.tracking.copy(lightingState = action.lightEstimation))
        is CameraMovementAction -> experience.copy(cameraMoving = action.cameraMoving)
        is SurfaceSizeAction -> experience.copy(scene = experience.scene.copy(isReady = true, size = action.size))
        else -> experience
    }

    private fun selectExperience(state: AppState, action: SelectExperienceAction): AppState {
        // The library entry must match both key and uid. If none does, for example because the
        // experience was not loaded yet, the state comes back unchanged and no experience starts.
        val arExperience = state.library.experiences.firstOrNull { it.key == action.key && it.uid == action.uid }
            ?: return state
        // The objects offered depend on the requested experience mode.
        val objects = arExperience.objectsFor(action.experienceMode)
        // The first carousel's selectedIndex picks a uid, which is then matched against object
        // ids. For example, uids [a, b] with selectedIndex 1 select the object whose id is b. A
        // missing carousel, an out-of-range index or an unknown uid falls back to the first
        // object, or to null when there are no objects.
        val selected = arExperience.carouselItems.firstOrNull()?.let { carousel ->
            carousel.uids.getOrNull(carousel.selectedIndex)?.let { uid -> objects.firstOrNull { it.id == uid } }
        } ?: objects.firstOrNull()
        // Every field not set here takes its default, so a new selection drops the previous
        // experience's flags, capture, tracking and details.
        return state.copy(experience = Experience(
            key = action.key,
            arExperience = arExperience,
            experienceMode = action.experienceMode,
            displayMode = action.displayMode,
            objects = objects,
            carouselItems = objects.map { CarouselItem(it) },
            selectedObject = selected,
            arCoreReady = state.device.arCore.availability == DeviceCapabilitiesService.ArCoreStatus.Available,
            canShow = action.displayMode == DisplayMode.Preview && action.experienceMode == ExperienceMode.BACK_PLACE
        ))
    }

    /**
     * Old entries are kept unless a new entry shares their key and uid, and then the new ones are
     * appended. For example, old [A1, B1] and new [B2, C1], where B2 matches B1, gives [A1, B2,
     * C1]. Duplicates inside new are kept.
     */
    private fun merge(old: List<ARExperience>, new: List<ARExperience>): List<ARExperience> =
        old.filter { o -> new.none { it.key == o.key && it.uid == o.uid } } + new

    /**
     * The queue is copied before adding, so the previous state's queue is not mutated; its order
     * comes from Error.compareTo.
     */
    private fun queue(old: PriorityQueue<AppState.Errors.Error>, error: AppState.Errors.Error) =
        PriorityQueue(old).apply { add(error) }
}

/** Experiences checked by the provider enter the library. */
class ExperiencesLoadedEvent(val experiences: List<ARExperience>) : AppAction

/** Experiences whose assets are all downloaded. */
class ExperiencesPrefetchedEvent(val experiences: List<ARExperience>) : AppAction

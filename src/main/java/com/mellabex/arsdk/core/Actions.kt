/*
 * Declares the messages of the SDK's app state flow. Each action is a plain class implementing
 * AppAction and carries only its constructor values, with no behaviour of its own. The classes are
 * not data classes, so two actions with equal fields are still different objects; only
 * LowMemoryAction is a single shared instance.
 */
package com.mellabex.arsdk.core

import android.content.Intent
import android.graphics.Rect
import android.util.Size
import com.google.ar.sceneform.math.Vector3
import com.mellabex.arsdk.core.AppState.Experience.DisplayMode
import com.mellabex.arsdk.core.AppState.PermissionState

// Experience life cycle
class SelectExperienceAction(
    val key: String,
    val uid: String,
    val experienceMode: ExperienceMode,
    val displayMode: DisplayMode
) : AppAction
/** Asks for a display mode; [fallback] marks a switch the SDK made because AR is unavailable. */
class DisplayModeRequest(val displayMode: DisplayMode, val fallback: Boolean = false) : AppAction
/**
 * enabled is the requested AR state. Whether it takes effect is decided by whatever handles the
 * action.
 */
class AugmentedRealityToggleAction(val enabled: Boolean) : AppAction
class FinishTriggerAction : AppAction
class RelaunchTriggerAction : AppAction
/**
 * The typealiases add no new types. FinishExperienceAction is FinishTriggerAction itself, so a
 * type check against either name matches both.
 */
typealias FinishExperienceAction = FinishTriggerAction
typealias RelaunchExperienceAction = RelaunchTriggerAction
/** Dispatched by [ExperienceFinishSaga] once every handler has let go: the experience ends. */
class ExperienceFinishedAction : AppAction
/** Dispatched by [ExperienceRelaunchSaga] once every handler has let go: the experience restarts. */
class ExperienceRelaunchedAction : AppAction
class PauseAction : AppAction
class ResumeAction : AppAction
/**
 * As an object, every dispatch of LowMemoryAction is the same instance, and identity checks on it
 * always match.
 */
object LowMemoryAction : AppAction
class ExperienceReattachAction : AppAction

// Objects and carousel
class SelectCarouselItemAction(val objectEntity: ObjectEntity?) : AppAction
/**
 * item is nullable, so this action can also clear the current selection.
 */
class SelectedObjectEntityAction(val item: CarouselItem?) : AppAction
/**
 * plane is typed Any?, so the action puts no constraint on what is passed or whether it is
 * present.
 */
class NodePlacedAction(val node: ObjectEntity, val plane: Any?) : AppAction
class ScaleChangedAction(val anchorScale: Vector3) : AppAction
class HideAction(val anchorScale: Vector3) : AppAction
class HideIndicatorAction : AppAction
/**
 * silent defaults to false, so an error is treated as not silent unless the caller says otherwise.
 */
class ObjectRenderErrorAction(val error: Throwable, val silent: Boolean = false) : AppAction
class ResetAction : AppAction
class PreviewResetAction : AppAction
class TrashClickAction : AppAction

// Screen controls
class FullscreenAction(val fullscreen: Boolean) : AppAction
class SetFullscreenAction(val fullscreen: Boolean) : AppAction
class MuteAction(val muted: Boolean) : AppAction
class SetVisibleAction(val visible: Boolean) : AppAction
class SetVisibilityAction(val visible: Boolean) : AppAction
class SetPinchTipVisibleAction(val visible: Boolean) : AppAction
class ShowLicensesAction(val visible: Boolean) : AppAction
class SeeItInYourSpaceAction(val dismissed: Boolean) : AppAction
class ShowOverlayAction : AppAction
class BackPressedAction : AppAction
class BackNavigationAction(val canGoBack: Boolean) : AppAction
/**
 * source is optional, while url is always required.
 */
class RequestCta(val url: String, val source: String?) : AppAction

// Capture and share
class ShareAction : AppAction
class ShareUrlAction(val shareUrlIntent: Intent) : AppAction
class ClearCaptureAction : AppAction
/**
 * message is an Int, not text, and error may be null.
 */
class ShowMessageAction(val message: Int, val error: Throwable?) : AppAction

// Device
class PermissionRequestAction(val permission: Permission, val status: PermissionState) : AppAction {
    /**
     * This nested enum is a separate type from ARDevice even though the values share names, so
     * values of one cannot be used where the other is expected.
     */
    enum class Permission { Camera, Microphone }
}
class PermissionsResultAction : AppAction
class RequestCameraPermissionAction : AppAction
class OrientationChangedAction(val orientation: Int) : AppAction
/**
 * insets is null when no cutout rectangle is given.
 */
class DisplayCutoutChangedAction(val insets: Rect?) : AppAction
class SurfaceSizeAction(val size: Size) : AppAction
/**
 * Both values are passed as raw integers; any ratio between them is left to the handler.
 */
class AudioVolumeChangedAction(val volume: Int, val maxVolume: Int) : AppAction
class ArCoreStatusAction(val status: DeviceCapabilitiesService.ArCoreStatus) : AppAction

// Tracking
class PlaneTrackingAction(val state: PlaneTrackingState) : AppAction
class FaceTrackingAction(val state: FaceTrackingState) : AppAction
class SetStatusAction(val lightEstimation: LightEstimationState) : AppAction
class CameraMovementAction(val cameraMoving: Boolean) : AppAction

// Errors
class ExperienceErrorsDismissedAction : AppAction
class MinorErrorsDismissedAction : AppAction

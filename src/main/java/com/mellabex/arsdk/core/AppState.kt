/*
 * Data classes for the SDK's state: AppState groups the running Experience, device facts, queued
 * errors and the library, and AppReducer builds each new instance with copy. Many getters only
 * give another name to an existing field and compute nothing. Others wrap a field in small holder
 * objects that are built again on every read. The error queues are PriorityQueues ordered highest
 * priority first. The typealiases at the end give nested types shorter top-level names.
 */
package com.mellabex.arsdk.core

import android.graphics.Rect
import android.util.Size
import com.mellabex.arsdk.core.DeviceCapabilitiesService.ArCoreStatus
import java.io.File
import java.util.PriorityQueue
import java.util.concurrent.CompletableFuture

/**
 * The whole state of the SDK: the running experience (null when none runs), the device, the
 * errors waiting to be shown and the experiences loaded. Changed only by [AppReducer].
 */
data class AppState(
    val experience: Experience? = null,
    val device: Device = Device(),
    val errors: Errors = Errors(),
    val library: Library = Library(),
    val paused: Boolean = false
) {
    /**
     * A shortcut to device.arCore that is read on each access, so it follows every copied device.
     */
    val arCore: Device.ArCore get() = device.arCore

    /** Whether AR can be shown on this device. */
    val availabilityState: AvailabilityHolder get() = AvailabilityHolder(AvailabilityHolder.Availability(device.availability))

    /**
     * A plain class, not a data class, so it is built again on every read of availabilityState;
     * two reads give instances that do not compare equal.
     */
    class AvailabilityHolder(val availability: Availability) {
        class Availability(val state: DeviceCapabilitiesService.AvailabilityState)
    }

    /** The microphone permission, as the mic button reads it. */
    val permissionState: PermissionHolder get() = PermissionHolder(PermissionHolder.Holder(device.permissions.microphone))

    /**
     * As with AvailabilityHolder, a new wrapper is created on each read and equality is by
     * identity.
     */
    class PermissionHolder(val holder: Holder) {
        class Holder(val status: PermissionState)
    }

    /**
     * This property and experienceState both return the same library object.
     */
    val experiencesState: Library get() = library

    val experienceState: Library get() = library

    /**
     * Null whenever no experience runs.
     */
    val currentExperience: ARExperience? get() = experience?.arExperience

    /**
     * The function form of currentExperience, returning the same value.
     */
    fun currentExperience(): ARExperience? = currentExperience

    /** What the running experience shows and how. */
    data class Experience(
        val key: String? = null,
        val arExperience: ARExperience = ARExperience(),
        val experienceMode: ExperienceMode = ExperienceMode.BACK_PLACE,
        val displayMode: DisplayMode = DisplayMode.Preview,
        val objects: List<ObjectEntity> = emptyList(),
        val carouselItems: List<CarouselItem> = emptyList(),
        val selectedObject: ObjectEntity? = null,
        val pendingSelection: ObjectEntity? = null,
        val capture: Capture? = null,
        val details: OverlapFragment? = null,
        val hidden: Boolean = false,
        val fullscreen: Boolean = false,
        val muted: Boolean = false,
        val arCoreReady: Boolean = false,
        val finished: Boolean = false,
        val paused: Boolean = false,
        val session: Any? = null,
        val trackables: List<Trackable> = emptyList(),
        val anchor: Any? = null,
        val tracking: Tracking = Tracking(),
        val scene: Scene = Scene(),
        val pending: Pending? = null,
        val canShow: Boolean = false,
        val dismissed: Boolean = false,
        val pinchTipVisible: Boolean = false,
        val licensesVisible: Boolean = false,
        val scale: Float = 1f,
        val flags: Flags = Flags(),
        val config: Config = Config(),
        val data: Data? = null,
        val sceneSettings: SceneSettings = SceneSettings(),
        val arSettings: ArSettings = ArSettings(),
        val trackingInfo: TrackingInfo? = null,
        val armed: Boolean = false,
        val hideSeeItInYourSpace: Boolean = false,
        val isOrientationLocked: Boolean = false,
        val extras: List<Extra> = emptyList(),
        val cameraMoving: Boolean = false
    ) {
        // Built from config.style.accentColor, which is null unless a config sets it; appearance
        // wraps the same value.
        val theme: Theme get() = Theme(Theme.Colors(config.style.accentColor))

        data class Theme(val colors: Colors) {
            data class Colors(val accent: Int?)
        }

        /** An extra action offered beside the objects (e.g. a shareable link). */
        data class Extra(val enabled: Boolean) {
            /**
             * Copies only the enabled flag into a TrackingInfo.
             */
            fun metadata(): TrackingInfo = TrackingInfo(enabled)
        }

        // Most getters from here down only rename fields above. isRunning combines two of them and
        // is true only when the experience is neither finished nor paused.
        val mode: ExperienceMode get() = experienceMode
        val phase: DisplayMode get() = displayMode
        val displayState: DisplayMode get() = displayMode
        val isHidden: Boolean get() = hidden
        val toggleHidden: Boolean get() = hidden
        val isRunning: Boolean get() = !finished && !paused
        val experience: ARExperience get() = arExperience
        val objectEntities: List<ObjectEntity> get() = objects
        val selectedObjectEntity: ObjectEntity? get() = selectedObject
        val target: ObjectEntity? get() = selectedObject
        // Reads the first carousel item; after selectExperience this wraps the same object as
        // defaultObjectEntity.
        val fallbackObjectEntity: ObjectEntity? get() = carouselItems.firstOrNull()?.objectEntity
        val defaultObjectEntity: ObjectEntity? get() = objects.firstOrNull()
        val carouselObjectStates: List<CarouselItem> get() = carouselItems
        // Returns null instead of an empty list when there are no carousel items.
        val carousel: List<CarouselItem>? get() = carouselItems.ifEmpty { null }
        val trackingState: Tracking get() = tracking
        val state: Tracking get() = tracking
        val appearance: Appearance get() = Appearance(Appearance.Accent(config.style.accentColor))

        // Capture is a mode of its own and has no companion alias.
        enum class DisplayMode {
            Ar, Preview, Capture;

            // The aliases refer to the same enum constants, so PRE_AR == Preview and CAMERA == Ar.
            companion object {
                /** The 3D preview shown before AR. */
                val PRE_AR = Preview
                /** AR through the camera. */
                val CAMERA = Ar
            }
        }

        /** The scene view's name for [DisplayMode]. */
        object DisplayState {
            val Ar = DisplayMode.Ar
            val Preview = DisplayMode.Preview
        }

        /** A photo or video taken from the scene; shared once ready. */
        sealed class Capture(val file: File?, val isReadyToShare: Boolean, private val orientation: Int) {
            fun orientation(): Int = orientation

            /** Set once the capture has been shown to the user. */
            var consumed = false
                /**
                 * Only consume() writes this flag, and it only sets it to true. It is a var on an
                 * object held in state, so it changes without a new AppState being made.
                 */
                private set

            fun consume() {
                consumed = true
            }

            /**
             * isReadyToShare defaults to whether a file was given, so a capture without a file is
             * not shareable unless the caller says so.
             */
            class ImageCapture(file: File?, isReadyToShare: Boolean = file != null, orientation: Int = 0) :
                Capture(file, isReadyToShare, orientation)

            class VideoCapture(file: File?, isReadyToShare: Boolean = file != null, orientation: Int = 0) :
                Capture(file, isReadyToShare, orientation)
        }

        /** A screen shown over the experience (a web page, the licences). */
        sealed class OverlapFragment(val backRequested: Boolean, val showOverlay: Boolean) {
            /**
             * By default a web page asks for no back navigation and keeps the overlay shown.
             */
            class WebPage(val url: String, backRequested: Boolean = false, showOverlay: Boolean = true) :
                OverlapFragment(backRequested, showOverlay)
        }

        // Both flags default to true.
        data class Flags(val uiEnabled: Boolean = true, val previewAllowed: Boolean = true)

        data class Config(
            val enabled: Boolean = true,
            val style: Style = Style(),
            val seeItInYourSpaceText: String? = null,
            val additionalCameraButtonDisabled: Boolean = false,
            val allowItemSelection: Boolean = true
        ) {
            data class Style(val accentColor: Int? = null)
        }

        data class Appearance(val accent: Accent) {
            data class Accent(val color: Int?)
        }

        data class Data(val licenses: List<String> = emptyList())

        // The defaults describe nothing tracked: state and face are NotTracking, and planes and
        // lighting are Undefined.
        data class Tracking(
            val state: TrackingState = TrackingState.NotTracking,
            val lightingState: LightEstimationState = LightEstimationState.Undefined,
            val planes: PlaneTrackingState = PlaneTrackingState.Undefined,
            val face: FaceTrackingState = FaceTrackingState.NotTracking
        ) {
            /**
             * These getters repeat the constructor fields under other names.
             */
            val kind: TrackingState get() = state
            val planeTracking: PlaneTrackingState get() = planes
            val faceTracking: FaceTrackingState get() = face
            val lightEstimation: LightEstimationState get() = lightingState
            val trackingState: TrackingState get() = state
        }

        // Holds the object that was selected when a node was placed; AppReducer keeps at most one.
        data class Trackable(val objectEntity: ObjectEntity) {
            fun objectEntity(): ObjectEntity = objectEntity
        }

        data class TrackingInfo(val enabled: Boolean)

        // Stays not ready until a surface size is reported, which sets isReady and size together.
        data class Scene(val isReady: Boolean = false, val size: Size? = null)

        data class Pending(val items: List<ObjectEntity>? = null)

        data class SceneSettings(val rendering: Rendering = Rendering()) {
            data class Rendering(val sun: Sun = Sun(), val cameraExposure: Float? = null)
            /**
             * The sun is enabled by default and shadows are at half opacity.
             */
            data class Sun(val enabled: Boolean = true, val shadowOpacity: Float = 0.5f)
        }

        data class ArSettings(val lightEstimation: LightEstimation = LightEstimation()) {
            /**
             * Light estimation is on by default and environmental HDR is off.
             */
            data class LightEstimation(val enabled: Boolean = true, val environmentalHdr: Boolean = false)
        }
    }

    /** A runtime permission's state; [value] is what is kept in preferences. */
    enum class PermissionState(val value: Int) { Unknown(0), Granted(1), Denied(2), PermanentlyDenied(3) }

    /**
     * Device facts are kept at the top level, so they persist while no experience runs.
     */
    data class Device(
        val permissions: Permissions = Permissions(),
        val arCore: ArCore = ArCore(),
        val screen: Screen = Screen(),
        val availability: DeviceCapabilitiesService.AvailabilityState = DeviceCapabilitiesService.AvailabilityState.Unknown
    ) {
        val display: Screen get() = screen

        data class Permissions(
            val camera: PermissionState = PermissionState.Unknown,
            val microphone: PermissionState = PermissionState.Unknown
        )

        /**
         * status builds a new wrapper on each read; Status is a data class, so wrappers of the
         * same value compare equal.
         */
        data class ArCore(val availability: ArCoreStatus = ArCoreStatus.Unknown) {
            val status: Status get() = Status(availability)

            data class Status(val value: ArCoreStatus)
        }

        /**
         * safeDisplayInsets stays null until a display cutout change is reported.
         */
        data class Screen(val orientation: Int = 0, val safeDisplayInsets: Rect? = null)
    }

    /** Errors waiting to be shown, most important first. */
    data class Errors(
        val fatal: PriorityQueue<Error> = PriorityQueue(),
        val minor: PriorityQueue<Error> = PriorityQueue()
    ) {
        /**
         * compareTo reverses the natural order. A PriorityQueue polls its smallest element first,
         * so with this order the highest priority comes out first: priorities 5 and 1 come out as
         * 5, then 1. Errors of equal priority have no set order between them.
         */
        data class Error(val message: Int, val exception: Throwable? = null, val priority: Int = 0) : Comparable<Error> {
            override fun compareTo(other: Error): Int = other.priority.compareTo(priority)
        }
    }

    /** The experiences checked and prefetched so far. */
    data class Library(
        val experiences: List<ARExperience> = emptyList(),
        val prefetchedExperiences: List<ARExperience> = emptyList()
    ) {
        /**
         * Another name for experiences.
         */
        val loadedExperiences: List<ARExperience> get() = experiences
    }
}

/** One entry of the carousel: an object and its scene's load. */
data class CarouselItem(val objectEntity: ObjectEntity, val loadFuture: CompletableFuture<*>? = null)

enum class TrackingState { NotTracking, Tracking }

/**
 * Undefined is the default before any lighting report.
 */
enum class LightEstimationState { LowLight, AcceptableLight, Undefined }

/**
 * Undefined is the default before any plane report; only Tracking sets the overall state to
 * Tracking.
 */
enum class PlaneTrackingState { NotTracking, Tracking, Undefined }

enum class FaceTrackingState { NotTracking, Tracking }

/**
 * AppStateStore names a Store of AppState; DisplayMode and ExperienceDisplayMode both name the
 * same nested enum.
 */
typealias AppStateStore = Store<AppState>
typealias DisplayMode = AppState.Experience.DisplayMode
typealias Capture = AppState.Experience.Capture
typealias PermissionState = AppState.PermissionState
typealias ExperienceDisplayMode = AppState.Experience.DisplayMode
typealias ArCoreStatus = DeviceCapabilitiesService.ArCoreStatus

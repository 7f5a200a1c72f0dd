package com.mellabex.arsdk.api.metrics

import android.os.SystemClock
import com.mellabex.arsdk.core.DebugLog

/**
 * This object forwards all events related to the AR Experiences to analytics which the adapter
 * can implement.
 */
@Suppress("unused")
object ARMetrics {

	/**
	 * These include any data relating to how fast events happen.
	 */
	object PerformanceMetrics {

		/**
		 * Time at which the loading screen was displayed.
		 */
		private var loadingScreenStartTime: Long? = null

		private var objectPlaced: Boolean = false

		/**
		 * Computes and sends the interval between `loadingScreenDisplayed` and `arTriggered` (if there is one).
		 */
		internal fun recordARTriggered() {

			// No interval is sent unless a loading screen was recorded first.
			val startTime = loadingScreenStartTime
			 ?: return
			val interval = SystemClock.elapsedRealtime() - startTime

			logEvent(
				AREventType.arLoadingScreenToExperienceTrigger,
				userInteraction = false,
				extraParams = mapOf(
					AREventType.eventDurationKey to interval
				)
			)
		}

		/**
		 * Logs the time of the `arLoadingScreenDisplayed` event.
		 */
		internal fun recordLoadingScreenDisplayed() {

			loadingScreenStartTime = SystemClock.elapsedRealtime()
			objectPlaced = false
		}

		/**
		 * Computes and sends the interval between `loadingScreenDisplayed` and `arObjectPlaced` (if there is one).
		 */
		internal fun recordObjectPlaced() {

			// Only the first placement after each loading screen is measured. The flag is set
			// before the start-time check, so later calls stay silent even when nothing was sent.
			if (objectPlaced) {
				return
			}
			objectPlaced = true
			val startTime = loadingScreenStartTime
			 ?: return
			val interval = SystemClock.elapsedRealtime() - startTime

			logEvent(
				AREventType.arLoadingScreenToObjectPlacement,
				userInteraction = false,
				extraParams = mapOf(
					AREventType.eventDurationKey to interval
				)
			)
		}

	}

	/**
	 * Keyed by (subscriber, type), so a second subscribe for the same pair replaces the earlier
	 * handler.
	 */
	private var subscribers: MutableMap<Pair<Any, AREventType>,
			(AREventType, String?, Map<String, Any>) -> Unit> = mutableMapOf()

	var adapter: ARMetricsAdapter? = null

	/**
	 * Identifier of the current experience.
	 */
	private var experienceId: String? = null

	/**
	 * Descriptor for whether the current experience is in front/back face/place mode.
	 *
	 * Same format as ARMode.asString()
	 */
	private var arMode: String? = null

	/**
	 * Descriptor for which lens is currently selected on the current device.
	 */
	private var cameraName: String? = null

	/**
	 * Logs a new analytics event.
	 */
	internal fun logEvent(
		eventType: AREventType,
		userInteraction: Boolean,
		objUID: String? = null,
		extraParams: Map<String, Any>? = null) {

		val allParams = extraParams?.toMutableMap() ?: mutableMapOf()

		var eventUID: String? = objUID

		// Experience id sent along with the event
		var previousExperienceId: String? = null
		when (eventType) {
			AREventType.arModeChanged -> {
				// The caller must pass an ARMode under arModeKey, or the cast throws. The string
				// form is kept for later events.
				allParams[AREventType.arModeKey] = (allParams[AREventType.arModeKey] as ARMode).asString()
						.also {
							// All events from this one will have the same ARMode
							arMode = it
						}
				previousExperienceId = experienceId
				eventUID = null
			}
			// The objUID becomes the current experience id. Both arModeKey and devCameraNameKey
			// must hold the typed values, or the casts throw.
			AREventType.arTriggered -> {
				// All events from this one will have the same experienceId
				experienceId = eventUID
				allParams[AREventType.arModeKey] = (allParams[AREventType.arModeKey] as ARMode).asString()
						.also {
							// All events from this one will have the same ARMode
							arMode = it
						}

			    // Update camera name so that subsequent events don't require it
				cameraName = (allParams[AREventType.devCameraNameKey] as ARCameraType).asString()
				previousExperienceId = eventUID
				eventUID = null
			}
			// The UID is sent as exp_id instead of objUID, and the current experience stays
			// unchanged.
			AREventType.arDownloadBegin, AREventType.arDownloadEnd, AREventType.arDownloadCanceled,
			AREventType.arAssetDownloadError, AREventType.arNoValidExperienceDownloaded -> {
				// The given UID identifies the downloaded experience
				previousExperienceId = eventUID
				eventUID = null
			}
			// The current id is sent one last time and then cleared. Later events carry no exp_id
			// until the next arTriggered.
			AREventType.arCompleted -> {
				// This is the last event which will be transmitted with this experienceId
				previousExperienceId = experienceId
				experienceId = null
				eventUID = null
			}
			else -> {
				previousExperienceId = experienceId
			}
		}
		if (previousExperienceId != null) {
			allParams[AREventType.expIDKey] = previousExperienceId
		}

		// A mode passed by the caller wins over the remembered one.
		if (allParams[AREventType.arModeKey] == null) {
			// This property is known so we can fill it in even if it isn't available
			arMode?.let {
				allParams[AREventType.arModeKey] = it
			}
		}
		// The AR mode, when present, must already be a string
		if (!(allParams[AREventType.arModeKey] == null ||
				allParams[AREventType.arModeKey] as? String != null)) {
			if (DebugLog.enabled) {
				println("[ARSDK] Assertion failed")
			}
		}

		if (allParams[AREventType.arNewModeKey] != null) {
			allParams[AREventType.arNewModeKey] = (allParams[AREventType.arNewModeKey] as ARMode).asString()
		}

		// Once a camera name is known, it overwrites whatever the caller passed.
		cameraName?.let {
			// This property is known so we can fill it in even if it isn't available
			allParams[AREventType.devCameraNameKey] = it
		}

		// Forward the event to the adapter
		adapter?.logEvent(
				eventType = eventType,
				userInteraction = userInteraction,
				objUID = eventUID,
				extraParams = allParams
		)

		// Log to any subscribers who are subscribed to that event type
		subscribers.filter { (key, _) -> (key.second == eventType) }
				.forEach { (_, subscriber) ->
					subscriber(eventType, eventUID, allParams)
				}
	}

	fun subscribe(subscriber: Any, type: AREventType?,
				  handler: (AREventType, String?, Map<String, Any>) -> Unit) {
		if (type != null) {
			subscribers[Pair(subscriber, type)] = handler
		} else {
			AREventType.values().forEach { type ->
				subscribers[Pair(subscriber, type)] = handler
			}
		}
	}

	fun unsubscribe(subscriber: Any, eventType: AREventType? = null) {
		// A null eventType removes every subscription of this subscriber. Subscribers are matched
		// with equals.
		subscribers = subscribers.filter { (key, _) ->
			(subscriber != key.first) || (eventType != null && eventType != key.second)
		}.toMutableMap()
	}
}

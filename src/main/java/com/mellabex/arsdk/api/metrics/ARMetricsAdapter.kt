package com.mellabex.arsdk.api.metrics

/**
 * Interface for logging AR events.
 */
interface ARMetricsAdapter {
	/**
	 * Log an AR event.
	 *
	 * @param eventType the type of event, must be defined in AREventType.
	 * @param userInteraction whether the event was triggered by a user interaction.
	 * @param objUID an optional universal unique ID of the entity affected by the event, such as an asset ID or an experience ID.
	 * @param extraParams a map of additional information relevant to the event.
	 */
	fun logEvent(eventType: AREventType, userInteraction: Boolean, objUID: String? = null,
				 extraParams: Map<String, Any?>? = null)

    /**
     * ARMetrics never calls this overload, but implementers must still provide it because it has
     * no default body.
     */
    @Deprecated("Use logEvent(eventType: AREventType, userInteraction: Boolean, ...)")
    fun logEvent(eventType: AREventType, objUID: String? = null,
                 extraParams: Map<String, Any?>? = null)
}

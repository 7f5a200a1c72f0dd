package com.quatador.mobile.shadowfax

/** Settings of a notification module (older form of the endpoint type: 1 production, 2 staging). */
class NotificationModuleSettings(val endpointType: Int = 1)

package com.quatador.mobile.shadowfax

/** Registers this device's push token with the push backend. */
class RegisterRequest private constructor() {
    internal var authenticationHeaders: MutableMap<String, String>? = null
    internal var appNotificationEnabled: Boolean = true

    class Builder {
        private var appNotificationEnabled = true

        /** Whether the user allows this app's notifications (sent to the backend with the token). */
        fun enableAppNotification(enable: Boolean): Builder {
            appNotificationEnabled = enable
            return this
        }

        fun build(): RegisterRequest {
            val request = RegisterRequest()
            request.appNotificationEnabled = appNotificationEnabled
            return request
        }
    }
}

/*
 * Holds client settings that Gson fills from JSON by their SerializedName names, and also serves
 * as the injected singleton the app reads. A parsed instance is copied in with setClientAppConfig,
 * which marks the config as updated. setupDefaultClientAppConfig instead turns off image, GIF and
 * smart-link input and clears that mark. It leaves namespaces, labels and the notification
 * interval as they were.
 */
package com.yahoo.canvass.stream.data.entity.app.config

import com.google.gson.annotations.SerializedName
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClientAppConfig @Inject constructor() {

    @SerializedName("pollingIntervalSeconds")
    var pollingIntervalInSeconds: Int = 0
        get() {
            // Any value of zero or less, including the unset zero, reads as 3. For example, a
            // stored -5 returns 3.
            return if (field <= 0) {
                DEFAULT_POLLING_INTERVAL_IN_SECONDS
            } else {
                field
            }
        }

    @SerializedName("allowImage")
    var isAllowImage = DEFAULT_ALLOW_INPUT_TYPES
        private set

    @SerializedName("allowAnimatedGIF")
    var isAllowAnimatedGif = DEFAULT_ALLOW_INPUT_TYPES
        private set

    @SerializedName("allowSmartlinks")
    var isAllowSmartLinks = DEFAULT_ALLOW_INPUT_TYPES
        private set

    @SerializedName("namespaces")
    var namespaces: List<String>? = null
        private set

    @SerializedName("primaryNamespace")
    var primaryNamespace: String? = null
        private set

    @SerializedName("notificationIntervalSeconds")
    var notificationIntervalInSeconds: Int = 0
        private set

    @SerializedName("allowedUserLabels")
    var allowedUserLabels: List<String>? = null
        private set

    /**
     * Set true only by setClientAppConfig and cleared only by setupDefaultClientAppConfig.
     */
    private var hasClientAppConfigUpdated = false

    companion object {
        private const val DEFAULT_POLLING_INTERVAL_IN_SECONDS = 3
        private const val DEFAULT_ALLOW_INPUT_TYPES = true
    }

    fun hasClientAppConfigUpdated(): Boolean {
        return hasClientAppConfigUpdated
    }

    fun setClientAppConfig(clientAppConfig: ClientAppConfig) {
        // The source's getter already turns a non-positive interval into 3, so the copied value is
        // always positive.
        pollingIntervalInSeconds = clientAppConfig.pollingIntervalInSeconds
        isAllowImage = clientAppConfig.isAllowImage
        isAllowAnimatedGif = clientAppConfig.isAllowAnimatedGif
        isAllowSmartLinks = clientAppConfig.isAllowSmartLinks
        namespaces = clientAppConfig.namespaces
        primaryNamespace = clientAppConfig.primaryNamespace
        notificationIntervalInSeconds = clientAppConfig.notificationIntervalInSeconds
        allowedUserLabels = clientAppConfig.allowedUserLabels
        hasClientAppConfigUpdated = true
    }

    fun setupDefaultClientAppConfig() {
        pollingIntervalInSeconds = DEFAULT_POLLING_INTERVAL_IN_SECONDS
        isAllowImage = false
        isAllowAnimatedGif = false
        isAllowSmartLinks = false
        hasClientAppConfigUpdated = false
    }
}

/*
 * Collects ShadowfaxFCMNotificationFilter instances through a Builder and hands them to a config
 * object. build() needs at least one filter. The resulting config holds the builder's own
 * ArrayList rather than a copy, so filters added to the same builder afterward also appear in that
 * config.
 */
package com.quatador.mobile.shadowfax.fcm

import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryFCMNotification

class FCMNotificationListenerConfig private constructor() {
    @VisibleForTesting
    internal var FCMFilterList : List<ShadowfaxFCMNotificationFilter>

    class Builder {
        internal val FCMFilterList: ArrayList<ShadowfaxFCMNotificationFilter> = ArrayList()

        private fun resetNotificationFilter() : Builder {
            for (filter in FCMFilterList) {
                filter.id?.let {
                    FlurryFCMNotification.getInstance().removeNotificationFilter(it)
                }
            }
            FCMFilterList.clear()
            return this
        }

        fun addNotificationFilter(shadowfaxFCMNotificationFilter: ShadowfaxFCMNotificationFilter): Builder {
            FCMFilterList.add(shadowfaxFCMNotificationFilter)
            return this
        }

        fun build(): FCMNotificationListenerConfig {
            // An empty filter list makes require throw IllegalArgumentException, so no config is
            // ever built without filters.
            require(!FCMFilterList.isEmpty()) { "Filters cannot be empty" }
            return FCMNotificationListenerConfig().also {
                it.FCMFilterList = FCMFilterList
            }
        }
    }

    init {
        FCMFilterList = emptyList()
    }
}

package com.dratemex.mobile.client.android.unifiedplayer

/**
 * ThrottlerI that you can pass around.
 */
interface RandomizedThrottlerI {
    /**
     * Should be low limit for the most accurate result.
     * Limit is not imposed on every value thanks to the random nature of the thing.
     *
     * @return true, if you should attempt to proceed with your operation
     */
    fun shouldAllowThisOncePer(limit: Int): Boolean
}

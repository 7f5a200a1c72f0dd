package com.dratemex.mobile.client.android.unifiedplayer

import java.security.SecureRandom

/**
 * Throttles the number of times you get access to an object.
 * Is a very leaky throttler. Might let more than the requested number of times through.
 */
class RandomizedThrottler: RandomizedThrottlerI {

    private val random = SecureRandom()

    override fun shouldAllowThisOncePer(limit: Int): Boolean {
        // True only when the draw in 0..limit-1 equals limit/2, with probability 1/limit. For
        // limit 10 that is 10%; limit 1 is always true. nextInt throws for limit <= 0.
        return (limit/2 == random.nextInt(limit))
    }

    /**
     * The companion implements the interface too, so the class name itself can be passed as a
     * throttler.
     */
    companion object: RandomizedThrottlerI {
        val INSTANCE = RandomizedThrottler()

        override fun shouldAllowThisOncePer(limit: Int): Boolean {
            return INSTANCE.shouldAllowThisOncePer(limit)
        }
    }
}

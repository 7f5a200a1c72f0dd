/*
 * Wraps Kotlin's default random source to give integers from 0 to 99.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.utils

import kotlin.random.Random

class RandomGenerator {
    private val random = Random.Default

    fun untilHundred(): Int {
        return random.nextInt(100)
    }
}

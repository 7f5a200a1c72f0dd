package com.yahoo.mobile.client.android

import kotlin.random.Random

/**
 * Random value sent with every beacon ("rand") so that repeated beacons are not cached.
 */
fun nextRandomInt(): Int = Random.nextInt(0, Int.MAX_VALUE)

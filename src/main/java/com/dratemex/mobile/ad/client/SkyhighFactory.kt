package com.dratemex.mobile.ad.client

/**
 * Creates the [SkyhighI] instances used for ad break resolution.
 */
interface SkyhighFactory {
    fun create(): SkyhighI
}

/*
 * Holds the settings the display ad manager needs to request ads: app identity, target placements,
 * endpoint and caching options. Values are either passed straight to the public constructor or
 * collected by the nested Builder, whose build() hands the builder to a private constructor that
 * copies each builder property into the matching read-only field.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.config

import android.content.Context

class DisplayAdConfig(applicationContext : Context?,
                      spaceId : String,
                      bundleId : String,
                      placement : Array<String>,
                      appVersion: String,
                      sdkVersion : String?,
                      platform : String,
                      apiUrl : String?,
                      device : String,
                      env : String,
                      bucket : String,
                      ttl : Long,
                      useCache : Boolean,
                      cacheSize : Int
) {
    val applicationContext = applicationContext
    val spaceId = spaceId
    val placement = placement
    val bundleId = bundleId
    val appVersion = appVersion
    val sdkVersion = sdkVersion
    val platform = platform
    val apiUrl = apiUrl
    val device = device
    val env = env
    val bucket = bucket
    /**
     * The ttl constructor parameter is exposed under the upper-case name TTL, and the builder
     * default for it is 0.
     */
    val TTL = ttl
    val useCache = useCache
    val cacheSize = cacheSize

    /**
     * Reads every builder property, so any lateinit one that was never set throws
     * UninitializedPropertyAccessException here.
     */
    private constructor(builder: Builder) : this(builder.applicationContext, builder.spaceId, builder.bundleId, builder.placement, builder.appVersion, builder.sdkVersion, builder.platform, builder.apiUrl, builder.device, builder.env, builder.bucket, builder.TTL, builder.useCache, builder.cacheSize)

    /**
     * Each setter returns the builder itself via apply, so calls can be chained before build().
     * spaceId, placement, bundleId and appVersion have no default and must all be set before
     * build().
     */
    class Builder() {
        var applicationContext: Context? = null
            private set
        lateinit var spaceId: String
            private set
        lateinit var placement: Array<String>
            private set
        lateinit var bundleId: String
            private set
        lateinit var appVersion: String
            private set
        var sdkVersion: String? = "9.7.3"
            private set
        var platform: String = "android"
            private set
        var apiUrl: String? = "https://ads-api.example/api/v1/app/"
            private set
        var device: String = "smartphone"
            private set
        var env: String = "production"
            private set
        var bucket: String = ""
            private set
        var TTL: Long = 0
            private set
        // Caching is on by default; with the default cacheSize of 1 the manager refills a
        // placement's queue whenever it falls below one ad.
        var useCache: Boolean = true
            private set
        var cacheSize: Int = 1
            private set


        fun applicationContext(applicationContext: Context) = apply { this.applicationContext = applicationContext }
        fun spaceId(spaceId: String) = apply { this.spaceId = spaceId }
        fun bundleId(bundleId: String) = apply { this.bundleId = bundleId }
        fun appVersion(appVersion: String) = apply { this.appVersion = appVersion }
        fun sdkVersion(sdkVersion: String) = apply { this.sdkVersion = sdkVersion }
        fun platform(platform: String) = apply { this.platform = platform }
        // Unlike the other setters this accepts null, which replaces the default endpoint with
        // null.
        fun apiUrl(apiUrl: String?) = apply { this.apiUrl = apiUrl }
        fun placement(placement: Array<String>) = apply{ this.placement = placement}
        fun env(env: String) = apply { this.env = env }
        fun bucket(bucket: String) = apply { this.bucket = bucket }
        fun TTL(ttl: Long) = apply { this.TTL = ttl }
        // Passing false turns caching off, which stops both the prefetch at init and refills on
        // retrieval.
        fun enableCache(useCache: Boolean) = apply { this.useCache = useCache }
        fun cacheSize(cacheSize: Int) = apply { this.cacheSize = cacheSize }

        fun build() = DisplayAdConfig(this)
    }
}

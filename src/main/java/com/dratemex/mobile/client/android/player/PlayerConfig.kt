package com.dratemex.mobile.client.android.player

import android.content.Context
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Mutable player settings; every property has a default, so a new instance works without further
 * setup.
 */
class PlayerConfig {

    /**
     * NTP clock, created by [initializeNtpClock] with the given NTP servers,
     * or with Kronos' default servers when the list is empty.
     */
    var ntpClock: KronosClock? = null

    fun initializeNtpClock(context: Context, ntpServerList: List<String>?) {
        try {
            // A null list fails here and is reported by the catch below.
            ntpClock = if (ntpServerList?.isEmpty()!!) {
                AndroidClockFactory.createKronosClock(context)
            } else {
                // The null second argument is passed as is; the given list is the third argument.
                AndroidClockFactory.createKronosClock(context, null, ntpServerList)
            }
            // Syncing starts only after the clock was created and assigned.
            ntpClock?.syncInBackground()
        } catch (exception: Exception) {
            // Failures are only logged, and ntpClock then keeps its previous value, which is null
            // unless set earlier.
            TinyLoggerBase.logE("SapiProviderConfig", "clock initialization failed", exception)
        }
    }

    /**
     * Feature flag for retaining the back-buffer from the last key-frame.
     */
    var isRetainBackBufferFromKeyframeEnabled: Boolean = false
    /**
     * Indicates whether the DRM Keys are to be cached or not.
     */
    var cacheDRMKeys: Boolean = false

    /**
     * Indicates whether YCrash feature is enabled or not.
     */
    var isYCrashManagerEnabled: Boolean = false

    /**
     * Provides the tick interval of the playback clock in milliseconds.
     */
    var playbackClockTickIntervalMs: Int = 1000

    /**
     * Provides the video stall timeout in milliseconds.
     */
    var videoStallTimeout: Long = 30000

    var isUseCustomAdaption: Boolean = true

    var isUseCustomBandwidthMeter: Boolean = true

    var isUseCustomLoadControl: Boolean = true

    var exoCollectionIntervalMs: Int = 100

    var exoBandwidthFactor: Float = 0.75f

    var exoBandwidthMeterSampleQueueLength: Int = 30

    var exoBandwidthMeterInstanceSampleQueueLength: Int = 5

    /**
     * Minimum Duration the player must buffer.
     */
    var exoMinBufferMs: Int = EXO_MIN_BUFFER_MS

    /**
     * Maximum amount of duration the player should buffer.
     */
    var exoMaxBufferMs: Int = EXO_MAX_BUFFER_MS

    /**
     * How much to wait to buffer after the player had a rebuffering event.
     */
    var exoBufferForPlaybackAfterRebufferMs: Int = EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS

    /**
     * How much of the buffer to wait for before playing.
     */
    var exoBufferForPlaybackMs: Int = EXO_BUFFER_FOR_PLAYBACK_MS

    /**
     * Provides the initial max bit rate in bits per second
     */
    var exoMaxInitialBitrate: Int = 800000

    /**
     * Minimum duration to which the quality must be increased
     */
    var exoMinDurationForQualityIncrease: Int = 8000

    /**
     * Minimum duration until which the quality must be increased after the last rebuffering event.
     */
    var exoMinDurationForQualityIncreaseAfterRebuffer: Int = 25000

    /**
     * Maximum duration to which the quality must be decreased
     */
    var exoMaXDurationForQualityDecrease: Int = 15000

    /**
     * Minimum duration to retain the buffer
     */
    var exoMinDurationToRetainAfterDiscard: Int = 25000

    /**
     * Provides the abr analytics mode.
     */
    var abrAnalyticsMode: Int = 2


    var exoSwitchManagerTimerIntervalMs: Int = 1000

    /**
     * Provides the pause timeout of a live video in milliseconds.
     */
    val liveVideoPauseTimeout: Int = 20000

    /**
     * Provides the mp4 cache size
     */
    var mp4CacheSize: Int = 20 * 1024 * 1024

    /**
     * OkHttp client used by the player; a custom one can be set.
     */
    var okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(PlayerOkHttpInterceptor.getInstance().interceptor).build()

    /***
     * Provides the W3ServerUrl Value.
     */
    var w3ServerUrl: String = "wss://sync.example/sync/"

    /***
     * Provides the offset from the NTP server in ms, defaults to 2000
     */
    var androidSyncOffsetMs: Long = 2000

    /***
     * Provides the flag to enable or disable Server-Sync.
     */
    var useServerSync: Boolean = true

    /** Devices that need the surface workaround. */
    var surfaceWorkaroundDeviceList: MutableList<String> = mutableListOf()

    /**
     * Java sees the getter as getDRMLicenseUrl; the private setter means the only way to change
     * the URL is setDRMLicenseURL.
     */
    @get:JvmName("getDRMLicenseUrl")
    var drmLicenseUrl: String = "https://license.example/wv"
        private set

    fun setDRMLicenseURL(licenseURL: String) {
        drmLicenseUrl = licenseURL
    }

    companion object {
        /**
         * DEFAULT is one shared mutable instance, so changing its properties affects every caller
         * that reads DEFAULT.
         */
        @JvmField
        val DEFAULT = PlayerConfig()

        /**
         * The defaults of the exo buffer properties above, with min 15000 ms not above max
         * 30000 ms.
         */
        const val EXO_MIN_BUFFER_MS = 15000
        const val EXO_MAX_BUFFER_MS = 30000
        const val EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000
        const val EXO_BUFFER_FOR_PLAYBACK_MS = 100
    }
}

/*
 * Sets up the player SDK, normally through the shared instance in the companion. init validates
 * siteId and devType and builds the feature provider, feature manager, crash-logging hooks, video
 * config, Snoopy warning logger, Skyhigh, media provider config and HTTP client. The remaining
 * setup runs only when the feature provider calls configSetupListener.onComplete with config
 * finished: Nielsen, OMSDK, PAL, cast, the player config factory and PlayerConfig.DEFAULT values,
 * then the caller's listener. After that, each player configured through PlayerRepository receives
 * analytics listeners, OMSDK, Comscore and OPSS view settings from
 * OathAnalyticsPlayerConfigFactory.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.comscore.streaming.StreamingAnalytics
import com.google.android.gms.common.GoogleApiAvailability
import com.dratemex.mobile.client.android.comscore.ComscoreExtent
import com.dratemex.mobile.client.android.comscore.SnoopyEmitter
import com.dratemex.mobile.client.android.log.CrashTagManager
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.log.TinyLoggerListener
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerListener
import com.dratemex.mobile.client.android.mediaitemprovider.utils.BucketGroup
import com.dratemex.mobile.client.android.nielsen.NielsenAnalytics
import com.dratemex.mobile.client.android.nielsen.NielsenParams
import com.dratemex.mobile.client.android.om.AdSessionWrapperFactory
import com.dratemex.mobile.client.android.om.clientsideom.ClientSideAdSessionWrapperFactory
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl
import com.dratemex.mobile.client.android.player.PlayerConfig
import com.dratemex.mobile.client.android.player.ui.PlayerRepository
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.cast.CastManager
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.NoOpLoaderWrapper
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.PalLoaderWrapper
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.RandomGenerator
import com.dratemex.mobile.client.android.unifiedplayer.LogWarning
import com.dratemex.mobile.client.android.unifiedplayer.OMSDKInitializer
import com.dratemex.mobile.client.android.videoconfig.AnalyticsConfig
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager
import com.dratemex.mobile.client.android.videoconfig.config.FeatureProvider
import com.dratemex.mobile.client.android.videoconfig.config.OathFeatureProvider
import com.yahoo.mobile.client.android.OathVideoAnalytics
import com.yahoo.mobile.client.android.OathVideoAnalyticsConfig
import com.yahoo.mobile.client.android.OathVideoAnalyticsCopy
import com.yahoo.mobile.client.android.analtyics.skyhigh.SkyhighInit
import com.yahoo.mobile.client.android.pal.RealLoaderWrapper
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import java.util.Locale

/**
 * <p>
 * This class is the main entry point to the Unified Player SDK.
 *
 * It initializes the feature configuration, analytics (Nielsen, ComScore,
 * Snoopy), OMSDK, PAL and the cast manager.
 *
 * Internally, the class requires a reference to the Application context
 * and uses this when initializing PAL.
 * </p><p>
 * The simplest usage of the SDK is to call init in the Application class'
 * onCreate method. At that point the Application context and SDK siteId
 * can be passed to the SDK for configuration.
 * </p>
 */
class UnifiedPlayerSdk {

    /**
     * Assigned in init; OathAnalyticsPlayerConfigFactory reads its debugInfo for the OPSS context
     * text.
     */
    private lateinit var oathVideoConfig: OathVideoConfig

    private lateinit var featureProvider: OathFeatureProvider

    /**
     * Assigned in init only after siteId and devType pass validation; failWith checks
     * isInitialized because it can run before this is set.
     */
    private lateinit var snoopyManager: SnoopyManager

    /**
     * The Application passed to init; it is overwritten on every init call, including a repeat
     * one.
     */
    private lateinit var context: Context

    /**
     * Created in init and read by nearly every other method, so those methods need init to have
     * run first.
     */
    lateinit var featureManager: FeatureManager

    /**
     * Holds the result of CastManager.initialize; while false, a later initializeCastManager call
     * tries again.
     */
    private var castInitialized = false

    /**
     * Stored on each init call and read only when onComplete passes it to initNielsen.
     */
    private var analyticsConfig: AnalyticsConfig? = null

    /**
     * Stays empty until init has validated it; it is the site value in Snoopy warnings and the id
     * passed to cast.
     */
    private var siteId = ""

    /**
     * Built in init with the PAL wrapper current at that time; onComplete hands it the wrapper
     * that initPal chose.
     */
    private lateinit var skyhighInit: SkyhighInit

    /**
     * have handler and thread for our backgroundwork
     */
    private val backgroundHandler : Handler

    /**
     * isInitialized is true once the configuration has finished and the SDK setup has completed.
     */
    var isInitialized = false
        /**
         * Written only in onComplete, so it stays false between init and config completion; an
         * init call in that window runs the full setup again.
         */
        private set

    /**
     * holder for the Nielsen sdk object, kept untyped
     */
    private var nielsenSdk: Any? = null

    /**
     * Shared singleton; this class writes PAL and OM status values into it for debugging.
     */
    private val sapiMediaItemProviderConfig: SapiMediaItemProviderConfig = SapiMediaItemProviderConfig.getInstance()

    /**
     * Stays the no-op wrapper unless initPal manages to construct RealLoaderWrapper.
     */
    private var palLoaderWrapper: PalLoaderWrapper = NoOpLoaderWrapper()

    init {
        // The thread is started before its looper is read, because HandlerThread returns no looper
        // until it is running.
        val handlerThread = HandlerThread("UnifiedPlayerSdk Background", Process.THREAD_PRIORITY_BACKGROUND)
        RandomGenerator() // initialize random generator
        handlerThread.start()
        backgroundHandler = Handler(handlerThread.looper)
    }

    /**
     * Listener used to know when the configuration has completed.
     */
    interface UnifiedPlayerSdkConfigListener {
        /**
         * Called once onComplete finishes its setup, or straight away from a repeat init after
         * setup is done.
         */
        fun onSetupComplete()
    }

    private var unifiedPlayerSdkConfigListener: UnifiedPlayerSdkConfigListener? = null

    /**
     * Listener interface to wait for the config service call to finish,
     * which will indicate when this class is fully initialized.
     */
    private val configSetupListener = object : FeatureProvider.ConfigSetupListener {
        // Passed to OathFeatureProvider in init. It may be called more than once, but the guard
        // lets the body run only the first time config is finished.
        override fun onComplete() {
            Log.d(TAG, """
                    UnifiedPlayerSdk onCompleted entered. getFeatureManager().isConfigFinished()=
                    {featureManager.isConfigFinished} isInitialized= $isInitialized
                """.trimIndent())
            if (featureManager.isConfigFinished && !isInitialized) {
                // Set before the setup steps, so a repeated callback skips the whole block.
                isInitialized = true
                // Repeats the crash hookup from init, reading the rate-limit config again now that
                // config has finished.
                if (isCrashManagerPresent()) {
                    val tinyLoggingConfig = featureManager.tinyRateLimitingLoggerConfig
                    initTopLevelYCrashManagerExceptionHandling(TinyLoggerBase.INSTANCE, tinyLoggingConfig) {
                        featureManager.isCrashManagerEnabled
                    }
                }
                initNielsen(analyticsConfig)
                Log.d(TAG, "Initializing OMSDK")
                // The flag lives on OMSDKInitializer rather than on this instance, so OMSDK
                // initialization is attempted once however many SDK objects exist.
                if (OMSDKInitializer.wasOneTimeInitializationInvoked) {
                    Log.d(TAG, "skipping omsdk initialization as it was already attempted")
                } else {
                    // OMSDK warnings are sent to Snoopy through logSnoopyWarning, tagged with this
                    // siteId.
                    OMSDKInitializer.INSTANCE.initialize(featureManager, context, siteId, object: LogWarning {
                        override fun logWarning(siteId: String, description: String, statusCode: String) {
                            this@UnifiedPlayerSdk.logSnoopyWarning(siteId, description, statusCode)
                        }
                    })
                }

                // initPal may replace palLoaderWrapper, so the wrapper is handed to skyhighInit
                // only after initPal returns.
                initPal(context)
                skyhighInit.palLoaderWrapper = palLoaderWrapper

                /**
                 * initialize Cast SDK if cast is enabled
                 */
                initializeCastManager(context)

                /**
                 * report the OMSDK status in SapiMediaItemProviderConfig for debugging
                 */
                sapiMediaItemProviderConfig.om = OMSDKInitializer.INSTANCE.getOMStatus()

                /**
                 * Set the PlayerConfigFactory. This will configure the player with Oath Analytics.
                 */
                val config = OathVideoAnalyticsConfig.builder()
                        .setAppName(siteId)
                        .setHostName(featureManager.logVideoDirectUrl)
                        .build()
                // If the analytics config builder returns null, a null factory is set instead of
                // an analytics factory.
                PlayerRepository.INSTANCE.setPlayerConfigFactory(if (config == null) null else OathAnalyticsPlayerConfigFactory(config))
                // The settings below are written straight onto the shared default config object.
                val playerConfig = PlayerConfig.DEFAULT

                // enable crash manager logging if the feature is enabled and the crash manager is available
                playerConfig.isYCrashManagerEnabled = featureManager.isCrashManagerEnabled && isCrashManagerPresent()
                val workAroundDevices = featureManager.surfaceWorkaroundDeviceList
                playerConfig.surfaceWorkaroundDeviceList = workAroundDevices
                // Starts the NTP clock with the server list from the feature config.
                playerConfig.initializeNtpClock(context, featureManager.ntpServerList)
                playerConfig.w3ServerUrl = featureManager.w3sServiceUrl
                playerConfig.androidSyncOffsetMs = featureManager.androidSyncLatencyOffsetMs
                playerConfig.useServerSync = featureManager.useServerSync
                // Copied to a local so the null check and the call act on the same value.
                val localConfigListener = unifiedPlayerSdkConfigListener
                localConfigListener?.onSetupComplete()
                Log.d(TAG, "UnifiedPlayerSdk onCompleted finished")
            }
        }
    }

    /**
     * Create the OathAnalyticsPlayerConfigFactory
     */
    inner class OathAnalyticsPlayerConfigFactory(private val config: OathVideoAnalyticsConfig) : PlayerRepository.PlayerConfigFactory {

        /**
         * Holds the OathVideoAnalytics this factory last added; it is not updated when the player
         * already had one.
         */
        var oathVideoAnalytics: OathVideoAnalytics? = null

        /**
         * When onConfigurePlayer is called, this is setup to add an instance
         * of OathVideoAnalytics which listens for Telemetry events.
         */
        override fun onConfigurePlayer(player: VDMSPlayer, playerView: PlayerView) {
            // A new SnoopyManager is built for each configured player, on the shared background
            // handler.
            val snoopyManager = SnoopyManager(config, backgroundHandler)

            val listeners = player.telemetryListeners
            // Scans the player's telemetry listeners so that configuring the same player again
            // does not add a second OathVideoAnalytics.
            var hasAnalyticsSetup = false
            for (listener in listeners) {
                if (listener is OathVideoAnalytics) {
                    hasAnalyticsSetup = true
                    break
                }
            }
            if (!hasAnalyticsSetup) {
                oathVideoAnalytics = OathVideoAnalytics(config, null, snoopyManager)
                player.addTelemetryListener(oathVideoAnalytics)
            }
            if (OMSDKInitializer.INSTANCE.isOMSDKActive()) {
                configureOmsdkOnPlayer(player, playerView)
            }
            // Failures, including missing Comscore classes, are caught inside
            // possiblyConfigureComscoreOnPlayer.
            possiblyConfigureComscoreOnPlayer(player)
            playerView.initializeOpss(featureManager.isOPSSEnabled)
            playerView.showCastIconWhenCasting(featureManager.showCastIconWhenCasting())
            playerView.setOPSSPlayerConfigText(featureManager.debugInfo)
            // Uses oathVideoConfig, which init must have assigned before any player is configured.
            playerView.setOPSSContextConfigText(oathVideoConfig.debugInfo)
            // Adds an OathVideoAnalyticsCopy listener when the feature config enables analytics
            // through player telemetry.
            if (featureManager.isAnalyticsViaPlayerTelemetry) {
                val cautiousTelemetryListener = OathVideoAnalyticsCopy(config)
                player.addTelemetryListener(cautiousTelemetryListener)
            }
        }
    }

    /**
     * Initializes Nielsen analytics if it is enabled and the Nielsen app name and id are configured.
     * The Nielsen library is looked up by name first so that a missing library is only logged.
     */
    private fun initNielsen(analytics: AnalyticsConfig?) {
        // Needs four things: a config, Nielsen enabled, and a non-empty app name and app id;
        // otherwise it only logs.
        if (analytics != null && featureManager.isNielsenEnabled
                && !TextUtils.isEmpty(analytics.nielsenAppName) && !TextUtils.isEmpty(analytics.nielsenAppId)) {
            Log.d(TAG, "Initialize nielsenSdk")
            // A second call keeps the existing Nielsen instance.
            if (nielsenSdk == null) {
                try {
                    // A missing library shows up here as ClassNotFoundException, which the catch
                    // below handles, before NielsenAnalytics is referenced.
                    Class.forName("com.dratemex.mobile.client.android.nielsen.NielsenAnalytics")
                    nielsenSdk = NielsenAnalytics(
                            context.applicationContext,
                            NielsenParams.builder()
                                    .setAppId(analytics.nielsenAppId)
                                    .setAppName(analytics.nielsenAppName)
                                    .setAppVersion(analytics.nielsenAppVersion)
                                    .build(),
                            NoOpNielsenEventListener)
                    Log.d(TAG, "setup nielsen analytics " + nielsenSdk)
                } catch (exception: Exception) {
                    // A load failure is sent to Snoopy with event tag "36" and logged as an error,
                    // and nielsenSdk stays null.
                    logSnoopyWarning(siteId, "$exception Unable to load Nielsen", "36")
                    Log.w(TAG, "Unable to load Nielsen")
                    TinyLoggerBase.logE(TAG, "Nielsen sdk not initialized ", exception)
                }
            }
        } else {
            Log.d(TAG, "nielsen analytics not initialized")
        }
    }

    /**
     * Initializes PAL, if enabled.
     */
    fun initPal(context: Context) {
        // The elapsed time is logged only on the path that tries RealLoaderWrapper, through the
        // finally block.
        val startTime = System.currentTimeMillis()
        var palProcessComplete = false
        // PAL status values, following the code comments: 0 means not on the classpath, 2 means
        // present but disabled by config, 1 means loaded.
        try {
            Class.forName("com.yahoo.mobile.client.android.pal.RealLoaderWrapper")
        } catch (ignore: Exception) {
            // PAL is not in the classpath
            sapiMediaItemProviderConfig.pal = 0
            palProcessComplete = true
        }
        // When PAL is absent, this probe fails too, and the status stays 0 because palPresent
        // remains false.
        if (!featureManager.isPalAnalyticsEnabled) {
            var palPresent = false
            try {
                Class.forName("com.yahoo.mobile.client.android.pal.RealLoaderWrapper")
                palPresent = true
            } catch (ignore: Exception) {
                // PAL is not in the classpath
            }
            if (palPresent) {
                // PAL is present but disabled by the feature configuration
                sapiMediaItemProviderConfig.pal = 2
                palProcessComplete = true
            }
        }
        // Cases: absent sets pal to 0 and returns; present but disabled sets pal to 2 and returns;
        // present and enabled goes on to build the wrapper.
        if (palProcessComplete) {
            return
        }
        try {
            // If the constructor throws, palLoaderWrapper and the pal status keep their earlier
            // values, and a Snoopy warning with tag "40" is logged.
            palLoaderWrapper = RealLoaderWrapper(context)
            sapiMediaItemProviderConfig.pal = 1
        } catch (exception: Exception) {
            logSnoopyWarning(siteId, "$exception Unable to load PAL", "40")
            Log.w(TAG, "Unable to load PAL")
        } finally {
            val endTime = System.currentTimeMillis()
            Log.d(TAG, "init PAL time ms =" + (endTime - startTime))
        }
    }

    /**
     * Configure OMSDK onto the player.
     * @param player the player to create the ad session wrapper factories for
     * @param view the view used for the ad sessions
     */
    private fun configureOmsdkOnPlayer(player: VDMSPlayer?, view: View?) {
        // Returns early when OMSDK is inactive or there is no view.
        if (!OMSDKInitializer.INSTANCE.isOMSDKActive()) {
            return
        }
        if (view == null) {
            return
        }
        // Only VDMSPlayerImpl takes the OM-enabled provider; other players are skipped without
        // logging.
        if (player is VDMSPlayerImpl) {
            try {
                val provider = IsOMEnabledProviderImpl(featureManager)
                // The provider is set before the ad session wrapper factories are created for the
                // player and view.
                player.setIsOmEnabledProvider(provider)
                AdSessionWrapperFactory.createAdSessionWrapperFactory(player, view)
                ClientSideAdSessionWrapperFactory.createClientSideAdSessionWrapperFactory(player, view)
            } catch (e: Exception) {
                TinyLoggerBase.logE("UnifiedPlayerSdk", "error configuringOMSDKonPlayer", e)
            }
        }
    }

    /**
     * Reports false when touching YCrashManager raises ClassNotFoundException; the version value
     * itself is not used.
     */
    private fun isCrashManagerPresent(): Boolean {
        return try {
            val version = YCrashManager.SDK_VERSION_NUMBER
            true
        } catch (exception: ClassNotFoundException) {
            false
        }
    }

    /** Log a snoopy warning */
    private fun logSnoopyWarning(siteId: String, reason: String, eventTagVal: String) {
        // Every warning carries event tag key "V" and the site; the callers pass their own codes,
        // such as "28", "29", "36", "39" and "40".
        snoopyManager.logWarn(SnoopyManager.ParamBuilder.newInstance()
                .withParam(SnoopyManager.Params.EVENT_TAG_KEY, "V")
                .withParam(SnoopyManager.Params.SITE, siteId), eventTagVal, reason)
    }

    /**
     * Always throws IllegalArgumentException after logging, to Snoopy once snoopyManager exists
     * and to logcat before that.
     */
    @Throws(IllegalArgumentException::class)
    fun failWith(siteId: String, reason: String, errorCode: String) {
        if (::snoopyManager.isInitialized) {
            logSnoopyWarning(siteId, reason, errorCode)
        } else {
            Log.w(TAG, reason)
        }
        throw IllegalArgumentException(reason)
    }

    fun getNielsenAnalytics(): NielsenAnalytics? {
        // Null until initNielsen has created the Nielsen instance.
        return nielsenSdk as NielsenAnalytics?
    }

    /**
     * Initialize the SDK with the application, siteId and devType.
     */
    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    fun init(application: Application, siteId: String, devType: String, analyticsConfig: AnalyticsConfig?, unifiedPlayerSdkConfigListener: UnifiedPlayerSdkConfigListener? = null) {
        Log.e(TAG, "init called")
        // These three are stored even on a repeat call, so a later onComplete uses the newest
        // values.
        this.analyticsConfig = analyticsConfig
        context = application
        this.unifiedPlayerSdkConfigListener = unifiedPlayerSdkConfigListener
        // A repeat call after setup is done does not reconfigure anything; it notifies the new
        // listener right away and logs a warning.
        if (!isInitialized) {
            val warning = StringBuffer("Failed to load video with reason: ")
            if (TextUtils.isEmpty(devType)) {
                warning.append("Invalid devType: ")
                        .append(devType)
                // failWith throws, so an empty devType stops init before siteId is checked.
                // Example: devType "" gives "Failed to load video with reason: Invalid devType: "
                // with code "29".
                failWith(siteId, warning.toString(), "29")
            }
            if (TextUtils.isEmpty(siteId)) {
                warning.append("Invalid siteId: ")
                        .append(siteId)
                failWith(siteId, warning.toString(), "28")
            }
            // siteId is stored only after both checks have passed.
            this.siteId = siteId
            // configSetupListener given here is what later drives onComplete and the rest of the
            // setup.
            featureProvider = OathFeatureProvider(context.applicationContext, configSetupListener, "vsdk-android", "8.20.2")
            featureManager = FeatureManager(context.applicationContext, featureProvider, GoogleApiAvailability.getInstance())
            // Hooks crash logging up early, with whatever rate-limit config the feature manager
            // holds before config finishes.
            if (isCrashManagerPresent()) {
                val tinyLoggingConfig = featureManager.tinyRateLimitingLoggerConfig
                initTopLevelYCrashManagerExceptionHandling(TinyLoggerBase.INSTANCE, tinyLoggingConfig) { featureManager.isCrashManagerEnabled }
            }
            oathVideoConfig = OathVideoConfig(context.applicationContext, 1, featureManager)
            oathVideoConfig.setAppParameters(siteId, devType)
            val config = OathVideoAnalyticsConfig.builder()
                    .setAppName(siteId)
                    .setHostName(featureManager.logVideoDirectUrl)
                    .build()
            // Once this is set, failWith and logSnoopyWarning can send to Snoopy.
            snoopyManager = SnoopyManager(config, backgroundHandler)

            val packageName = context.applicationContext.packageName

            // On the first init this captures the no-op PAL wrapper; onComplete later hands over
            // the one from initPal.
            skyhighInit = SkyhighInit(context, featureManager, snoopyManager, oathVideoConfig, palLoaderWrapper)

            sapiMediaItemProviderConfig.init(featureManager, oathVideoConfig, "8.20.2", backgroundHandler, packageName, skyhighInit);
            sapiMediaItemProviderConfig.setSkyhighAdsDelegateResolverListener(skyhighInit)

            // SapiOkHttp is initialized from the media provider config after that config's init,
            // and its client is then shared with PlayerRepository.
            SapiOkHttp.init(SapiMediaItemProviderConfig.getInstance())
            PlayerRepository.INSTANCE.setOkHttpClient(SapiOkHttp.getInstance().client)
            sapiMediaItemProviderConfig.setBucketGroup(BucketGroup.PROD)
            sapiMediaItemProviderConfig.oathVideoConfig = oathVideoConfig

        } else {
            unifiedPlayerSdkConfigListener?.onSetupComplete()
            Log.w(TAG, String.format(Locale.US,
                "VideoSDK already initialized, trying to re-init with siteId=%s, devType=%s", siteId, devType))
        }
    }

    /**
     * Three cases: enabled and not yet initialized tries to initialize; already initialized only
     * logs; disabled logs a warning.
     */
    fun initializeCastManager(context: Context) {
        val cast = CastManager.castManagerInstance
        if (featureManager.isCastEnabled && !castInitialized) {
            // A false result leaves castInitialized false, so a later call can try again.
            castInitialized = cast.initialize(context, siteId)
            Log.d(TAG, """Tried to intialize cast manager. castInitialized: $castInitialized""")
        } else if (castInitialized) {
            Log.d(TAG, "cast manager already initialized")
        } else {
            Log.w(TAG, """cast manager not initialized isCastEnabled: ${featureManager.isCastEnabled}""")
        }
    }

    /**
     * Configure comscore onto the player.
     * @param player the player to attach comscore analytics to
     */
    fun possiblyConfigureComscoreOnPlayer(player: VDMSPlayer) {
        // Catches Throwable, so missing Comscore classes, which raise errors rather than
        // exceptions, are logged with tag "39" instead of propagating.
        try {
            if (featureManager.isNewComscoreImplEnabled) {
                val streamingAnalytics = StreamingAnalytics()
                // The ComscoreExtent is built with the player and StreamingAnalytics but not kept;
                // its errors are sent to Snoopy with tag "40".
                ComscoreExtent(player, streamingAnalytics, object : SnoopyEmitter{
                    override fun logSnoopyWarning(t: Throwable) {
                        this@UnifiedPlayerSdk.logSnoopyWarning(siteId, "$t Exception in ComscoreExtent", "40")
                    }

                })
            }
        } catch (exception: Throwable) {
            logSnoopyWarning(siteId, "$exception Unable to load Comscore analytics", "39")
            Log.w(TAG, "Comscore missing", exception)
        }
    }

    companion object {
        private const val TAG = "UnifiedPlayerSdk"

        const val RandomizedThrottlerBugPercentageBugLimit = 100 * 100

        /**
         * Created when the companion initializes; constructing it starts the background thread.
         */
        val instance = UnifiedPlayerSdk()
    }
}

/**
 * Routes TinyLoggerBase to YCrashManager. It sets a crash tag manager that forwards tags and
 * breadcrumbs, and adds a rate-limited listener that reports logged errors as handled exceptions.
 */
fun initTopLevelYCrashManagerExceptionHandling(tinyLoggerBase: TinyLoggerBase, config: TinyRateLimitingLoggerConfig,
                                               useYCrashManagerQuery: () -> Boolean = { true }) {
    tinyLoggerBase.clear()
    tinyLoggerBase.setCrashTagManager(object : CrashTagManager {
        override fun addTags(tags: Map<String, String>) {
            YCrashManager.addTags(tags)
        }

        override fun leaveBreadcrumb(breadcrumb: String?) {
            YCrashManager.leaveBreadcrumb(breadcrumb)
        }

        override fun leaveBreadcrumb2(breadcrumb: String?) {
            YCrashManager.leaveBreadcrumb2(breadcrumb)
        }

        override fun clearTags() {
            YCrashManager.clearTags()
        }
    })
    tinyLoggerBase.addListener(
            TinyRateLimitingLoggerListener(config, object : TinyLoggerListener {
                override fun logE(tag: String, msg: String, e: Throwable) {
                    // The query runs for each error, so a change to the crash manager flag takes
                    // effect without setting the logger up again.
                    if (useYCrashManagerQuery()) {
                        // thrown and caught, then reported as a handled exception
                        try {
                            throw UnifiedPlayerSDKTopLevelException(tag, msg, e)
                        } catch (t: UnifiedPlayerSDKTopLevelException) {
                            try {
                                // A failure while reporting is only written to logcat, so logE
                                // never throws back to its caller.
                                YCrashManager.logHandledException(t)
                            } catch (ex: Exception) {
                                Log.e("UnifiedPlayerSdk", "exception logging to YCrashManager", ex)
                            }
                        }
                    }
                }
            }))
}

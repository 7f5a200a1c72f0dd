/*
 * Holds a process-wide singleton that sets up the video SDK. init validates the app parameters,
 * builds the dependency component once, creates the SnoopyManager used for warnings, and registers
 * lifecycle, network, volume and display listeners that forward events to registered toolboxes.
 * Nielsen, OMSDK and crash-flag setup runs either directly in init, when the feature config has
 * already finished, or later from the config setup listener handed to CommonModule, and
 * isInitialized keeps the second path from repeating it. Weak maps link each container view to its
 * toolbox, and each toolbox to its builder and player. The inner OathAnalyticsPlayerConfigFactory
 * attaches analytics, OMSDK, Comscore and debug-overlay settings to each player the repository
 * configures.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.comscore.streaming.StreamingAnalytics;
import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.dratemex.mobile.client.android.HandlerExtensionsKt;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.comscore.ComscoreExtent;
import com.dratemex.mobile.client.android.comscore.SnoopyEmitter;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.nielsen.NielsenAnalytics;
import com.dratemex.mobile.client.android.nielsen.NielsenParams;
import com.dratemex.mobile.client.android.om.AdSessionWrapperFactory;
import com.dratemex.mobile.client.android.om.clientsideom.ClientSideAdSessionWrapperFactory;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.SapiMediaItemDelegate;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.RandomGenerator;
import com.dratemex.mobile.client.android.unifiedplayer.OMSDKInitializer;
import com.dratemex.mobile.client.android.unifiedplayer.ui.IsOMEnabledProviderImpl;
import com.dratemex.mobile.client.android.unifiedplayer.ui.UnifiedPlayerSdk;
import com.dratemex.mobile.client.android.videoconfig.AnalyticsConfig;
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureProvider;
import com.yahoo.mobile.client.android.OathVideoAnalytics;
import com.yahoo.mobile.client.android.OathVideoAnalyticsConfig;
import com.yahoo.mobile.client.android.OathVideoAnalyticsCopy;
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.callback.application.YToolboxActivityCallbacks;
import com.yahoo.mobile.client.android.yvideosdk.callback.application.YToolboxDisplayChangedReceiver;
import com.yahoo.mobile.client.android.yvideosdk.callback.application.YToolboxNetworkChangeReceiver;
import com.yahoo.mobile.client.android.yvideosdk.callback.application.YToolboxVolumeChangedReceiver;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.client.android.yvideosdk.component.DaggerYVideoSdkComponent;
import com.yahoo.mobile.client.android.yvideosdk.component.YVideoSdkComponent;
import com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions.YSystemClosedCaptionSupport;
import com.yahoo.mobile.client.android.yvideosdk.modules.CommonModule;
import com.yahoo.mobile.client.android.yvideosdk.modules.LightboxToolbarModule;
import com.yahoo.mobile.client.android.yvideosdk.modules.YVideoSdkAppModule;
import com.yahoo.mobile.client.android.yvideosdk.network.SapiService;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoOkHttp;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.contextual.client.ContextualManager;
import com.yahoo.mobile.client.android.yvideosdk.util.WeakCopyOnWriteList;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.logging.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton with a private constructor, so the only instance is INSTANCE and its background thread
 * starts when the class is loaded.
 */
public class YVideoSdk {

    /**
     * to indicate that app has not supplied any int value in context params
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Built eagerly at class load, so the constructor has already started the background thread
     * and set mConfigSetupListener before getInstance returns.
     */
    private static final YVideoSdk INSTANCE = new YVideoSdk();
    private static final String TAG = "YVideoSdk";
    /**
     * Static, so registerVSDKConfigProvider works before getInstance or init; a later call
     * replaces the earlier provider, and getVSDKConfigProvider reads it back.
     */
    private static FeatureProvider mClientConfigProvider;
    /**
     * Static but assigned in the constructor; buildComponentAndInject passes it to CommonModule,
     * which works because INSTANCE is built before any instance method can run.
     */
    private static FeatureProvider.ConfigSetupListener mConfigSetupListener;
    private static final RandomGenerator RANDOM_GENERATOR = new RandomGenerator();
    /**
     * Turns true only once the feature config is finished and setup has run; while it is false,
     * init runs its full block again.
     */
    private boolean isInitialized = false;

    /**
     * Null until initialize runs; initialize uses null as its "not yet built" test, and init reads
     * it to tell whether initialize already ran before the current call.
     */
    private OathVideoConfig mConfig;

    /**
     * A map of ViewGroups to their YVideoToolbox instances
     */
    private final WeakHashMap<ViewGroup, WeakReference<YVideoToolboxWithActivity>> mToolboxInstances;

    /**
     * A map of YVideoToolbox instances to their YVideoPlayerBuilder loader
     */
    private final WeakHashMap<YVideoToolboxWithActivity, YVideoPlayerBuilder> mToolboxLoaders;

    /**
     * A map of YVideoToolbox instances to their YVideoPlayer instances
     */
    private final WeakHashMap<YVideoToolboxWithActivity, YVideoPlayer> mToolboxPlayers;

    /**
     * A list of weak references to YVideoPlayer instances which require event forwarding from the
     * application
     */
    private final WeakCopyOnWriteList<YVideoToolbox> mManagedPlayers;
    /**
     * Looper and handler of mBackgroundLooperThread; initializeNielsenSdk posts its work here so
     * the analytics object is built off the calling thread.
     */
    private Looper mBackgroundLooper;
    private Handler mBackgroundHandler;

    /**
     * Created in initialize with the site passed there, rebuilt in init when initialize had run
     * earlier; logWarning drops warnings while it or the component is null.
     */
    private SnoopyManager snoopyManager;

    /**
     * Started in the constructor; HandlerThread.getLooper blocks until the thread's looper is
     * prepared, so the handler is never built on a null looper.
     */
    private final HandlerThread mBackgroundLooperThread = new HandlerThread("YVideoSDK Background", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Set by buildComponentAndInject or setComponent; the component getters below dereference it
     * directly, so they throw NullPointerException before it exists.
     */
    private YVideoSdkComponent mVideoSdkComponent;
    private LightboxToolbarModule lightboxToolbarModule;
    /**
     * Starts as a mutable empty list; registerContextualManagers replaces it with an unmodifiable
     * view of the caller's list.
     */
    private List<ContextualManager> contextualManagers = new ArrayList<>();
    /**
     * Typed as Object and filled in on the background thread by initializeNielsenSdk; stays null
     * if that setup is skipped or fails.
     */
    private Object nielsenAnalytics;
    /**
     * Overwritten on every init call before the isInitialized check, including calls that only log
     * a warning.
     */
    private AnalyticsConfig analyticsConfig;
    /**
     * Set by init when its block runs; used as the site for warnings and as the app name in
     * getOathVideoAnalyticsConfig().
     */
    private String siteId;

    /**
     * Starts the background looper thread and prepares the listener that finishes
     * initialization once the remote config is complete.
     */
    private YVideoSdk() {
        Log.d("XXX", "YVideoSDK constructor for" + YVideoSdk.this);
        mToolboxInstances = new WeakHashMap<>();
        mToolboxLoaders = new WeakHashMap<>();
        mToolboxPlayers = new WeakHashMap<>();
        mManagedPlayers = new WeakCopyOnWriteList<>();
        // The thread must be started before getLooper, which otherwise returns null for a thread
        // that is not alive.
        mBackgroundLooperThread.start();
        mBackgroundLooper = mBackgroundLooperThread.getLooper();
        mBackgroundHandler = new Handler(mBackgroundLooper);

        // Runs when the feature config reports completion and repeats the tail of init, so setup
        // still happens when the remote config arrives after init has returned.
        mConfigSetupListener = new FeatureProvider.ConfigSetupListener() {
            @Override
            public void onComplete() {
                Log.d("XXX", "YVideoSDK onCompleted entered. getFeatureManager().isConfigFinished()=" +
                        getFeatureManager().isConfigFinished() + " !isInitialized=" + !isInitialized);
                // isConfigFinished is rechecked rather than assumed from the callback, and
                // !isInitialized stops this from running when init already did the setup.
                if (getFeatureManager().isConfigFinished() && !isInitialized) {
                    // Set before the setup calls, so a later callback does not try them again even
                    // if one of them throws.
                    isInitialized = true;
                    initializeNielsenSdk(analyticsConfig);
                    initializeOMSDK();
                    // The flag on the default player config needs both the crash feature flag and
                    // the component's availability check, as getYCrashManagerAvailable combines
                    // them.
                    PlayerConfig.DEFAULT.setYCrashManagerEnabled(getYCrashManagerAvailable());
                }
            }
        };
    }

    private void assertExoplayerUpdates() {
    }

    /**
     * Assert that the mandatory fields siteId, devType and yvapId is valid
     *
     * @param siteId
     * @param yvapId
     * @param devType
     * @throws IllegalArgumentException
     */
    private void assertMandatoryFields(String siteId, int yvapId, String devType)
            throws IllegalArgumentException {
        // failWith throws, so checks stop at the first failing field in the order devType, siteId,
        // yvapId; e.g. empty devType and empty siteId report only devType with code "29".
        StringBuffer errString = new StringBuffer("Failed to load video with reason: ");
        if (TextUtils.isEmpty(devType)) {
            errString.append("Invalid devType: ").append(devType);
            failWith(siteId, errString.toString(), "29");
        }

        if (TextUtils.isEmpty(siteId)) {
            errString.append("Invalid siteId: ").append(siteId);
            failWith(siteId, errString.toString(), "28");

        }

        // A yvapId equal to DEFAULT_VALUE (0) means the app supplied none and is rejected; any
        // other value, negative included, passes.
        if (yvapId == DEFAULT_VALUE) {
            errString.append("Invalid yvapId: ").append(yvapId);
            failWith(siteId, errString.toString(), "26");
        }
    }

    /**
     * Global access to the YVideoSdk instance
     */
    public static YVideoSdk getInstance() {
        return INSTANCE;
    }

    /**
     * calls initializeOMSDKInTry() and catching any exceptions prevent crashes from any unexpected failures
     */
    private void initializeOMSDK() {
        // Any exception from OMSDK setup is logged and swallowed, so it cannot abort init or the
        // config setup listener.
        try {
            initializeOMSDKInTry();
        } catch (Exception e) {
            TinyLoggerBase.Companion.logE(TAG, "unexpected error initializing OMSDK", e);
        }
    }

    private void initializeOMSDKInTry() {
        Log.d(TAG, "Initializing OMSDK");
        OMSDKInitializer instance = OMSDKInitializer.Companion.getINSTANCE();
        // Once the shared initializer records that its one-time setup was attempted, later calls
        // return here without trying again.
        if (instance.getWasOneTimeInitializationInvoked()) {
            Log.d(TAG, "skipping omsdk initialization as it was already attempted");
            return;
        }
        // this::logWarning lets the initializer report warnings through the same SnoopyManager
        // path; component().getContext() needs the component to be built.
        instance.initialize(getFeatureManager(), component().getContext(), siteId, this::logWarning);
    }

    private void logWarning(String siteId, String msg, String errCode) {
        // Builds the default parameters for each warning: the event tag key and the site passed
        // in, not necessarily this.siteId.
        SnoopyManager.DefaultVideoParamProvider paramProvider = new SnoopyManager.DefaultVideoParamProvider() {
            @Override
            public SnoopyManager.ParamBuilder getDefaultParams() {
                SnoopyManager.ParamBuilder paramBuilder = SnoopyManager.ParamBuilder.newInstance()
                        .withParam(SnoopyManager.Params.EVENT_TAG_KEY, "V")
                        .withParam(SnoopyManager.Params.SITE, siteId);
                return paramBuilder;
            }
        };

        // Warnings are dropped silently while the component or SnoopyManager is missing, e.g. when
        // failWith is called before initialize.
        if (mVideoSdkComponent != null && getSnoopyManager() != null) {
            getSnoopyManager().logWarn(paramProvider.getDefaultParams(), String.valueOf(errCode), msg);
        }

    }

    /**
     * Writes only to the platform log; nothing is sent to SnoopyManager.
     */
    private void logWarningOnConsole(String msg) {
            Log.w(TAG, msg);
    }
    /**
     * Global registration for the client's {@link FeatureProvider}.
     *
     * @param provider
     */
    public static void registerVSDKConfigProvider(FeatureProvider provider) {
        mClientConfigProvider = provider;
    }

    /**
     * Sets YVIDEOSDK version
     */
    private void setYCMTags() {
        // Called from initialize right after the component is built, because
        // getYCrashManagerAvailable reads the feature manager and the component.
        if (getYCrashManagerAvailable()) {
            YCrashManager.setTag("vsdk-version", "8.20.2");
        }
    }


    /**
     * Whether the nielsen sdk should be initialized
     * @return true if nielsen sdk should be initialized, otherwise false.
     * @param config is AnalyticsConfig
     */
    private boolean shouldInitializeNielsenSdk(AnalyticsConfig config) {
        // All four must hold: Nielsen enabled by the feature flag, a config present, and a
        // non-empty app name and app id; the app version is not checked.
        return getFeatureManager().isNielsenEnabled() &&
                config != null &&
                !TextUtils.isEmpty(config.getNielsenAppName()) &&
                !TextUtils.isEmpty(config.getNielsenAppId());
    }

    public void buildComponentAndInject(Application application) {
        // Each call replaces the component; the constructor's config setup listener goes to
        // CommonModule so the feature config can call back when it finishes.
        mVideoSdkComponent = DaggerYVideoSdkComponent.builder()
                .yVideoSdkAppModule(new YVideoSdkAppModule(this, application))
                .commonModule(new CommonModule(mConfigSetupListener))
                .build();
    }

    /**
     * Cleans up the previous toolbox instance attached to a container.
     *
     * @param container
     */
    public void cleanupPreviousInstanceFrom(ViewGroup container) {
        // An unknown container or a toolbox already garbage-collected makes this a no-op, leaving
        // any stale map entries in place.
        WeakReference<YVideoToolboxWithActivity> toolboxWeakReference = mToolboxInstances.get(
                container);
        YVideoToolbox toolbox =
                toolboxWeakReference == null ? null : toolboxWeakReference.get();
        if (toolbox != null) {
            // The toolbox is destroyed first, then dropped from all three maps so no builder or
            // player is still reachable through these registrations.
            toolbox.destroy();
            mToolboxInstances.remove(container);
            mToolboxLoaders.remove(toolbox);
            mToolboxPlayers.remove(toolbox);
        }
    }

    public YVideoSdkComponent component() {
        // Null before buildComponentAndInject or setComponent.
        return mVideoSdkComponent;
    }

    /**
     * lets SDK initialize OMSDK on the player instance
     * playerView is passed to be able to create an OMID AdSession with that view
     * @param player player instance to attach listener to
     * @param playerView view to configure OMID Ad session with
     */
    public void configureOMSDKonPlayer(VDMSPlayer player, View playerView) {
        // Players configured while OMSDK is inactive, because setup was skipped, failed or has not
        // run yet, get no OMSDK configuration.
        if (!OMSDKInitializer.Companion.getINSTANCE().isOMSDKActive()) {
            return;
        }

        try {
            IsOMEnabledProviderImpl omEnabledProvider = new IsOMEnabledProviderImpl(
                    getFeatureManager());
            ((VDMSPlayerImpl) player).setIsOmEnabledProvider(omEnabledProvider);
            // Both the regular and the client-side ad session wrapper factories are created for
            // the same player and view.
            AdSessionWrapperFactory.createAdSessionWrapperFactory(player, playerView);
            ClientSideAdSessionWrapperFactory.Companion.createClientSideAdSessionWrapperFactory(player, playerView);
        } catch (Exception e) {
            // Failures are reported both as a SnoopyManager warning and as an error log with the
            // stack trace.
            logWarning(siteId, e.toString() + " Unable to configure OMSDK on player", "37");
            TinyLoggerBase.Companion.logE(TAG, "error configuring omsdk on player", e);
        }

    }

    /**
     * The warning is logged before throwing, so it is recorded even when the caller catches the
     * exception.
     */
    public void failWith(String siteId, String msg, String errCode) throws IllegalArgumentException {
        logWarning(siteId, msg, errCode);
        throw new IllegalArgumentException(msg);
    }

    /**
     * Backed by the thread started in the constructor, so it works before init.
     */
    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    public Looper getBackgroundLooper() {
        return mBackgroundLooper;
    }

    /**
     * Like the other component getters, this throws NullPointerException before the component is
     * built.
     */
    public CastPopoutManager getCastPopoutManager() { return mVideoSdkComponent.getCastPopoutManager(); }

    public YSystemClosedCaptionSupport getClosedCaptionSupport() {
        return mVideoSdkComponent.getClosedCaptionSupport();
    }

    @VisibleForTesting
    public OathVideoConfig getConfig() {
        return mConfig;
    }

    @Nullable
    public YVideoToolboxWithActivity getContainerToolbox(ViewGroup container) {
        // Returns null both for a container never registered and for a toolbox that has been
        // garbage-collected.
        WeakReference<YVideoToolboxWithActivity> toolboxWeakReference = mToolboxInstances.get(
                container);
        if (toolboxWeakReference != null) {
            return toolboxWeakReference.get();
        }
        return null;
    }

    public List<ContextualManager> getContextualManagers() {
        // May be the unmodifiable view set by registerContextualManagers, so callers should not
        // add to it.
        return contextualManagers;
    }

    public FeatureManager getFeatureManager() {
        // Every feature flag this class checks comes from here, so those paths all need the
        // component.
        return mVideoSdkComponent.getFeatureManager();
    }

    public LightboxToolbarModule getLightboxToolbarModule() {
        return lightboxToolbarModule;
    }

    @VisibleForTesting
    public WeakCopyOnWriteList<YVideoToolbox> getManagedPlayers() {
        return mManagedPlayers;
    }

    public SapiMediaItemDelegate getMediaItemDelegate() {
        // The delegate from the component is cast to SapiMediaItemDelegate; a custom component
        // supplying another type would throw ClassCastException.
        return (SapiMediaItemDelegate) mVideoSdkComponent.getMediaItemDelegate();
    }

    @Deprecated
    public SapiService getNetworkHelper() {
        return mVideoSdkComponent.getNetworkHelper();
    }

    public Object getNielsenAnalytics() {
        return nielsenAnalytics;
    }

    /**
     * Method to build OathVideoAnalyticsConfig object for the given app name
     *
     * @return OathVideoAnalyticsConfig object
     */
    public OathVideoAnalyticsConfig getOathVideoAnalyticsConfig(String appName) {
        // The host comes from the feature config's log URL, so the component must exist; appName
        // is used as given.
        return OathVideoAnalyticsConfig.builder()
                .setAppName(appName)
                .setHostName(getFeatureManager().getLogVideoDirectUrl())
                .build();
    }

    /**
     * Method to build OathVideoAnalyticsConfig object for the current siteId
     *
     * @return OathVideoAnalyticsConfig object
     */
    public OathVideoAnalyticsConfig getOathVideoAnalyticsConfig() {
        // Uses this.siteId, which is null until init has run its block.
        return getOathVideoAnalyticsConfig(siteId);
    }

    public PopOutManager getPopOutManager() { return mVideoSdkComponent.getPopOutManager(); }

    public SnoopyManager getSnoopyManager() {
        return snoopyManager;
    }

    public YVideoPlayerBuilder getToolboxBuilder(YVideoToolboxWithActivity toolbox) {
        // Returns null if nothing was registered for this toolbox or the weak key has been
        // collected.
        return mToolboxLoaders.get(toolbox);
    }

    public YVideoPlayer getToolboxPlayer(YVideoToolboxWithActivity toolbox) {
        // Returns null if nothing was registered for this toolbox or the weak key has been
        // collected.
        return mToolboxPlayers.get(toolbox);
    }

    public FeatureProvider getVSDKConfigProvider() {
        return mClientConfigProvider;
    }

    @Nullable
    public VideoCacheManager getVideoCacheManager() {
        return mVideoSdkComponent.getVideoCacheManager();
    }

    @Deprecated
    public YVideoOkHttp getVideoOkHttp() {
        return mVideoSdkComponent.getVideoOkHtttp();
    }

    public boolean getYCrashManagerAvailable() {
        // When the feature flag is off, the component's availability check is never consulted.
        if (!getFeatureManager().isCrashManagerEnabled())
            return false;
        return mVideoSdkComponent.getIsYCrashManagerAvailable();
    }

    public YVideoErrorCodes getYVideoErrorCodes() {
        return mVideoSdkComponent.getYVideoErrorCodes();
    }

    /**
     * Initializes the YVideoSDK.
     *
     * @param application     application context
     * @param siteId          playbackSiteId
     * @param yvapId          algorithmId
     * @param devType         deviceType
     * @param analyticsConfig analytics configuration settings
     * @throws IllegalArgumentException thrown when siteId or yvapId is not a valid input
     * @deprecated Use {@link #init(Application, String, int, String, AnalyticsConfig, UnifiedPlayerSdk.UnifiedPlayerSdkConfigListener)} instead.
     */
    @Deprecated
    public void init(Application application, String siteId, int yvapId,
                     String devType, AnalyticsConfig analyticsConfig) throws IllegalArgumentException {
        // Delegates with a null config listener.
        init(application, siteId, yvapId, devType, analyticsConfig, null);
    }

    /**
     * Initializes the YVideoSDK.
     *
     * @param application     application context
     * @param siteId          playbackSiteId
     * @param yvapId          algorithmId
     * @param devType         deviceType
     * @param analyticsConfig analytics configuration settings
     * @param configListener  listener to retreive initialization results
     * @throws IllegalArgumentException thrown when siteId or yvapId is not a valid input
     */
    public void init(Application application, String siteId, int yvapId,
                     String devType, @Nullable AnalyticsConfig analyticsConfig, @Nullable UnifiedPlayerSdk.UnifiedPlayerSdkConfigListener configListener) throws
            IllegalArgumentException {

        // Kept for the config setup listener in case the remote config completes later
        this.analyticsConfig = analyticsConfig;

        // The block runs while isInitialized is false; that flag turns true only when the feature
        // config has finished, so a second init made before then runs the block again.
        if (!isInitialized == true) {
            // The time from here to the end of the block is recorded as VideoSdkInit, in
            // milliseconds of elapsed realtime.
            long startTime = SystemClock.elapsedRealtime();
            // Captured before initialize, so it is true only when initialize ran before this call
            // (e.g. through the test-only init) and will skip its work now.
            boolean alreadyInitialized = mConfig != null;
            this.siteId = siteId;
            // The unified player SDK is initialized with the same site, device type, config and
            // listener before local setup.
            UnifiedPlayerSdk.Companion.getInstance().init(application, siteId, devType, analyticsConfig, configListener);

            // Builds the component, config and SnoopyManager on the first call; does nothing if
            // mConfig already exists.
            initialize(application, siteId, yvapId, devType);
            // Validation runs after initialize, so the component and SnoopyManager exist and
            // failWith can log the warning before throwing.
            assertMandatoryFields(siteId, yvapId, devType);
            assertExoplayerUpdates();
            // When initialize was skipped, the existing config and SnoopyManager hold earlier
            // parameters, so both are rebuilt with this call's values.
            if (alreadyInitialized) {
                setAppConfiguration(siteId, yvapId, devType);
                snoopyManager = new SnoopyManager(getOathVideoAnalyticsConfig(siteId));
            }

            // If the feature config is already finished, setup runs now; otherwise the config
            // setup listener runs it when the config completes.
            if (getFeatureManager().isConfigFinished()) {
                isInitialized = true;
                initializeNielsenSdk(analyticsConfig);
                initializeOMSDK();
                PlayerConfig.DEFAULT.setYCrashManagerEnabled(getYCrashManagerAvailable());
            }
            // Replaces any LightboxToolbarModule registered before init with one built from an
            // empty list.
            lightboxToolbarModule = new LightboxToolbarModule(new ArrayList<>());
            PerformanceUtil.setExtraCustomParams("VideoSdkInit", SystemClock.elapsedRealtime() - startTime);
        } else {
            // Locale.US keeps the %d formatting independent of the device locale.
            logWarningOnConsole(String.format(Locale.US,"VideoSDK already initialized, trying to re-init with siteId=%s, yvapId=%d, devType=%s", siteId, yvapId, devType));
        }
    }

    /**
     * Initializes the YVideoSDK.
     *
     * @param application application context
     * @param siteId      playbackSiteId
     * @param yvapId      algorithmId
     * @param devType     deviceType
     * @throws IllegalArgumentException thrown when siteId or yvapId is not a valid input
     * @deprecated Use {@link #init(Application, String, int, String, AnalyticsConfig, UnifiedPlayerSdk.UnifiedPlayerSdkConfigListener)} instead.
     */
    @Deprecated
    public void init(Application application, String siteId, int yvapId, String devType)
            throws IllegalArgumentException {
        // A null analyticsConfig makes initializeNielsenSdk skip Nielsen setup.
        init(application, siteId, yvapId, devType, null);
    }

    @VisibleForTesting
    public void init(Application application) {
        // Builds the component and config with a fixed site and yvapId 0 without validation; a
        // later init then takes the alreadyInitialized path.
        initialize(application,"testSite", 0, null);
    }


    @VisibleForTesting
    public void initialize(Application application, String siteId, int yvapId,
                    String devType) {
        // this should only be called once
        if (mConfig == null) {
            // The component comes first, because setYCMTags, the feature manager and the popout
            // managers below all read it.
            buildComponentAndInject(application);
            setYCMTags();
            Context context = application.getApplicationContext();
            mConfig = new OathVideoConfig(context, 1, getFeatureManager());
            mConfig.setAppParameters(siteId, yvapId, devType);
            // Uses the siteId argument rather than this.siteId, which the test-only init never
            // sets.
            snoopyManager = new SnoopyManager(OathVideoAnalyticsConfig.builder().setAppName(siteId)
                    .setHostName(getFeatureManager().getLogVideoDirectUrl()).build());
            // The callbacks receive references to the live toolbox maps, so they act on
            // registrations made after this point.
            application.registerActivityLifecycleCallbacks(new YToolboxActivityCallbacks(
                    mToolboxInstances,
                    mToolboxLoaders,
                    mToolboxPlayers
            ));
            // Network, volume and display changes are forwarded through receivers built over
            // mManagedPlayers, the list filled by registerPlayer.
            application.registerReceiver(
                    new YToolboxNetworkChangeReceiver(mManagedPlayers.iteratorStrong()),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            application.registerReceiver(
                    new YToolboxVolumeChangedReceiver(mManagedPlayers.iteratorStrong()),
                    new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            DisplayManager displayManager;
            // The null handler passed to registerDisplayListener means display callbacks arrive on
            // the calling thread's looper.
            displayManager = (DisplayManager) application.getApplicationContext().getSystemService("display");
            displayManager.registerDisplayListener(new YToolboxDisplayChangedReceiver(mManagedPlayers.iteratorStrong()), null);
            // Both popout managers also follow activity lifecycle, and come from the component
            // built above.
            application.registerActivityLifecycleCallbacks(component().getPopOutManager());
            application.registerActivityLifecycleCallbacks(component().getCastPopoutManager());
        }
    }

    /**
     * Initializes Cast for SDK.
     *
     */
    public void initializeCastManager(Context context) {
        // A null CastManager skips cast setup entirely.
        CastManager castManager = CastManager.getInstance();
        // Cast setup needs a manager without a cast context, the cast feature flag, and
        // castInitialized still false; the flag is set before initialize, so this runs at most
        // once per SDK instance.
        if (castManager != null && !castManager.hasCastContext() && getFeatureManager().isCastEnabled() && !castInitialized) {
            Log.d(TAG, "Initialize cast");
            this.castInitialized = true;
            castManager.initialize(context);
        }
    }

    /**
     * Set only in initializeCastManager, before castManager.initialize runs, so a failing
     * initialize is not attempted again.
     */
    private boolean castInitialized;
    public void initializeNielsenSdk(AnalyticsConfig analyticsConfig) {

        if (analyticsConfig != null && shouldInitializeNielsenSdk(analyticsConfig)) {
            // Construction is posted to the background handler, so this returns before the object
            // exists and getNielsenAnalytics may return null for a while.
            HandlerExtensionsKt.safePost(getBackgroundHandler(), new SafeRunnable() {
                @Override
                public void safeRun() {
                    Log.d(TAG, "Initialize nielsenSdk");

                    // Checked on the background thread, where posts on one handler run in order,
                    // so several queued calls build only one instance.
                    if (nielsenAnalytics == null) {
                        try {
                            // Class.forName throws a catchable ClassNotFoundException when the
                            // class is absent, which the catch reports with code "36" instead of
                            // crashing.
                            Class.forName("com.dratemex.mobile.client.android.nielsen.NielsenAnalytics");
                            nielsenAnalytics = new NielsenAnalytics(mVideoSdkComponent.getContext(),
                                    NielsenParams.builder()
                                            .setAppId(analyticsConfig.getNielsenAppId())
                                            .setAppName(analyticsConfig.getNielsenAppName())
                                            .setAppVersion(analyticsConfig.getNielsenAppVersion())
                                            .build(),
                                    new NielsenAnalytics.EventListener() {

                                        @Override
                                        public void onEvent(Map<String, String> data) {
                                            // Events are only written to the debug log.
                                            Log.d(TAG, "Nielsen: " + data.toString());
                                        }
                                    });
                        } catch (Exception e) {
                            logWarning(siteId, e.toString() + " Unable to load Nielsen", "36");
                            logWarningOnConsole("Unable to load Nielsen");
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "nielsen analytics not initialized");
        }
    }

    /**
     * Creates and initializes a YVideoPlayerBuilder based on an InputOptions instance
     */
    public YVideoPlayerBuilder loadVideoWithInputOptions(InputOptions inputOptions) {
        return new YVideoPlayerBuilder(this, inputOptions);
    }

    /**
     * Creates and initializes a YVideoPlayerBuilder based on an YVideoState instance
     */
    public YVideoPlayerBuilder loadVideoWithState(@NonNull YVideoState state, String siteId) {
        // The siteId given here goes to the builder with the state, independent of this.siteId.
        return new YVideoPlayerBuilder(this, state, siteId);
    }

    public void possiblyConfigureComscoreOnPlayer(VDMSPlayer player) {
        try {
            // The ComscoreExtent is only constructed with the player and is not kept in a field
            // here.
            if (getFeatureManager().isNewComscoreImplEnabled()) {
                new ComscoreExtent(player, new StreamingAnalytics(), new SnoopyEmitter() {
                    @Override
                    public void logSnoopyWarning(@NotNull Throwable error) {
                        logWarning(siteId, error.toString() + " Exception in ComscoreExtent", "40");
                    }

                });
            }
        } catch (Throwable th) {
            logWarning("", th.toString() + " Unable to load Comscore analytics", "39");
            Log.w(TAG, "Comscore missing", th);
        }
    }

    @SuppressWarnings("unused")
    public void registerContextualManagers(List<ContextualManager> contextualManagers) {
        // Collections.unmodifiableList is a view, so later changes the caller makes to its own
        // list still show through.
        this.contextualManagers = Collections.unmodifiableList(contextualManagers);
    }

    public void registerLightboxToolbarModule(LightboxToolbarModule lightboxToolbarModule) {
        this.lightboxToolbarModule = lightboxToolbarModule;
    }

    public void registerPlayer(YVideoToolbox player) {
        // Removing before adding keeps a toolbox registered twice from appearing twice in the
        // list.
        mManagedPlayers.removeStrong(player);
        mManagedPlayers.addStrong(player);
    }

    public void registerToolboxLoader(
            YVideoToolboxWithActivity toolbox,
            YVideoPlayerBuilder loadee
    ) {
        // The toolbox key is weak, but the map holds the builder strongly while the toolbox lives.
        mToolboxLoaders.put(toolbox, loadee);
    }

    public void registerToolboxPlayer(YVideoToolboxWithActivity toolbox, YVideoPlayer player) {
        // The toolbox key is weak, but the map holds the player strongly while the toolbox lives.
        mToolboxPlayers.put(toolbox, player);
    }

    /**
     * Registers the toolbox for its container and adds it to the players that receive
     * application events
     */
    public void registerToolboxWith(ViewGroup container, YVideoToolboxWithActivity toolbox) {
        // The container key is weak and the toolbox sits in a WeakReference, so this map keeps
        // neither alive; registerPlayer then adds the toolbox to the list that receives
        // application events.
        mToolboxInstances.put(container, new WeakReference<>(toolbox));
        registerPlayer(toolbox);
    }

    public void setAppConfiguration(String siteId, int yvapId, String devType) {
        // Needs mConfig; called before initialize it throws NullPointerException.
        mConfig.setAppParameters(siteId, yvapId, devType);
    }

    /**
     * You can assign a custom YVideoSdkComponent for Dependency Injection.
     */
    @VisibleForTesting
    public void setComponent(YVideoSdkComponent component) {
        // Replacing the component after initialize does not rebuild config or listeners, because
        // mConfig is already set.
        mVideoSdkComponent = component;
    }

    @VisibleForTesting
    public void setConfig(OathVideoConfig config) {
        mConfig = config;
    }

   /**
     * Sets Oath Player UI Analytics Config
     * This config must be set before the player has been instantiated
     *
     * @param oathVideoAnalyticsConfig OathVideoAnalyticsConfig object
     */
    public void setOathPlayerUiAnalytics(@Nullable OathVideoAnalyticsConfig oathVideoAnalyticsConfig) {
        // Null is passed through to the repository instead of being wrapped in a factory.
        if (oathVideoAnalyticsConfig == null) {
            PlayerRepository.INSTANCE.setPlayerConfigFactory(null);
        } else {
            PlayerRepository.INSTANCE.setPlayerConfigFactory(new OathAnalyticsPlayerConfigFactory(oathVideoAnalyticsConfig));
        }
    }

    /**
     * Whether to allow concurrent (multiple videos) playback at the same time.
     *
     * @param allowConcurrentPlayback true to allow concurrent playback,
     *                                false to only allow one active player instance at a time.
     */
    public void setPlayerUiConcurrentVideoPlayback(boolean allowConcurrentPlayback) {
        PlayerRepository.INSTANCE.setAllowConcurrentVideoPlayback(allowConcurrentPlayback);
    }

    @VisibleForTesting
    public void setSnoopyManager(SnoopyManager manager) {
        snoopyManager = manager;
    }

    public void unregisterPlayer(YVideoToolbox player) {
        // Only removes the toolbox from the event list; the toolbox maps keep their entries until
        // cleanupPreviousInstanceFrom or garbage collection.
        mManagedPlayers.removeStrong(player);
    }

    /**
     * An inner class, so it reads the enclosing SDK's feature manager and mConfig each time a
     * player is configured and uses their current values.
     */
    public class OathAnalyticsPlayerConfigFactory implements PlayerRepository.PlayerConfigFactory {

        private final OathVideoAnalyticsConfig config;

        /**
         * Private, so only setOathPlayerUiAnalytics creates it.
         */
        private OathAnalyticsPlayerConfigFactory(OathVideoAnalyticsConfig config) {
            this.config = config;
        }

        @Override
        public void onConfigurePlayer(VDMSPlayer player, PlayerView playerView) {
            // Runs in order: analytics listener, OMSDK, Comscore, then overlay settings; OMSDK and
            // Comscore catch their own failures, so the overlay setup still runs.
            player.addTelemetryListener(new OathVideoAnalytics(config));
            configureOMSDKonPlayer(player, playerView);
            possiblyConfigureComscoreOnPlayer(player);
            playerView.initializeOpss(getFeatureManager().isOPSSEnabled());
            playerView.setOPSSPlayerConfigText(getFeatureManager().getDebugInfo());
            // Needs mConfig, so configuring a player before initialize throws here.
            playerView.setOPSSContextConfigText(mConfig.getDebugInfo());

            // A second listener of the copy type, sharing the same config, is added only when the
            // telemetry feature flag is on.
            if(getFeatureManager().isAnalyticsViaPlayerTelemetry()) {
                player.addTelemetryListener(new OathVideoAnalyticsCopy(config));
            }
        }
    }
}

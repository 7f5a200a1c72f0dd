/*
 * Coordinates the SDK's public experience flow on the main thread. A check call parses or loads an
 * experience's JSON, keeps it in the store if the device can show one of its modes, and records a
 * PrefetchState for that key. A prefetch call then downloads the experience's assets through
 * AssetFetcherService, with a PrefetchRequest as the listener. Launch and fragment calls open the
 * experience once it has been prefetched. Listener callbacks and future completions are posted to
 * the main looper. prefetchRequests and prefetchStates, keyed by experience key (the URL for URL
 * checks), tie check, prefetch, cancel and launch together, so a launch needs an earlier check for
 * the same key.
 */
package com.mellabex.arsdk.api

import android.annotation.TargetApi
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.ar.sceneform.utilities.AndroidPreconditions
import com.mellabex.arsdk.core.ARExperience
import com.mellabex.arsdk.core.ActivityTransitions
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AssetFetcherService
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DeviceCapabilitiesService
import com.mellabex.arsdk.core.DeviceCapabilitiesService.AvailabilityState
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceService
import com.mellabex.arsdk.core.ExperienceVersion
import com.mellabex.arsdk.core.ExperiencesLoadedEvent
import com.mellabex.arsdk.core.ExperiencesPrefetchedEvent
import com.mellabex.arsdk.core.Futures
import com.mellabex.arsdk.core.Logger
import com.mellabex.arsdk.core.SafeUnregisterRunnable
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.ValidatorService
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics
import com.mellabex.arsdk.ui.DependentLoadingExperienceActivity
import com.mellabex.arsdk.ui.ExperienceActivity
import java.util.concurrent.CompletableFuture

/** Implementation of [RYOTARExperienceProvider]. */
@TargetApi(24)
class ARExperienceProvider(
  context: Context,
  listener: RYOTARExperienceProviderListener
) : RYOTARExperienceProvider
{
  // The application context is kept rather than the passed one, so the provider holds no Activity;
  // it is used for the local broadcasts below.
  private val applicationContext = context.applicationContext
  // Every service below is resolved from this locator, and the init block also registers the
  // provider in it.
  private var serviceLocator: ServiceLocator = DebugLog.serviceLocatorFor(context.applicationContext)

  // The store holds loadedExperiences and prefetchedExperiences; the check and download paths fill
  // them, and the prefetch, fragment and launch paths read them.
  private val store: Store<AppState> by serviceLocator.get()
  // The logger is looked up directly in the services map, cast, and tagged with the class name for
  // its log lines.
  internal val logger: Logger =
    (serviceLocator.services[Logger::class.java] as Logger).tagged(javaClass.simpleName)
  private val deviceCapabilitiesService: DeviceCapabilitiesService by serviceLocator.get()
  private val experienceService: ExperienceService by serviceLocator.get()
  private val validatorService: ValidatorService by serviceLocator.get()
  private val assetFetcherService: AssetFetcherService by serviceLocator.get()

  /** Set once [destroy] has been called; the provider then rejects further requests. */
  private var destroyRequested = false

  /** Handler on the main thread that future completions and listener callbacks are posted to. */
  private val mainHandler = Handler(Looper.getMainLooper())
  // Every call to the caller's listener goes through this holder's handler, so callbacks reach it
  // on the main thread whichever thread produced them.
  private val listenerHolder = MainThreadHolder(listener, mainHandler)
  // Holds the active asset downloads by experience key. prefetchARExperienceAssets adds entries
  // and cancels remove them. An entry's presence sends launch into the loading-screen path.
  private val prefetchRequests = mutableMapOf<String, PrefetchRequest>()
  // Holds the results of availability checks, keyed by experience key or URL. An entry is created
  // when a check starts and marked when it finishes. Launch requires one when no download is
  // active.
  private val prefetchStates = mutableMapOf<String, PrefetchState>()
  // Set only when the listener implements the extended interface; it receives the cached-assets
  // and JSON-fetched callbacks.
  private var extendedSafeListener: MainThreadHolder<ExtendedRYOTARExperienceProviderListener>?
      = null

  /** Holds a listener together with the handler its callbacks are posted on. */
  class MainThreadHolder<T>(val value: T, val handler: Handler)

  /** Tracks one asset prefetch and receives its callbacks from [AssetFetcherService]. */
  inner class PrefetchRequest(
    val experienceKey: String,
    val future: CompletableFuture<Pair<String, MarqueeAsset?>>,
    val experienceUid: String,
    val userInfo: Any?
  ) : AssetFetcherService.PrefetchListener {
    /**
     * Set by onCancelled; a download completion that arrives afterwards is only logged as
     * cancelled and then dropped.
     */
    var cancelled = false
    /**
     * Turned on when a launch is waiting on this request. onProgress then broadcasts to the
     * loading screen, and a new prefetch for the same key returns early.
     */
    var broadcastProgress = false
    var launched = false
    var failure: Throwable? = null // A cause of future's early completion.

    /**
     * Records the error so launch can rethrow it, fails the future and tells the listener. Both
     * posts land on the main looper in that order.
     */
    fun onFatalError(error: Throwable) {
      failure = error
      mainHandler.post { future.completeExceptionally(error) }
      listenerHolder.handler.post { listenerHolder.value.arExperienceDidReturnError(this@ARExperienceProvider, experienceKey, error, userInfo) }
      ARMetrics.logEvent(AREventType.arNoValidExperienceDownloaded, false, experienceUid)
    }

    override fun onCancelled() {
      // The future is cancelled later on the main looper, while the flag is set at once on the
      // calling thread.
      mainHandler.post { future.cancel(true) }
      cancelled = true
    }

    override fun onAssetDownloadError(assetUrl: String, error: Throwable) {
      ARMetrics.logEvent(
        AREventType.arAssetDownloadError,
        false,
        experienceUid,
        mapOf("asset_url" to assetUrl, "error_desc" to error.localizedMessage))
    }

    override fun onProgress(
      experienceURL: String,
      experienceId: String,
      downloadInfo: ExperienceDownloadInfo
    ) {
      // The TASK_ID is this request's hashCode, the same taskId that launch hands to the loading
      // screen, so that screen can match these progress intents to its request.
      if (broadcastProgress) {
        val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        val progressIntent =
          Intent("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROGRESS")
        progressIntent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID",
          hashCode())
        progressIntent.putExtra(
          "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_URL",
          experienceURL)
        progressIntent.putExtra(
          "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_UID",
          experienceId)
        progressIntent.putExtra(
          "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROGRESS_VALUE",
          downloadInfo.currentProgress)
        broadcastManager.sendBroadcast(progressIntent)
      }

      // Progress reaches the listener whether or not a loading screen is listening.
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidUpdateDownloadProgress(this@ARExperienceProvider, experienceKey, downloadInfo, userInfo)
      }
    }

    override fun onCachedAssetsCheckCompleted(
      experienceEntity: ARExperience,
      isAnyAssetNotFound: Boolean
    ) {
      // The flag is inverted: the extended listener gets true only when every asset was found in
      // the cache.
      extendedSafeListener?.let { holder ->
        holder.handler.post {
          holder.value.arAssetsCachedCheckCompleted(
            this@ARExperienceProvider, experienceEntity, !isAnyAssetNotFound)
        }
      }
    }

    override fun onRequiredAssetDownloadsCompleted(experiences: List<ARExperience>) {
      // Cancels any concurrent requests coming from a different caller thread.
      if (cancelled) {
        ARMetrics.logEvent(AREventType.arDownloadCanceled, true, experienceUid)
        return
      }

      // At most one experience is fetched per request.
      if (experiences.size > 1 && DebugLog.assertionsEnabled) {
        throw AssertionError("[ARSDK] Assertion failed")
      }

      // Validation drops experiences that have no valid mode, logging each issue and each dropped
      // mode along the way.
      val validExps = experiences.filter { exp ->
        val check = validatorService.validate(exp)
        check.issues.forEach { logger.warn(it.toString()) }
        check.invalidModes.forEach {
          logger.warn("Mode was invalid and will not be available: $it" )
        }
        if (!check.isValid) {
          logger.warn("Experience ${exp.uid} did not have any valid modes and will " +
            "not be available")
        }
        check.isValid
      }

      val marqueeAssets = mutableMapOf<String, MarqueeAsset>()
      var hasUnavailableExperience = false
      // An experience survives only if it has grouped modes, at least one device-available mode
      // and a buildable marquee asset, and, unless AR is optional, AR is not Unavailable. A
      // marquee failure reports a fatal error at once, so that error can fire before the AR check
      // for the same experience.
      val availableExperiences = validExps.filter { exp ->
        val groupedMode = exp.groupedModes()
        if (groupedMode.isEmpty())
          return@filter false
        val availableModes = filterAvailableModes(groupedMode)
        if (availableModes.isEmpty())
          return@filter false
        val asset = try {
          buildMarqueeAsset(exp, availableModes.toList())
        }
        catch (e: ExperienceProviderError) {
          onFatalError(e)
          return@filter false
        }
        // Experiences that need AR are skipped when AR is unavailable on the device.
        if (!exp.isArOptional && deviceCapabilitiesService.checkAvailability() == AvailabilityState.Unavailable) {
          hasUnavailableExperience = true
          return@filter false
        }
        // Assets are keyed by experience uid, so a repeated uid keeps the last asset built.
        marqueeAssets[asset.experienceUid] = asset
        true
      }
      // Dispatching the kept experiences is what lets createFragment and prepareARExperienceIntent
      // find them in prefetchedExperiences later.
      store.dispatch(ExperiencesPrefetchedEvent(availableExperiences))
      ARMetrics.logEvent(AREventType.arDownloadEnd, false, experienceUid)

      // With nothing kept, the flag picks the error: NoSupportedExperiencesError if an experience
      // was dropped at the AR step, otherwise NoValidExperienceFoundError. The future is then
      // already failed, so the completion posted below has no effect, because a CompletableFuture
      // completes only once. The listener still gets a finish callback with a null asset.
      if (marqueeAssets.isEmpty()) {
        if (hasUnavailableExperience) {
          onFatalError(ExperienceProviderError.NoSupportedExperiencesError())
        } else {
          onFatalError(ExperienceProviderError.NoValidExperienceFoundError())
        }
      }
      // A normal completion pairs the key with the first marquee asset; launch reads this pair to
      // build the experience intent.
      mainHandler.post {
        future.complete(experienceKey to marqueeAssets.values.firstOrNull())
      }
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidFinishPrefetching(this@ARExperienceProvider, experienceKey, marqueeAssets.values.firstOrNull(), userInfo)
      }
      // Once destroy has been requested, unregistering is queued on the main looper after the
      // completion and listener posts above, so it runs only after they have been delivered.
      if (destroyRequested)
        Handler(Looper.getMainLooper()).post(SafeUnregisterRunnable(this@ARExperienceProvider))
    }
  }

  /**
   * State of an experience check. This is used for when a launch request arrives prior to the
   * completion of the asset prefetch.
   */
  class PrefetchState {
    /**
     * Set when the finished check kept no usable experience; a later launch then throws
     * ExperienceNotFoundException.
     */
    var notFound = false
    /**
     * True when the check kept an experience with at least one available mode.
     */
    var prefetchComplete = false
    /**
     * Set by a launch that arrives before the check finishes, so the check's completion starts
     * prefetchAndLaunch. Cancelling a prefetch clears it.
     */
    var launchPending = false
    /**
     * Launch arguments saved for prefetchAndLaunch; launch sets context together with
     * launchPending, so it is present whenever that flag is.
     */
    var context: Context? = null
    var requestCode: Int? = null
  }

  init {
    // The constructor must run on the main thread, as the public entry points must.
    AndroidPreconditions.checkUiThread()
    logger.info("ARSDK version: 3.12.0 (1) #26816468")
    // Registered in the locator; destroy and a late download completion later post a
    // SafeUnregisterRunnable with this provider.
    serviceLocator.register(this)
    // The availability result is discarded here; every later use queries it again.
    deviceCapabilitiesService.checkAvailability()
    // Only an extended listener receives the cached-assets and JSON-fetched callbacks.
    if (listener is ExtendedRYOTARExperienceProviderListener)
      extendedSafeListener = MainThreadHolder(listener, mainHandler)
  }

  // Safe to call more than once: only the first call cancels the downloads and schedules the
  // unregister.
  internal fun destroy() {
    if (destroyRequested)
      return
    // Cancels any prefetches that are still ongoing.
    cancelAllARExperiencesAssetPrefetch()
    destroyRequested = true
    // Posting defers the unregister to a later main-looper turn, after callbacks that are already
    // queued.
    Handler(Looper.getMainLooper()).post(SafeUnregisterRunnable((this)))
  }

  override fun cancelARExperienceAssetPrefetch(arExperienceKey: String) {
    AndroidPreconditions.checkUiThread()
    // Removing the request first means a later launch for this key no longer sees it and falls
    // back to the PrefetchState path.
    val request = prefetchRequests.remove(arExperienceKey)
    if (request == null) {
      logger.info("No ongoing prefetch at $arExperienceKey")
      return
    }
    // Clearing launchPending stops a check that finishes later from launching this key
    // automatically.
    prefetchStates[arExperienceKey]?.launchPending = false
    assetFetcherService.cancelFetch(arExperienceKey, request)
  }

  override fun cancelAllARExperiencesAssetPrefetch() {
    AndroidPreconditions.checkUiThread()
    if (destroyRequested) {
      // All requests will have been canceled already.
      return
    }
    // Every active download is cancelled and pending launches are disarmed. The prefetchStates
    // entries stay, so later launches can still use their check results.
    prefetchRequests.forEach {
      assetFetcherService.cancelFetch(it.key, it.value)
    }
    prefetchStates.forEach {
      it.value.launchPending = false
    }
    prefetchRequests.clear()
  }

  override fun checkForNewARExperience(arExperienceURL: String, userInfo: Any?) {
    AndroidPreconditions.checkUiThread()
    // No version is given, so loadExperience receives null.
    loadFirstExperienceJSON(arExperienceURL, null, userInfo)
  }

  override fun checkForNewARExperience(arExperienceURL: String, ofVersion: String, userInfo: Any?) {
    ARMetrics.logEvent(AREventType.arSDKStartingNewExperiencesCheck, false)
    AndroidPreconditions.checkUiThread()
    // A version string that does not parse reports IllegalArgumentException to the listener and
    // starts no check. A later launch for this URL then throws IllegalStateException, unless an
    // earlier check made its PrefetchState.
    val parsedVersion = ExperienceVersion.parse(ofVersion)
    if (parsedVersion == null) {
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidReturnError(
          this@ARExperienceProvider, arExperienceURL, IllegalArgumentException(ofVersion), userInfo)
      }
    }
    else {
      loadFirstExperienceJSON(arExperienceURL, parsedVersion, userInfo)
    }
  }

  override fun checkForNewARExperienceJSON(
    arExperienceKey: String,
    arExperienceJSON: String,
    userInfo: Any?
  ) {
    AndroidPreconditions.checkUiThread()
    // The key is chosen by the caller here; it names both the PrefetchState and the store lookup.
    loadFirstExperienceJSONString(arExperienceKey, arExperienceJSON, null, userInfo)
  }

  override fun checkForNewARExperienceJSON(
    arExperienceKey: String,
    arExperienceJSON: String,
    ofVersion: String,
    userInfo: Any?
  ) {
    AndroidPreconditions.checkUiThread()
    // Version handling matches the URL overload, keyed by arExperienceKey instead of a URL.
    val parsedVersion = ExperienceVersion.parse(ofVersion)
    if (parsedVersion == null) {
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidReturnError(
          this@ARExperienceProvider, arExperienceKey, IllegalArgumentException(ofVersion), userInfo)
      }
    }
    else {
      loadFirstExperienceJSONString(arExperienceKey, arExperienceJSON, parsedVersion, userInfo)
    }
  }

  override fun prefetchARExperienceAssets(arExperienceKey: String, userInfo: Any?) {
    AndroidPreconditions.checkUiThread()
    ARMetrics.logEvent(AREventType.arSDKStartingPrefetch, false)
    // Unlike the unsupported-device and no-match cases, a released provider throws here instead of
    // reporting through the listener.
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    // Below API 24 the prefetch finishes at once with a null asset.
    if (Build.VERSION.SDK_INT < 24) {
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidFinishPrefetching(this@ARExperienceProvider, arExperienceKey, null, userInfo)
      }
      return
    }
    // Only experiences kept by a finished check are in loadedExperiences, so a prefetch started
    // before its check completes finishes with a null asset.
    val experience = store.state.experiencesState.loadedExperiences.firstOrNull {
      it.key == arExperienceKey
    }
    if (experience == null) {
      ARMetrics.logEvent(AREventType.arSDKPrefetchNoExperiencesMatched, false)
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidFinishPrefetching(this@ARExperienceProvider, arExperienceKey, null, userInfo)
      }
      return
    }
    // A request whose broadcastProgress is set already serves a waiting launch, so it is left
    // running; any other request for the key is replaced.
    val existingRequest = prefetchRequests[arExperienceKey]
    existingRequest?.let {
      if (it.broadcastProgress) {
        /**
         * The existing request is already being launched by
         * [launchARExperienceWhenReady]. No need to load the assets again.
         */
        return
      }
    }
    val future = CompletableFuture<Pair<String, MarqueeAsset?>>()
    val request = PrefetchRequest(arExperienceKey, future, experience.uid, userInfo)
    // The new request takes the map slot before the old one is cancelled below.
    prefetchRequests[arExperienceKey] = request
    assetFetcherService.fetchAssets(arExperienceKey, listOf(experience), request)
    ARMetrics.logEvent(
      AREventType.arDownloadBegin,
      false,
      experience.uid,
      mapOf("obj_count" to experience.objects.size)
    )

    // Cancel the request that the new one replaces on the same experience slot.
    existingRequest?.let {
      // The replaced request is cancelled only after the new fetch has started, with the old
      // request object as the argument.
      assetFetcherService.cancelFetch(arExperienceKey, it)
    }
  }

  @Throws(
    ExperienceException.ExperienceNotFetchedException::class,
    ExperienceException.NoObjectsInExperienceException::class,
    ExperienceProviderError.NoSupportedExperiencesError::class,
    ExperienceProviderError.ResourcesReleasedError::class
  )
  override fun createFragment(
      arExperienceKey: String,
      supportedModes: List<SupportedMode>,
      dataOverride: ARExperienceDataOverride?
  ): ARExperienceFragment {
    AndroidPreconditions.checkUiThread()
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    // Modes keep the caller's order through toSet and filterAvailableModes, so the first listed
    // available mode wins. For example, [FRONT_FACE, BACK_PLACE] with AR Unavailable filters to
    // [BACK_PLACE], so BACK_PLACE is used. An empty result throws NoSupportedExperiencesError.
    val mode = supportedModes.map { it.toExperienceMode() }.toSet().let { modes ->
      filterAvailableModes(modes).firstOrNull()
    } ?: throw ExperienceProviderError.NoSupportedExperiencesError()
    // The experience must be in prefetchedExperiences, which only a completed asset download
    // fills.
    val experience = store.state.experiencesState.prefetchedExperiences.firstOrNull {
        it.key == arExperienceKey
    } ?: throw ExperienceException.ExperienceNotFetchedException(arExperienceKey)
    // A prefetched experience can still have no objects for the chosen mode, and that case is
    // rejected here.
    if (experience.objectsFor(mode).isEmpty()) {
      throw ExperienceException.NoObjectsInExperienceException(arExperienceKey, mode)
    }
    // The availability states with ordinals 0 and 2 allow the AR display.
    val experienceDisplayState = when (deviceCapabilitiesService.checkAvailability().ordinal) {
        0, 2 -> AppState.Experience.DisplayMode.Ar
        else -> AppState.Experience.DisplayMode.Preview
    }
    // The fragment gets everything through these argument keys; dataOverride is stored as a
    // Serializable and may be null.
    return ARExperienceFragment().apply {
        arguments = Bundle().apply {
          putString("AR_EXPERIENCE_KEY", arExperienceKey)
          putString("AR_EXPERIENCE_UID_KEY", experience.uid)
          putSerializable("AR_EXPERIENCE_MODE_KEY", mode)
          putSerializable("AR_EXPERIENCE_DISPLAYSTATE_KEY", experienceDisplayState)
          putSerializable("AR_EXPERIENCE_DATAOVERRIDE_KEY", dataOverride)
        }
    }
  }

  @Throws(ARSDKException::class)
  override fun launchARExperienceWhenReady(
    arExperienceKey: String,
    activity: Activity,
    requestCode: Int
  ) {
    // Support is checked before the thread check, and CHECK_AGAIN is treated the same as
    // UNSUPPORTED.
    if (RYOTARExperienceProvider.isSupported(activity)
        .let { it == ARSupportedState.UNSUPPORTED || it == ARSupportedState.CHECK_AGAIN }) {
      throw ARSDKUnsupportedException()
    }
    AndroidPreconditions.checkUiThread()
    // Passing an Activity with a request code lets the experience or loading screen start for a
    // result.
    launchFirstARExperienceWhenReadyImpl(activity, arExperienceKey, requestCode)
  }

  @Throws(ARSDKException::class)
  override fun launchARExperienceWhenReady(arExperienceKey: String, context: Context) {
    if (RYOTARExperienceProvider.isSupported(context)
        .let { it == ARSupportedState.UNSUPPORTED || it == ARSupportedState.CHECK_AGAIN }) {
      throw ARSDKUnsupportedException()
    }
    AndroidPreconditions.checkUiThread()
    // With no request code the activity is started with startActivity and FLAG_ACTIVITY_NEW_TASK.
    launchFirstARExperienceWhenReadyImpl(context, arExperienceKey, null)
  }

  @Throws(
    ExperienceException::class,
    ExperienceProviderError.NoSupportedExperiencesError::class,
    ExperienceProviderError.ResourcesReleasedError::class
  )
  override fun prepareARExperienceIntent(
    arExperienceKey: String,
    supportedModes: List<SupportedMode>,
    fromActivity: Context
  ): Intent {
    AndroidPreconditions.checkUiThread()
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    // Mode choice and lookups mirror createFragment, so both reject the same inputs with the same
    // errors.
    val mode = supportedModes.map { it.toExperienceMode() }.toSet().let { modes ->
      filterAvailableModes(modes).firstOrNull()
    } ?: throw ExperienceProviderError.NoSupportedExperiencesError()
    val experience = store.state.experiencesState.prefetchedExperiences.firstOrNull {
        it.key == arExperienceKey
    } ?: throw ExperienceException.ExperienceNotFetchedException(arExperienceKey)
    if (experience.objectsFor(mode).isEmpty()) {
      throw ExperienceException.NoObjectsInExperienceException(arExperienceKey, mode)
    }
    // The intent carries the key, uid, mode and display mode for ExperienceActivity; the caller
    // starts it, as launch does.
    val intent = Intent(fromActivity, ExperienceActivity::class.java).apply {
      putExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_KEY", arExperienceKey)
      putExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_ID", experience.uid)
      putExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_MODE", mode)
      putExtra(
        "com.mellabex.arsdk.ui.ExperienceActivity.DISPLAY_STATE",
        // The availability states with ordinals 0 and 2 allow the AR display.
        when (deviceCapabilitiesService.checkAvailability().ordinal) {
          0, 2 -> AppState.Experience.DisplayMode.Ar
          else -> AppState.Experience.DisplayMode.Preview
        }
      )
    }
    return intent
  }

  /**
   * Loads the experience at [url] and reports the result to the listener.
   *
   * @param url URL to an experience endpoint.
   */
  private fun loadFirstExperienceJSON(url: String, version: ExperienceVersion?, userInfo: Any?) {
    // As elsewhere after destroy, this throws rather than reporting to the listener.
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    if (Build.VERSION.SDK_INT < 24) {
      listenerHolder.handler.post { listenerHolder.value.arExperienceIsAvailableForPrefetchCheckComplete(this@ARExperienceProvider, url, false, userInfo) }
      return
    }
    logger.info("Checking for AR experience at $url")
    // A fresh PrefetchState keyed by the URL replaces any earlier one, so launch can track this
    // check.
    prefetchStates[url] = PrefetchState()
    // Errors reach the listener through the error callback. The future's outcome goes to
    // onLoadJSONComplete, which reports a non-null err again.
    experienceService.loadExperience(
      url,
      version,
      { error: Throwable ->
        listenerHolder.handler.post {
          listenerHolder.value.arExperienceDidReturnError(this@ARExperienceProvider, url, error, userInfo)
        }
      },
      null
    ).whenComplete { exp, err ->
      onLoadJSONComplete(url, exp, err, userInfo)
    }
  }

  private fun loadFirstExperienceJSONString(
    experienceKey: String,
    json: String,
    version: ExperienceVersion?,
    userInfo: Any?
  ) {
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    if (Build.VERSION.SDK_INT < 24) {
      listenerHolder.handler.post { listenerHolder.value.arExperienceIsAvailableForPrefetchCheckComplete(this@ARExperienceProvider, experienceKey, false, userInfo) }
      return
    }
    logger.info("Checking for AR experience in JSON with key $experienceKey")

    // Ensures that only one callback gets sent out if there is an error.
    var handled = false
    // The flag only helps if parseExperience runs the error callback before it returns. In that
    // case neither the null-result error nor onLoadJSONComplete follows.
    val exp = experienceService.parseExperience(json, experienceKey, version) { error: Throwable ->
      handled = true
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidReturnError(this@ARExperienceProvider, experienceKey, error, userInfo)
      }
    }
    if (!handled) {
      if (exp != null) {
        // The PrefetchState is made only after a successful parse, so a failed parse leaves launch
        // to throw IllegalStateException unless an earlier check made one.
        prefetchStates[experienceKey] = PrefetchState()
        onLoadJSONComplete(experienceKey, exp, null, userInfo)
      }
      else {
        listenerHolder.handler.post {
          listenerHolder.value.arExperienceDidReturnError(
            this@ARExperienceProvider, experienceKey, ExperienceProviderError.NoValidExperienceFoundError(), userInfo)
        }
      }
    }
  }

  private fun onLoadJSONComplete(
    experienceKey: String,
    experience: ARExperience?,
    error: Throwable?,
    userInfo: Any?
  ) {
    // An error is reported but does not end the method. With a null experience it goes on to
    // dispatch an empty list and report the experience as unavailable.
    if (error != null) {
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceDidReturnError(this@ARExperienceProvider, experienceKey, error, userInfo)
      }
    }
    val experiences = mutableListOf<ARExperience>()
    val supportedModes = mutableListOf<ExperiencePrefetchInfo>()

    if (experience != null) {
      // When AR is required but Unavailable, false is reported here and again below, since the
      // experience is not kept.
      if (!experience.isArOptional &&
          deviceCapabilitiesService.checkAvailability() == AvailabilityState.Unavailable) {
        listenerHolder.handler.post {
          listenerHolder.value.arExperienceIsAvailableForPrefetchCheckComplete(this@ARExperienceProvider, experienceKey, false, userInfo)
        }
      }
      // The experience is kept only if the device allows at least one of its modes and AR is
      // available when the experience requires it.
      val availableModes = filterAvailableModes(experience.supportedModes())
      if (availableModes.isNotEmpty() && (experience.isArOptional ||
          deviceCapabilitiesService.checkAvailability() != AvailabilityState.Unavailable)) {
        supportedModes.add(
          ExperiencePrefetchInfo(experience.uid, availableModes)
        )
        experiences.add(experience)
      }
    }
    // This dispatch, even with an empty list, is what fills loadedExperiences for
    // prefetchARExperienceAssets.
    store.dispatch(ExperiencesLoadedEvent(experiences))
    if (experiences.isEmpty()) {
      listenerHolder.handler.post {
        listenerHolder.value.arExperienceIsAvailableForPrefetchCheckComplete(this@ARExperienceProvider, experienceKey, false, userInfo)
      }
    }
    // At most one experience is loaded per check.
    if (supportedModes.size > 1 && DebugLog.assertionsEnabled) {
      throw AssertionError("[ARSDK] Assertion failed")
    }

    val extendedListener = extendedSafeListener
    if (extendedListener != null && experience != null) {
      extendedListener.handler.post {
        extendedListener.value.arExperienceJsonFetched(this@ARExperienceProvider, experience)
      }
    }

    // State changes happen inside this post, on the main looper where the public methods also
    // touch prefetchStates. If a launch arrived while the check was running, launchPending is set
    // and prefetchAndLaunch starts here, before the listener hears the result.
    listenerHolder.handler.post {
      prefetchStates[experienceKey]?.let {
        it.prefetchComplete = supportedModes.isNotEmpty()
        it.notFound = supportedModes.isEmpty()
        if (it.prefetchComplete && it.launchPending) prefetchAndLaunch(experienceKey, it)
      }
      listenerHolder.value.arExperienceIsAvailableForPrefetchCheckComplete(this@ARExperienceProvider, experienceKey, supportedModes.isNotEmpty(), userInfo)
    }
  }

  @Throws(ARSDKException::class)
  private fun prefetchAndLaunch(experienceKey: String, state: PrefetchState) {
    // The prefetch puts a request into prefetchRequests, so the launch below takes the request
    // path and, while the download runs, opens the loading screen.
    prefetchARExperienceAssets(experienceKey)
    val doneState = state
    launchFirstARExperienceWhenReadyImpl(doneState.context!!, experienceKey,
      doneState.requestCode)
  }

  /**
   * Main entry point to start the AR activity. Launches the experience if it was downloaded earlier,
   * shows a loading screen if the experience is being fetched, throws ExperienceNotFoundException if
   * the experience was not found, or IllegalStateException if checkForNewARExperience was not
   * called earlier.
   */
  @Throws(ARSDKException::class)
  private fun launchFirstARExperienceWhenReadyImpl(
    context: Context,
    experienceKey: String,
    requestCode: Int?
  ) {
    if (destroyRequested) {
      throw ExperienceProviderError.ResourcesReleasedError()
    }
    // Only one experience can run at a time: a current experience in the store blocks any launch.
    if (store.state.currentExperience != null) {
      throw ExperienceException.ExperienceAlreadyStartedException()
    }
    val request = prefetchRequests[experienceKey]
    if (request == null) {
      // Without an active request, a PrefetchState from a check is required; having none means no
      // check was started for this key.
      val state = prefetchStates[experienceKey] ?: run {
        ARMetrics.logEvent(AREventType.arSDKPresentExperienceNoLaunchReady, false)
        throw IllegalStateException("checkForNewARExperience not called for $experienceKey")
      }
      // The launch arguments are stored so a check that is still running can launch later from
      // onLoadJSONComplete. With neither flag set, the method returns and waits.
      state.launchPending = true
      state.context = context
      state.requestCode = requestCode
      if (state.prefetchComplete) {
        prefetchAndLaunch(experienceKey, state)
      }
      else if (state.notFound) {
        ARMetrics.logEvent(AREventType.arSDKNoFirstExperienceFoundUponCompletion, false)
        throw ExperienceException.ExperienceNotFoundException(experienceKey)
      }
    }
    else {
      // Set first so progress is broadcast to the loading screen and repeat prefetches for this
      // key return early.
      request.broadcastProgress = true
      // The request's hashCode links the loading screen, its progress broadcasts and its READY
      // broadcast to this request.
      val taskId = request.hashCode()
      when {
        // A finished or launched request takes one of four outcomes. A recorded failure is
        // rethrown. A normal result opens the experience. A cancelled or failed future opens
        // nothing. A request that is launched but not yet done shows the loading screen without a
        // new receiver.
        request.launched || request.future.isDone -> {
          request.failure?.let {
            throw it
          }
          if (Futures.isCompletedNormally(request.future)) {
            request.broadcastProgress = false
            // The destructured key is the request's experienceKey, because the future is completed
            // with it; a null asset opens nothing.
            val (experienceKey, es) = request.future.get()
            // Prefetch of the first experience may complete with nothing downloaded.
            if (es != null) {
              // The asset carries the modes that were available at download time, and
              // prepareARExperienceIntent again picks the first one still available.
              val intent = prepareARExperienceIntent(experienceKey,
                es.supportedModes, context)
              // A request code is used only when the context is an Activity; any other context
              // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
              if (requestCode != null && context is Activity) {
                context.startActivityForResult(intent, requestCode)
              } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
              }
            }
          }
          else {
            if (request.future.isDone) {
              request.broadcastProgress = false
              // The prefetch failed or was cancelled, so there is nothing to launch.
            }
            else {
              val intent = Intent(
                context,
                DependentLoadingExperienceActivity::class.java
              )
              intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID",
                taskId)
              if (requestCode != null && context is Activity) {
                context.startActivityForResult(intent, requestCode,
                  ActivityTransitions.optionsBundle(context))
              } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(
                  intent,
                  ActivityTransitions.optionsBundle(context)
                )
              }
            }
          }
        }
        else -> {
          // While the download runs, a receiver waits for the loading screen's READY broadcast
          // with this taskId and hands off to ProceedBroadcastReceiver.
          val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
          broadcastManager.registerReceiver(
            object : BroadcastReceiver() {
              override fun onReceive(receiverContext: Context, intent: Intent) {
                // Only the loading screen started for this request is handled.
                if (intent.getIntExtra(
                    "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID", -1) != taskId)
                  return
                // The loading screen is up: proceed to the experience once the prefetch completes.
                ProceedBroadcastReceiver(this@ARExperienceProvider, taskId, request, broadcastManager, context).onReceive(receiverContext, intent)
                // Unregistering after the hand-off makes the receiver fire once; READY broadcasts
                // for other tasks leave it registered.
                broadcastManager.unregisterReceiver(this)
              }
            },
            IntentFilter("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.READY")
          )
          // The loading screen gets the taskId so its READY and progress intents match this
          // request.
          val intent =
            Intent(context, DependentLoadingExperienceActivity::class.java)
          intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID", taskId)
          if (requestCode != null && context is Activity) {
            context.startActivityForResult(intent, requestCode,
              ActivityTransitions.optionsBundle(context))
          } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, ActivityTransitions.optionsBundle(context))
          }
        }
      }
    }
  }

  // Both mappings are exhaustive whens used as expressions, so a new enum entry must be added to
  // each before the code compiles.
  private fun SupportedMode.toExperienceMode() = when (this) {
    SupportedMode.FRONT_FACE -> ExperienceMode.FRONT_FACE
    SupportedMode.BACK_FACE -> ExperienceMode.BACK_FACE
    SupportedMode.BACK_PLACE -> ExperienceMode.BACK_PLACE
  }

  private fun ExperienceMode.toSupportedMode() = when (this) {
    ExperienceMode.FRONT_FACE -> SupportedMode.FRONT_FACE
    ExperienceMode.BACK_FACE -> SupportedMode.BACK_FACE
    ExperienceMode.BACK_PLACE -> SupportedMode.BACK_PLACE
  }

  // Unknown availability keeps every mode. Otherwise FRONT_FACE needs Available or Installable,
  // while the back modes also pass on Unavailable, and any other state drops every mode. For
  // example, Unavailable with {FRONT_FACE, BACK_FACE} gives {BACK_FACE}.
  private fun filterAvailableModes(modes: Set<ExperienceMode>): Set<ExperienceMode> {
    val supported = deviceCapabilitiesService.checkAvailability()
    if (supported == AvailabilityState.Unknown)
      return modes
    val filtered = modes.filter {
      when (it) {
        ExperienceMode.FRONT_FACE -> supported == AvailabilityState.Available ||
          supported == AvailabilityState.Installable
        ExperienceMode.BACK_FACE, ExperienceMode.BACK_PLACE ->
          supported == AvailabilityState.Available || supported == AvailabilityState.Installable ||
            supported == AvailabilityState.Unavailable
      }
    }
    return filtered.toSet()
  }

  @Throws(
    ExperienceProviderError.InvalidMarqueeAssetError::class,
    ExperienceProviderError.MissingMarqueeAssetError::class
  )
  // With no sage id the custom marquee image is required, or MissingMarqueeAssetError is thrown,
  // and title, subtitle and CTA stay null. With a sage id the sage must exist, or
  // InvalidMarqueeAssetError is thrown, and it supplies the title, subtitle, CTA and image. A
  // missing local image file yields an empty path rather than an error.
  private fun buildMarqueeAsset(
    experience: ARExperience,
    supportedModes: List<ExperienceMode>
  ): MarqueeAsset {
    val sageId = experience.marqueeSageId
    if (sageId == null) {
      val custImg = experience.marqueeImage ?: throw ExperienceProviderError.MissingMarqueeAssetError()
      return MarqueeAsset(
        experience.uid,
        null,
        null,
        experience.eyebrowPrompt,
        custImg.localFile()?.path ?: "",
        null,
        supportedModes.map { it.toSupportedMode() }
      )
    }
    val sage = experience.findSage(sageId)
      ?: throw ExperienceProviderError.InvalidMarqueeAssetError(experience.marqueeSageId)
    val imgUrl = sage.image?.localFile()?.path
    return MarqueeAsset(
      experience.uid,
      sage.title,
      sage.subtitle,
      experience.eyebrowPrompt,
      imgUrl ?: "",
      sage.ctaUrl,
      supportedModes.map { it.toSupportedMode() }
    )
  }
}

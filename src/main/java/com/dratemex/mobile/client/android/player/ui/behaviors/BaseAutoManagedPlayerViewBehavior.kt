package com.dratemex.mobile.client.android.player.ui.behaviors

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.analytics.events.player.VideoApiEvent
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemRequest
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.VDMSPlayerStateSnapshot
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase
import com.dratemex.mobile.client.android.player.ui.PlayerRepository
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.R
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil
import com.dratemex.mobile.client.android.player.ui.widget.PlayerStateCache
import com.dratemex.mobile.client.android.player.ui.widget.ViewSettleListener
import java.lang.ref.WeakReference

/**
 * Base class for AutoManagedBehavior class that is responsible for
 * loading and Unloading media. Calling [.recreatePlayer] asks the
 * [PlayerRepository] to recreate the player for the PlayerView.
 *
 *
 *
 * If a [MediaItemRequest] is used, the BaseAutoManagedPlayer
 * behavior will cache the MediaItems returned by the delegate in the
 * [PlayerRepository] before loading the player.
 *
 *
 *
 * This class will handle loading based on [PlaybackUseCase]
 *
 *
 *
 * [PlaybackUseCase.VIDEO] will notify the player of attach status to ensure the
 * player is managed based on its window state. If the view is not attached to window the player will be unregistered which
 * ensures the player is not registered with [PlayerRepository].
 *
 *
 *
 * [PlaybackUseCase.AUDIO] will keep the player registered with the [PlayerRepository]
 * even if not attached to window.
 *
 *
 *
 * This behavior adds support for restoring state via [.onRestoreInstanceState] and
 * When the parent activity is saved [.onSaveInstanceState], it will also be
 * restored on activity recreation
 *
 * @see PlaybackUseCase
 *
 * @see NetworkAutoPlayConnectionRule
 *
 * @see KeepScreenOnRule
 *
 * @see .onRestoreInstanceState
 *
 * @see .onSaveInstanceState
 */
open class BaseAutoManagedPlayerViewBehavior : AutoManagedPlayerViewBehavior {
    val isCreatedViaBuilder: Boolean

    // The playerId associated with the currently attached media
    private var playerId: String? = null

    // The mediaItems associated with the currently attached media
    // used to recreate player on media change
    var mediaItems: ArrayList<MediaItem<*, *, *, *, *, *>>? = null

    //holds the current active player
    var vdmsPlayer: VDMSPlayer? = null
    private val playerRepository: PlayerRepository = PlayerRepository.INSTANCE
    private val playerStateCache: PlayerStateCache

    //whether or not to resolve and preload media before registering the player
    private var allowPreload = true

    //audio playback behavior when app is backgrounded
    var backgroundAudioPreference: BackgroundAudioPreference =
            BackgroundAudioPreference.NEVER
    val backgroundAudioPreferenceManager: BackgroundAudioPreferenceManager
    var networkAutoPlayConnectionRule: NetworkAutoPlayConnectionRule? = null
    val playerScrubRule: PlayerScrubRule = PlayerScrubRule()
    val defaultNetworkAutoPlayConnectionRuleType: NetworkAutoPlayConnectionRule.Type =
            NetworkAutoPlayConnectionRule.Type.AUTO_PLAY_NEVER
    var keepScreenOnRule: KeepScreenOnRule? = null

    // Request that the view has made for media items, to prevent race conditions when
    // a load is initiated while a previous load is in progress.
    var mediaItemRequest: MediaItemRequest? = null

    // Listener that will forward events back to the VDMS Player.
    private var videoAPITelemetryListener: VideoApiTelemetryForwarder? = null

    // Defers registering the player until the view has settled
    var viewSettleListener: ViewSettleListener? = null

    // Used to defer player creation for a delay
    private var registerDelay: Long = 0

    companion object {
        const val TAG = "BaseAutoManagedBehavior"
    }

    @JvmOverloads
    constructor(
        playerView: PlayerView,
        attrs: AttributeSet?,
        fragmentRef: WeakReference<Fragment>? = null,
        keepScreenOnSpecAttrOverride: KeepScreenOnSpec? = null,
        activity: Activity? = ActivityUtil.scanForActivity(playerView.context),
        isCreatedViaBuilder: Boolean = false
    ) : super(playerView, attrs, fragmentRef) {
        this.isCreatedViaBuilder = isCreatedViaBuilder
        playerStateCache = PlayerStateCache.get(playerView.context)
        var keepScreenOnSpec: KeepScreenOnSpec? = keepScreenOnSpecAttrOverride
        var autoConnectionRule: NetworkAutoPlayConnectionRule.Type
        val typedArray = playerView.context.obtainStyledAttributes(
                attrs, R.styleable.PlayerView)
        try {
            if (keepScreenOnSpec == null) {
                // The attribute value is used as an ordinal. A value outside the enum range throws
                // ArrayIndexOutOfBoundsException.
                keepScreenOnSpec = KeepScreenOnSpec.values()[
                        typedArray.getInteger(R.styleable.PlayerView_keepScreenOn,
                                KeepScreenOnSpec.getDefault().ordinal)]
            }
            // A missing attribute reads 0, which selects the first constant of each enum.
            autoConnectionRule = NetworkAutoPlayConnectionRule.Type.values()[
                    typedArray.getInteger(R.styleable.PlayerView_autoPlay, 0)]
            backgroundAudioPreference = BackgroundAudioPreference.values()[
                    typedArray.getInteger(R.styleable.PlayerView_backgroundAudio, 0)]
        } finally {
            // Recycled in finally so the TypedArray is released even if an ordinal lookup throws.
            typedArray.recycle()
        }
        backgroundAudioPreferenceManager = BackgroundAudioPreferenceManager(playerView.context)
        // Only VIDEO gets a network auto-play rule. For other use cases it stays null and
        // getNetworkConnectionRuleType reports the default.
        networkAutoPlayConnectionRule = if (playerView.playbackUseCase === PlaybackUseCase.VIDEO) {
            NetworkAutoPlayConnectionRule(autoPlayControls, autoConnectionRule)
        } else {
            null
        }
        initKeepScreenOnRule(keepScreenOnSpec, activity)
        registerRule(networkAutoPlayConnectionRule)
        registerRule(playerScrubRule)
    }

    private fun cancelAndNullMediaItemRequest() {
        // Safe to call repeatedly; with no request outstanding it does nothing.
        if (mediaItemRequest != null) {
            mediaItemRequest!!.cancel()
            mediaItemRequest = null
        }
    }

    private fun destroyAndNullViewSettleListener() {
        if (viewSettleListener != null) {
            viewSettleListener!!.destroy()
            viewSettleListener = null
        }
    }

    /**
     * Register a rule to keep the screen on
     *
     * @param keepScreenOnSpec spec for how the screen should be kept on
     * @param activity will need to use the window we are attached to
     *
     * @see KeepScreenOnRule
     */
    private fun initKeepScreenOnRule(keepScreenOnSpec: KeepScreenOnSpec?, activity: Activity?) {
        // Never registers no rule. A missing activity also leaves the rule null because there is
        // no window to act on.
        if (keepScreenOnSpec == KeepScreenOnSpec.Never) {
            Log.v(TAG, "keepScreenOnRule = Never")
            keepScreenOnRule = null
            return
        } else if (activity == null) {
            keepScreenOnRule = null
            Log.v(TAG, "Not setting keepScreenOnRule because cannot find activity")
        } else {
            Log.v(TAG, "Registering keepScreenOnRule for Activity:$activity keepScreenOnSpec= $keepScreenOnSpec")
            keepScreenOnRule = KeepScreenOnRule(
                    activity, keepScreenOnSpec!!)
            registerRule(keepScreenOnRule)
        }
    }

    fun setAllowPreload(allowPreload: Boolean) {
        this.allowPreload = allowPreload
    }

    fun setRegisterDelay(registerDelay: Long) {
        this.registerDelay = registerDelay
    }

    override fun bind(player: VDMSPlayer?) {
        super.bind(player)
        // Telemetry that arrived before any player was bound is held in pendingEvents. It is
        // logged here in arrival order, then dropped so it is not logged twice.
        if (player != null && videoAPITelemetryListener != null) {
            videoAPITelemetryListener!!.player = player
            val iter = videoAPITelemetryListener!!.pendingEvents.iterator()
            while (iter.hasNext()) {
                player.logEvent(iter.next())
            }
            videoAPITelemetryListener!!.pendingEvents.clear()
        }
        vdmsPlayer = player
        backgroundAudioPreferenceManager.bind(player)
        if (player == null) {
            return
        }
        playerId = player.playerId
        // vdmsPlayer was just set to player, so the fallback to playerId is not reached here.
        playerView.playbackUseCase.startNotificationService(
                playerView.context,
                vdmsPlayer?.playerId ?: playerId
        )
    }

    override fun clearMedia() {
        cancelAndNullMediaItemRequest()
        destroyAndNullViewSettleListener()
        // Prefers the bound player's id and falls back to the stored playerId when no player is
        // bound.
        playerRepository.unregister(playerView,
                vdmsPlayer?.playerId ?: playerId)
        playerId = null
        mediaItems = null
        // Queued telemetry belongs to the cleared media and must not reach the next player.
        if (null != videoAPITelemetryListener) videoAPITelemetryListener!!.pendingEvents.clear()
    }

    fun getNetworkConnectionRuleType(): NetworkAutoPlayConnectionRule.Type {
        return networkAutoPlayConnectionRule?.type ?: defaultNetworkAutoPlayConnectionRuleType
    }

    override fun getSaveState(): VDMSPlayerStateSnapshot? {
        // A bound player's live state wins. Otherwise the cached state for playerId is used, and a
        // null or empty id yields null.
        if (vdmsPlayer != null) return vdmsPlayer!!.playerState
        return if (!TextUtils.isEmpty(playerId)) {
            playerStateCache[playerId!!]
        } else null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backgroundAudioPreferenceManager.onAttachedToWindow()
        // Already bound, so reattaching needs no new registration.
        if (vdmsPlayer != null) {
            return
        }
        if (mediaItems != null) {
            // Drops any earlier registration, pending request and settle listener before
            // registering again with the same id and items.
            unregister()
            register(playerView, playerId, mediaItems!!)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // VIDEO releases its registration on detach. AUDIO keeps the player registered and only
        // cancels a pending deferred registration. Other use cases do nothing.
        when (playerView.playbackUseCase) {
            PlaybackUseCase.VIDEO -> {
                backgroundAudioPreferenceManager.onDetachedFromWindow()
                unregister()
            }
            PlaybackUseCase.AUDIO -> {
                backgroundAudioPreferenceManager.onDetachedFromWindow()
                destroyAndNullViewSettleListener()
            }
            else -> {
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        val bundle = state as Bundle
        // playerId is restored before the media so a saved player id is already present when the
        // media is set.
        playerId = bundle.getString("CURRENT_PLAYER", null)
        val mediaItems = bundle.getParcelableArrayList<MediaItem<*, *, *, *, *, *>>("MEDIA_ITEMS")
        if (mediaItems != null)
            playerView.setMediaSource(mediaItems)
    }

    override fun recreatePlayer() {
        playerRepository.recreatePlayer(playerView)
    }

    fun register(view: PlayerView, playerId: String?, items: List<MediaItem<*, *, *, *, *, *>>) {
        // Preload is skipped and the player loads directly when preload is off, a playerId is
        // already known, the repository has loaded these items, or the list is empty. The empty
        // check also keeps items[0] below from throwing.
        if (!allowPreload || !TextUtils.isEmpty(playerId) || playerRepository.hasLoaded(view,
                        items) || items.isEmpty()) {
            loadPlayer(view, playerId, items)
        } else {
            val m = items[0]
            // One forwarder is created per resolution request and replaces the previous one.
            videoAPITelemetryListener = VideoApiTelemetryForwarder(m)

            // save off the request so we cancel if needed (ie: if the view is detached)
            mediaItemRequest = m.mediaItemDelegate.getMediaItem(videoAPITelemetryListener,
                    m, object : MediaItemResponseListener<MediaItem<*, *, *, *, *, *>?> {
                override fun onMediaItemsAvailable(mediaItems: List<MediaItem<*, *, *, *, *, *>?>) {
                    // The resolved items replace only the first requested item and the rest are
                    // appended in order. Example: items [a, b, c] with a resolving to [a1, a2]
                    // gives [a1, a2, b, c].
                    val list = ArrayList(mediaItems)
                    if (items.size > 1) {
                        list.addAll(items.subList(1, items.size))
                    }
                    // The cache entry is keyed by the original items, and loadPlayer below also
                    // gets the original items, not the resolved list.
                    playerRepository.cache(view, items, list)
                    // Cleared before loading so a later cancel does not target a request that has
                    // already answered.
                    mediaItemRequest = null
                    loadPlayer(view, playerId, items)
                }
            })
            // Runs right after the request starts, without waiting for the response.
            playerRepository.preload(view, playerId, items)
        }
    }

    private fun loadPlayer(playerView: PlayerView, playerId: String?,
                           items: List<MediaItem<*, *, *, *, *, *>>) {
        // Only one deferred registration may be pending, so an earlier one is destroyed before it
        // can fire for stale items.
        destroyAndNullViewSettleListener()
        // With a delay, preload starts at once but registration waits for ViewSettleListener. With
        // zero or a negative value, registration is immediate.
        if (registerDelay > 0) {
            val runnable: Runnable = object : SafeRunnable() {
                override fun safeRun() {
                    playerRepository.register(playerView, playerId, items)
                }
            }
            playerRepository.preload(playerView, playerId, items)
            viewSettleListener = ViewSettleListener(playerView, registerDelay, runnable)
        } else {
            playerRepository.register(playerView, playerId, items)
        }
    }

    override fun restoreSaveState(savedState: VDMSPlayerStateSnapshot) {
        // Order matters: setPlayerId only takes the id when the cache already holds its state, so
        // the save must come first.
        playerStateCache.save(savedState.id, savedState)
        setPlayerId(savedState.id)
    }

    override fun setMedia(items: ArrayList<MediaItem<*, *, *, *, *, *>>) {
        // clearMedia resets playerId to null, so register below never receives an old id. A
        // detached view registers later from mediaItems in onAttachedToWindow.
        clearMedia()
        mediaItems = items
        if (ViewCompat.isAttachedToWindow(playerView)) {
            register(playerView, playerId, items)
        }
    }


    override fun setPlayerId(playerId: String) {
        // If the cache has no state for this id, the behavior is left cleared with no playerId and
        // nothing loaded.
        clearMedia()
        val savedState = playerStateCache[playerId]
        // to set the playerId the cache must be hot
        if (savedState != null) {
            this.playerId = playerId
            mediaItems = ArrayList(savedState.mediaItems)
            loadPlayer(playerView, playerId, mediaItems!!)
        }
    }

    /**
     * Tear down the attached player
     *
     *
     *
     * Removes the player saved with [PlayerRepository]
     */
    fun unregister() {
        playerRepository.unregister(playerView, playerId)
        cancelAndNullMediaItemRequest()
        destroyAndNullViewSettleListener()
    }

    fun updateBackgroundAudioPreference(backgroundAudioPreference: BackgroundAudioPreference) {
        this.backgroundAudioPreference = backgroundAudioPreference
        backgroundAudioPreferenceManager.updateBackgroundAudioPreference(backgroundAudioPreference)
    }

    fun updateNetworkConnectionRule(type: NetworkAutoPlayConnectionRule.Type?) {
        if (networkAutoPlayConnectionRule != null) {
            networkAutoPlayConnectionRule!!.updateRule(type)
        }
    }

    override fun onSaveInstanceState(): Bundle {
        val bundle = Bundle()
        bundle.putString("CURRENT_PLAYER", playerId)
        val copies = ArrayList<MediaItem<*, *, *, *, *, *>>()
        if (mediaItems != null) {
            // Only identifier-only copies are written to the bundle, so restored items carry just
            // their identifiers.
            for (m in mediaItems!!) copies.add(m.copyWithIdentifierOnly)
        }
        bundle.putParcelableArrayList("MEDIA_ITEMS", copies)
        return bundle
    }

    inner class VideoApiTelemetryForwarder(val mediaItem: MediaItem<*, *, *, *, *, *>?) : VideoAPITelemetryListener<MediaItem<*, *, *, *, *, *>> {
        var player: VDMSPlayer? = null

        val pendingEvents = mutableListOf<VideoApiEvent>()

        override fun onVideoApiCalled(item: MediaItem<*, *, *, *, *, *>?, aRequestedUrl: String,
                                      aNetworkLatency: Long,
                                      aStatusCode: Int,
                                      aResponseLength: String,
                                      aRawResponseString: String?) {
            // Events are dropped when the forwarder has no media item. The item argument is
            // ignored, so events are always attributed to mediaItem.
            if (mediaItem == null) {
                return
            }
            val evt = VideoApiEvent(mediaItem)
            evt.setNetworkLatency(aNetworkLatency)
            evt.setRequestUrl(aRequestedUrl)
            evt.setStatusCode(aStatusCode)
            evt.setResponseLength(aResponseLength)
            evt.setRawString(aRawResponseString)
            // Logged directly once a player is bound; until then the event is queued for bind to
            // flush.
            player?.logEvent(evt)
                    ?: pendingEvents.add(evt)
        }

        override fun onVideoApiError(item: MediaItem<*, *, *, *, *, *>?, anErrorCode: String, someDetails: String) {
            if (mediaItem == null) {
                return
            }
            val evt = VideoApiEvent(mediaItem)
            evt.setErrorCode(anErrorCode)
            evt.setError(true)
            evt.setErrorDetails(someDetails)
            player?.logEvent(evt)
                    ?: pendingEvents.add(evt)
        }

    }
}

/*
 * Hosts an annotation web page over a player and relays player events to an annotation publisher.
 * bind attaches cue, telemetry and playback listeners to a VDMSPlayer. When content changes to
 * something other than an ad, prepareWebView configures the view and loads the annotation plugin's
 * handler URL, logging a load or error event. Cue callbacks drive the publisher's current handler
 * state and log enter and exit analytics. Telemetry updates session ids and screen mode. All paths
 * share annotationPublisherImpl, which is also handed to the web client and the JavaScript
 * interface.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import com.dratemex.mobile.client.android.analytics.events.player.ScreenModeUpdateEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationCommonParams
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationEnterEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationExitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationLoadEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationStartTimeParams
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation
import com.dratemex.mobile.client.android.player.listeners.CueListener
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener
import com.dratemex.mobile.client.android.player.ui.IPlayerControl
import com.dratemex.mobile.client.android.player.ui.PlayerControlUtil
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.Plugin
import com.dratemex.mobile.client.android.unifiedplayer.ui.UnifiedPlayerView
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.AnnotationPlugin
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherFactory
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationReadyState
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

/**
 * A WebView that also acts as a player control, so the player view hierarchy can bind a player to
 * it and it can locate its parent PlayerView.
 */
@Suppress("unused")
class VideoAnnotationWebview @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : WebView(context, attributeSet), IPlayerControl {

    companion object {
        private const val TAG = "VideoAnnotationWebview"
    }

    /**
     * Looked up again on every access through the enclosing UnifiedPlayerView; null when the view
     * is not inside one or the "annotation" plugin is not an AnnotationPlugin.
     */
    val annotationPlugin: AnnotationPlugin?
        get() = getPluginNamed("annotation") as? AnnotationPlugin

    /**
     * When null, loadUrlForWebView does nothing, not even log an error.
     */
    val handlerUrl: String?
        get() = annotationPlugin?.handlerUrl

    /**
     * Replaced by bind, which first detaches the listeners from the previous value.
     */
    var player: VDMSPlayer? = null
    /**
     * Last experience mode seen in telemetry; while it is null, the next mode is recorded without
     * firing a screen mode update.
     */
    var currentExperienceMode: String? = null
    /**
     * Kept as fields so bind can remove the very same listener instances from the old player.
     */
    val cueListener = LocalCueListener()
    val telemetryListener = LocalTelemetryListener()
    private val playbackEventListener = LocalPlaybackEventListener()
    /**
     * Shared state object: the JavaScript interface, the web client and all three listeners read
     * and write it.
     */
    var annotationPublisherImpl: AnnotationPublisherImpl = AnnotationPublisherFactory.create(this)

    /**
     * Registers the bridge under "hostInterfaceNativeAndroid" for page script; the player is
     * captured when this runs, so calling it before bind hands the bridge a null player.
     */
    fun addJavascriptInterfaceForWebView() {
        addJavascriptInterface(
            HostInterfaceWeb(
                player = player,
                annotationPublisherImpl = annotationPublisherImpl
            ),
            "hostInterfaceNativeAndroid"
        )
    }

    /**
     * Detaches from the old player before anything else, so switching players never leaves the old
     * one delivering events; passing null just unbinds. sapiMediaItem is set only for a
     * SapiMediaItem, otherwise the previous value stays.
     */
    override fun bind(aPlayer: VDMSPlayer?) {
        player?.removeCueListener(cueListener)
        player?.removeTelemetryListener(telemetryListener)
        player?.removePlaybackEventListener(playbackEventListener)
        player = aPlayer
        if (aPlayer == null) return
        aPlayer.addCueListener(cueListener)
        aPlayer.addTelemetryListener(telemetryListener)
        aPlayer.addPlaybackEventListener(playbackEventListener)
        aPlayer.currentMediaItem?.let {
            if (it is SapiMediaItem)
                annotationPublisherImpl.sapiMediaItem = it
        }
    }

    /**
     * Validates the URL by parsing it with URL and then converting to a URI; either exception
     * marks it invalid. For example "not a url" fails with MalformedURLException and yields error
     * event "302" instead of a load. Events are logged only when both a player and a sapiMediaItem
     * are present.
     */
    fun loadUrlForWebView() {
        handlerUrl?.let {
            var isValidUrl = true

            try {
                val url = URL(it)
                url.toURI()
            } catch (e: URISyntaxException) {
                TinyLoggerBase.logE(TAG, "uriSyntaxException: ", e)
                isValidUrl = false
            } catch (e: MalformedURLException) {
                TinyLoggerBase.logE(TAG, "malformedURLException: ", e)
                isValidUrl = false
            }

            if (isValidUrl) {
                loadUrl(it)
                // The page is loaded even when no event can be logged; the break item is always an
                // empty built instance.
                player?.let { vdmsPlayer ->
                    annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->
                        vdmsPlayer.logEvent(
                            VideoAnnotationLoadEvent(
                                handlerUrl = it,
                                mediaItemStar = sapiMediaItem,
                                breakItem = SapiBreakItem.builder().build(),
                                annotationType = annotationPublisherImpl.annotationType,
                                playbackTime = vdmsPlayer.currentPositionMs.toInt()
                            )
                        )
                    }
                }
            } else {
                // The message re-reads handlerUrl through the plugin rather than using the
                // validated value.
                player?.let { vdmsPlayer ->
                    annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->

                        vdmsPlayer.logEvent(
                            VideoAnnotationErrorEvent(
                                errorCode = "302",
                                errorString = "invalidUrl $handlerUrl",
                                mediaItemStar = sapiMediaItem,
                                breakItem = SapiBreakItem.builder().build(),
                                annotationType = annotationPublisherImpl.annotationType,
                                playbackTime = vdmsPlayer.currentPositionMs.toInt()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * JavaScript is required for the page and the bridge; pinch zoom stays on while the on-screen
     * zoom buttons are hidden, and wide viewport with overview mode fits the page to the view
     * width.
     */
    fun manageSettingStateForWebView() {
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
    }

    /**
     * Back and forward move through the page history when possible and consume the key; otherwise
     * default handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_FORWARD && canGoForward()) {
            goForward()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Settings, client and bridge are set before loadUrlForWebView so the first page load already
     * sees them; the transparent background lets the content behind the view show through.
     */
    fun prepareWebView() {
        Log.d(TAG, "prepareWebView: $this")
        setBackgroundColor(Color.TRANSPARENT)
        manageSettingStateForWebView()
        setWebViewClient()
        addJavascriptInterfaceForWebView()
        loadUrlForWebView()
    }

    /**
     * Calls WebView's own setWebViewClient overload with a client built around the shared
     * publisher.
     */
    fun setWebViewClient() {
        setWebViewClient(VideoAnnotationWebviewClient(annotationPublisherImpl))
        isClickable = true
    }

    /**
     * Stores the context on the plugin, if found, and then lets the current handler state react to
     * it.
     */
    fun updateAnnotationContext(annotationContext: Map<String, Any?>) {
        annotationPlugin?.annotationContext = annotationContext as Map<String, Any>
        annotationPublisherImpl.currentAnnotationHandlerState.onAnnotationContextChange(annotationContext)
    }

    override fun isValidPlayer(player: VDMSPlayer): Boolean =
        PlayerControlUtil.isPlayerAvailable(this, player)

    override fun parentPlayerView(): PlayerView? = PlayerControlUtil.findPlayerView(this)

    /**
     * Null when the view is not inside a UnifiedPlayerView or no plugin has that name.
     */
    fun getPluginNamed(pluginName: String): Plugin? =
        (PlayerControlUtil.findPlayerView(this) as? UnifiedPlayerView)?.getPlugin(pluginName)

    fun getPlayerTimeWhenCueEnters(cueAnalyticsInformation: CueAnalyticsInformation) =
        cueAnalyticsInformation.playerTimeWhenCueEnters

    /**
     * -1 means no pending cue. onCueEnter leaves the index set only while the state is
     * AnnotationReadyState; e.g. cue 3 entering in that state leaves 3 here.
     */
    var cueEntryIndexWhenAnnotationIsInReadyState = -1

    /**
     * Does nothing without a bound player. Ads hide the view; any other content shows it and
     * reruns prepareWebView, reloading the handler URL on each content change.
     */
    inner class LocalPlaybackEventListener : PlaybackEventListener.Base() {
        override fun onContentChanged(
            contentType: Int,
            mediaItem: MediaItem<*, *, *, *, *, *>,
            breakItem: BreakItem?
        ) {
            player?.let {
                if (it.isPlayingAd) {
                    visibility = GONE
                } else {
                    visibility = VISIBLE
                    prepareWebView()
                }
            }
        }
    }

    inner class LocalCueListener : CueListener.Base() {
        /**
         * Playback position is narrowed from Long milliseconds to Int.
         */
        fun buildCommonParams(player: VDMSPlayer): VideoAnnotationCommonParams =
            VideoAnnotationCommonParams(
                annotationType = annotationPublisherImpl.annotationType,
                playbackTime = player.currentPositionMs.toInt()
            )

        /**
         * Replaces the publisher's cues first, so the index lookups below use this update's cues.
         * An enter time other than -1 takes precedence over an exit time, and only the enter
         * branch stores this information on the publisher, doing so even without a media item.
         */
        override fun onCueAnalyticsInformation(cueAnalyticsInformation: CueAnalyticsInformation) {
            annotationPublisherImpl.cues = cueAnalyticsInformation.cues.toMutableList()
            player?.let { vdmsPlayer ->
                when {
                    cueAnalyticsInformation.playerTimeWhenCueEnters != -1 -> {
                        annotationPublisherImpl.sapiMediaItem?.let { mediaItem ->
                            vdmsPlayer.logEvent(
                                VideoAnnotationEnterEvent(
                                    cueAnalyticsInformation.cueEnterCounter,
                                    cueAnalyticsInformation.cueEntryIndex,
                                    VideoAnnotationStartTimeParams(
                                        getPlayerTimeWhenCueEnters(cueAnalyticsInformation),
                                        annotationPublisherImpl.cues[cueAnalyticsInformation.cueEntryIndex].startTimeMS.toInt()
                                    ), mediaItem, SapiBreakItem.builder().build(),
                                    buildCommonParams(vdmsPlayer)
                                )
                            )
                        }
                        annotationPublisherImpl.cueAnalyticsInformation = cueAnalyticsInformation
                    }

                    // Cue end time is start plus duration, e.g. start 10000 and duration 5000 give
                    // 15000.
                    cueAnalyticsInformation.playerTimeWhenCueExists != -1 -> {
                        annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->
                            vdmsPlayer.logEvent(
                                VideoAnnotationExitEvent(
                                    cueAnalyticsInformation.cueExitIndex,
                                    cueAnalyticsInformation.playerTimeWhenCueExists,
                                    annotationPublisherImpl.cues[cueAnalyticsInformation.cueExitIndex].let {
                                        it.startTimeMS + it.durationMS
                                    }.toInt(),
                                    sapiMediaItem,
                                    SapiBreakItem.builder().build(),
                                    buildCommonParams(vdmsPlayer)
                                )
                            )
                        }
                    }
                    else -> Unit
                }
            }
        }

        /**
         * Outside AnnotationReadyState the state starts the annotation at once and the pending
         * index is cleared.
         */
        override fun onCueEnter(cues: List<Cue>, playtimeMS: Long, cueEntryIndex: Int) {
            Log.d(TAG, "onCueEnter: $cueEntryIndex")
            cueEntryIndexWhenAnnotationIsInReadyState = cueEntryIndex
            if (annotationPublisherImpl.currentAnnotationHandlerState !is AnnotationReadyState) {
                annotationPublisherImpl.currentAnnotationHandlerState.onStartAnnotation(
                    cueEntryIndex
                )
                cueEntryIndexWhenAnnotationIsInReadyState = -1
            }
        }

        /**
         * Ignored entirely when no player is bound; in AnnotationReadyState the end is not
         * forwarded.
         */
        override fun onCueExit(cues: List<Cue>, cueExitIndex: Int) {
            player?.let {
                super.onCueExit(cues, cueExitIndex)
                if (annotationPublisherImpl.currentAnnotationHandlerState !is AnnotationReadyState) {
                    annotationPublisherImpl.currentAnnotationHandlerState.onEndAnnotation(cueExitIndex)
                }
                Log.d(
                    TAG,
                    "onCueExit: $cueExitIndex "
                )
            }
        }

        /**
         * Only counts cues while a player is bound; with none, the previous count remains.
         */
        override fun onCueReceived(cues: List<Cue>) {
            player?.let {
                annotationPublisherImpl.annotationCount = cues.size
            }
        }
    }

    /**
     * Each telemetry event refreshes the publisher's session ids before any screen mode handling.
     */
    inner class LocalTelemetryListener : CollectorTelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            val playerSession = event.playerSession
            val videoSession = event.videoSession
            annotationPublisherImpl.playerSessionId = playerSession.getPlayerSessionId()
            annotationPublisherImpl.videoSessionId = videoSession.videoSessionId
            // Fires only for a non-null mode that differs from a non-null previous one: null then
            // windowed is just recorded, while windowed then fullscreen calls
            // onUpdateScreenMode(FULLSCREEN).
            if (videoSession.experienceMode != null && videoSession.experienceMode != currentExperienceMode) {
                if (currentExperienceMode != null) {
                    when (videoSession.experienceMode) {
                        ScreenModeE.WINDOWED.attributeName -> {
                            annotationPublisherImpl.onUpdateScreenMode(ScreenModeE.WINDOWED)
                        }
                        ScreenModeE.FULLSCREEN.attributeName -> {
                            annotationPublisherImpl.onUpdateScreenMode(ScreenModeE.FULLSCREEN)
                        }
                        else -> Log.d(
                            TAG,
                            "onEvent: currently not supporting ${videoSession.experienceMode}"
                        )
                    }
                }
            }
            // Assigned even when the new mode is null, so the next non-null mode is treated as a
            // first value and fires nothing.
            currentExperienceMode = videoSession.experienceMode
        }

        /**
         * In AnnotationReadyState the mode is only stored on the publisher; in other states the
         * state handles the change.
         */
        override fun processTelemetryEvent(screenModeUpdateEvent: ScreenModeUpdateEvent) {
            if (annotationPublisherImpl.currentAnnotationHandlerState is AnnotationReadyState) {
                annotationPublisherImpl.screenMode = screenModeUpdateEvent.screenModeE
            } else {
                annotationPublisherImpl.currentAnnotationHandlerState.onUpdateScreenMode(
                    screenModeUpdateEvent.screenModeE
                )
            }
        }
    }
}

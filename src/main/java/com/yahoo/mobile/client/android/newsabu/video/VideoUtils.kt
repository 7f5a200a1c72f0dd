/*
 * Keeps one pre/next control presenter per video player and moves it between presentations as the
 * player switches between windowed and fullscreen. createVideoControl attaches a per-player
 * listener to the current presentation and maps that presentation to a presenter bound to its
 * view's pre/next control. When presentations are pushed or popped, the listener calls the
 * VideoPresentation.transitionTo extension. That extension takes the presenter out of the map
 * under the old presentation, rebinds it to the target's control and stores it under the target.
 * setWindowState triggers those pushes and pops, and both maps hold weak keys.
 */
package com.yahoo.mobile.client.android.newsabu.video

import com.yahoo.mobile.client.android.newsabu.view.video.AbuVideoViewImpl
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer.WindowState
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.FullscreenPresentation
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.PresentationListener
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation
import com.yahoo.mobile.common.util.NewsLog

import java.util.WeakHashMap

import kotlin.jvm.JvmStatic

object VideoUtils {
    const val TAG = "VideoUtils"

    /**
     * One listener per player, reused across createVideoControl calls, so calling it again does
     * not add a second listener.
     */
    private val presentationListenerMap = WeakHashMap<YVideoPlayer, ContentScreenPresentationListener>()
    /**
     * Keyed by the presentation whose view currently shows the presenter's control; the extension
     * transitionTo moves entries from one key to another.
     */
    private val presentationControlPresenterMap = WeakHashMap<VideoPresentation, VideoControlPresenter>()

    /**
     * Null when there is no main content sink or its container is not an AbuVideoViewImpl; callers
     * then skip rebinding.
     */
    private fun VideoPresentation.abuVideoView(): AbuVideoViewImpl? {
        return mainContentSink?.container as? AbuVideoViewImpl
    }

    /**
     * Returns null for a null player, or when the current presentation's view is not an
     * AbuVideoViewImpl; in that second case the listener is still attached. Each call that finds a
     * view creates a new presenter and replaces any earlier mapping for that presentation.
     */
    @JvmStatic
    fun createVideoControl(yVideoPlayer: YVideoPlayer?): VideoControlPresenter? {
        var videoControlPresenter: VideoControlPresenter? = null
        if (yVideoPlayer != null) {
            val contentScreenPresentationListener =
                presentationListenerMap[yVideoPlayer] ?: ContentScreenPresentationListener()
            presentationListenerMap[yVideoPlayer] = contentScreenPresentationListener

            NewsLog.d(TAG, "createVideoControl contentScreenPresentationListener = $contentScreenPresentationListener")
            val abuVideoViewImpl = yVideoPlayer.presentation.abuVideoView()
            // Removing first means a repeat call for the same player leaves the listener
            // registered only once.
            yVideoPlayer.presentation.removePresentationListener(contentScreenPresentationListener)
            yVideoPlayer.presentation.addPresentationListener(contentScreenPresentationListener)
            if (abuVideoViewImpl != null) {
                videoControlPresenter = VideoControlPresenter(abuVideoViewImpl.preNextControl)
                NewsLog.d(TAG, "createVideoControl presentation = ${yVideoPlayer.presentation}")
                presentationControlPresenterMap[yVideoPlayer.presentation] = videoControlPresenter
            }
        }

        return videoControlPresenter
    }

    /**
     * Only the listener is forgotten; any presenter entry in presentationControlPresenterMap is
     * left in place.
     */
    @JvmStatic
    fun resetControlPresenter(yVideoPlayer: YVideoPlayer?) {
        if (yVideoPlayer != null) {
            // Detach and forget the listener, so the next createVideoControl creates a new one.
            // A player that was never presented has no presentation to detach from.
            yVideoPlayer.presentation?.removePresentationListener(presentationListenerMap[yVideoPlayer])
            presentationListenerMap.remove(yVideoPlayer)
        }
    }

    /**
     * FULLSCREEN pushes the player's toolbox onto a new FullscreenPresentation, and WINDOWED pops
     * the top presentation; asking for the state the player is already in does nothing.
     */
    @JvmStatic
    fun setWindowState(player: YVideoPlayer?, newWindowState: WindowState) {
        if (player != null) {
            if (newWindowState == WindowState.FULLSCREEN) {
                if (player.presentation.windowState != WindowState.FULLSCREEN) {
                    // For example, a non-live video at position 0 gives false, so the fullscreen
                    // activity stays at end of content, while a live stream at position 0 gives
                    // true.
                    val fullscreenVp = FullscreenPresentation(player.toolbox.activity, player.toolbox.experienceName).also {
                        it.push(player.toolbox)
                        // if we immediately go to fullscreen mode w/out playing any video
                        // don't dismiss the fullscreen activity when we hit end-of-content screen
                        it.shouldFinishActivityOnContentComplete =
                            player.playbackPosition != 0L || "live" == player.contentType
                    }
                }
            } else if (newWindowState == WindowState.WINDOWED && player.presentation.windowState != WindowState.WINDOWED) {
                player.presentation.pop()
            }
        }
    }

    /**
     * Called from VideoControlPresenter.transitionTo with FULLSCREEN when the target is a
     * FullscreenPresentation, otherwise with WINDOWED.
     */
    interface WindowStateListener {
        fun onWindowStateChange(windowState: WindowState)
    }

    /**
     * Keeps the pre/next state so it can be replayed onto another presentation's control view;
     * each setter also pushes its value to the view currently bound.
     */
    class VideoControlPresenter (var preNextControlView : AbuVideoPreNextControl) {
        var currentVideoPosition : Int = 0
            set(value) {
                field = value
                preNextControlView.setCurrent(value)
            }

        var totalVideoCount : Int = 0
            set(value) {
                field = value
                preNextControlView.setTotalCount(value)
            }

        var isEnablePreNextControl : Boolean = true
            set(value) {
                field = value
                preNextControlView.setIsGone(value)
            }

        var preNextPressCallbacks : AbuVideoPreNextControl.PreNextPressCallbacks? = null
            set(value) {
                field = value
                preNextControlView.setCallbacks(value)
            }

        var windowStateListener : WindowStateListener? = null

        /**
         * Starts null, so the first call with a non-null target always goes through.
         */
        private var currentPresentation: VideoPresentation? = null

        fun transitionTo(targetVideoPresentation: VideoPresentation?) {
            NewsLog.d(TAG, "transitionTo VideoControlPresenter  from $preNextControlView transitionTo $preNextControlView")
            // Repeating the same target rebinds nothing and does not notify windowStateListener.
            if (currentPresentation == targetVideoPresentation) return
            // If the target has no AbuVideoViewImpl, the old view stays bound, but the listener is
            // still notified and currentPresentation still changes.
            targetVideoPresentation?.abuVideoView()?.let {
                // Clears the old view's callbacks so presses there no longer reach
                // preNextPressCallbacks.
                preNextControlView.setCallbacks(null)
                preNextControlView = it.preNextControl
                preNextControlView.setTotalCount(totalVideoCount)
                preNextControlView.setCurrent(currentVideoPosition)
                preNextControlView.setIsGone(isEnablePreNextControl)
                // The finish flag then follows the playlist: with 5 videos, position 4 gives true,
                // position 2 gives false so fullscreen stays open for the next one, and a count of
                // 0 gives true.
                preNextControlView.setCallbacks(preNextPressCallbacks)
                (targetVideoPresentation as? FullscreenPresentation)?.shouldFinishActivityOnContentComplete =
                    totalVideoCount == 0 || currentVideoPosition == totalVideoCount - 1
            }

            // A null target sends no window-state event, but currentPresentation still becomes
            // null.
            if (targetVideoPresentation != null) {
                windowStateListener?.onWindowStateChange(
                    if (targetVideoPresentation is FullscreenPresentation) WindowState.FULLSCREEN
                    else WindowState.WINDOWED)
            }
            currentPresentation = targetVideoPresentation
        }
    }

    /**
     * Removing before re-adding keeps the presenter under exactly one key. If nothing is mapped to
     * this presentation, nothing happens. If the target is null, the presenter is dropped from the
     * map.
     */
    internal fun VideoPresentation.transitionTo(targetVideoPresentation: VideoPresentation?) {
        val videoControlPresenter = presentationControlPresenterMap.remove(this)
        val abuVideoViewImpl = targetVideoPresentation?.abuVideoView()
        NewsLog.d(TAG, "VideoPresentation.transitionTo this = $this targetView = $abuVideoViewImpl")
        videoControlPresenter?.transitionTo(targetVideoPresentation)

        if (targetVideoPresentation != null && videoControlPresenter != null) {
            presentationControlPresenterMap[targetVideoPresentation] = videoControlPresenter
        }
    }

    class ContentScreenPresentationListener : PresentationListener {
        /**
         * Set in onTransitioningTo from whether the outgoing player was playing, then read in
         * onTransitionedTo to resume playback on the new presentation.
         */
        var continuePlaying = true
        override fun onPushing(videoPresentation: VideoPresentation?, top: VideoPresentation?) {
            NewsLog.d(TAG, "onPushing presentation $videoPresentation previousTop $top")
        }

        override fun onPushed(videoPresentation: VideoPresentation?, top: VideoPresentation?) {
            NewsLog.d(TAG, "onPushed presentation $videoPresentation nextTop $top")
            // top is the previous top, so the presenter moves from it onto the newly pushed
            // presentation.
            top?.transitionTo(videoPresentation)
        }

        override fun onPopping(videoPresentation: VideoPresentation?, top: VideoPresentation?) {
        }

        override fun onPopped(videoPresentation: VideoPresentation?, top: VideoPresentation?) {
            NewsLog.d(TAG, "onPopped presentation $videoPresentation nextTop $top")

            // The popped presentation hands its presenter to the new top.
            videoPresentation?.transitionTo(top)
        }

        override fun onPushingFrom(videoPresentation: VideoPresentation?, from: VideoPresentation?) {
            NewsLog.d(TAG, "onPushingFrom presentation $videoPresentation nextTop $from")
            // Registers this same instance on the source presentation so its later pop and
            // transition events come back here.
            from?.addPresentationListener(this)
        }

        override fun onPoppedTo(videoPresentation: VideoPresentation?, to: VideoPresentation?) {
            NewsLog.d(TAG, "onPoppedTo presentation $videoPresentation previousTop $to")
        }

        override fun onTransitioningTo(videoPresentation: VideoPresentation?, from: VideoPresentation?) {
            NewsLog.d(TAG, "onTransitioningTo comingFrom $from to $videoPresentation")
            // A null source or null player gives false, so playback is not resumed.
            continuePlaying = from?.player?.isPlaying ?: false
        }

        override fun onTransitioningFrom(videoPresentation: VideoPresentation?, to: VideoPresentation?) {
        }

        override fun onTransitionedTo(videoPresentation: VideoPresentation?, from: VideoPresentation?) {
            NewsLog.d(TAG, "onTransitionedTo comingFrom $from to $videoPresentation")
            // use videoPresentation's player instead of the one before transition
            videoPresentation?.let {
                if (continuePlaying) it.player.play()
                val fullscreenPresentation = videoPresentation as? FullscreenPresentation
                // Applied on each transition into fullscreen, replacing whatever control options
                // that presentation had.
                fullscreenPresentation?.playerControlOptions = YVideoPlayerControlOptions.builder()
                    // always show full screen toggle button
                    .withFullScreenToggleVisible(true)
                    .build()
            }
        }

        override fun onContentStateChanged(videoPresentation: VideoPresentation?, newState: Int, oldState: Int) {
            NewsLog.d(TAG, "onContentStateChanged presentation = $videoPresentation oldState = $oldState newState = $newState")
        }

        override fun onTransitionedFrom(
            videoPresentation: VideoPresentation?,
            to: VideoPresentation?
        ) {
            NewsLog.d(TAG, "onTransitionedFrom from $videoPresentation to $to")
        }
    }

}

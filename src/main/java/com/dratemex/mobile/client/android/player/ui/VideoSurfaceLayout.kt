/*
 * Hosts the video output surface for the bound player and chooses which kind of surface to use.
 * bind moves the player and cast listeners to the new player and drops the old surface; it
 * attaches a new surface right away only if playback has begun. After that, onPlaying, content
 * changes and cast disconnects call attachSurface, while cast connects and a CLEAR_VIDEO_SURFACE
 * telemetry event detach the surface. getPlaybackSurface picks a SurfaceView surface for protected
 * or DRM content, a GL 360 surface for 360 content and a TextureView surface otherwise, reusing
 * the current surface when its type already matches.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.ui.cast.CastManager
import com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener
import com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener.ConnectivityStatus
import com.dratemex.mobile.client.android.player.ui.gl360videosurface.GL360PlaybackSurface
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

open class VideoSurfaceLayout @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0)
  : ChildContentListenerView(context, attrs, defStyleAttr), IPreloadPlayerControl {

  @JvmField
  var player: VDMSPlayer? = null

  /**
   * These are kept as fields so the same instances can be removed on the next bind.
   */
  private val vdmsPlayerListener = PlayerEventListener()
  private val castPlaybackListener = CastConnectivityListener()

  /**
   * Sets video scaling type. Call to change the current scaling type.
   */
  var scaleType: Int = 0
    set(value) {
      field = value
      // When called from init, playbackSurface has not been set yet, so this call does nothing;
      // attachSurface applies the stored value to each new surface.
      playbackSurface?.setVideoScaleType(field)
    }

  init {
    processAttributes(context, attrs)
  }

  private var playbackSurface: PlaybackSurface? = null

  private val isCurrentMediaItem360Content: Boolean
    get() = mediaItem()?.is360 ?: false

  private val isCurrentMediaItemDrmContent: Boolean
    get() = mediaItem()?.isDrmProtected ?: false

  private fun mediaItem(): MediaItem<*, *, *, *, *, *>? = player?.currentMediaItem

  private fun processAttributes(context: Context, attrs: AttributeSet?) {
    context.obtainStyledAttributes(attrs, R.styleable.VideoSurfaceLayout).apply {
      try {
        scaleType = getInteger(R.styleable.VideoSurfaceLayout_scaleType, 0)
      } finally {
        // recycle sits in finally, so the TypedArray is returned even if reading the attribute
        // throws.
        recycle()
      }
    }
  }

  override fun bind(player: VDMSPlayer?) {
    this.player?.removeVDMSPlayerListener(vdmsPlayerListener)
    // Cast listeners are only touched when CastManager is initialized, and the add below uses the
    // same check.
    if (CastManager.castManagerInstance.isInitialized) {
      CastManager.castManagerInstance.removeCastPlaybackListener(castPlaybackListener)
    }

    // The old surface is released before the player reference changes, so no surface is carried
    // over to the new player.
    detachCurrentSurface()
    this.player = player

    if (player == null) {
      return
    }

    // If playback has not begun, the surface is attached later from onPlaying or onContentChanged.
    if (player.hasPlaybackBegun()) {
      attachSurface()
    }

    player.addVDMSPlayerListener(vdmsPlayerListener)
    if (CastManager.castManagerInstance.isInitialized) {
      CastManager.castManagerInstance.addCastPlaybackListener(castPlaybackListener)
    }
  }

  override fun preload(mediaItem: MediaItem<*, *, *, *, *, *>?) {
    updateViewRatio(mediaItem)
  }

  open fun updateViewRatio(mediaItem: MediaItem<*, *, *, *, *, *>?) {
    resetView()
  }

  override fun isValidPlayer(player: VDMSPlayer?): Boolean = PlayerControlUtil.isPlayerAvailable(this, player)

  override fun parentPlayerView(): PlayerView? = PlayerControlUtil.findPlayerView(this)

  /**
   * Gets the appropriate [PlaybackSurface] for the current player tech and media content.
   */
  open fun getPlaybackSurface(): PlaybackSurface? {
    // Protected content is checked first, so an item that is both DRM and 360 gets a SurfaceView
    // surface, not the 360 one.
    val currentPlaybackSurface = playbackSurface

    // With no player, the current surface, possibly null, is returned unchanged.
    val player = player ?: return currentPlaybackSurface

    // Update the view depending on content.
    return if (player.isContentProtected || isCurrentMediaItemDrmContent) {
      if (currentPlaybackSurface is SurfaceViewPlaybackSurface) {
        currentPlaybackSurface
      } else {
        SurfaceViewPlaybackSurface(context.applicationContext)
      }
    } else if (isCurrentMediaItem360Content) {
      // The current 360 surface is reused when present.
      if (currentPlaybackSurface is GL360PlaybackSurface) {
        currentPlaybackSurface
      } else {
        GL360PlaybackSurface(context.applicationContext)
      }
    } else if (currentPlaybackSurface is TextureViewPlaybackSurface) {
      currentPlaybackSurface
    } else {
      TextureViewPlaybackSurface(context.applicationContext)
    }
  }

  /**
   * Attach child view to frame.
   */
  open fun onContentChanged(contentType: Int, mediaItem: MediaItem<*, *, *, *, *, *>?, breakItem: BreakItem?) {
    // Both a current item and begun playback are required; otherwise attaching waits for
    // onPlaying.
    if (player?.currentMediaItem != null && player?.hasPlaybackBegun() == true) {
      attachSurface()
    }
  }

  private fun attachSurface() {
    if (player == null) {
      return
    }
    val playbackSurface = getPlaybackSurface()
    // This only acts when a different surface was chosen: the new surface gets the scale type, is
    // handed to the player and added to this frame, and only then is the old one detached,
    // released and replaced.
    if (playbackSurface != this.playbackSurface) {
      playbackSurface?.setVideoScaleType(scaleType)
      player?.setPlaybackSurface(playbackSurface)
      playbackSurface?.addToFrame(this)
      detachCurrentSurface()
      this.playbackSurface = playbackSurface
    }
  }

  /**
   * Detaches and releases the current surface.
   */
  private fun detachCurrentSurface() {
    // Clearing the field lets the next attachSurface see a change and create a fresh surface.
    playbackSurface?.let {
      it.detach()
      it.release()
      playbackSurface = null
    }
  }

  inner class PlayerEventListener : VDMSPlayerListener.Base() {

    override fun onPlaying() {
      super.onPlaying()
      attachSurface()
    }

    override fun onContentChanged(contentType: Int, mediaItem: MediaItem<*, *, *, *, *, *>?, breakItem: BreakItem?) {
      super.onContentChanged(contentType, mediaItem, breakItem)
      this@VideoSurfaceLayout.onContentChanged(contentType, mediaItem, breakItem)
    }

    override fun onEvent(event: TelemetryEvent) {
      super.onEvent(event)
      when (TelemetryEventType.fromString(event.type())) {
        TelemetryEventType.CLEAR_VIDEO_SURFACE -> {
          // The player drops its surface before this view detaches and releases it.
          player?.setPlaybackSurface(null)
          detachCurrentSurface()
        }
        else -> { /* ignore */
        }
      }
    }
  }

  inner class CastConnectivityListener : CastPlaybackListener.Base(){

    override fun onCastConnectivityStatusChange(connectivityStatus: ConnectivityStatus) {
      when(connectivityStatus) {
        ConnectivityStatus.CONNECTED, ConnectivityStatus.CONNECTING -> {
          // While a cast session is connecting or connected no local surface is kept; a disconnect
          // attaches one chosen for the current item.
          player?.setPlaybackSurface(null)
          detachCurrentSurface()
        }
        ConnectivityStatus.DISCONNECTED, ConnectivityStatus.DISCONNECTING -> attachSurface()
        else -> {} // ignore
      }
    }
  }
}

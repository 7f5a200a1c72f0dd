/*
 * A debug panel that lives inside a PlayerView, shows live sync telemetry, and lets the user edit
 * the sync settings of the current media item. The constructors inflate the layout and wire the
 * controls through initView. onAttachedToWindow finds the enclosing PlayerView and registers
 * playerViewListener, which fills the metadata text views from each SyncDebugInfoEvent. Releasing
 * the seek bar calls updatePlayerView, which checks three text fields and writes a copied
 * syncConfig with the chosen rates. syncRate is shared by the seek bar, the speed label, the
 * metadata view and the fast and slow rates.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.os.Build
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.dratemex.mobile.client.android.analytics.events.player.SyncDebugInfoEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.player.PlayerConfig
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.PlayerViewEventListener

class DebugPlayerSyncView : FrameLayout {
    /**
     * Assigned only in onAttachedToWindow, so updatePlayerView and onDetachedFromWindow must run
     * after attach, or reading this lateinit property throws.
     */
    private lateinit var playerView: PlayerView

    // Defines the default sync rate
    private var syncRate = 0.2f

    // Current time, taken from the NTP clock when one is configured
    private val currentTimeMs: Long
        get() = PlayerConfig.DEFAULT.ntpClock?.getCurrentTimeMs() ?: System.currentTimeMillis()

    // Fills the debug metadata views from sync debug events
    private var playerViewListener = object: PlayerViewEventListener {
        override fun onEvent(event: TelemetryEvent?) {
            super.onEvent(event)
            // Any other telemetry event type is ignored here.
            if (event is SyncDebugInfoEvent) {
                event.playerSyncDebugInfo.run {
                    // Latency is the current time minus the frame's program date time; for
                    // example, a current time of 10_000 and a framePDTMs of 8_500 give 1_500 ms.
                    // The getter is read again on the next line, so the shown system time can
                    // differ slightly from the one used here.
                    val liveLatency = currentTimeMs - framePDTMs
                    findViewById<TextView>(R.id.tvSystemTimeValue)?.text = "$currentTimeMs"
                    findViewById<TextView>(R.id.tvSyncRateValue)?.text = "$syncRate"
                    // Integer division shows whole seconds, so 8_500 ms displays as 8.
                    findViewById<TextView>(R.id.tvFramePDTValue)?.text = "${framePDTMs / 1000}"
                    findViewById<TextView>(R.id.tvFirstFrameValue)?.text = "$firstFrameMs"
                    findViewById<TextView>(R.id.tvLiveLatencyValue)?.text = "$liveLatency"
                    findViewById<TextView>(R.id.tvSyncOffsetValue)?.text = "$syncOffsetMs"
                    findViewById<TextView>(R.id.tvLatestManifestLoadValue)?.text = "$latestManifestMs"
                    findViewById<TextView>(R.id.tvSyncStrategyValue)?.text = syncStrategy.toString()
                    findViewById<TextView>(R.id.tvUuidValue)?.text = uuid
                    findViewById<TextView>(R.id.tvVideoSessionValue)?.text = videoSession
                }
            }
        }
    }

    /**
     * Chains to the three-argument constructor with null attrs and style 0, so initView still runs
     * exactly once.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * This constructor calls initView as well, because it does not chain to the three-argument
     * one.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initView(context)
    }

    // Walks up the view hierarchy to find the enclosing PlayerView
    private fun getPlayerView(): PlayerView? {
        // Starts at this view itself and climbs the parents. A parent that is not a View ends the
        // loop through the safe cast, and the method then returns null.
        var view: View? = this
        while (view != null) {
            if (view is PlayerView) return view
            view = view.parent as? View
        }
        return null
    }

    internal fun initView(context: Context) {
        // The layout is inflated directly into this FrameLayout, so every later findViewById
        // searches the inflated children.
        View.inflate(context, R.layout.debug_player_sync, this)

        // Initializing Playback Speed Values
        findViewById<TextView>(R.id.tvPlaybackSpeedValue).text = "${1 + syncRate}"
        findViewById<AppCompatSeekBar>(R.id.playbackSeekBar).progress = (syncRate * 100).toInt()

        // Setting listeners for the seek bar and check boxes
        findViewById<AppCompatSeekBar>(R.id.playbackSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Values are applied only when the touch is released, not while dragging. For
                // example, progress 35 gives the label 1.35 and a syncRate of 0.35.
                findViewById<TextView>(R.id.tvPlaybackSpeedValue).text = "${1 + seekBar!!.progress / 100.0F}"
                syncRate = seekBar.progress / 100.0F
                findViewById<AppCompatSeekBar>(R.id.playbackSeekBar).progress = seekBar.progress

                // Each release pushes the whole configuration, or shows the invalid-input toast if
                // a field does not parse.
                updatePlayerView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
        })

        findViewById<SwitchCompat>(R.id.switchPauseToPull).setOnCheckedChangeListener(
            SyncCheckChangeListener(
                this
            )
        )
        findViewById<SwitchCompat>(R.id.switchSeekToCatch).setOnCheckedChangeListener(
            SyncAutoUpdateListener(
                this
            )
        )
        findViewById<SwitchCompat>(R.id.switchSkipSilence).setOnCheckedChangeListener(
            SyncRefreshListener(
                this
            )
        )
        findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener(
            SyncEnabledListener(
                this
            )
        )

        // Setting listeners for buttons
        findViewById<Button>(R.id.btnUpdate).setOnClickListener(
            SyncViewClickListener(
                this
            )
        )
        findViewById<Button>(R.id.btnClose).setOnClickListener(
            SyncCloseClickListener(
                this
            )
        )

        // The panel starts with the controls shown and the metadata hidden.
        setControlsVisible(true)
    }

    /** Applies the panel's sync settings to the current media item of the bound player. */
    fun updatePlayerView() {
        val emptyTextToast = Toast.LENGTH_LONG
        // Each field must parse as a Long for the copy below; empty text does not
        // parse either.
        if (findViewById<EditText>(R.id.etGlobal).text.toString().toLongOrNull() == null) {
            Toast.makeText(context,"Please enter valid input", emptyTextToast).show()
            return
        }

        if (findViewById<EditText>(R.id.etSeek).text.toString().toLongOrNull() == null) {
            Toast.makeText(context,"Please enter valid input", emptyTextToast).show()
            return
        }

        if (findViewById<EditText>(R.id.etPause).text.toString().toLongOrNull() == null) {
            Toast.makeText(context,"Please enter valid input", emptyTextToast).show()
            return
        }

        // Reading the lateinit playerView here requires that the view is already attached.
        val eventListener = playerView

        // With no player or no current media item, nothing is changed. A null syncConfig makes the
        // !! below throw.
        eventListener.player?.currentMediaItem?.apply {
            // Here syncRate 0.2 yields a fast-forward rate of 1.2 and a slow-down rate of 0.8. The
            // toggles and the three parsed fields replace their matching fields in the copy.
            syncConfig =
                syncConfig!!.copy(
                    behindLiveEdgeMs = findViewById<EditText>(R.id.etGlobal).text.toString()
                        .toLong(),
                    pauseOnAhead = findViewById<SwitchCompat>(R.id.switchPauseToPull).isChecked,
                    pauseToPullbackThresholdMs = findViewById<EditText>(R.id.etPause).text.toString()
                        .toLong(),
                    seekToCatchUp = findViewById<SwitchCompat>(R.id.switchSeekToCatch).isChecked,
                    seekThresholdMs = findViewById<EditText>(R.id.etSeek).text.toString()
                        .toLong(),
                    fastForwardRate = 1.0F + syncRate,
                    slowDownRate = 1.0F - syncRate
                )
        }
    }

    /**
     * The controls and the metadata panel are exclusive: exactly one of them is visible at a time.
     */
    fun setControlsVisible(showControls: Boolean) {
        if (showControls) {
            findViewById<ConstraintLayout>(R.id.debug_view_controls).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.debug_view_meta_data).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.debug_view_controls).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.debug_view_meta_data).visibility = View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view must sit inside a PlayerView; otherwise getPlayerView returns null and the !!
        // throws.
        playerView = getPlayerView()!!
        playerView.addPlayerViewEventListener(playerViewListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the same listener object that was added on attach, so events stop reaching a
        // detached view.
        playerView.removePlayerViewEventListener(playerViewListener)
    }

    /**
     * Only delegates to the superclass; this view adds no saved state of its own.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
    }
}

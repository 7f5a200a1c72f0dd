/*
 * Shows a spinner of video resolutions for the bound player and lets the user switch tracks. bind
 * moves a VideoTrackListener from the old player to the new one, hides the control and clears the
 * adapter. When the player reports track groups, the listener takes the group of the first
 * selected track and sorts that group's tracks by height. It then fills the shared adapter with
 * labels and installs a selection handler that maps the spinner position back into the same sorted
 * list. The control stays hidden unless that group has more than one track.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.ViewCompat
import com.dratemex.mobile.client.android.player.MediaTrack
import com.dratemex.mobile.client.android.player.VDMSPlayer
import java.util.Collections

open class VideoQualityControlView: AppCompatSpinner, IPlayerControl {

  private val adapter = ArrayAdapter<String>(context, R.layout.control_quality_spinner_item)
  private val trackListener = VideoTrackListener()
  private var player: VDMSPlayer? = null

  constructor(context: Context) : super(context) {
      initView()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initView()
  }

  private fun initView() {
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    setAdapter(adapter)
    // The control starts hidden until track info arrives; in the layout editor a placeholder AUTO
    // item is shown instead.
    visibility = if (isInEditMode) VISIBLE else GONE
    if (isInEditMode) {
      adapter.add("AUTO")
      adapter.notifyDataSetChanged()
    }
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.WHITE))
  }

  override fun bind(player: VDMSPlayer?) {
    // The previous player is unregistered first, so a replaced player can no longer refill this
    // adapter.
    this.player?.removeVideoTrackListener(trackListener)
    visibility = if (isInEditMode) VISIBLE else GONE
    adapter.clear()
    this.player = player
    player?.addVideoTrackListener(trackListener)
  }

  override fun isValidPlayer(player: VDMSPlayer?): Boolean = PlayerControlUtil.isPlayerAvailable(this, player)

  override fun parentPlayerView(): PlayerView? = PlayerControlUtil.findPlayerView(this)

  inner class VideoTrackListener : com.dratemex.mobile.client.android.player.listeners.VideoTrackListener {
    // -1 means no selected track has been seen yet. It is reset at the start of each callback.
    private var selectedGroupIndex = -1

    override fun onGroupVideoTracksFound(groupTracks: Map<Int, List<MediaTrack>>) {
      selectedGroupIndex = -1
      groupTracks.values.forEach { tracks ->
        run groupLoop@{
          tracks.forEach {
            if(it.isSelected) {
              if(selectedGroupIndex == -1) {
                selectedGroupIndex = it.groupIndex
              } else if(selectedGroupIndex != it.groupIndex) {
                // only one group selection is supported; hide and stop checking this group
                this@VideoQualityControlView.visibility = GONE
                return@groupLoop
              }
            }
          }
        }
      }

      if(selectedGroupIndex == -1) {
        // don't show control if there is no selected tracks.
        this@VideoQualityControlView.visibility = GONE
        return
      }

      // Example: a group with heights 720, 360 and 1080 becomes the labels 360p, 720p and 1080p; a
      // track with trackIndex -1 gets the localized auto label wherever its height sorts it.
      groupTracks[selectedGroupIndex]?.let { tracks ->
        if (tracks.size > 1) {
          // This sorts the reported list in place, and the adapter is filled from the same order,
          // so spinner position N maps to tracks[N] in onItemSelected.
          Collections.sort(tracks, TrackQualityComparator)
          adapter.clear()
          tracks.forEach { track ->
            if (track.trackIndex == -1) {
              adapter.add(resources.getString(R.string.vdms_acc_auto))
            } else {
              adapter.add(track.height.toString() + "p")
            }
          }

          // The handler is replaced on every callback so that it holds the latest tracks list,
          // while player is read at selection time and so targets whichever player is bound then.
          this@VideoQualityControlView.onItemSelectedListener = object :  AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
              val track = tracks[position]
              if(isValidPlayer(player)) {
                player?.updateWithMediaTrack(track)
              }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
              // no-op
            }
          }

          adapter.notifyDataSetChanged()
          this@VideoQualityControlView.visibility = VISIBLE
          return
        }
      }
      // Reached when the selected group is absent from the map or has only one track, leaving
      // nothing to choose between.
      this@VideoQualityControlView.visibility = GONE
    }
  }
}

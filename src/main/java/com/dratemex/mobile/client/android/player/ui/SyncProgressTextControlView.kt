/*
 * A text view that takes part in the player controls but ignores the bound player: on bind it
 * always shows a fixed sync info string, and player checks and parent lookup go through
 * PlayerControlUtil.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dratemex.mobile.client.android.player.VDMSPlayer

class SyncProgressTextControlView : AppCompatTextView, IPlayerControl {

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun bind(player: VDMSPlayer?) {
    visibility = View.VISIBLE
    // Layout params are replaced on each bind, so any XML width or height is overwritten with
    // wrap-content LinearLayout params.
    layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    )
    setText(R.string.vdms_sync_view_info)
  }

  override fun isValidPlayer(player: VDMSPlayer?): Boolean = PlayerControlUtil.isPlayerAvailable(this, player)

  override fun parentPlayerView(): PlayerView? = PlayerControlUtil.findPlayerView(this)
}

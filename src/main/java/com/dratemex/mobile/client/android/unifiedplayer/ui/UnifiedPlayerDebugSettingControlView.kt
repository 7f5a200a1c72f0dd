/*
 * Shows a sync debug overlay on the nearest PlayerView above this control when it is clicked. The
 * first click creates a DebugPlayerSyncView and adds it to that PlayerView. Later clicks reuse the
 * same overlay: they remove it and add it again, then make its player_sync_debug_view visible.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dratemex.mobile.client.android.player.ui.DebugSettingControlView
import com.dratemex.mobile.client.android.player.ui.PlayerView

class UnifiedPlayerDebugSettingControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : DebugSettingControlView(context, attrs, defStyleAttr) {

    /**
     * Null until the first click, then kept, so later clicks take the reuse path instead of
     * building a new overlay.
     */
    private var debugOverlayView: DebugPlayerSyncView? = null

    init {
        visibility = View.VISIBLE
        setOnClickListener {
            if (debugOverlayView != null) {
                // Walks up the parent chain and takes the first PlayerView ancestor; if there is
                // none, nothing is added or shown.
                generateSequence(this@UnifiedPlayerDebugSettingControlView.parent) { it.parent }
                        .filterIsInstance<PlayerView>()
                        .firstOrNull()?.apply {
                            // Removing before adding puts the overlay last among the PlayerView's
                            // children, so it draws above them.
                            removeView(debugOverlayView!!)
                            addView(debugOverlayView!!)
                            debugOverlayView!!.findViewById<View>(R.id.player_sync_debug_view).visibility = View.VISIBLE
                        }
                return@setOnClickListener
            }

            // The overlay is assigned even if no PlayerView is found, so the next click goes
            // through the reuse branch.
            debugOverlayView = DebugPlayerSyncView(context)
            generateSequence(this@UnifiedPlayerDebugSettingControlView.parent) { it.parent }
                    .filterIsInstance<PlayerView>()
                    .firstOrNull()?.apply {
                        addView(debugOverlayView)
                        debugOverlayView!!.findViewById<View>(R.id.player_sync_debug_view).visibility = View.VISIBLE
                    }
        }
    }
}

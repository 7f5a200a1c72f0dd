/*
 * A full-screen video activity that uses the unified player layout, with a chain of Intent
 * factories for launching it. Each longer create overload calls a shorter one and then adds its
 * own extras. Every intent carries the player's id rather than the player object. Longer forms
 * add, in turn, the landscape flag, the behavior class name, the network type, the engine state,
 * the target orientation and the finish-in-portrait flag.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.content.Intent

import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.FullscreenVideoActivity
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.PlayerViewBehavior
import com.dratemex.mobile.client.android.player.ui.behaviors.NetworkAutoPlayConnectionRule

class UnifiedFullScreenVideoActivity : FullscreenVideoActivity() {

    override fun setupPlayerView() {
        setContentView(R.layout.oath_player_layout)
        // The layout must contain a PlayerView with this id, or the cast fails when setup runs.
        playerView = findViewById(R.id.simple_arrowplayer_view) as PlayerView
    }

    companion object {
        fun create(context: Context?, player: VDMSPlayer): Intent {
            return Intent(context, UnifiedFullScreenVideoActivity::class.java)
                    .putExtra("PLAYER_ID", player.playerId)
        }

        fun create(context: Context?, player: VDMSPlayer, launchInLandScape: Boolean): Intent {
            return create(context, player).putExtra("LaunchInLandscape", launchInLandScape)
        }

        fun create(context: Context?, player: VDMSPlayer, launchInLandScape: Boolean,
                   behaviorClass: Class<out PlayerViewBehavior>, networkType: NetworkAutoPlayConnectionRule.Type): Intent {
            return create(context, player, launchInLandScape)
                    .putExtra("BehaviorClass", behaviorClass.name)
                    .putExtra("NetworkType", networkType)
        }

        fun create(context: Context?, player: VDMSPlayer, launchInLandScape: Boolean,
                   behaviorClass: Class<out PlayerViewBehavior>, networkType: NetworkAutoPlayConnectionRule.Type,
                   engineState: VDMSPlayer.EngineState): Intent {
            return create(context, player, launchInLandScape, behaviorClass, networkType)
                    .putExtra("EngineState", FullscreenVideoActivity.getPlayerState(engineState))
        }

        /**
         * Java callers get an extra overload that omits finishInPortrait, which then defaults to
         * false.
         */
        @JvmOverloads
        fun create(
                context: Context?,
                player: VDMSPlayer,
                launchInLandScape: Boolean,
                behaviorClass: Class<out PlayerViewBehavior>,
                networkType: NetworkAutoPlayConnectionRule.Type,
                engineState: VDMSPlayer.EngineState,
                targetOrientation: Int,
                finishInPortrait: Boolean = false
        ): Intent {
            // Calls the five-argument overload and puts EngineState itself, so the result matches
            // the six-argument form plus the orientation and finish extras.
            return create(context, player, launchInLandScape, behaviorClass, networkType)
                    .putExtra("EngineState", FullscreenVideoActivity.getPlayerState(engineState))
                    .putExtra("TargetOrientation", targetOrientation)
                    .putExtra("FinishInPortrait", finishInPortrait)
        }
    }
}

package com.dratemex.mobile.client.android.player.ui.behaviors

import android.app.Activity
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil
import java.lang.ref.WeakReference

/**
 * The usual behaviour of a player view: the auto-managed rules (network, keep screen on, scrub)
 * plus pausing with the activity, playing only while enough of the view is visible, and taking
 * audio focus.
 */
open class BasicPlayerViewBehavior @JvmOverloads constructor(
    playerView: PlayerView,
    attrs: AttributeSet?,
    fragmentRef: WeakReference<Fragment>? = null,
    keepScreenOnSpecAttrOverride: KeepScreenOnSpec? = null,
    activity: Activity? = ActivityUtil.scanForActivity(playerView.context)
) : BaseAutoManagedPlayerViewBehavior(playerView, attrs, fragmentRef, keepScreenOnSpecAttrOverride, activity) {

    val activityLifecycleRule = ActivityLifecycleRule(autoPlayControls, backgroundAudioPreferenceManager)
    val viewVisibilityRule = ViewVisibilityRule(autoPlayControls)
    val audioManagingRule = AudioManagingRule(autoPlayControls, playerView.playbackUseCase, playerView.context)

    init {
        registerRule(activityLifecycleRule)
        registerRule(viewVisibilityRule)
        registerRule(audioManagingRule)
    }
}

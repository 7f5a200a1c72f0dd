/*
 * A player view behavior that passes its constructor arguments unchanged to the base behavior and
 * differs only by removing one inherited rule once it is built.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.extension

import android.util.AttributeSet
import androidx.fragment.app.Fragment
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.behaviors.BasicPlayerViewBehavior
import com.dratemex.mobile.client.android.player.ui.behaviors.KeepScreenOnSpec
import java.lang.ref.WeakReference

open class LightboxBehavior @JvmOverloads constructor(
    playerView: PlayerView,
    attrs: AttributeSet?,
    fragmentRef: WeakReference<Fragment>? = null,
    keepScreenOnSpecAttrOverride: KeepScreenOnSpec? = null
) : BasicPlayerViewBehavior(playerView, attrs, fragmentRef, keepScreenOnSpecAttrOverride) {

    init {
        // This runs after the base constructor, so playerScrubRule is no longer registered on any
        // instance of this behavior.
        unregisterRule(playerScrubRule)
    }
}

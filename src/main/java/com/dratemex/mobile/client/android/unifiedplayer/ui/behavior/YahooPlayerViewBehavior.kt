/*
 * Adds two autoplay rules to the basic player-view behavior. Both are built in init on the
 * parent's autoPlayControls and then handed to registerRule. One is a DisplayConnectionRule that
 * also takes the view's context. The other is a NetworkChangeRule that takes a resolved network
 * type. When no activity is passed, it defaults to whatever ActivityUtil.scanForActivity finds
 * from the player view's context.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.behavior

import android.app.Activity
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.behaviors.BasicPlayerViewBehavior
import com.dratemex.mobile.client.android.player.ui.behaviors.KeepScreenOnSpec
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil
import java.lang.ref.WeakReference

open class YahooPlayerViewBehavior @JvmOverloads constructor(
        playerView: PlayerView,
        attrs: AttributeSet?,
        fragmentRef: WeakReference<Fragment>? = null,
        keepScreenOnSpecAttrOverride: KeepScreenOnSpec? = null,
        activity: Activity? = ActivityUtil.scanForActivity((playerView).context)) :
        BasicPlayerViewBehavior(playerView, attrs, fragmentRef, keepScreenOnSpecAttrOverride, activity) {

    var displayConnectionRule: DisplayConnectionRule
    var networkChangeRule: NetworkChangeRule

    init {
        displayConnectionRule = DisplayConnectionRule(autoPlayControls, playerView.context)
        // Uses the type of networkAutoPlayConnectionRule when that rule is non-null, and otherwise
        // falls back to defaultNetworkAutoPlayConnectionRuleType.
        val networkType = networkAutoPlayConnectionRule?.type ?: defaultNetworkAutoPlayConnectionRuleType
        networkChangeRule = NetworkChangeRule(autoPlayControls, networkType)

        // Both fields are assigned before registration, so the registered objects are the ones
        // these vars hold. Assigning a new rule to either var later only replaces the field and
        // does not register it.
        registerRule(displayConnectionRule)
        registerRule(networkChangeRule)
    }
}

package com.dratemex.mobile.client.android.unifiedplayer.ui.behavior

import com.dratemex.mobile.client.android.player.ui.behaviors.AutoManagedPlayerViewBehavior
import com.dratemex.mobile.client.android.player.ui.behaviors.NetworkAutoPlayConnectionRule

/** The unified player's name for the rule that allows autoplay by the kind of network connection. */
class NetworkChangeRule(autoPlayControls: AutoManagedPlayerViewBehavior.AutoPlayControls,
                        type: NetworkAutoPlayConnectionRule.Type)
    : NetworkAutoPlayConnectionRule(autoPlayControls, type)

/*
 * Holds mutable ads player settings: autoplay, mute state, pixel size, experience name and player
 * type.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.dratemex.mobile.client.android.commondatautils.PalConstants

data class AdsPlayerInfo(
    var autoPlay: Boolean = false,
    var muteState: Boolean = false,
    var playerHeightPixels: Int = -1,
    var playerWidthPixels: Int = -1

) {
    var experienceName: String = ""
    var playerType: String = PalConstants.PlType.value

    /**
     * Only true when both sides still hold the -1 default, so knowing either dimension counts as
     * having dimension info.
     */
    fun hasNoDimensionInfo() = playerHeightPixels == -1 && playerWidthPixels == -1
}

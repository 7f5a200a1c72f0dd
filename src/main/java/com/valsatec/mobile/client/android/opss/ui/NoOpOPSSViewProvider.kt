/*
 * Gives callers an OPSSView that can be attached, shown, fed values and released with no effect,
 * because every method ignores its arguments and returns at once.
 */
package com.valsatec.mobile.client.android.opss.ui

import android.content.Context
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.valsatec.mobile.client.android.opss.OPSSInfoType

/**
 * No-op implementation of the [OPSSView] interface.
 * @see OPSSView
 */
class NoOpOPSSViewProvider : OPSSView {

    override fun attachToVDMSPlayer(player: VDMSPlayer) {}

    override fun detachFromVDMSPlayer(player: VDMSPlayer) {}

    override fun onHide() {}

    override fun onShow() {}

    override fun onRelease() {}

    override fun setStaticText(type: OPSSInfoType, information: Map<String, Any>) {}

    override fun onInitialValues(
        currentBitrate: Long,
        indicatedBitrate: Long,
        bufferDuration: Long,
        mediaItem: MediaItem<*, *, *, *, *, *>
    ) {}

    override fun enable(context: Context) {}

    /**
     * Always false, even after enable or onShow, since nothing is ever drawn.
     */
    override fun isVisible(): Boolean = false
}

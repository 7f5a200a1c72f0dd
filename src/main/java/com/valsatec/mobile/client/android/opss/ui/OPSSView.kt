package com.valsatec.mobile.client.android.opss.ui

import android.content.Context
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.valsatec.mobile.client.android.opss.OPSSInfoType

/**
 * The player's debug overlay: bitrate, buffer, session, configuration and ad-event text over the
 * player it is attached to. [enable] comes first.
 */
interface OPSSView {
    fun enable(context: Context)

    fun attachToVDMSPlayer(player: VDMSPlayer)

    fun detachFromVDMSPlayer(player: VDMSPlayer)

    fun onInitialValues(
        currentBitrate: Long,
        indicatedBitrate: Long,
        bufferDuration: Long,
        mediaItem: MediaItem<*, *, *, *, *, *>
    )

    fun setStaticText(type: OPSSInfoType, information: Map<String, Any>)

    fun onShow()

    fun onHide()

    fun onRelease()

    fun isVisible(): Boolean
}

package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dratemex.mobile.client.android.player.VDMSPlayer

/** A button in the player's controls that opens the player's debug settings; subclasses say what a click shows. */
open class DebugSettingControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), IPlayerControl {

    protected var player: VDMSPlayer? = null

    init {
        text = "DBG"
        contentDescription = context.getString(R.string.vdms_acc_debug_settings)
    }

    override fun bind(player: VDMSPlayer?) {
        this.player = player
    }
}

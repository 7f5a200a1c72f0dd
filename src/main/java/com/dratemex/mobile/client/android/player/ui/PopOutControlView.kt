package com.dratemex.mobile.client.android.player.ui

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil

/**
 * A button in the player's controls that moves the activity into picture-in-picture. It shows
 * only while pop-out is enabled and the device supports picture-in-picture.
 */
open class PopOutControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), IPlayerControl {

    private var pipEnabled = false
    private var player: VDMSPlayer? = null

    init {
        text = context.getString(R.string.vdms_acc_popout)
        contentDescription = context.getString(R.string.vdms_acc_popout)
        setOnClickListener { popOut() }
        updateVisibility()
    }

    fun setPipEnabled(enabled: Boolean) {
        pipEnabled = enabled
        updateVisibility()
    }

    override fun bind(player: VDMSPlayer?) {
        this.player = player
        updateVisibility()
    }

    private fun isPipSupported(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    private fun updateVisibility() {
        visibility = if (pipEnabled && player != null && isPipSupported()) View.VISIBLE else View.GONE
    }

    private fun popOut() {
        val activity = ActivityUtil.scanForActivity(context) ?: return
        if (pipEnabled && isPipSupported()) {
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }
}

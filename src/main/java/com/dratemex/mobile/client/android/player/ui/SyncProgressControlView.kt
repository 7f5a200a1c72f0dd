/*
 * A small progress indicator that takes part in player controls but does not use the player it is
 * given. Its constructors pass the small progress-bar style attribute to the parent, and bind only
 * sets wrap-content LinearLayout parameters and makes the indicator visible.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.RequiresApi

import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.widget.ContentLoadingProgressBar

class SyncProgressControlView : ContentLoadingProgressBar, IPlayerControl {

    @RequiresApi(api = LOLLIPOP)
    constructor(context: Context?) : super(context, null)

    @RequiresApi(api = LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * The caller's defStyleAttr is not forwarded; progressBarStyleSmall is passed here and in the
     * four-argument constructor.
     */
    @RequiresApi(api = LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : this(context, attrs, android.R.attr.progressBarStyleSmall, 0)

    @RequiresApi(api = LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, android.R.attr.progressBarStyleSmall, defStyleRes) {
    }

    /**
     * These layout parameters replace any set earlier, whatever the parent layout is.
     */
    override fun bind(player: VDMSPlayer?) {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        visibility = View.VISIBLE
    }
}

package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.util.AttributeSet
import com.dratemex.mobile.client.android.player.ui.ErrorHandlingView

/** The unified player's error overlay: the player's error message with a retry button. */
open class YErrorControlView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null
) : ErrorHandlingView(context, attrs)

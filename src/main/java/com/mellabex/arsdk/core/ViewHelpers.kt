package com.mellabex.arsdk.core

import com.mellabex.arsdk.ui.views.PinchTipView

/** Hides the pinch tip once it has been shown long enough. */
class HideTipRunnable(private val view: PinchTipView) : Runnable {
    override fun run() = view.hideTip()
}

/*
 * Shows a message popup configured through a Builder. The Builder collects parent, anchor,
 * message, arrow flag, gravity and dismiss listener, and build copies them into a Tooltip.
 * Tooltip.show inflates the tooltip layout and sets the text, arrow position and close button. It
 * then creates a new PopupWindow and shows it against the anchor or at a gravity inside the
 * parent. isShowing and dismiss both read the stored popupWindow, so they see only the popup made
 * by the latest show call.
 */
package com.yahoo.canvass.widget.jalvirex.ui.view.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import com.yahoo.canvass.R
import com.yahoo.canvass.common.compat.TagPopupWindowCompat
import app.jalvirex.ui.TooltipDismissListener

class Tooltip {
    private var parentView: ViewGroup? = null
    private var anchorView: View? = null
    private var message: String? = null
    private var shouldShowArrow: Boolean = false
    private var gravity = Gravity.TOP
    @JvmField
    internal var popupWindow: PopupWindow? = null
    private var onDismissListener: PopupWindow.OnDismissListener? = null

    /**
     * True only while a popup exists and is on screen; a dismissed popup stays stored but reads
     * false.
     */
    fun isPopupShowing(): Boolean = popupWindow != null && popupWindow!!.isShowing

    companion object {
        /**
         * A tooltip already on screen is left alone; otherwise every call builds a new layout and
         * popup and replaces the stored popupWindow.
         */
        fun show(tooltip: Tooltip?) {
            if (isShowing(tooltip)) {
                return
            }
            if (tooltip != null && !tooltip.isPopupShowing()) {
                tooltip.parentView?.let {
                    // Without a context nothing is shown and show returns.
                    val context = it.context ?: return
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val layoutView = inflater.inflate(R.layout.canvass_default_tag_tooltip_view, it, false)
                    // Setting message
                    val msgView = layoutView.findViewById<TextView>(R.id.tooltip_msg_view)
                    msgView.text = tooltip.message
                    // Setting arrow
                    val arrow: View = layoutView.findViewById(R.id.tooltip_arrow)
                    val arrowWidth = layoutView.resources.getDimensionPixelSize(R.dimen.canvass_default_tooltip_arrow_width)
                    // The arrow appears only for gravity TOP with shouldShowArrow. With an anchor
                    // it goes to the anchor's x plus half the arrow width; otherwise it is centred
                    // in the parent, e.g. parent 400 and arrow 20 give x 190.
                    if (tooltip.shouldShowArrow && tooltip.gravity == Gravity.TOP) {
                        tooltip.anchorView?.let { arr ->
                            val x = arr.x + arrowWidth / 2
                            arrow.x = x
                        } ?: run {
                            val x = it.width / 2 - arrowWidth / 2
                            arrow.x = x.toFloat()
                        }
                    } else {
                        arrow.visibility = View.GONE
                    }
                    // Setting listener to dismiss tooltip upon clicking on close button
                    val closeButton: ImageView = layoutView.findViewById(R.id.tooltip_close_button)
                    closeButton.setOnClickListener(TooltipDismissListener(tooltip))
                    val height = context.resources.getDimensionPixelSize(R.dimen.canvass_default_tooltip_max_height)
                    // The popup spans the parent's width, takes its fixed height from the
                    // max-height dimension and is created non-focusable.
                    tooltip.popupWindow = PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, height, false).apply {
                        TagPopupWindowCompat.setOutsideTouchable(this, true)
                    }
                    tooltip.popupWindow?.isTouchable = true
                    tooltip.popupWindow?.isClippingEnabled = true
                    tooltip.popupWindow?.animationStyle = R.style.canvass_default_tooltip_animation
                    tooltip.popupWindow?.setOnDismissListener(tooltip.onDismissListener)

                    // if anchor view is null, then window is shown in the parent layout at the given gravity
                    if (tooltip.anchorView != null) {
                        // showAsDropDown places the popup below the anchor, so for TOP the offset
                        // lifts it by the anchor height plus its own; anchor 48 and height 120
                        // give -168, putting its bottom at the anchor's top.
                        val yOffset = if (tooltip.gravity == Gravity.TOP) -tooltip.anchorView!!.height - height else 0
                        tooltip.popupWindow?.let { win ->
                            PopupWindowCompat.showAsDropDown(win, tooltip.anchorView!!, 0, yOffset, tooltip.gravity)
                        }
                    } else {
                        // With no anchor, the popup sits at the gravity in the parent's window
                        // with no offset.
                        tooltip.popupWindow?.showAtLocation(tooltip.parentView, tooltip.gravity, 0, 0)
                    }
                }
            }
        }

        fun isShowing(tooltip: Tooltip?) = (tooltip != null && tooltip.isPopupShowing())
        /**
         * Does nothing unless the popup is showing; PopupWindow.dismiss then triggers the dismiss
         * listener set in show.
         */
        fun dismiss(tooltip: Tooltip?) {
            if (tooltip?.isPopupShowing() == true) {
                tooltip.popupWindow?.dismiss()
            }
        }
    }

    /**
     * Defaults are no anchor, no message, no arrow and gravity TOP; each setter returns the
     * Builder so calls can be chained.
     */
    class Builder(private val parentView: ViewGroup) {

        private var anchorView: View? = null
        private var message: String? = null
        private var shouldShowArrow: Boolean = false
        private var gravity = Gravity.TOP
        private var onDismissListener: PopupWindow.OnDismissListener? = null


        fun anchoredTo(anchorView: View?) = apply {
            this.anchorView = anchorView
        }

        fun shouldShowArrow(shouldShowArrow: Boolean) = apply { this.shouldShowArrow = shouldShowArrow }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun withMessage(message: String?) = apply { this.message = message }

        fun onDismissListener(onDismissListener: PopupWindow.OnDismissListener?) = apply { this.onDismissListener = onDismissListener }

        /**
         * Values are copied at build time, so later Builder calls do not change a Tooltip that has
         * already been built.
         */
        fun build() =
                Tooltip().apply {
                    parentView = this@Builder.parentView
                    anchorView = this@Builder.anchorView
                    gravity = this@Builder.gravity
                    message = this@Builder.message
                    shouldShowArrow = this@Builder.shouldShowArrow
                    onDismissListener = this@Builder.onDismissListener
                }
    }
}

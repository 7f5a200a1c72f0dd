/*
 * Supplies the licences panel's list rows and its swipe-to-dismiss gesture: the adapter shows each
 * string of licenses as a TextView row, and the touch listener passes every event to a gesture
 * detector that calls onDismiss on a downward fling.
 */
package com.mellabex.arsdk.core

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import kotlin.math.abs

/** The rows of the licences list: one line of text a licence. */
class LicensesAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Setting a new list does not refresh the list view by itself.
     */
    var licenses: List<String> = emptyList()

    override fun getCount() = licenses.size

    override fun getItem(position: Int) = licenses[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view that is not a TextView is dropped and a new one is made.
        val text = convertView as? TextView ?: TextView(context)
        text.text = licenses[position]
        return text
    }
}

/** Calls [onDismiss] when the panel is swiped down. */
abstract class DismissTouchListener(context: Context) : View.OnTouchListener {

    abstract fun onDismiss()

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event lets the detector follow the gesture and report the fling.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            // Example: a drag 300 px down at velocity (200, 900) dismisses; an upward or mostly
            // sideways fling does not.
            if (e2.y - start.y > 0 && abs(velocityY) > abs(velocityX)) {
                onDismiss()
                return true
            }
            return false
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}

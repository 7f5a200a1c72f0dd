/*
 * Turns a stream of MotionEvents into gesture outcomes for the callback. It stores the time the
 * second finger goes down. When one of two fingers lifts, it decides whether the hold outlasted
 * the threshold. The final ACTION_UP then reports OPSS or SingleTap. Events must arrive in touch
 * order, since each step reads state that an earlier one set.
 */
package com.valsatec.mobile.client.android.opss.ui

import android.view.MotionEvent

internal class OPSSEnableGestureListener(private val outcomeCallback : OnGestureOutcome) {
    //OPSS GestureListener
    companion object {
        private const val DEFAULT_THRESHOLD_TIMEOUT = 3000L
    }

    private var twoFingerDownTime = 0L
    /**
     * Given in milliseconds. The hold must exceed it strictly, so a hold of exactly 3000 ms still
     * counts as a tap.
     */
    var twoFingerLongPressThreshold = DEFAULT_THRESHOLD_TIMEOUT
    private var twoFingerActive = false

    fun isEventTwoFingerLongPress(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount == 2 && event.actionIndex == 1) {
                    twoFingerDownTime = System.currentTimeMillis()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount == 2) {
                    // For example, second finger down at 1000 ms and one finger up at 4500 ms
                    // gives 3500 > 3000, so the next ACTION_UP reports OPSS.
                    twoFingerActive =
                            System.currentTimeMillis() - twoFingerDownTime > twoFingerLongPressThreshold
                }
            }
            MotionEvent.ACTION_UP -> {
                if (twoFingerActive) {
                    outcomeCallback.result(GestureOutcome.OPSS)
                    // Cleared so that the next gesture reports SingleTap unless it is held long
                    // enough again.
                    twoFingerActive = false
                }
                else {
                    outcomeCallback.result(GestureOutcome.SingleTap)
                }
            }
        }
    }

}

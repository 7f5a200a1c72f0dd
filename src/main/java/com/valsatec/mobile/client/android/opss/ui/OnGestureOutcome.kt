/*
 * Callback taking a GestureOutcome; as a fun interface it accepts a lambda.
 */
package com.valsatec.mobile.client.android.opss.ui

fun interface OnGestureOutcome {
    fun result(outcome: GestureOutcome)
}

/*
 * Finishes MultiFactorAuthActivity with code 5001 and the given intent, after a failed token
 * refresh.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Intent

internal class ResultFailureRunnable constructor(private val activity: MultiFactorAuthActivity,
                                                 private val intent: Intent): Runnable {
  override fun run() = activity.setResultAndFinish(5001, intent)
}

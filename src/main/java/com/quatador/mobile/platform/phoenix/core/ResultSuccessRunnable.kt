/*
 * Finishes MultiFactorAuthActivity with RESULT_OK and the given intent, posted to the UI thread
 * after a successful token refresh.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent

internal class ResultSuccessRunnable constructor(private val activity: MultiFactorAuthActivity,
                                          private val intent: Intent): Runnable {
  override fun run() = activity.setResultAndFinish(Activity.RESULT_OK, intent)
}

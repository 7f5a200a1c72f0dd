package com.mellabex.arsdk.api

import android.content.Intent
import java.util.function.Function

/**
 * This function broadcasts an error event with the exception to the loading activity
 * and logs the error.
 */
internal class ProceedErrorFunction(private val receiver: ProceedBroadcastReceiver):
  Function<Throwable, Unit> {
  /**
   * This also runs when the proceed step throws, since exceptionally is chained after thenApply.
   */
  override fun apply(t: Throwable) {
    val manager = receiver.manager
    val intent = Intent("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.ERROR")
    intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID", receiver.taskId)
    // Throwable is Serializable, so the exception can travel as an intent extra.
    intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXCEPTION", t)
    manager.sendBroadcast(intent)
    receiver.provider.logger.logError(t)
  }
}

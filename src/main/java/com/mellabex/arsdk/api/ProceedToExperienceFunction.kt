/*
 * Runs as the thenApply step that ProceedBroadcastReceiver attaches to a request's future, and
 * turns its String and MarqueeAsset result into a local proceed broadcast carrying the prepared
 * experience intent.
 */
package com.mellabex.arsdk.api

import android.content.Intent
import java.util.function.Function

/**
 * This function broadcasts a proceed-to-experience event
 * to the loading activity so it knows it should kick off the experience intent.
 */
internal class ProceedToExperienceFunction(val receiver: ProceedBroadcastReceiver):
  Function<Pair<String, MarqueeAsset?>, Unit> {
  override fun apply(t: Pair<String, MarqueeAsset?>) {
    // A null asset means nothing is broadcast.
    t.second?.let {
      // The request's broadcastProgress flag is cleared before the proceed broadcast goes out.
      receiver.request.broadcastProgress = false
      val manager = receiver.manager
      val experienceIntent = receiver.provider.prepareARExperienceIntent(
        t.first, it.supportedModes, receiver.context)
      val intent = Intent("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROCEED_TO_EXPERIENCE")
      // Carries the same task id that ProceedBroadcastReceiver matches incoming intents against.
      intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID", receiver.taskId)
      intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXPERIENCE", experienceIntent)
      intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_URL",
        receiver.request.experienceKey)
      intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_UID",
        receiver.request.experienceUid)
      // Progress is sent as the fixed value 1f together with the proceed event.
      intent.putExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROGRESS_VALUE", 1f)
      manager.sendBroadcast(intent)
    }
  }
}

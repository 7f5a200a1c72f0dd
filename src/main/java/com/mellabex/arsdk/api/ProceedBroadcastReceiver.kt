package com.mellabex.arsdk.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 *  Listens on broadcasted intents on proceeding to the ar experience after the marquee assets are
 *  completed downloading
 **/
internal class ProceedBroadcastReceiver(
  internal val provider: ARExperienceProvider,
  internal val taskId: Int,
  internal val request: ARExperienceProvider.PrefetchRequest,
  internal val manager: LocalBroadcastManager,
  internal val context: Context
) : BroadcastReceiver() {
  override fun onReceive(
    context: Context?,
    intent: Intent?
  ) {
    /*
      * If it was an intent thats meant for us then proceed to the experience.
      * Unless we've processed it already.
      */
    intent?.run {
      // Intents for other tasks are ignored. A missing TASK_ID extra reads as 0.
      if (taskId != getIntExtra("com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID", 0))
        return
      // The future chain is attached only once per request, and later matching intents return
      // here.
      if (!this@ProceedBroadcastReceiver.request.launched) {
        request.future.thenApply(
          ProceedToExperienceFunction(
            this@ProceedBroadcastReceiver))
          .exceptionally(
            ProceedErrorFunction(
              this@ProceedBroadcastReceiver))
        this@ProceedBroadcastReceiver.request.launched = true
      }
      else {
        return
      }
      // The receiver is unregistered only after this call attached the chain.
      manager.unregisterReceiver(this@ProceedBroadcastReceiver)
    }
  }
}

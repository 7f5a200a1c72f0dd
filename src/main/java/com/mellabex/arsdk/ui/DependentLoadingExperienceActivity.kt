/*
 * Shows loading progress for an experience that another component loads, linked to it by a task id
 * and driven by local broadcasts. onCreate reads the task id, fetches the app state store and
 * registers the receiver, and onStart announces readiness with ACTION_READY carrying that id. The
 * receiver drops broadcasts for other task ids, queues them while paused and replays them in
 * onResume, turning progress, proceed and error actions into loading-state updates. The proceed
 * action supplies the intent that getExperienceIntent returns.
 */
package com.mellabex.arsdk.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.BaseExperienceActivity
import com.mellabex.arsdk.core.BaseExperienceActivity.LoadingState
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.Store

/**
 * Requires API 24, the same level that UnsupportedAndroidApiException names.
 */
@RequiresApi(Build.VERSION_CODES.N)
internal class DependentLoadingExperienceActivity : BaseExperienceActivity() {

  companion object {
    const val EXTRA_TASK_ID = "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.TASK_ID"
    const val EXTRA_EXPERIENCE_UID =
      "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_UID"
    const val EXTRA_EXPERIENCE_URL =
      "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXTRA_EXPERIENCE_URL"
    const val EXTRA_EXPERIENCE = "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.EXPERIENCE"
    const val PROGRESS_VALUE =
      "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROGRESS_VALUE"

    const val ACTION_ERROR = "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.ERROR"
    const val ACTION_READY = "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.READY"
    const val ACTION_PROCEED_TO_EXPERIENCE =
      "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROCEED_TO_EXPERIENCE"
    private const val ACTION_PROGRESS =
      "com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.PROGRESS"
    /**
     * Used when the launch intent has no task id, so the activity then matches task id 0.
     */
    private const val DEFAULT_EXTRA_TASK_ID = 0
  }

  /**
   * Set once in onCreate; the receiver compares every incoming task id against it.
   */
  private var taskId: Int? = null
  /**
   * Filled only by ACTION_PROCEED_TO_EXPERIENCE, so getExperienceIntent throws if called before
   * that broadcast.
   */
  private var experienceIntent: Intent? = null
  private var resumed: Boolean = false
  /**
   * Broadcasts that arrive while paused, kept in arrival order for onResume to replay.
   */
  private val pendingIntents = mutableListOf<Intent>()
  private lateinit var appStateStore: Store<AppState>

  private val broadcastReceiver = object: BroadcastReceiver() {

    // Lets the proceed branch know whether handleProgress has already bound the experience.
    var progressReceived = false

    override fun onReceive(context: Context?, intent: Intent?) {

      if (intent == null || !intent.hasExtra(EXTRA_TASK_ID)) {
        return
      }

      val taskId = intent.getIntExtra(EXTRA_TASK_ID, DEFAULT_EXTRA_TASK_ID)

      if (this@DependentLoadingExperienceActivity.taskId != taskId) {
        /// Doesn't belong to this experience.
        return
      }

      // While paused the intent is queued rather than applied, so UI updates wait until the
      // activity is resumed.
      if (!resumed) {
        pendingIntents.add(intent)
        return
      }

      when (intent.action) {

        ACTION_PROGRESS ->
          handleProgress(intent)


        ACTION_PROCEED_TO_EXPERIENCE -> {

          experienceIntent = intent.getParcelableExtra(EXTRA_EXPERIENCE)

          // If no progress broadcast came first, the proceed intent's own uid, url and progress
          // are used so that the experience is bound before Ready; a missing progress value counts
          // as 0.
          if (!progressReceived) {
            handleProgress(intent)
          }

          experienceLoaded = true
          stateHolder.update(LoadingState.Ready)

          experienceReady = true

          // Completes the waiting start with true and clears it, so a second proceed broadcast
          // cannot complete it again.
          if (startExperience != null) {
            startExperience!!.complete(true)
            startExperience = null
          }
        }

        ACTION_ERROR -> {
          // The error display runs now and is also kept in lastStateAction.
          val showError = {
            stateHolder.update(LoadingState.Error)
            this@DependentLoadingExperienceActivity.setResult(Activity.RESULT_CANCELED, Intent())
          }
          showError()
          lastStateAction = showError
        }
      }
    }

    // Finds the experience whose uid and url both match the extras in the current app state, binds
    // it, then shows the progress value; with no match, find yields null.
    fun handleProgress(intent: Intent) {

      progressReceived = true
      val experienceUid = intent.getStringExtra(EXTRA_EXPERIENCE_UID)
      val experienceUrl = intent.getStringExtra(EXTRA_EXPERIENCE_URL)
      this@DependentLoadingExperienceActivity.experience = appStateStore
        .state.experienceState.experiences
        .find {
          it.uid == experienceUid && it.url == experienceUrl
        }

      stateHolder.update(LoadingState.Progress)

      bindExperience()

      updateProgress()

      val experienceProgress = intent.getFloatExtra(PROGRESS_VALUE, 0.0f)

      setExperienceProgress(experienceProgress)
    }
  }

  override fun getExperienceIntent(): Intent = experienceIntent!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The task id is required; report its absence in debug mode
    if (!intent.hasExtra(EXTRA_TASK_ID)) {
      if (DebugLog.enabled) {
        Log.e("ARSDK", "[ARSDK] Assertion failed")
      }
    }

    taskId = intent.getIntExtra(EXTRA_TASK_ID, DEFAULT_EXTRA_TASK_ID)

    // Without a service locator the activity backs out and returns before the store or receiver is
    // set up.
    val serviceLocator = try {
      DebugLog.serviceLocator!!
    } catch (e: NullPointerException) {
      println("[ARSDK] Invalid state, returning to host app")
      onBackPressed()
      return
    }

    // Services are keyed by class, so the cast to Store<AppState> cannot be checked.
    @Suppress("UNCHECKED_CAST")
    appStateStore = serviceLocator.services[Store::class.java] as Store<AppState>

    LocalBroadcastManager
      .getInstance(this)
      .registerReceiver(broadcastReceiver, IntentFilter().apply {
        addAction(ACTION_PROCEED_TO_EXPERIENCE)
        addAction(ACTION_ERROR)
        addAction(ACTION_PROGRESS)
      })
  }

  override fun onDestroy() {
    LocalBroadcastManager
      .getInstance(this)
      .unregisterReceiver(broadcastReceiver)

    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    // From here on, incoming broadcasts are queued in pendingIntents instead of being applied.
    resumed = false
  }

  override fun onResume() {
    super.onResume()
    resumed = true

    // The queue is copied and cleared before replay, so each queued intent is handled once.
    val intents = pendingIntents.toList()
    pendingIntents.clear()

    intents.forEach {
      broadcastReceiver.onReceive(applicationContext, it)
    }
  }

  override fun onStart() {
    super.onStart()

    // Tells the loader, by task id, that this screen is up and its receiver is registered.
    LocalBroadcastManager
      .getInstance(this)
      .sendBroadcast(Intent(ACTION_READY).apply {
        putExtra(EXTRA_TASK_ID, taskId)
      })
  }
}

/*
 * Keeps one periodic WorkManager job for each app package that runs PrivacyConsentRefreshWorker,
 * driven by remote configuration. Creating the manager starts a single-thread executor and
 * registers a ConfigManager listener. Each time experiments load, and only if WorkManager is set
 * up, that listener calls scheduleConsentRefreshIfEnabled. That method queries the unique work's
 * state and, once the answer arrives, enqueues or replaces the job, or cancels it when the enable
 * flag is off. The interval last scheduled is stored in phoenix_preferences so that a changed
 * remote interval forces a reschedule.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.database.sqlite.SQLiteDiskIOException
import androidx.annotation.VisibleForTesting
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@OpenForTesting
internal open class PrivacyConsentRefreshJobManager(context: Context) {

    /**
     * Single worker thread that runs the work-info listener, so each check and enqueue happens one
     * at a time and off the caller's thread.
     */
    lateinit var executor: ExecutorService
    internal companion object {
        /**
         * Joined with the application package name to form both the unique work name and the job's
         * tag.
         */
        const val jobNamePrefix = "privacy_consent_refresh_"
    }

    init {
        executor = Executors.newSingleThreadExecutor()
        ConfigManager.getInstance(context).registerListener(object : ConfigManagerEventListener {
            override fun onSetupFinished() {
            }

            // Scheduling is retried on every experiments load. The guard skips it when WorkManager
            // has not been initialized, because getInstance would throw.
            override fun onLoadExperiments() {
                if (isWorkManagerInitialized(context)) {
                    scheduleConsentRefreshIfEnabled(context)
                }
            }

            override fun onError(error: ConfigManagerError) {
            }
        })
    }

    @VisibleForTesting
    open fun getExistingWorkInfos(context: Context, uniqueWorkName: String): ListenableFuture<MutableList<WorkInfo>> {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName)
    }

    @VisibleForTesting
    open fun isWorkManagerInitialized(context: Context): Boolean {
        // WorkManager.getInstance throws IllegalStateException before initialization, and this
        // maps that case to false instead of passing it on.
        return try {
            WorkManager.getInstance(context)
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    @VisibleForTesting
    open fun scheduleConsentRefreshIfEnabled(context: Context) {
        val uniqueWorkName = jobNamePrefix + context.applicationContext.packageName
        val existingWorkInfos = getExistingWorkInfos(context, uniqueWorkName)
        // This outer catch covers only registering the listener. Failures inside the listener are
        // caught there.
        try {
            existingWorkInfos.addListener(Runnable {
                try {
                // Runs after the work-info future completes, so the get calls below do not wait. A
                // failed query surfaces as ExecutionException.
                if (ConfigManager.getInstance(context).appConfig
                    .getLatestBoolean("oath_privacy_consent_background_refresh_enable")) {
                    val existingWorkInfosList = existingWorkInfos.get()
                    val sharedPreferences = context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE)
                    // Zero when nothing has been stored, so the first run always differs from the
                    // configured interval and schedules the job.
                    val previousPeriodicRequestIntervalInHours = sharedPreferences.getLong("consent_refresh_periodic_job_previous_interval_in_hours", 0)
                    // Falls back to 6 hours when domainConfig is null or has no such key.
                    val consentRefreshPeriodicRequestIntervalInHours =
                        PhoenixRemoteConfigManager.getInstance(context).domainConfig?.optLong("privacy_consent_refresh_periodic_request_in_hours", 6) ?: 6
                    // Schedules when there is no existing work, when the first entry was
                    // cancelled, or when the interval changed. Example: stored 0 and config 6
                    // enqueues the job and stores 6. On the next call, stored 6, config 6 and
                    // enqueued work do nothing. If config moves to 12, the job is rescheduled and
                    // 12 is stored.
                    if (existingWorkInfosList.isNullOrEmpty() || existingWorkInfosList[0].state == WorkInfo.State.CANCELLED || previousPeriodicRequestIntervalInHours != consentRefreshPeriodicRequestIntervalInHours) {
                        val constraints: Constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                        val periodicRequestIntervalInHours =
                            PhoenixRemoteConfigManager.getInstance(context).domainConfig?.optLong("privacy_consent_refresh_periodic_request_in_hours", 6) ?: 6

                        val consentRefreshWorkRequest: PeriodicWorkRequest =
                            PeriodicWorkRequest.Builder(PrivacyConsentRefreshWorker::class.java, periodicRequestIntervalInHours, TimeUnit.HOURS)
                                .setConstraints(constraints)
                                .addTag(uniqueWorkName)
                                .build()
                        // REPLACE swaps any existing work under this name for the new request, so
                        // a changed interval replaces the old schedule.
                        WorkManager.getInstance(context).enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.REPLACE, consentRefreshWorkRequest)
                        if (previousPeriodicRequestIntervalInHours != consentRefreshPeriodicRequestIntervalInHours) {
                            AppLinkChecker.PreferenceHelper.putPhoenixLong(context, "consent_refresh_periodic_job_previous_interval_in_hours", consentRefreshPeriodicRequestIntervalInHours)
                        }
                        AnalyticsTracker.getInstance().logUserEvent("phnx_consent_refresh_job_scheduled_success", null)
                    }
                } else {
                    // With the flag off, any existing job under this name is cancelled. Nothing
                    // happens when none exists.
                    val existingWorkInfosList = existingWorkInfos.get()
                    if (!existingWorkInfosList.isNullOrEmpty()) {
                        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
                    }
                }
                } catch (e: ExecutionException) {
                    val errorMap = HashMap<String, Any?>()
                    errorMap["p_msg"] = e.cause?.message ?: e.message
                    AnalyticsTracker.getInstance().logUserEvent("phnx_consent_refresh_job_scheduled_failure", errorMap)
                } catch (e: SQLiteDiskIOException) {
                    val errorMap = HashMap<String, Any?>()
                    errorMap["p_msg"] = e.message
                    AnalyticsTracker.getInstance().logUserEvent("phnx_consent_refresh_job_scheduled_failure", errorMap)
                }
            }, executor)
        } catch (e: SQLiteDiskIOException) {
            val errorMap = HashMap<String, Any?>()
            errorMap["p_msg"] = e.message
            AnalyticsTracker.getInstance().logUserEvent("phnx_consent_refresh_job_scheduled_failure", errorMap)
        }
    }
}

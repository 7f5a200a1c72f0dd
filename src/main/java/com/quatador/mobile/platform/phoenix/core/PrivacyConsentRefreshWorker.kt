/*
 * Worker run by the periodic job: it refreshes privacy consent for each PhoenixAccount with a
 * valid device session, then once with no account.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * Worker that refreshes the privacy consent of the accounts in the background.
 */
@OpenForTesting
internal open class PrivacyConsentRefreshWorker
    constructor(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams)  {
    override fun doWork(): Result {
        val authManager = AuthManager.getInstance(applicationContext) as AuthManager
        AnalyticsTracker.getInstance().logUserEvent("phnx_consent_refresh_job_start", null)
        for (iAccount in authManager.allAccounts) {
            if (iAccount is PhoenixAccount && iAccount.isDeviceSessionValid) {
                // Requests credentials with a 60-second argument before refreshing that account's
                // consent.
                iAccount.ensureIdentityCredentials(applicationContext, TimeUnit.MINUTES.toSeconds(1))
                authManager.privacyHelper.refreshConsent(applicationContext, iAccount)
            }
        }
        authManager.privacyHelper.refreshConsent(applicationContext, null)
        // Returns success whenever the loop finishes; there is no retry or failure result.
        return Result.success()
    }
}

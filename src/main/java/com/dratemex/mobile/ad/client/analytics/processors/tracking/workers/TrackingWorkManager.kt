/*
 * Queues one-off background jobs that fire a tracking URL through WorkManager once the device is
 * online. The URL and user agent are packed into the job's input data, and TrackingWorker reads
 * them back with the same keys. That worker builds its own TrackingWorkManager only to reach
 * networkService for the GET.
 */
package com.dratemex.mobile.ad.client.analytics.processors.tracking.workers

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.dratemex.mobile.ad.client.network.NetworkService
import java.util.UUID

internal class TrackingWorkManager(private val context: Context) {
    /**
     * Every request shares this rule, so a pixel fired while offline waits in WorkManager instead
     * of failing.
     */
    private val constraints =
        Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    @get:VisibleForTesting
    val networkService: NetworkService = TrackingNetworkService(context)

    /**
     * Tries firing tracking pixels. Throws [IllegalArgumentException] if [url] is empty.
     *
     * @param url complete "get" url
     * @param userAgent the user agent string
     */
    fun tryFiringTrackingPixels(url: String, userAgent: String): UUID {
        // An empty URL throws to the caller before anything is queued, so no job is created.
        if (url.isEmpty()) throw IllegalArgumentException()
        // The "url" key is a bare literal that TrackingWorker reads with the same literal, so
        // changing only one side makes every job fail.
        val data =
            Data.Builder()
                .putString("url", url)
                .putString(TrackingWorker.USER_AGENT, userAgent)
                .build()

        val workRequest: OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<TrackingWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .addTag(TRACKING_TAG)
                .build()
        WorkManager.getInstance(context).enqueue(workRequest)
        return workRequest.id
    }

    companion object {
        private const val TRACKING_TAG = "tracking-pixels"
    }
}

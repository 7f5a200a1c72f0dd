/*
 * Runs one queued tracking job: it reads the URL and optional user agent from the input data,
 * sends a synchronous GET, and reports success or failure to WorkManager.
 */
package com.dratemex.mobile.ad.client.analytics.processors.tracking.workers

import android.content.Context
import android.os.CancellationSignal
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dratemex.mobile.ad.client.extensions.TAG
import com.dratemex.mobile.ad.client.network.model.NetworkRequest

class TrackingWorker(
    private val context: Context,
    private val workerParams: WorkerParameters
) : Worker(context, workerParams) {
    override fun doWork(): Result {
        return try {
            // A missing user agent becomes an empty string, so the request is then built without a
            // header.
            val userAgent = workerParams.inputData.getString(USER_AGENT).orEmpty()
            // A missing URL leaves networkRequest null, which the branch below turns into failure.
            val networkRequest = workerParams.inputData.getString("url")?.let {
                if (userAgent.isEmpty()) return@let NetworkRequest(it)
                val header = mapOf(USER_AGENT to userAgent)
                return@let NetworkRequest(it, header)
            }
            networkRequest?.apply {
                // The GET runs on the worker's background thread, and nothing here ever cancels
                // the new signal.
                TrackingWorkManager(context).networkService.executeGetSync(
                    this,
                    CancellationSignal()
                )
            } ?: kotlin.run {
                Log.d(TAG, "return failure: invalid network request")
                return Result.failure()
            }

            return Result.success()
        } catch (throwable: Throwable) {
            Log.d(TAG, "return failure: exception ${throwable.message}")
            return Result.failure()
        }
    }

    companion object {
        /**
         * This serves as both the input-data key and the HTTP header name.
         */
        internal const val USER_AGENT = "User-Agent"
    }
}

package com.quatador.mobile.ads.sponsoredmoments.manager

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.google.ar.core.ArCoreApk
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.analytics.Config
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SMARMetrics {

    /**
     * This method returns availability of ArCore API for device, aftwards it also collects some
     * additional metrics and after collecting all information it calls the main reporting method
     * reportMetrics(..) which fires the metrics.
     * While the availability status is transient, it waits and checks again.
     * @param context: application context object
     */
    suspend fun getARCoreAvailability(context: Context) {
        // Each run counts its own attempts: up to 101 checks with 100 waits of 200 ms between
        // them, about 20 s. If the state is still transient after that, Unavailable is reported.
        val arCoreApk = ArCoreApk.getInstance()
        var availability = arCoreApk.checkAvailability(context)
        var attempts = 0
        while (availability.isTransient) {
            if (attempts++ >= 100) {
                reportMetrics(ARCoreStatus.Unavailable, "not-available")
                return
            }
            // A transient state is polled again after 200 ms.
            delay(200)
            availability = arCoreApk.checkAvailability(context)
        }
        val arCoreStatus: ARCoreStatus
        val versionName: String

        when (availability) {
            ArCoreApk.Availability.SUPPORTED_INSTALLED -> {
                arCoreStatus = ARCoreStatus.Available
            }

            ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD,
            ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                arCoreStatus = ARCoreStatus.Installable
            }

            else -> {
                // Unsupported or unknown.
                arCoreStatus = ARCoreStatus.Unavailable
            }
        }

        // The installed version is reported for every status, and a missing ARCore package is
        // reported as "not-applicable".
        try {
            versionName = context.packageManager.getPackageInfo("com.google.ar.core", 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("SMARMetrics", "Exception while getting ARCore version: $e")
            reportMetrics(arCoreStatus, "not-applicable")
            return
        }

        reportMetrics(arCoreStatus, versionName)
    }

    /**
     * This method serves as the main method for metrics reporting. It collects and add metrics
     * to the HashMap and fires the metrics.
     * @param availability: AR core availability status
     * @param version: ARCore version
     */
    fun reportMetrics(availability: ARCoreStatus, version: String) {
        Log.d(TAG, "AR Metrics Reporting: availability ${availability.status}, version $version")

        val params = HashMap<String, Any>()
        // pl1 carries the status string. pl2 carries the version name or one of the placeholder
        // strings.
        params["pl1"] = availability.status
        params["pl2"] = version

        TrackingUtil.logSponsorsMomentAdEvent(
            TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AR_SUPPORTED,
            Config.EventTrigger.UNCATEGORIZED,
            params
        )
    }

    /**
     * A public method that serves as the entry point to this object. It runs in a background thread.
     * Obtain the status and version of ARCore using getARCoreAvailability(context: Context) and
     * fires metrics asynchronously
     * @param context: Application context
     */
    fun getARMetrics(context: Context) {
        // Below API level N, Unavailable is reported without loading any ARCore class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            reportMetrics(ARCoreStatus.Unavailable, "not-available")
            return
        }
        getARMetricsInternal(context)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun getARMetricsInternal(context: Context) {
        // This scope is not tied to any lifecycle, so the caller returns at once and the report is
        // sent later.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // Looking up the class by name first means a build without ARCore reports
                // Unavailable instead of failing at ArCoreApk.getInstance().
                Class.forName("com.google.ar.core.ArCoreApk")
            } catch (e: Exception) {
                Log.e(TAG, "Exception looking for class com.google.ar.core.ArCoreApk: ${e.localizedMessage}")
                reportMetrics(ARCoreStatus.Unavailable, "not-available")
                return@launch
            }
            getARCoreAvailability(context)
        }
    }

    enum class ARCoreStatus(val status: String) {
        Available("available"),
        Unavailable("not-available"),
        Installable("installable")
    }
    private const val TAG = "SMARMetrics"
    /**
     * The shown code no longer uses this counter; each run counts its own attempts.
     */
    var attemptCount = 0
}

/*
 * Checks whether the current activity must be replaced by the region blocker or sent to the
 * account trap. The check runs whenever an activity resumes, the account changes, or the account
 * SDK broadcasts a trap. The region result is requested through the API client and cached once
 * received; while a request is in flight, triggers only check the trap. currentActivity, tracked
 * by lifecycle callbacks, is the shared state that every path reads.
 */
package com.yahoo.mobile.client.android.newsabu.blocker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.annotation.MainThread
import com.quatador.mobile.platform.phoenix.core.TrapActivity
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.mobile.client.android.newsabu.account.AccountSdkActivity
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager
import com.yahoo.mobile.client.android.newsabu.blocker.api.RegionBlockApiClient
import com.yahoo.mobile.client.android.newsabu.blocker.api.RegionBlockCheck
import com.yahoo.mobile.client.share.logging.Log
import com.yahoo.mobile.common.coroutine.defaultCoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logic handler for trap (only account SDK at the moment) and region block.
 */
internal class TrapAndRegionBlockHandler private constructor(
    private val application: Application
) {
    companion object {
        private const val TAG = "TrapAndRegionBlockHandler"

        @JvmStatic
        fun init(application: Application) {
            // The companion does not keep this instance; it lives on through the receiver,
            // callbacks and listener that init registers.
            TrapAndRegionBlockHandler(application).init()
        }
    }

    private val accountManager = HomerunAccountManager.getInstance()
    private val configManager = ConfigManager.getInstance(application)
    private val apiClient = RegionBlockApiClient()
    /**
     * SupervisorJob keeps one failed request from cancelling the scope, so later triggers can
     * still launch new requests.
     */
    private val apiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read once on first use. It is true when the config object or its "enable" key is missing, so
     * blocking is on by default.
     */
    private val regionBlockerEnabled by lazy {
        (configManager.appConfig.getLatestJSONObject("regionBlocker")?.optBoolean("enable", true) ?: true).also { enable ->
        Log.d(TAG, "isRegionBlockerEnabled: $enable")
    }}

    /**
     * Set on create and on resume, and cleared on pause or destroy only if it is still the same
     * activity, so a late callback for an older activity cannot erase a newer one.
     */
    private var currentActivity: Activity? = null
    /**
     * Stays null until a request returns; once set, it is reused and no new request is made.
     */
    private var regionBlockCheck: RegionBlockCheck? = null
    private var regionBlockApiJob: Job? = null

    private fun checkTrap(activity: Activity) {
        // Do nothing if already in trap
        if (isInTrap(activity)) return

        // Check trap
        val trapIntent = accountManager.trapIntent
        Log.d(TAG, ">> getTrapIntent: $trapIntent")
        if (trapIntent != null) {
            activity.startActivity(trapIntent)
        }
    }

    private fun init() {
        // Check account trap or not when the account SDK broadcasts a trap
        AccountTrapReceiver()
            .whenOnReceive(::checkRegionAndTrap)
            .register(application)

        // Check account trap or not when activity resumes
        whenActivityResumed(::checkRegionAndTrap)

        // Check account trap or not when account changes
        whenAccountChanged(::checkRegionAndTrap)
    }

    private fun checkRegionAndTrap() {
        // With no tracked activity, for example between a pause and the next resume, a trigger
        // does nothing.
        val activity = currentActivity ?: return
        if (activity.shouldNotBeBlocked()) return
        // The order matters. A disabled blocker skips the region check, a cached result chooses
        // between blocker and trap, a request in flight leaves only the trap check, and otherwise
        // a new request starts.
        when {
            !isRegionBlockerEnabled() -> checkTrap(activity)
            regionBlockCheck != null -> regionBlockCheck!!.let { blockCheck ->
                if (blockCheck.block)
                    showRegionBlocker(blockCheck.blockUrl)
                else
                    checkTrap(activity)
            }
            // While a region block request is still running, only check the trap
            regionBlockApiJob?.isActive == true -> checkTrap(activity)
            else -> {
                // This branch does not check the trap: a result that does not block is only
                // cached, and the trap is checked on the next trigger.
                regionBlockApiJob = apiScope.launch(defaultCoroutineExceptionHandler(TAG)) {
                    val blockCheck = apiClient.getRegionBlockCheck()
                    Log.d(TAG, ">> getRegionBlockCheck: $blockCheck")

                    if (blockCheck.block) {
                        showRegionBlocker(blockCheck.blockUrl)
                    }

                    // Cached after the blocker is shown, so later triggers reuse it; for example,
                    // block=true shows the blocker again for any newly resumed activity.
                    regionBlockCheck = blockCheck
                }
            }
        }
    }

    private fun isInTrap(activity: Activity) = activity is TrapActivity

    private fun isRegionBlockerEnabled() = regionBlockerEnabled

    /**
     * The blocker and account SDK screens are exempt, so showing the blocker cannot block itself
     * again.
     */
    private fun Activity.shouldNotBeBlocked() = this is BlockerActivity || this is AccountSdkActivity

    @MainThread
    private fun showRegionBlocker(blockUrl: String?) {
        // Re-read here because a request may finish after the activity that started it has been
        // paused.
        val activity = currentActivity ?: return
        if (activity.shouldNotBeBlocked()) return

        Log.d(TAG, "show region blocker")
        BlockerActivity.launchForRegionBlock(activity, blockUrl)
        // The blocked activity is finished and its transition animation turned off, so the blocker
        // replaces it without an animation.
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    private fun whenActivityResumed(action: () -> Unit) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity == activity) {
                    currentActivity = null
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (currentActivity == activity) {
                    currentActivity = null
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // Set before action runs, so checkRegionAndTrap sees the activity that just
                // resumed.
                currentActivity = activity
                action()
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    private fun whenAccountChanged(action: () -> Unit) {
        val listener = object : HomerunAccountManager.AccountStateListener {
            // Login and logout both re-run the check, and the guid is ignored.
            override fun onLogin(guid: String?) {
                action()
            }

            override fun onLogout() {
                action()
            }
        }
        accountManager.addListener(listener)
    }
}

/*
 * Keeps a process-wide upgrade state derived from the force_upgrade app config and launches
 * ForceUpgradeActivity when that state calls for it. The config is read once on creation and again
 * whenever the ConfigManager finishes setup. Each read replaces forceUpgradeData and the
 * forceUpgrade flag together. Callers pass each activity to showUpgradeIfNeed.
 * ForceUpgradeActivity calls ignoreSoftUpgrade on cancel, which clears the flag only for ignorable
 * upgrades.
 */
package com.yahoo.mobile.client.android.newsabu.upgrade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import com.yahoo.mobile.client.share.logging.Log
import org.json.JSONObject

class UpgradeHelper private constructor(private val context: Context) {

    private val configManager = ConfigManager.getInstance(context.applicationContext)

    private var forceUpgradeData: ForceUpgradeData? = null
    /**
     * This is true only while forceUpgradeData is non-null, which showUpgradeIfNeed relies on.
     */
    private var forceUpgrade: Boolean = false

    companion object {
        private const val TAG = "UpgradeHelper"

        private var instance: UpgradeHelper? = null

        fun getInstance(context: Context): UpgradeHelper {
            if (instance == null) {
                // The first caller's context is kept for launching activities; later calls reuse
                // this instance whatever context they pass.
                instance = UpgradeHelper(context)
            }
            return instance!!
        }
    }

    init {
        configManager.registerListener(object : ConfigManagerEventListener {
            override fun onSetupFinished() {
                // Re-reads the config once setup finishes, so a value fetched after startup
                // replaces the one read in init.
                checkForceUpgrade()
            }

            override fun onLoadExperiments() {}

            override fun onError(cme: ConfigManagerError) {}
        })

        // Reads whatever config is already available, so the state is set before setup completes.
        checkForceUpgrade()
    }

    /**
     * Check the upgrade status from the app config
     *
     * If force_upgrade is not empty and not null,
     * forceUpgrade will be set as true.
     * Otherwise, it will be false.
     * Params read from the "force_upgrade" config
     * title             : Title of the force upgrade alert
     * message           : Body of the force upgrade alert
     * confirm           : Text displayed on the confirm button
     * ignorable         : Indicate if hard/soft upgrade
     * eol_take_over_obj : Optional take over application ID and deep link
     */
    private fun checkForceUpgrade() {
        val forceUpgradeObj = configManager.appConfig.getJSONObject("force_upgrade")
        // A missing or empty force_upgrade object clears any earlier upgrade state.
        if (forceUpgradeObj != null && forceUpgradeObj.length() != 0) {
            val title = forceUpgradeObj.optString("title")
            val message = forceUpgradeObj.optString("message")
            val confirm = forceUpgradeObj.optString("confirm")
            val ignorable = forceUpgradeObj.optBoolean("ignorable", true)

            // Deep link and redirect application ID for take over
            val takeOverObj = forceUpgradeObj.optJSONObject(ForceUpgradeActivity.KEY_TAKE_OVER_OBJ)

            Log.d(TAG, "Force Upgrade - title: " + title +
                    " message: " + message + " confirm: " + confirm + " ignorable: " + ignorable)

            var applicationId : String? = null
            var deepLink : String? = null

            // Both values stay null only when eol_take_over_obj is absent, since optString never
            // returns null.
            applicationId = takeOverObj?.optString(ForceUpgradeActivity.KEY_TAKE_OVER_APPLICATION)
            deepLink = takeOverObj?.optString(ForceUpgradeActivity.KEY_TAKE_OVER_DEEPLINK)
            forceUpgradeData = ForceUpgradeData(title, message, confirm, ignorable, applicationId, deepLink)
            forceUpgrade = true
        } else {
            forceUpgradeData = null
            forceUpgrade = false
        }
    }

    fun ignoreSoftUpgrade() {
        val data = forceUpgradeData
        // For an ignorable upgrade the flag becomes false, so no prompt appears until the config
        // is checked again. A hard upgrade leaves the flag true, so the prompt returns on the next
        // showUpgradeIfNeed.
        forceUpgrade = data != null && !data.ignorable
    }


    fun showUpgradeIfNeed(activity: Activity) {
        // Skips the prompt activity itself, so it does not relaunch over its own dialog.
        if (forceUpgrade && activity !is ForceUpgradeActivity) {

            val intent = Intent(context, ForceUpgradeActivity::class.java)
            // NEW_TASK is needed to start an activity from a non-activity context such as the
            // application context. CLEAR_TOP brings back an existing ForceUpgradeActivity in the
            // task instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val bundle = Bundle()

            val data = forceUpgradeData!!
            bundle.putBoolean(ForceUpgradeActivity.KEY_IGNORABLE, data.ignorable)
            bundle.putString(ForceUpgradeActivity.KEY_TITLE, data.title)
            bundle.putString(ForceUpgradeActivity.KEY_MESSAGE, data.message)
            bundle.putString(ForceUpgradeActivity.KEY_CONFIRM, data.confirm)
            bundle.putString(ForceUpgradeActivity.KEY_TAKE_OVER_APPLICATION, data.takeOverApplicationId)
            bundle.putString(ForceUpgradeActivity.KEY_TAKE_OVER_DEEPLINK, data.takeOverDeepLink)

            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }
}

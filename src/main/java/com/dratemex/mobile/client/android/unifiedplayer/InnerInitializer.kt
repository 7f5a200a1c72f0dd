/*
 * Runs OMSDK setup for one site. innerInitialize first checks the feature manager's OM flag and
 * privacy settings. It then loads the OMSDK class, activates it with the application context and
 * stores the parsed whitelist back on the feature manager. Class-loading failures are logged and
 * reported through logWarning with code "37", and the call returns false. The finally block logs
 * the elapsed time whether the attempt succeeds or fails.
 */
package com.dratemex.mobile.client.android.unifiedplayer

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.dratemex.mobile.client.android.om.OMSDK
import com.dratemex.mobile.client.android.om.WhiteList
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager

class InnerInitializer(val featureManager: FeatureManager, val context: Context, val siteId: String, val logWarning: LogWarning) {
    private fun reportLoadFailure(e: Throwable, s: String) {
        logWarning.logWarning(siteId, "$e Unable to load OMSDK - $s", "37")

        Log.w(OMSDKInitializer.TAG, "OMSDK binary missing", e)
    }
    private fun parseWhitelist(s: String): List<String>{
        val gson = Gson()
        val campaign: WhiteList = gson.fromJson(s, WhiteList::class.java)
        return campaign.omsdkWhitelist
    }
    private fun setupWhitelist(){
        Log.d(OMSDKInitializer.TAG,"setting up OMSDKWhitelist: ")
        val whitelist: String? = featureManager.omSdkWhitelist
        // A null whitelist throws here, after OMSDK is already activated. Only the two
        // class-loading errors are caught below, so this exception leaves innerInitialize.
        val list = parseWhitelist(whitelist!!)
        featureManager.parsedWhitelist = list
    }
    /**
     * Inner initialize method of OMSDKInitializer that performs the actual initialization logic
     *
     * @return whether initialization was successful or not.
     */
    fun innerInitialize(): Boolean {
        Log.d(OMSDKInitializer.TAG, "Initializing OMSDK")
        val enabled: Boolean = isOmSdkEnabled()
        if (!enabled) {
            return false
        }
        val startTime = System.currentTimeMillis()
        try {
            // Loading the class by name first means a missing binary surfaces as
            // ClassNotFoundException or NoClassDefFoundError, which are reported below.
            Class.forName(OMSDKCLASSNAME)
            OMSDK.createAndActivateOMSDK(context.applicationContext)
            setupWhitelist()
            return true

        } catch (e: ClassNotFoundException) {
            reportLoadFailure(e, "ClassNotFoundException")
        }catch (e1: NoClassDefFoundError){
            reportLoadFailure(e1, "NoClassDefFoundError")
        }finally {
            Log.d(OMSDKInitializer.TAG,"init OMSDK time ms ="+ (System.currentTimeMillis() - startTime))
        }

        return false
    }

    private fun isOmSdkEnabled(): Boolean {
        if (!featureManager.isOMEnabled) {
            Log.w(OMSDKInitializer.TAG, "featureManager.isOMEnabled == false. Skipping OMSDK initialization")
            return false
        }
        if (featureManager.isGDPR) {
            Log.w(OMSDKInitializer.TAG, "As per GDPR we are not allowed to share data with third party OMSDK")
            return false
        }
        // Only skips initialization when both hold: CCPA applies and the user has opted out of
        // sale.
        if (featureManager.isCCPAEnabled && featureManager.isSellOptedOut) {
            Log.w(OMSDKInitializer.TAG, "As per US Privacy we are not allowed to share data with thirdparty OMSDK")
            return false
        }
        return true
    }

    companion object {
        const val OMSDKCLASSNAME = "com.dratemex.mobile.client.android.om.OMSDK"
        const val TAG = "OMSDKInitializer"

        /**
         * Whether the OMSDK class can be loaded.
         */
        fun isOMSDKClassProvided(): Boolean {
            // NoClassDefFoundError is caught on its own because it is an Error, not an Exception.
            // Any other Error still propagates.
            return try {
                Class.forName(OMSDKCLASSNAME)
                true
            } catch (e: NoClassDefFoundError) {
                false
            } catch (e: Exception) {
                false
            }
        }
    }
}

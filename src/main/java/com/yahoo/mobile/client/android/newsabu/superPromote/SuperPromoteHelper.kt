/*
 * Hands out the remote super-promote config, caching the accepted value, only while its number is
 * not yet in the surveyed set kept by SuperPromotePreferences. setSurveyed stores a number and
 * clears the cache when it matches.
 */
package com.yahoo.mobile.client.android.newsabu.superPromote

import android.content.Context
import com.yahoo.android.yconfig.ConfigManager

class SuperPromoteHelper(val context: Context){

    companion object {
        const val KEY_SUPER_PROMOTE_OBJECT = "superPromote"
        const val KEY_SUPER_PROMOTE_ENABLE = "isEnabled"
        const val KEY_SUPER_PROMOTE_NUMBER = "number"
        const val KEY_SUPER_PROMOTE_URL = "url"
    }

    private val preferences: SuperPromotePreferences by lazy{
        SuperPromotePreferences(context)
    }
    private var config: SuperPromoteConfig? = null


    fun getConfig(): SuperPromoteConfig? {
        // A null result is not cached, so every call re-reads the config until one passes the
        // checks.
        if (config == null) {
            val configManager = ConfigManager.getInstance(context)
            val originConfig: SuperPromoteConfig? = getSuperPromoteConfig(configManager)
            config= originConfig?.takeIf { config ->
                config.link.isNotEmpty()&&config.isEnabled&&!isSurveyed(config.number)
            }
        }
        return config
    }

    fun setSurveyed(surveyNumber: Int) {
        // The number is stored first, so a reload inside getConfig already rejects it. For
        // example, after setSurveyed(3) with cached number 3, getConfig() returns null.
        preferences.setSurveyed(surveyNumber)
        getConfig()?.apply {
            if(number == surveyNumber) config=null
        }
    }

    private fun isSurveyed(surveyNumber: Int):Boolean{
        return preferences.getSurveyNumberSet()?.takeIf {
            it.contains(surveyNumber.toString())
        }!=null
    }


}

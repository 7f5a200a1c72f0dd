/*
 * Keeps the set of already surveyed numbers, as strings, in a private shared-preferences file.
 * SuperPromoteHelper reads the set to filter configs and adds to it through setSurveyed.
 */
package com.yahoo.mobile.client.android.newsabu.superPromote

import android.content.Context
import android.content.SharedPreferences

class SuperPromotePreferences(val context: Context) {

    companion object {
        private const val PREFER_NAME = "preference_super_promote"
        private const val KEY_SURVEYED_NUMBER_SET = "SURVEYED_NUMBER_SET"
    }

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)

    fun getSurveyNumberSet():MutableSet<String>?{
        return preferences.getStringSet(KEY_SURVEYED_NUMBER_SET, emptySet())
    }

    fun setSurveyed(surveyNumber: Int) {
        val editor: SharedPreferences.Editor = preferences.edit()
        // Copy the stored set before changing it
        val set: MutableSet<String>?  = getSurveyNumberSet()?.toMutableSet()?.apply{
            add(surveyNumber.toString())
        }
        // apply() updates the in-memory value at once and writes to disk later, so an immediate
        // getSurveyNumberSet sees the new number. Adding the same number twice leaves the set
        // unchanged.
        editor.putStringSet(KEY_SURVEYED_NUMBER_SET, set).apply()


    }
}

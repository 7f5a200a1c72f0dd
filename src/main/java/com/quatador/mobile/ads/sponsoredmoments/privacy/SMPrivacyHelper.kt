/*
 * Gathers privacy data for ad requests. It reads the US privacy string from the app's private
 * shared preferences and fetches the current consent record, which getConsentHeader Base64-encodes
 * into a Data-Context header value.
 */
package com.quatador.mobile.ads.sponsoredmoments.privacy

import android.content.Context
import android.util.Base64

import com.quatador.mobile.privacy.IPrivacyTrapsManager
import com.quatador.mobile.privacy.PrivacyTrapsManager

object SMPrivacyHelper {

    private val logTag = "SMPrivacyHelper"

    /**
     * Builds the consent header for privacy
     *
     * @return the consent header
     */
    fun getConsentHeader(context: Context): String? {
        // The header is built as Data-Context: v=1.0; consentRecords= followed by the UTF-8 record
        // in Base64 and a closing semicolon and space; NO_WRAP keeps the encoding free of line
        // breaks.
        var header: String? = ""
        val sharedPref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        sharedPref.getString("IABUSPrivacy_String", "")
        // Append consent records header.
        getConsentRecord(context)?.let {
            header = PRIVACY_HEADER +
                    HEADER_VERSION +
                                     EQUALS +
                                     headerVersion +
                                     HEADER_DELIMITER +
                                     CONSENT_RECORDS_HEADER +
                                     EQUALS +
                                     Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) +
                                     HEADER_DELIMITER
        }

        return header
    }

    fun getUSPrivacyString(context: Context): String? {
        val sharedPref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // The preferences file is named after the package, and an absent key yields an empty
        // string.
        return sharedPref.getString("IABUSPrivacy_String", "")
    }

    fun getConsentRecord(context: Context): String {
        // The record comes from PrivacyTrapsManager for this context and is turned into text with
        // toString.
        val privacyTrapsManager: IPrivacyTrapsManager = PrivacyTrapsManager.`with`(context)
        return privacyTrapsManager.getCurrentConsentRecord().toString()
    }

    fun getTAG(): String {
        return logTag
    }

    val CONSENT_RECORDS_HEADER = "consentRecords"

    val EQUALS = "="

    val HEADER_DELIMITER = "; "

    val HEADER_VERSION = "v"

    val headerVersion = "1.0"

    val PRIVACY_HEADER = "Data-Context: "
}

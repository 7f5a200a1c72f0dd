/*
 * Holds a format template and argument arrays keyed by name. Callers look up an array by key and
 * format the template with it, and get null when formatting fails.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import com.yahoo.mobile.common.util.YCrashHelper
import java.util.IllegalFormatException
import java.util.Locale

data class TopicData(val template: String, val args: Map<String, Array<String>>) {

    fun getDescriptionByTemplateParameters(parameters: Array<String>): String? {
        try {
            // Fewer parameters than the template's specifiers throws an IllegalFormatException
            // subclass, which is caught below and leads to null.
            return String.format(Locale.getDefault(), template, *parameters)
        } catch (e: IllegalFormatException) {
            e.printStackTrace()
            YCrashHelper.logHandledExceptionInBackground(IllegalArgumentException("cannot get description, template: $template, params $parameters", e))
        }
        return null
    }

    fun getParametersForTemplateKey(templateKey: String): Array<String>? =
        args[templateKey]
}

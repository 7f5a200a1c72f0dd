/*
 * Builds a share chooser for plain-text content. createShareChooserIntent finds the activities
 * that handle a text/plain send and drops this app's own activities. It wraps each remaining
 * activity in its own explicit send intent and lists them as the chooser's initial intents. On API
 * 22 and below it also finds email-type handlers, keeps them out of that list, and uses the
 * email-type intent as the chooser's base target.
 */
package com.yahoo.canvass.stream.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build

object IntentUtils {

    private fun createShareIntent(text: String?, subject: String?): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        return sendIntent
    }

    fun createShareChooserIntent(
        context: Context,
        dialogTitle: String,
        text: String,
        subject: String
    ): Intent {
        val appPackageName = context.packageName
        val pm = context.packageManager

        val sendIntent = createShareIntent(text, subject)

        var sendMailOnlyIntent = Intent()
        var resInfoMailOnly: List<ResolveInfo> = emptyList()
        if (Build.VERSION.SDK_INT <= 22) {
            sendMailOnlyIntent = createShareIntent(text, subject)
            sendMailOnlyIntent.type = "message/rfc822"
            resInfoMailOnly = pm.queryIntentActivities(sendMailOnlyIntent, 0)
        }

        val intentList: MutableList<Intent> = arrayListOf()
        val resInfo = pm.queryIntentActivities(sendIntent, 0)
        for (info in resInfo) {
            val packageName = info.activityInfo.packageName
            if (appPackageName == packageName) {
                continue
            }

            // Activities that match the mail-only query by both package and class are left out of
            // the initial list; on API 23 and up that query list stays empty, so nothing is
            // skipped here.
            var blackList = false
            for (infoMailOnly in resInfoMailOnly) {
                val packageNameMailOnly = infoMailOnly.activityInfo.packageName
                val nameMailOnly = infoMailOnly.activityInfo.name
                val name = info.activityInfo.name
                if (packageNameMailOnly == packageName && nameMailOnly == name) {
                    blackList = true
                    break
                }
            }
            if (!blackList) {
                val intent = createShareIntent(text, subject)
                // Both the component and the package are set, so each entry opens exactly that
                // activity.
                intent.component = ComponentName(packageName, info.activityInfo.name)
                intent.setPackage(packageName)
                intentList.add(intent)
            }
        }

        val chooserIntent = Intent.createChooser(sendMailOnlyIntent, dialogTitle)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())

        return chooserIntent
    }
}

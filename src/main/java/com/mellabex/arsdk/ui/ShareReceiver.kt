/*
 * Receives the broadcast sent after the user picks a share target and logs one share metric. The
 * metric carries the share type, the chosen component's class name and, for url shares, the shared
 * text.
 */
package com.mellabex.arsdk.ui

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics

@TargetApi(Build.VERSION_CODES.N)
class ShareReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The event is logged only when both the chosen component and share_type are present;
        // otherwise the broadcast is ignored.
        if (intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT)) {
            if (intent.hasExtra("share_type")) {
                val component = intent.extras!![Intent.EXTRA_CHOSEN_COMPONENT] as ComponentName
                val target = component.className
                val shareType = intent.extras!!["share_type"]!!
                val eventParams = mutableMapOf("share_type" to shareType, "share_target" to target)
                // share_url is added only for the "url" type when EXTRA_TEXT is present.
                if (shareType == "url" && intent.hasExtra(Intent.EXTRA_TEXT)) {
                    val url = intent.extras!![Intent.EXTRA_TEXT] as String
                    eventParams["share_url"] = url
                }
                ARMetrics.logEvent(AREventType.arShareContent, true, null, eventParams.toMap())
            }
        }
    }

}

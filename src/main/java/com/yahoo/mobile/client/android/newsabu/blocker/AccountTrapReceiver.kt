/*
 * Receives the account SDK's trap broadcast through LocalBroadcastManager and runs a stored
 * callback. Set the callback with whenOnReceive, which returns this for chaining, then call
 * register.
 */
package com.yahoo.mobile.client.android.newsabu.blocker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * BroadcastReceiver for LocalBroadcastManager that receives [TRAP_MESSAGE].
 */
internal class AccountTrapReceiver : BroadcastReceiver() {
    private companion object {
        const val TRAP_MESSAGE = "com.quatador.mobile.phoenix.trap"
    }

    private var onReceiveAction: (() -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions are ignored, and with no callback set a matching broadcast does nothing.
        if (TRAP_MESSAGE == intent?.action) {
            onReceiveAction?.invoke()
        }
    }

    fun register(context: Context) {
        val intentFilter = IntentFilter(TRAP_MESSAGE)
        // Registration is process-local and is not undone anywhere in this class.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter)
    }

    fun whenOnReceive(action: () -> Unit): AccountTrapReceiver {
        onReceiveAction = action
        return this
    }
}

package com.quatador.mobile.platform.phoenix.core

import android.content.Context

/**
 * Runnable, posted to the UI thread by AutoSignInManager, that shows the auto sign-in message for
 * one account.
 */
class ShowMessageTask(private val context: Context, private val account: IAccount?) : Runnable {
    override fun run() {
        AutoSignInManager.showAutoSignInMessage(context, account!!)
    }
}

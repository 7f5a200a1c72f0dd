package com.quatador.mobile.platform.phoenix.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * The system account authenticator for the library's account type: "add account" from the
 * device's account settings opens the library's sign-in.
 */
class AccountAuthenticatorService : Service() {

    private lateinit var authenticator: Authenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = Authenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder = authenticator.iBinder

    class Authenticator(context: Context) : BaseAuthenticator(context) {
        override fun getSignInBuilder(): Auth.SignIn = Auth.SignIn()
    }
}

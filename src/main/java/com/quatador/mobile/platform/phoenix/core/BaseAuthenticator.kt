/*
 * Acts as an account-authenticator base whose one working operation is addAccount. addAccount asks
 * the subclass for an Auth.SignIn builder, marks it as started from settings, builds the sign-in
 * intent and returns it in a bundle. getAuthToken returns null, and the remaining overrides throw
 * UnsupportedOperationException. The constructor context is kept only so that the intent can be
 * built.
 */
package com.quatador.mobile.platform.phoenix.core

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.os.Bundle

/**
 *  Base authenticator class that extends [AbstractAccountAuthenticator].
 *  Provides the implementation of all abstract methods.
 *  Sub-class must override [getSignInBuilder()] which called in the [addAccount] method.
 */
abstract class BaseAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {
    /**
     * Stored for the build call in addAccount.
     */
    private var context: Context = context

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                            requiredFeatures: Array<String>?, options: Bundle?): Bundle {
        // run sets signInFromSettings on the builder before build, and its last expression, the
        // built intent, becomes signInIntent.
        val signInIntent = getSignInBuilder().run {
            signInFromSettings = true
            build(context)
        }

        val bundle = Bundle()

        // "intent" is the value of AccountManager.KEY_INTENT, so the account framework launches
        // this intent for the caller.
        bundle.putParcelable("intent", signInIntent)
        return bundle
    }

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle {
        // Each of these operations throws instead of returning a bundle, so a caller invoking them
        // through the account manager receives the exception.
        throw UnsupportedOperationException()
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle {
        throw UnsupportedOperationException()
    }

    override fun getAuthTokenLabel(authTokenType: String?): String {
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<String>?): Bundle {
        throw UnsupportedOperationException()
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                   options: Bundle?): Bundle {
        throw UnsupportedOperationException()
    }

    /**
     * Returns a builder used to create the signin intent to launch.
     */
    abstract fun getSignInBuilder(): Auth.SignIn

    /**
     * No token is produced here; null is returned rather than an exception.
     */
    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null
}

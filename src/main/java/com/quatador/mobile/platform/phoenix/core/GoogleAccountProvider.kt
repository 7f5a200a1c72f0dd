/*
 * Turns the result Intent of a Google sign-in activity into tokens for an OnTokenReceivedListener.
 * handleGoogleSignActivityResult reads the account from the result and packs its ID token, server
 * auth code and email into an AccountTokenResult. On failure it passes a status code to the
 * listener instead, and in every case it then signs the Google client out. createSignInClient
 * builds the client from string resources, and both getGoogleSignInIntent and the sign-out use it,
 * so sign-in and sign-out share the same options.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task

/**
 * A Google account provider that handles the Google sign-in results and passes the received tokens to a listener.
 */
@OpenForTesting
internal open class GoogleAccountProvider(
    private val listener: OnTokenReceivedListener
) {

    companion object {
        const val TAG = "GoogleAccountProvider"
    }

    /**
     * Handle Google sign in activity result.
     */
    fun handleGoogleSignActivityResult(activity: Activity, data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            val account = getSignInAccount(task)
            if (account == null) {
                // A task that succeeds but yields no account is reported with the SIGN_IN_FAILED
                // status code rather than as success.
                listener.onFailure(GoogleSignInStatusCodes.SIGN_IN_FAILED, "no google account signs in")
                return
            }
            notifyInfoReceived(account)
            // The success event is logged only after the listener has received the tokens.
            AnalyticsTracker.getInstance()
                .logEvent("phnx_gpst_sign_in_google_success", null)
        } catch (e: ApiException) {
            listener.onFailure(e.statusCode, e.message)
        } finally {
            // This runs on every path: success, the null-account return and an ApiException.
            // Exceptions of other types still propagate after it.
            signOutGoogleAccount(activity)
        }
    }

    fun getSignInAccount(completedTask: Task<GoogleSignInAccount>) : GoogleSignInAccount? {
        // getResult rethrows a failed task's ApiException, which handleGoogleSignActivityResult
        // turns into onFailure with that exception's status code.
        return completedTask.getResult(ApiException::class.java)
    }

    @VisibleForTesting
    fun notifyInfoReceived(googleAccount: GoogleSignInAccount) {
        // The ID token goes into the headers map, and the server auth code and email go into the
        // payload map. Any of them may be null and is passed on as is.
        val headers = HashMap<String, String?>()
        headers["x-google-id-token"] = googleAccount.idToken
        val payload = HashMap<String, String?>()
        payload["authCode"] = googleAccount.serverAuthCode
        payload["username"] = googleAccount.email
        listener.onTokenReceived(AccountTokenResult(headers, payload))
    }

    @VisibleForTesting
    fun signOutGoogleAccount(activity : Activity) {
        // A fresh client is built for the sign-out. The completion listener is empty, so the
        // sign-out result is ignored and the caller does not wait for it.
        createSignInClient(activity).signOut().addOnCompleteListener {
            // Nothing to do once the sign-out completes
        }
    }

    fun createSignInClient(activity : Activity) : GoogleSignInClient {
        // Each call reads the client ID and scope list from resources. The same ID requests both
        // the ID token and the server auth code, and every scope string is added as a Scope.
        val  webClientId = activity.resources.getString(R.string.GOOGLE_OAUTH_CLIENT_ID)
        val scopes = activity.resources.getStringArray(R.array.GPST_REQUEST_SCOPES)

        // Configure Google Sign In
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestServerAuthCode(webClientId)
            .requestEmail()
            .requestProfile()
            .apply { scopes.forEach { this.requestScopes(Scope(it)) } }
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        return GoogleSignIn.getClient(activity, gso)
    }

    /**
     * Get Google sign-in intent.
     */
    fun getGoogleSignInIntent(activity : Activity) : Intent {
        val client = createSignInClient(activity)
        return client.signInIntent
    }

    /**
     * Create [Scope] array from the given [scopes] values.
     */
    fun createScopes(scopes: Array<String>): Array<Scope> {
        // One Scope per string, in input order; an empty array gives an empty result.
        val listScopes = mutableListOf<Scope>()
        for (s in scopes) {
            listScopes.add(Scope(s))
        }
        return listScopes.toTypedArray()
    }

    interface OnTokenReceivedListener {
        fun onTokenReceived(result : AccountTokenResult)

        fun onFailure(statusCode: Int, msg : String?)
    }
}

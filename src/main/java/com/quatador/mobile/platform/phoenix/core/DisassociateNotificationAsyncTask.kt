/*
 * Asks the server to disassociate push notifications for one account and this app. doInBackground
 * reads a context, an account id and an optional provider id from its params, builds the URL, the
 * account's headers and a body with the package name, and sends them with retry. It reports status
 * 200 as success and any other status as an error to the optional listener.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.net.Uri
import android.os.AsyncTask

class DisassociateNotificationAsyncTask(private val listener: OnDisassociateNotificationListener?) : AsyncTask<Any, Void, Void>() {

    /**
     * params must be Context, String and a nullable String, in that order. A wrong type or a
     * missing index throws. The account must be a PhoenixAccount.
     */
    override fun doInBackground(vararg params: Any?): Void? {
        val context = params[0] as Context
        val accountId = params[1] as String
        // A null provider id becomes "" before the account provider is looked up.
        val providerId = if (params[2] != null) params[2] as String else ""
        val authManager = AuthManager.getInstance(context) as AuthManager
        val authConfig = AccountConnectors.INSTANCE.obtainAccountProvider(context, providerId)
        val phoenixAccount = authManager.getAccount(accountId) as PhoenixAccount
        val accountNetworkRequest: AccountRequests = getAccountNetworkRequest()
        val url = buildRequestUri(context, authConfig)
        val headers = phoenixAccount.buildRequestHeaders(context)
        val body: Map<String, String> = createRequestBody(context.packageName)
        val status = accountNetworkRequest.requestWithRetry(
            context,
            phoenixAccount,
            url,
            headers,
            body,
            true
        )

        // This runs inside doInBackground, so the listener is called on the worker thread, not the
        // main thread.
        if (listener != null) {
            if (status == 200) {
                listener.onSuccess()
            } else {
                listener.onError(status)
            }
        }
        return null
    }

    /**
     * Parses the relative path so that only its encoded path is appended under the https scheme
     * and the provider's host. AuthUrlBuilder then adds its base URL parts.
     */
    fun buildRequestUri(context: Context, authConfig: AuthConfig): String {
        val builder = Uri.Builder()
                .scheme("https")
                .authority(authConfig.host)
        val disassociateNotificationPathUri = Uri.parse(DISASSOCIATE_NOTIFICATION_PATH)
        builder.appendEncodedPath(disassociateNotificationPathUri.encodedPath)

        val uriBuilder = AuthUrlBuilder(builder)
                .buildBaseUrl(context)
                .build()
        return uriBuilder.toString()
    }

    fun createRequestBody(appId: String): MutableMap<String, String> {
        // A single entry, appId, set to the package name.
        val requestBody = LinkedHashMap<String, String>()
        requestBody["appId"] = appId
        return requestBody
    }

    interface OnDisassociateNotificationListener {
        fun onSuccess()

        fun onError(errorCode: Int)
    }

    /**
     * Creates a new AccountRequests on every call.
     */
    fun getAccountNetworkRequest(): AccountRequests {
        return AccountRequests()
    }
    companion object {
        private const val DISASSOCIATE_NOTIFICATION_PATH = "api/v3/services/pushSystems/disassociate"
    }
}

/*
 * The builder collects one user association, chosen by one of two setters, and two tag arrays.
 * build copies them into the request's RequestData.Subscription, which SubscribeRequestRunnable
 * serializes with toJson and posts. Only the access-token path sets authentication headers;
 * otherwise they stay null. Tags are appended in call order and are not deduplicated.
 */
package com.quatador.mobile.shadowfax

import org.json.JSONArray
import org.json.JSONObject

/** Subscribes this device to topics and unsubscribes it, optionally on behalf of a signed-in user. */
class SubscribeRequest private constructor() {
    internal var authenticationHeaders: Map<String, String>? = null
    internal val subscription = RequestData.Subscription()

    class Builder {
        private var authenticationHeaders: Map<String, String>? = null
        private var association: JSONObject? = null
        private val subscribeTags = JSONArray()
        private val unsubscribeTags = JSONArray()
        // Whichever user setter runs first wins. Calling either one again throws.
        private var isAuthenticationSet = false

        /** The topics are the user's: the backend associates them with the token's account. */
        @Throws(UserInformationAlreadySetException::class)
        fun setAccessTokenForAuth(namespace: String, accessToken: String): Builder {
            if (isAuthenticationSet) {
                throw UserInformationAlreadySetException()
            }
            // For example, access token "abc" gives the header value "Bearer abc".
            authenticationHeaders = mapOf(NAMESPACE_KEY to namespace, ACCESS_TOKEN_KEY to BEARER + accessToken)
            association = RequestData.Subscription.createAccessTokenAndCookieAssocationBody()
            isAuthenticationSet = true
            return this
        }

        /** The topics belong to a user named by [type] and [value], with no auth. */
        @Throws(UserInformationAlreadySetException::class)
        fun setUserInformationWithoutAuth(type: String, value: String): Builder {
            if (isAuthenticationSet) {
                throw UserInformationAlreadySetException()
            }
            // No headers are set here, so this user is named without any auth.
            association = RequestData.Subscription.createKeyValueAssocation(type, value)
            isAuthenticationSet = true
            return this
        }

        fun addSubscribeTag(tag: String, attributes: JSONObject?): Builder {
            // Each item gets a "tag" key, plus "attributes" only when attributes are given.
            val item = JSONObject().put(Subscription.TAG, tag)
            if (attributes != null) {
                item.put(Subscription.ATTRIBUTES, attributes)
            }
            // Adding the same tag twice adds two entries.
            subscribeTags.put(item)
            return this
        }

        fun addUnsubscribeTag(tag: String): Builder {
            unsubscribeTags.put(JSONObject().put(Subscription.TAG, tag))
            return this
        }

        // A built request holds the builder's own tag arrays, not copies. Tags added after build
        // also appear in requests built earlier.
        fun build(): SubscribeRequest {
            val request = SubscribeRequest()
            request.authenticationHeaders = authenticationHeaders
            // This stays null when no user was set.
            request.subscription.associationJson = association
            request.subscription.subscribeTags = subscribeTags
            request.subscription.unsubscribeTags = unsubscribeTags
            return request
        }
    }

    companion object {
        private const val NAMESPACE_KEY = "x-cp-namespace"
        private const val ACCESS_TOKEN_KEY = "Authorization"
        private const val BEARER = "Bearer "
    }
}

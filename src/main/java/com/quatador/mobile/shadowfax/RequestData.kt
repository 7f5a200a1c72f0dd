/*
 * Defines the request bodies the SDK sends for registration and subscription calls, inside a
 * holder class that is never instantiated. Registration and PushInfo are plain fields that Gson
 * serializes under their @SerializedName keys. Subscription and GetSubscriptions hold org.json
 * pieces and build their body string in toJson through ShadowfaxUtil.addKeyToJson. The
 * Subscription companion factories build the association object that a caller stores in
 * associationJson before calling toJson.
 */
package com.quatador.mobile.shadowfax

import androidx.annotation.VisibleForTesting
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField
import org.json.JSONArray
import org.json.JSONObject

/**
 * The private constructor makes the outer class only a namespace for the nested request types.
 */
class RequestData private constructor() {
    /**
     * Gson fills the body from these fields under the annotated keys; each part is a nullable
     * reference that the caller sets before serializing.
     */
    class Registration {
        @SerializedName("app")
        @JvmField
        var app: DeviceIdentifiers.AppInfo? = null

        @SerializedName("deviceIds")
        @JvmField
        var deviceIds: DeviceIdentifiers.DeviceIds? = null

        @SerializedName("deviceInfo")
        @JvmField
        var deviceInfo: DeviceIdentifiers.DeviceInfo? = null

        @SerializedName("os")
        @JvmField
        var os: DeviceIdentifiers.OsInfo? = null

        @SerializedName("pushInfo")
        @JvmField
        var pushInfo: PushInfo? = null
    }

    /**
     * The two flags default to false, so a PushInfo whose flags were never set still sends both as
     * false.
     */
    class PushInfo {
        @SerializedName("appNotificationEnabled")
        @JvmField
        var appNotificationEnabled = false

        @SerializedName("osNotificationEnabled")
        @JvmField
        var osNotificationEnabled = false

        @SerializedName("pushService")
        @JvmField
        var pushService: String? = null

        @SerializedName("pushToken")
        @JvmField
        var pushToken: String? = null
    }

    /**
     * Because it is a data class, two Associations are equal when all five properties match. The
     * attributes property uses Gson's JsonObject, not the org.json types Subscription uses.
     */
    @VisibleForTesting
    data class Association(
        var operation: String = "",
        var useGuidAsValue: Boolean = false,
        var type: String? = null,
        var value: String? = null,
        var attributes: JsonObject? = null
    ) {}

    class Subscription {
        @JvmField
        var associationJson: JSONObject? = null

        @JvmField
        var subscribeTags: JSONArray? = null

        @JvmField
        var unsubscribeTags: JSONArray? = null

        /**
         * Each of the three parts is added only when it is non-null and non-empty, so a
         * Subscription with nothing set returns "{}". For example, subscribeTags ["a"] with the
         * other two null gives {"subscribe":["a"]}.
         */
        fun toJson(): String {
            val resultJson = JSONObject()
            // The `!!` follows an explicit null check because a mutable var property cannot be
            // smart-cast after it.
            if (associationJson != null && associationJson!!.length() > 0) {
                ShadowfaxUtil.addKeyToJson(
                    resultJson,
                    KEY_ASSOCIATION,
                    associationJson
                )
            }
            if (subscribeTags != null && subscribeTags!!.length() > 0) {
                ShadowfaxUtil.addKeyToJson(
                    resultJson,
                    KEY_SUBSCRIBE,
                    subscribeTags
                )
            }
            if (unsubscribeTags != null && unsubscribeTags!!.length() > 0) {
                ShadowfaxUtil.addKeyToJson(
                    resultJson,
                    KEY_UNSUBSCRIBE,
                    unsubscribeTags
                )
            }
            return resultJson.toString()
        }

        companion object {
            const val KEY_ASSOCIATION = "association"
            const val KEY_SUBSCRIBE = "subscribe"
            const val KEY_UNSUBSCRIBE = "unsubscribe"
            const val KEY_ASSOCIATION_USE_GUID_AS_VALUE = "useGuidAsValue"
            const val KEY_ASSOCIATION_KEY_TYPE = "type"
            const val KEY_ASSOCIATION_KEY_VALUE = "value"
            /**
             * Produces an association with only useGuidAsValue set to true and no type or value,
             * giving {"useGuidAsValue":true}.
             */
            fun createAccessTokenAndCookieAssocationBody(): JSONObject {
                val body = JSONObject()
                ShadowfaxUtil.addKeyToJson(
                    body,
                    KEY_ASSOCIATION_USE_GUID_AS_VALUE,
                    true
                )
                return body
            }

            /**
             * Sets useGuidAsValue to false plus the given type and value. The result has the same
             * keys and values as createRawAssociation(false, type, value).
             */
            fun createKeyValueAssocation(type: String?, value: String?): JSONObject {
                val body = JSONObject()
                ShadowfaxUtil.addKeyToJson(
                    body,
                    KEY_ASSOCIATION_USE_GUID_AS_VALUE,
                    false
                )
                ShadowfaxUtil.addKeyToJson(
                    body,
                    KEY_ASSOCIATION_KEY_TYPE,
                    type
                )
                ShadowfaxUtil.addKeyToJson(
                    body,
                    KEY_ASSOCIATION_KEY_VALUE,
                    value
                )
                return body
            }

            /**
             * This is the general form of the two factories above, with the flag chosen by the
             * caller.
             */
            fun createRawAssociation(useGuidAsValue: Boolean, type: String?, value: String?): JSONObject {
                val association = JSONObject()
                ShadowfaxUtil.addKeyToJson(
                    association,
                    KEY_ASSOCIATION_USE_GUID_AS_VALUE,
                    useGuidAsValue
                )
                ShadowfaxUtil.addKeyToJson(association, KEY_ASSOCIATION_KEY_TYPE, type)
                ShadowfaxUtil.addKeyToJson(association, KEY_ASSOCIATION_KEY_VALUE, value)
                return association
            }
        }
    }

    /**
     * Unlike Subscription.toJson, this adds the association key without checking for null or
     * emptiness first.
     */
    class GetSubscriptions {
        var associationJson: JSONObject? = null
        fun toJson(): String {
            val params = JSONObject()
            ShadowfaxUtil.addKeyToJson(
                params,
                KEY_ASSOCIATION,
                associationJson
            )
            return params.toString()
        }

        /**
         * This holds the same string as Subscription.KEY_ASSOCIATION, so both request types send
         * the association under one key.
         */
        companion object {
            const val KEY_ASSOCIATION = "association"
        }
    }
}

/*
 * Defines the response models. RegistrationResponse is filled by Gson from the registrationId key.
 * The two other wrappers keep the raw response body as a string and parse it each time their array
 * property is read.
 */
package com.quatador.mobile.shadowfax

import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ResponseData private constructor() {
    class RegistrationResponse {
        @SerializedName("registrationId")
        var registrationId: String? = null
    }

    class GetAssociationsResponse(
        @SerializedName("responseString") val responseString: String
    ) {
        /**
         * Parses responseString anew on every read, with no caching. It throws JSONException when
         * the body is not a JSON object or has no "associations" array.
         */
        @get:Throws(JSONException::class)
        val associations: JSONArray
            get() {
                val jsonObject = JSONObject(responseString)
                return jsonObject.getJSONArray(KEY_ASSOCIATIONS)
            }

        companion object {
            const val KEY_ASSOCIATIONS = "associations"
        }
    }


    class GetSubscriptionsResponse(
        @SerializedName("responseString") val responseString: String
    ) {
        /**
         * This works like associations, but reads the "subscriptions" array.
         */
        @get:Throws(JSONException::class)
        val subscriptions: JSONArray
            get() {
                val jsonObject = JSONObject(responseString)
                return jsonObject.getJSONArray(KEY_SUBSCRIPTIONS)
            }

        companion object {
            const val KEY_SUBSCRIPTIONS = "subscriptions"
        }
    }
}

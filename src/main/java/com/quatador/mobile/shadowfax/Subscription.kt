/*
 * Holds one tag and its optional attributes. fromJSONArray reads the backend's list, and toString
 * writes an entry back in the same "tag"/"attributes" form.
 */
package com.quatador.mobile.shadowfax

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** A topic this device is subscribed to, as the push backend lists it. */
class Subscription(val tag: String, val attributes: JSONObject?) {

    override fun toString(): String {
        val json = JSONObject().put(TAG, tag)
        attributes?.let { json.put(ATTRIBUTES, it) }
        return json.toString()
    }

    companion object {
        const val TAG = "tag"
        const val ATTRIBUTES = "attributes"

        /** Entries without a tag are skipped. */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJSONArray(jsonArray: JSONArray): MutableList<Subscription> {
            val result: MutableList<Subscription> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                // An element that is not an object throws JSONException, and the whole list is
                // lost.
                val item = jsonArray.getJSONObject(i)
                if (item.has(TAG)) {
                    // optJSONObject gives null when attributes are absent or are not an object.
                    result.add(Subscription(item.getString(TAG), item.optJSONObject(ATTRIBUTES)))
                }
            }
            return result
        }
    }
}

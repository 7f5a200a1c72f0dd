/*
 * Holds one association as a type, a value and optional JSON attributes, and moves it through JSON
 * and Android parcels. fromJSONArray builds instances from a JSON array, toString renders one back
 * to a JSON object string, and the companion Parceler writes type, value and attributes as three
 * strings that the Parcel constructor reads back in the same order. useGuidAsValue is not
 * parceled, so a restored copy takes its default of false.
 */
package com.quatador.mobile.shadowfax

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A convenience class for the association parameters
 */
@Parcelize
open class Association constructor(
    @JvmField
    var useGuidAsValue: Boolean = false,
    type: String? = null,
    value: String? = null
) : Parcelable {
    /**
     * Returns a new empty JSONObject on each read, so toString starts from a fresh object every
     * time.
     */
    val coverageObject: JSONObject
        get() = JSONObject()

    @VisibleForTesting
    @JvmField
    internal var attributes: JSONObject? = null
    /**
     * A null type or value becomes an empty string; type can be reassigned only inside this class,
     * which fromJSONArray does.
     */
    var type: String = type ?: ""
        private set
    val value: String = value ?: ""

    constructor(inParcel: Parcel) : this(type = inParcel.readString(), value = inParcel.readString()) {
        attributes = inParcel.readString()?.let { ShadowfaxUtil.from(it) }
    }

    override fun toString(): String {
        val json = coverageObject
        try {
            json.put(TYPE, type)
            json.put(VALUE, value)
            attributes?.let {
                json.put(ATTRIBUTES, it)
            }
        } catch (je: JSONException) {
            return ""
        }
        return json.toString()
    }

    companion object : Parceler<Association> {
        const val TYPE = "type"
        const val VALUE = "value"
        const val ATTRIBUTES = "attributes"

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJSONArray(jsonArray: JSONArray): MutableList<Association> {
            val associations: MutableList<Association> = ArrayList()
            val count = jsonArray.length()
            for (i in 0 until count) {
                // Any element that is not a JSON object makes getJSONObject throw JSONException,
                // which ends the whole conversion.
                val jsonAssociation = jsonArray.getJSONObject(i)
                // Type and value must be defined.
                if (jsonAssociation.has(TYPE) && jsonAssociation.has(VALUE)) {
                    val association = Association(false, jsonAssociation.getString(TYPE), jsonAssociation.getString(VALUE))
                    association.type = jsonAssociation.getString(TYPE)
                    if (jsonAssociation.has(ATTRIBUTES)) {
                        association.attributes = jsonAssociation.getJSONObject(ATTRIBUTES)
                    }
                    associations.add(association)
                }
            }
            return associations
        }

        override fun Association.write(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(value)
            // The order must match the Parcel constructor, which reads type, then value, then
            // attributes.
            parcel.writeString(attributes.toString())
        }

        override fun create(parcel: Parcel): Association {
            return Association(parcel)
        }

        override fun newArray(size: Int): Array<Association> {
            return Array(size) { Association() }
        }
    }
}

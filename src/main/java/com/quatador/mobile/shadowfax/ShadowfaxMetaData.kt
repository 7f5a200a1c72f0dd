/*
 * Holds eight string fields of message metadata and builds them from either a Gson JsonObject,
 * through the nested builder, or an org.json JSONObject, read directly. The Intent and
 * RemoteMessage factories take the string stored under "rmeta", parse it with
 * getShadowfaxMetaDataJson and wrap the resulting JSONObject. They return null as soon as the
 * source, the entry or the parse is missing. On both paths a key that is absent ends up as
 * FALLBACK, so the fields are never null.
 */
package com.quatador.mobile.shadowfax

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import org.json.JSONObject

/**
 * Container for rivendell meta data.
 */
class ShadowfaxMetaData {

    @JvmField
    val rid: String

    @JvmField
    val nid: String

    @JvmField
    val pTime: String
    @JvmField
    val mProducer: String
    @JvmField
    val logString: String
    @JvmField
    val mType: String
    @JvmField
    val mTopic: String
    @JvmField
    val mMabLog: String

    /**
     * Builder path: each field is read through getData, which yields FALLBACK for any key the map
     * lacks.
     */
    private constructor(builder: RivendellMetaDataBuilder) {
        rid = builder.getData(RID)
        nid = builder.getData(NID)
        pTime = builder.getData(PTIME)
        mProducer = builder.getData(MPRODUCER)
        logString = builder.getData(LOGSTRING)
        mType = builder.getData(MTYPE)
        mTopic = builder.getData(MTOPIC)
        mMabLog = builder.getData(MLS)
    }

    /**
     * JSONObject path: optString turns present non-string values into their string form and gives
     * FALLBACK for missing keys.
     */
    private constructor(rmeta: JSONObject) {
        rid = rmeta.optString(RID, FALLBACK)
        nid = rmeta.optString(NID, FALLBACK)
        pTime = rmeta.optString(PTIME, FALLBACK)
        mProducer = rmeta.optString(MPRODUCER, FALLBACK)
        logString = rmeta.optString(LOGSTRING, FALLBACK)
        mType = rmeta.optString(MTYPE, FALLBACK)
        mTopic = rmeta.optString(MTOPIC, FALLBACK)
        mMabLog = rmeta.optString(MLS, FALLBACK)
    }

    class RivendellMetaDataBuilder {

        /**
         * Public and mutable, so callers can add or overwrite entries between the setters and
         * build().
         */
        @JvmField
        var metaMap: MutableMap<String, String> = HashMap()

        /**
         * Seeding every key means build() gives FALLBACK for any field whose setter was never
         * called.
         */
        init {
            metaMap[RID] = FALLBACK
            metaMap[NID] = FALLBACK
            metaMap[PTIME] = FALLBACK
            metaMap[MPRODUCER] = FALLBACK
            metaMap[LOGSTRING] = FALLBACK
            metaMap[MTYPE] = FALLBACK
            metaMap[MTOPIC] = FALLBACK
            metaMap[MLS] = FALLBACK
        }

        fun build(): ShadowfaxMetaData = ShadowfaxMetaData(this)

        fun getData(key: String): String {
            return metaMap[key] ?: FALLBACK
        }

        // just puts info into map
        internal fun putInMap(rmeta: JsonObject, key: String) {
            // asString throws for values that are not primitives, such as a nested object. The
            // catch then leaves the key's previous value in place, which is FALLBACK unless an
            // earlier call set it.
            try {
                // in case data is not set
                val string = if (rmeta.has(key)) rmeta.get(key).asString else FALLBACK
                metaMap[key] = string
            } catch (e: Throwable) {
                println("+++ !!! exp in putInMap($key), $e")
            }
        }

        /**
         * Each setter returns the builder itself through apply, so the calls can be chained as in
         * from(JsonObject).
         */
        fun setRid(rmeta: JsonObject) = apply { putInMap(rmeta, RID) }
        fun setNid(rmeta: JsonObject) = apply { putInMap(rmeta, NID) }
        fun setPTime(rmeta: JsonObject) = apply { putInMap(rmeta, PTIME) }
        fun setMProducer(rmeta: JsonObject) = apply { putInMap(rmeta, MPRODUCER) }
        fun setLogString(rmeta: JsonObject) = apply { putInMap(rmeta, LOGSTRING) }
        fun setMType(rmeta: JsonObject) = apply { putInMap(rmeta, MTYPE) }
        fun setMTopic(rmeta: JsonObject) = apply { putInMap(rmeta, MTOPIC) }
        fun setMLS(rmeta: JsonObject) = apply { putInMap(rmeta, MLS) }
    }

    companion object {
        const val RID = "rid"
        const val NID = "nid"
        const val PTIME = "pTime"
        const val MPRODUCER = "mProducer"
        const val LOGSTRING = "logString"
        const val MTYPE = "mType"
        const val MTOPIC = "mTopic"
        const val MLS = "mLS"
        const val FALLBACK = ""

        /**
         * Calls all eight setters, so every key is taken from rmeta or falls back.
         */
        @JvmStatic
        fun from(rmeta: JsonObject): ShadowfaxMetaData {
            return ShadowfaxMetaData.RivendellMetaDataBuilder()
                    .setRid(rmeta)
                    .setNid(rmeta)
                    .setPTime(rmeta)
                    .setMProducer(rmeta)
                    .setLogString(rmeta)
                    .setMType(rmeta)
                    .setMTopic(rmeta)
                    .setMLS(rmeta)
                    .build()
        }

        /**
         * A malformed string is logged as a handled exception and returns null instead of
         * throwing; every caller treats null as "no metadata".
         */
        @JvmStatic
        fun getShadowfaxMetaDataJson(json: String): JSONObject? {
            return try {
                JSONObject(json)
            } catch (e: Exception) {
                YCrashManager.logHandledException(RuntimeException("ShadowfaxMetaData: " + e.message))
                null
            }
        }

        /**
         * Generates ShadowfaxMetaData by picking the rmeta field from within a bundle's extras with key "rmeta".
         */
        @JvmStatic
        fun from(intent: Intent?): ShadowfaxMetaData? {
            // For example, an intent with no "rmeta" string extra, or one holding unparsable text,
            // gives null rather than an object full of FALLBACK values.
            if (intent == null) return null
            val extras = intent.getStringExtra("rmeta") ?: return null
            return ShadowfaxMetaData(getShadowfaxMetaDataJson(extras) ?: return null)
        }

        @JvmStatic
        fun from(remoteMessage: RemoteMessage?): ShadowfaxMetaData? {
            if (remoteMessage == null) return null
            // The first elvis covers a message whose data has no "rmeta" entry; the second covers
            // a parse failure.
            return ShadowfaxMetaData(getShadowfaxMetaDataJson(remoteMessage.data["rmeta"] ?: return null) ?: return null)
        }

        @JvmStatic
        fun from(rmeta: JSONObject): ShadowfaxMetaData {
            return ShadowfaxMetaData(rmeta)
        }
    }

}

/*
 * Parses cast custom-protocol JSON and notifies registered listeners. parseCustomMessage reads the
 * event field and maps it to a MessageType, then parseMessage parses the whole text again into
 * that type's class. dispatchMessage then picks the listener overload by runtime class. Unknown
 * events go to onMessageNotUnderstood, and failures go to onMessageParseException.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.CastEventType
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.castplaybackcomplete.CastPlaybackComplete
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus.CastStatus
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.playbackprogress.CastPlaybackProgress
import java.util.concurrent.CopyOnWriteArrayList

class CastDataHelper {
    /**
     * Copy-on-write, so each forEach below walks a snapshot, and a listener can add or remove
     * listeners while it is being notified.
     */
    private val listeners = CopyOnWriteArrayList<CustomProtocolListener>()

    companion object {}

    /**
     * Links each event string to the class its full message is parsed into. CastErrorType's Any
     * class matches no dispatchMessage branch, so such messages reach listeners as an
     * IllegalStateException.
     */
    enum class MessageType(val type: String, val classDef: Class<*>) {
        CastErrorType("cast-error", Any::class.java),
        CastPlaybackCompleteType("cast-playback-complete", CastPlaybackComplete::class.java),
        CastPlaybackProgressType("cast-playback-progress", CastPlaybackProgress::class.java),
        CastStatusType("query-status-res", CastStatus::class.java),
        UnknownType("", Any::class.java);

        companion object {
            private val map = MessageType.values().associateBy(MessageType::type)
            /**
             * A null event, or one with no entry in the map, gives UnknownType; for example,
             * query-status-res gives CastStatusType.
             */
            fun fromString(type: String?) = if (type == null) {
                UnknownType
            } else map[type] ?: UnknownType
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect dispatch.
     */
    fun getCustomProtocolListeners(): CopyOnWriteArrayList<CustomProtocolListener> {
        return listeners
    }

    interface CustomProtocolListener {
        fun onMessage(message: CastPlaybackComplete) {}
        fun onMessage(message: CastStatus) {}
        fun onMessage(message: CastPlaybackProgress) {}
        fun onMessageNotUnderstood(eventType: String?, jsonString: String) {}
        fun onMessageParseException(exception: Exception, messageType: MessageType) {}
    }

    fun parseCustomMessage(jsonString: String) {
        // Declared outside the try so the catches report the type found so far, which is
        // UnknownType if the first parse failed.
        var mType: MessageType = MessageType.UnknownType
        try {
            // Only the event field matters here; parseMessage parses the same text again in full.
            val messageType: CastEventType? = Gson().fromJson(jsonString, CastEventType::class.java)
            val eventType = messageType?.event
            mType = MessageType.fromString(eventType)
            when (mType) {
                MessageType.UnknownType -> listeners.forEach { listener: CustomProtocolListener ->
                    listener.onMessageNotUnderstood(eventType, jsonString)
                }
                else -> parseMessage(jsonString, mType)
            }
        } catch (e: JsonParseException) {
            dispatchParseException(e, mType)
        } catch (e: KotlinNullPointerException) {
            // Catches the exception that parseMessage throws when Gson yields null.
            dispatchParseException(e, mType)
        }
    }

    fun parseMessage(jsonString: String, messageType: MessageType) {
        try {
            val message = Gson().fromJson(jsonString, messageType.classDef)
                ?: throw KotlinNullPointerException("null result parsing: $jsonString")
            dispatchMessage(message, messageType)
        } catch (e: JsonParseException) {
            dispatchParseException(e, messageType)
        }
    }

    /**
     * Chooses the listener overload by runtime class; a parsed object of any other class is
     * reported as a parse exception under messageType.
     */
    fun dispatchMessage(message: Any, messageType: MessageType) {
        when (message) {
            is CastStatus -> listeners.forEach { listener ->
                listener.onMessage(message)
            }
            is CastPlaybackProgress -> listeners.forEach { listener ->
                listener.onMessage(message)
            }
            is CastPlaybackComplete -> listeners.forEach { listener ->
                listener.onMessage(message)
            }
            else -> dispatchParseException(
                IllegalStateException("Perhaps add new smartcast to emitMessage()? Unknown message type:$message"),
                messageType
            )
        }
    }

    fun dispatchParseException(e: Exception, messageType: MessageType) {
        listeners.forEach { listener ->
            listener.onMessageParseException(e, messageType)
        }
    }

    fun addCustomProtocolListener(customProtocolListener: CustomProtocolListener) {
        listeners.add(customProtocolListener)
    }

    fun removeCustomProtocolListener(customProtocollListener: CustomProtocolListener) {
        listeners.remove(customProtocollListener)
    }

    fun clearListeners() = listeners.clear()
}

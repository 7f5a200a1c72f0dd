/*
 * Turns JSON text from a cast device into typed message objects and passes them to registered
 * listeners. parseCustomMessage first reads only the event field and maps it to a MessageType. It
 * then parses the whole payload again into that type's class and dispatches by the result's
 * runtime type. Unknown events go to onMessageNotUnderstood, and failures are reported through
 * onMessageParseException instead of escaping. All callbacks share one copy-on-write listener
 * list.
 */
package com.yahoo.mobile.client.android.yvideosdk.cast.data

import com.google.gson.Gson
import com.yahoo.mobile.client.android.yvideosdk.cast.data.generated.CastEventType
import com.yahoo.mobile.client.android.yvideosdk.cast.data.generated.castplaybackcomplete.CastPlaybackComplete
import com.yahoo.mobile.client.android.yvideosdk.cast.data.generated.caststatus.CastStatus
import com.yahoo.mobile.client.android.yvideosdk.cast.data.generated.playbackprogress.CastPlaybackProgress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Translates incoming custom message data (JSON) from cast devices, into usable POJOs
 */
class CastDataHelper {

    /**
     * Each forEach walks a snapshot of this list, so a listener added or removed during a dispatch
     * only counts from the next message, and no ConcurrentModificationException occurs.
     */
    val customProtocolListeners = CopyOnWriteArrayList<CustomProtocolListener>()

    /**
     * Represents different types of custom protocol messages coming from the cast device
     */
    enum class MessageType(val type: String, val classDef: Class<*>) {
        // The type string must equal the event field exactly; classDef is the class Gson parses
        // the full payload into.
        CastStatusType("query-status-res", CastStatus::class.java),
        CastPlaybackProgressType("cast-playback-progress", CastPlaybackProgress::class.java),
        CastPlaybackCompleteType("cast-playback-complete", CastPlaybackComplete::class.java),
        CastErrorType("cast-error", Any::class.java),
        UnknownType("", Any::class.java);

        companion object {
            /**
             * Built once from every entry's type; UnknownType's empty string is also a key, so an
             * empty event maps to UnknownType as well.
             */
            private val map = values().associateBy(MessageType::type)
            /**
             * A null or unmatched event gives UnknownType; for example "query-status" without
             * "-res" is not understood.
             */
            fun fromString(type: String?) =
                type?.let { map[it] ?: UnknownType } ?: UnknownType
        }
    }

    /**
     * Listener to support new input from the cast device and various exception handling.
     */
    interface CustomProtocolListener {
        fun onMessage(message: CastStatus) {}
        fun onMessage(message: CastPlaybackProgress) {}
        fun onMessage(message: CastPlaybackComplete) {}
        fun onMessageNotUnderstood(eventType: String?, jsonString: String) {}
        fun onMessageParseException(exception: Exception, messageType: MessageType) {}
    }

    /**
     * Add a new listener to the data helper.
     */
    fun addCustomProtocolListener(customProtocolListener: CustomProtocolListener) {
        customProtocolListeners.add(customProtocolListener)
    }

    /**
     * Remove a listener to the data helper.
     */
    fun removeCustomProtocolListener(customProtocollListener: CustomProtocolListener) {
        customProtocolListeners.remove(customProtocollListener)
    }

    /**
     * Remove all listeners.
     */
    fun clearListeners() {
        customProtocolListeners.clear()
    }

    /**
     * Entry point to parsing a custom message payload from the cast device. It will call back any
     * listeners.
     */
    fun parseCustomMessage(jsonString: String) {
        // Starts as UnknownType so a failure while reading the event field is reported with that
        // type; once mapped, later failures carry the real type.
        var messageType = MessageType.UnknownType
        try {
            val event = getEventType(jsonString)
            messageType = MessageType.fromString(event)
            when (messageType) {
                MessageType.UnknownType -> emitMessageNotUnderstood(event, jsonString)
                else -> parseMessage(jsonString, messageType)
            }
        } catch (e: Exception) {
            // Mostly catches malformed JSON from getEventType; a listener throwing from
            // onMessageParseException inside parseMessage also lands here and is reported again.
            emitException(e, messageType)
        }
    }

    /**
     * Parses into CastEventType only to read the event field; a null parse result gives a null
     * event and so UnknownType.
     */
    private fun getEventType(jsonString: String): String? = Gson().fromJson<CastEventType>(
        jsonString,
        CastEventType::class.java
    )?.event

    private fun parseMessage(jsonString: String, messageType: MessageType) {
        try {
            // Second, full parse into the concrete class; a null result is turned into an
            // exception so listeners still hear about the message.
            val result = Gson().fromJson<Any>(jsonString, messageType.classDef)
                ?: throw NullPointerException("null result parsing: $jsonString")

            emitMessage(result, messageType)
        } catch (e: Exception) {
            // Also catches exceptions thrown by listeners inside emitMessage and reports them as
            // parse exceptions for this message type.
            emitException(e, messageType)
        }
    }

    /**
     * Branches on the runtime class so the matching onMessage overload is chosen. A CastErrorType
     * payload is parsed with Any as its class, so it matches none of the three types and reaches
     * the else branch.
     */
    private fun emitMessage(message: Any, messageType: MessageType) =
        when (message) {
            is CastStatus -> {
                customProtocolListeners.forEach {it.onMessage(message)}
            }

            is CastPlaybackProgress -> {
                customProtocolListeners.forEach {it.onMessage(message)}
            }

            is CastPlaybackComplete -> {
                customProtocolListeners.forEach {it.onMessage(message)}
            }

            else -> {
                emitException(
                    IllegalStateException("Perhaps add new smartcast to emitMessage()? Unknown message type: $message"),
                    messageType
                )
            }
        }

    private fun emitException(exception: Exception, messageType: MessageType) {
        customProtocolListeners.forEach {
            it.onMessageParseException(
                exception,
                messageType
            )
        }
    }

    private fun emitMessageNotUnderstood(event: String?, message: String) {
        customProtocolListeners.forEach { it.onMessageNotUnderstood(event, message) }
    }

}

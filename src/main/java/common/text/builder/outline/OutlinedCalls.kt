package common.text.builder.outline

import android.util.Log

/** Builds and reports messages about broken assumptions. */
object OutlinedCalls {

    @JvmStatic
    fun startMessage(prefix: String): StringBuilder = StringBuilder(prefix)

    /** [start] followed by the simple name of [type]; [label] names what is built, for the log. */
    @JvmStatic
    fun buildMessage(type: Class<*>, start: StringBuilder, label: String): String =
        start.append(type.simpleName).toString()

    @JvmStatic
    fun report(message: String) {
        Log.e("ARSDK", message, AssertionError(message))
    }
}

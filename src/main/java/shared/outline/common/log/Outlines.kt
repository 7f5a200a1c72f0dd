package shared.outline.common.log

import android.util.Log

/** Logs broken assumptions that the code recovers from. */
object Outlines {
    @JvmStatic
    fun logAssertion(message: String) {
        Log.w("Outlines", message)
    }
}

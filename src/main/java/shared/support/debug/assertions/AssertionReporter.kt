package shared.support.debug.assertions

import android.util.Log

/** Reports a failed debug assertion to the log. */
object AssertionReporter {
    @JvmStatic
    fun report(message: String) {
        Log.e("Assertion", message, AssertionError(message))
    }
}

/*
 * Reports a handled exception to the crash manager so that the main thread is never held up.
 * Called on the main looper, it logs on a new thread, after an optional delay posted to the shared
 * handler. Called from any other thread, it logs right away on that thread.
 */
package com.yahoo.mobile.common.util

import android.os.Handler
import android.os.Looper
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import kotlin.concurrent.thread

class YCrashHelper {

    companion object {
        /**
         * Handler() binds to the looper of the thread that first reads it; it is read only inside
         * the main-looper branch, so it always posts to the main thread.
         */
        private val handler by lazy { Handler() }

        @JvmStatic
        @JvmOverloads
        fun logHandledExceptionInBackground(exp: Throwable, delayMilliseconds: Long = 0) {
            if (Looper.getMainLooper() == Looper.myLooper()){
                // A delay of zero or less skips the handler and starts the logging thread at once.
                if (delayMilliseconds > 0) {
                    handler.postDelayed(Runnable {
                        thread {
                            YCrashManager.logHandledException(exp)
                        }
                    }, delayMilliseconds)
                } else {
                    thread {
                        YCrashManager.logHandledException(exp)
                    }
                }
            } else {
                YCrashManager.logHandledException(exp)
            }
        }
    }
}

/*
 * Runs AsyncTask-style work on coroutines. execute launches on the main dispatcher, calls
 * onPreExecute, runs doInBackground on the IO dispatcher and awaits it, then passes the result to
 * onPostExecute on main. The job from the latest execute drives cancel and the status checks,
 * which report false before the first execute.
 */
package com.yahoo.mobile.client.android.livechat.core.task

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class CoroutineTask<Params, Result> {
    private val scope by lazy { CoroutineScope(Dispatchers.Main) }
    private var job: Job? = null

    abstract fun doInBackground(vararg params: Params): Result?

    open fun onPreExecute() {
    }

    open fun onPostExecute(result: Result?) {
    }

    fun cancel() {
        job?.takeIf { it.isActive }?.cancel()
    }

    fun isCancelled(): Boolean = job?.isCancelled ?: false

    fun isFinished(): Boolean = job?.isCompleted ?: false

    fun isRunning(): Boolean = job?.isActive ?: false

    fun execute(vararg params: Params) {
        job = scope.launch {
            onPreExecute()
            val result = async(Dispatchers.IO) {
                doInBackground(*params)
            }.await()
            onPostExecute(result)
        }
    }

    fun executeOnExecutor(executor: Executor, vararg params: Params) {
        // Only the call to execute runs on the executor; the work itself still runs on the
        // coroutine dispatchers.
        executor.execute { execute(*params) }
    }
}

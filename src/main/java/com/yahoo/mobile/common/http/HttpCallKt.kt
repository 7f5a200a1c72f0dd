/*
 * Bridges an OkHttp call into a coroutine: awaitResult enqueues it, suspends, and resumes with a
 * successful response's body text or an exception.
 */
@file:JvmName("HttpCallKt")

package com.yahoo.mobile.common.http

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun Call.awaitResult(): String =
  suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation {
      try {
        cancel()
      } catch (ex: Throwable) {
        //Ignore cancel exception
      }
    }

    enqueue(
      object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          if (continuation.isCancelled) return
          continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
          response.use { _ ->
            if (response.isSuccessful) {
              response.body?.let {
                val text = try {
                  it.string()
                } catch (e: IOException) {
                  continuation.resumeWithException(e)
                  return
                }
                continuation.resume(text)
                return
              }
            }
            // Reached for non-2xx codes and also for a success with no body, so a 200 without a
            // body yields HttpError(200).
            continuation.resumeWithException(HttpError(response.code))
          }
        }
      }
    )
  }

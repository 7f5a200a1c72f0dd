/*
 * Completes the held future exceptionally with whatever throwable it receives, returning null.
 */
package com.mellabex.arsdk.api

import java.util.concurrent.CompletableFuture
import java.util.function.Function

class ErrorCompletionFunction<T, R>(val future: CompletableFuture<R>) :
  Function<Throwable, Void?> {
  override fun apply(throwable: Throwable): Void? {
    future.completeExceptionally(throwable)
    return null
  }
}

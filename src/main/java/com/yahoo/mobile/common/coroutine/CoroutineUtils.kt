package com.yahoo.mobile.common.coroutine

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Helper class wrapping the [CoroutineScope.async] and [CoroutineScope.launch] methods.
 */
object CoroutineUtils {
    /**
     * Returns a [Deferred] that concurrently executes the provided coroutine block asynchronously.
     *
     * @param dispatcher The dispatcher to use to launch this async operation.
     * @param scope The scope on which to launch this async operation.
     * @param block The coroutine to be launched.
     */
    @JvmStatic
    fun <T> async(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        // CoroutineStart.DEFAULT schedules block at once. The Deferred is a child of scope, so
        // cancelling scope cancels it.
        return scope.async(dispatcher, CoroutineStart.DEFAULT, block)
    }

    /**
     * Launches a new coroutine without blocking the current thread, awaits for the coroutine to
     * complete, and then calls the provided [nextConsumer] with the result.
     *
     * @param dispatcher The dispatcher to use to launch the asynchronous part of this
     * operation.
     * @param scope The scope on which to launch this operation.
     * @param block The coroutine to be launched.
     * @param nextContext The [CoroutineContext] to use to launch [nextConsumer].
     * @param nextConsumer The consumer that will run in a coroutine after [block] completes.
     */
    @JvmStatic
    fun <T> launch(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend CoroutineScope.() -> T,
        nextContext: CoroutineContext = EmptyCoroutineContext,
        nextConsumer: Consumer<T>
    ): Job {
        // block is already running on dispatcher before the consumer coroutine is launched. Both
        // are children of scope.
        val deferred = async(scope, dispatcher, block)
        return launch(scope, deferred, nextContext, nextConsumer)
    }

    /**
     * Launches a new coroutine without blocking the current thread, awaits for the coroutine to
     * complete, and then calls the provided [nextConsumer] with the result.
     *
     * @param fragment The fragment on which to launch this operation.
     * @param dispatcher The dispatcher to use to launch the asynchronous part of this
     * operation.
     * @param block The coroutine to be launched.
     * @param nextContext The [CoroutineContext] to use to launch [nextConsumer].
     * @param nextConsumer The consumer that will run in a coroutine after [block] completes.
     */
    @JvmStatic
    fun <T> launch(
        fragment: Fragment,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend CoroutineScope.() -> T,
        nextContext: CoroutineContext = EmptyCoroutineContext,
        nextConsumer: Consumer<T>
    ): Job {
        // Uses the view lifecycle, so the work is cancelled in onDestroyView. viewLifecycleOwner
        // throws when the fragment has no view, so call this only while the view exists.
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        val scope = lifecycle.coroutineScope
        val deferred = async(scope, dispatcher, block)
        return launch(scope, deferred, nextContext, nextConsumer)
    }

    /**
     * Launches a new coroutine without blocking the current thread, awaits for the coroutine to
     * complete, and then calls the provided [nextConsumer] with the result.
     *
     * @param lifecycleOwner The lifecycle owner that controls this operation.
     * @param dispatcher The dispatcher to use to launch the asynchronous part of this
     * operation.
     * @param block The coroutine to be launched.
     * @param nextContext The [CoroutineContext] to use to launch [nextConsumer].
     * @param nextConsumer The consumer that will run in a coroutine after [block] completes.
     */
    @JvmStatic
    fun <T> launch(
        lifecycleOwner: LifecycleOwner,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend CoroutineScope.() -> T,
        nextContext: CoroutineContext = EmptyCoroutineContext,
        nextConsumer: Consumer<T>
    ): Job {
        // Both block and the consumer are cancelled once the lifecycle is destroyed.
        val lifecycle = lifecycleOwner.lifecycle
        val scope = lifecycle.coroutineScope
        val deferred = async(scope, dispatcher, block)
        return launch(scope, deferred, nextContext, nextConsumer)
    }

    /**
     * Launches a new coroutine without blocking the current thread, awaits for [deferred] to
     * complete, and then calls the provided [nextConsumer] with the result.
     *
     * @param scope The scope on which to launch this operation.
     * @param deferred The asynchronous operation to await.
     * @param nextContext The [CoroutineContext] to use to launch [nextConsumer].
     * @param nextConsumer The consumer that will run in a coroutine after [deferred] completes.
     */
    @JvmStatic
    fun <T> launch(
        scope: CoroutineScope,
        deferred: Deferred<T>,
        nextContext: CoroutineContext = EmptyCoroutineContext,
        nextConsumer: Consumer<T>
    ): Job {
        // With the default EmptyCoroutineContext the consumer runs on the scope's own dispatcher,
        // which is the main thread for lifecycle scopes, while block ran on IO.
        return scope.launch(nextContext) {
            // await rethrows any exception from block, so nextConsumer is skipped and the failure
            // ends this Job.
            nextConsumer.action(deferred.await())
        }
    }

    /**
     * Runs action periodically on a coroutine.
     *
     * @param scope The scope on which to run the action
     * @param interval The interval in milliseconds to run the action on
     * @param action The action to run on the coroutine
     */
    @JvmStatic
    fun runPeriodically(
        scope: CoroutineScope,
        interval: Long,
        action: Action
    ): Job =
        scope.launch(defaultCoroutineExceptionHandler(TAG = "CoroutineUtils")) {
            // The action runs first and then the delay, so the first call is immediate. Each gap
            // is measured from when the previous call ends. For example, an action taking 200 ms
            // with interval 1000 starts about every 1200 ms.
            while (isActive) {
                // Runs on the scope's dispatcher. An exception here ends the loop for good.
                action.action()
                // Cancellation is noticed here or at the isActive check, never in the middle of an
                // action.
                delay(interval)
            }
        }

    /**
     * Runs action periodically on a coroutine.
     *
     * @param lifecycle the lifecycle
     * @param intervalMillis The interval in milliseconds to run the action on
     * @param action The action to run on the coroutine
     */
    @JvmStatic
    fun runPeriodically(
        lifecycle: Lifecycle,
        intervalMillis: Long,
        action: Action
    ): Job = runPeriodically(lifecycle.coroutineScope, intervalMillis, action)

    /**
     * Runs action periodically on a coroutine.
     *
     * @param fragment The fragment that has viewLifecycleOwner
     * @param intervalMillis The interval in milliseconds to run the action on
     * @param action The action to run on the coroutine
     */
    @JvmStatic
    fun runPeriodically(
        fragment: Fragment,
        intervalMillis: Long,
        action: Action
    ): Job = runPeriodically(fragment.viewLifecycleOwner.lifecycle.coroutineScope, intervalMillis, action)

    /**
     * Runs action periodically on a coroutine.
     *
     * @param lifecycleOwner the LifecycleOwner
     * @param intervalMillis The interval in milliseconds to run the action on
     * @param action The action to run on the coroutine
     */
    @JvmStatic
    fun runPeriodically(
        lifecycleOwner: LifecycleOwner,
        intervalMillis: Long,
        action: Action
    ): Job = runPeriodically(lifecycleOwner.lifecycle.coroutineScope, intervalMillis, action)
}

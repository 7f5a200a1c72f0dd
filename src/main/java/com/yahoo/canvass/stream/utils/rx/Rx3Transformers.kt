/*
 * Holds one process-wide async scheduler. It hands out transformers that subscribe on that
 * scheduler and deliver on the Android main thread, plus an exponential retry for Observables. The
 * scheduler is read when a transformer is applied to a stream, not when it is created. A later
 * setExecutor call therefore affects only streams composed afterwards.
 */
package com.yahoo.canvass.stream.utils.rx

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableTransformer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Scheduler and retry transformers shared by the SDK's streams. Work runs on the executor given at init
 * (else the io scheduler) and results arrive on the main thread.
 */
object Rx3Transformers {
    /**
     * With 3 retries and shl doubling, the waits are 1 shl 0 = 1, 1 shl 1 = 2 and 1 shl 2 = 4
     * seconds. The fourth error is paired with attempt 4, which exceeds the limit, and is
     * rethrown.
     */
    private const val MAX_RETRIES = 3
    private const val INITIAL_RETRY_DELAY_SECONDS = 1L

    /**
     * Shared by every async transformer below, and replaced as a whole by setExecutor.
     */
    private var asyncScheduler: Scheduler = Schedulers.io()

    @JvmStatic
    fun setExecutor(executor: Executor?) {
        // A null executor resets the scheduler to io, even after a custom executor was set.
        asyncScheduler = if (executor != null) Schedulers.from(executor) else Schedulers.io()
    }

    @JvmStatic
    fun <T : Any> applySchedulersSubscribeOnAsyncObserveOnMainSingle(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(asyncScheduler).observeOn(AndroidSchedulers.mainThread()) }

    @JvmStatic
    fun <T : Any> applySchedulersSubscribeOnAsyncObserveOnMainObservable(): ObservableTransformer<T, T> =
        ObservableTransformer { it.subscribeOn(asyncScheduler).observeOn(AndroidSchedulers.mainThread()) }

    @JvmStatic
    fun applySchedulersSubscribeOnAsyncObserveOnMainCompletable(): CompletableTransformer =
        CompletableTransformer { it.subscribeOn(asyncScheduler).observeOn(AndroidSchedulers.mainThread()) }

    /**
     * Both subscription and delivery happen on the main thread, so upstream work here runs on that
     * thread.
     */
    @JvmStatic
    fun <T : Any> applySchedulersSubscribeOnMainObserveOnMainObservable(): ObservableTransformer<T, T> =
        ObservableTransformer { it.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()) }

    /**
     * Resubscribes after an error up to [MAX_RETRIES] times, waiting 1, 2, 4 ... seconds; then the error passes on.
     */
    @JvmStatic
    fun <T : Any> applyExponentialRetryObservable(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.retryWhen { errors ->
            errors.zipWith(Observable.range(1, MAX_RETRIES + 1)) { error, attempt -> Pair(error, attempt) }
                .flatMap { (error, attempt) ->
                    if (attempt > MAX_RETRIES) Observable.error<Long>(error)
                    else Observable.timer(INITIAL_RETRY_DELAY_SECONDS shl (attempt - 1), TimeUnit.SECONDS)
                }
        }
    }
}

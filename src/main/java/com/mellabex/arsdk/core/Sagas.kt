package com.mellabex.arsdk.core

import java.util.concurrent.CompletableFuture

/** Asked by a saga to do its part; completes the future when done. */
interface TriggerHandler<T : AppAction> {
    fun requested(triggerAction: T, future: CompletableFuture<Unit>)
}

/**
 * A saga waits for its trigger action, asks every registered handler (in priority order, the
 * Last ones after all others have completed) and, when all have completed, dispatches its
 * result action.
 */
abstract class Saga<T : AppAction>(private val triggerClass: Class<T>) {

    private class Entry<T : AppAction>(val handler: TriggerHandler<T>, val priority: SagaFactory.Priority)

    private val entries = ArrayList<Entry<T>>()

    /** The action dispatched once every handler has completed. */
    protected abstract fun result(trigger: T): AppAction

    fun addTrigger(handler: TriggerHandler<T>, priority: SagaFactory.Priority = SagaFactory.Priority.Normal): Subscription {
        val entry = Entry(handler, priority)
        entries.add(entry)
        return Subscription { entries.remove(entry) }
    }

    fun subscribe(handler: TriggerHandler<T>, priority: SagaFactory.Priority = SagaFactory.Priority.Normal) =
        addTrigger(handler, priority)

    fun listen(handler: TriggerHandler<T>) = addTrigger(handler)

    fun createFinishSaga(handler: TriggerHandler<T>) = addTrigger(handler)

    fun observe(handler: TriggerHandler<T>) = addTrigger(handler)

    fun create(handler: TriggerHandler<T>) = addTrigger(handler)

    fun run(handler: TriggerHandler<T>) = addTrigger(handler)

    /** Runs the handlers for a dispatched [action] on [store]. */
    fun run(store: Store<*>, action: AppAction) {
        if (!triggerClass.isInstance(action)) return
        val trigger = triggerClass.cast(action)!!
        val first = entries.filter { it.priority != SagaFactory.Priority.Last }
        val last = entries.filter { it.priority == SagaFactory.Priority.Last }
        runAll(first, trigger).thenCompose { runAll(last, trigger) }
            .thenRun { store.dispatch(result(trigger)) }
            .whenComplete { _, error -> if (error != null) DebugLog.logError("Saga ${javaClass.simpleName} failed: $error") }
    }

    private fun runAll(list: List<Entry<T>>, trigger: T): CompletableFuture<Void> {
        val futures = list.map { entry ->
            CompletableFuture<Unit>().also { entry.handler.requested(trigger, it) }
        }
        return CompletableFuture.allOf(*futures.toTypedArray())
    }
}

/** Tears the experience down: handlers release what they hold, then [ExperienceFinishedAction]. */
class ExperienceFinishSaga : Saga<FinishTriggerAction>(FinishTriggerAction::class.java) {
    override fun result(trigger: FinishTriggerAction): AppAction = ExperienceFinishedAction()
}

/** Restarts the experience: handlers release what they hold, then [ExperienceRelaunchedAction]. */
class ExperienceRelaunchSaga : Saga<RelaunchTriggerAction>(RelaunchTriggerAction::class.java) {
    override fun result(trigger: RelaunchTriggerAction): AppAction = ExperienceRelaunchedAction()
}

/** The sagas a store runs, by class. */
class SagaRegistry(private val owner: Store<*>) {

    /** The store these sagas run on; the SDK has only stores of [AppState]. */
    @Suppress("UNCHECKED_CAST")
    val store: Store<AppState> get() = owner as Store<AppState>


    val sagas: MutableMap<Class<*>, Saga<*>> = HashMap()

    operator fun invoke(): SagaRegistry = this

    inline fun <reified T : Saga<*>> get(): T = sagas[T::class.java] as T

    inline fun <reified T : Saga<*>> findSaga(): T = get()

    inline fun <reified T : Saga<*>> getSaga(): T = get()

    companion object {
        @JvmStatic
        fun sagasOf(registry: SagaRegistry): Map<Class<*>, Saga<*>> = registry.sagas
    }
}

/** Registers trigger handlers on sagas. */
object SagaFactory {

    enum class Priority { Normal, Last }

    @JvmStatic
    fun <T : AppAction> create(saga: Saga<T>, handler: TriggerHandler<T>): Subscription = saga.addTrigger(handler)

    @JvmStatic
    fun <T : AppAction> observe(saga: Saga<T>, handler: TriggerHandler<T>): Subscription = saga.addTrigger(handler)
}

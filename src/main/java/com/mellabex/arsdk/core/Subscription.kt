package com.mellabex.arsdk.core

/**
 * A handle on a registration with the store or a saga; [unsubscribe] undoes it once. Handles
 * combine, so one call releases all of them.
 */
class Subscription(private val onUnsubscribe: () -> Unit = {}) {

    private var unsubscribed = false

    fun unsubscribe() {
        if (unsubscribed) return
        unsubscribed = true
        onUnsubscribe()
    }

    fun action() = unsubscribe()

    fun cancel() = unsubscribe()

    fun dispose() = unsubscribe()

    /** A handle that releases this one and [other]. */
    fun and(other: Subscription): Subscription = Subscription {
        unsubscribe()
        other.unsubscribe()
    }

    fun andThen(other: Subscription): Subscription = and(other)

    fun combine(other: Subscription): Subscription = and(other)

    fun chain(other: Subscription): Subscription = and(other)

    fun add(other: Subscription): Subscription = and(other)

    operator fun plus(other: Subscription): Subscription = and(other)
}

/** Calls [onChange] with the previous and the new selected value whenever it changes. */
/** Calls [onUpdate] with the old and the new selected value whenever it changes. */
fun <S, T> Store<S>.subscribe(selector: (S) -> T, onUpdate: (T, T) -> Unit): Subscription =
    subscribe(selector, onUpdate, *emptyArray<Unit>())

/** Subscribes [onUpdate] to the [selector]ed part of [store]'s state. */
fun <S, T> subscribe(store: Store<S>, selector: (S) -> T, onUpdate: (T) -> Unit): Subscription =
    store.subscribe(selector, onUpdate)

fun <S, T> observe(store: Store<S>, selector: (S) -> T, onChange: (T) -> Unit): Subscription =
    store.observe(selector, onChange)

fun <T : AppAction> Saga<T>.listen(handler: TriggerHandler<T>, priority: SagaFactory.Priority): Subscription =
    addTrigger(handler, priority)

fun <T : AppAction> Saga<T>.create(handler: TriggerHandler<T>, priority: SagaFactory.Priority): Subscription =
    addTrigger(handler, priority)

/** Removes a saga from its registry when unsubscribed, then releases [inner]. */
class SideEffectSubscription(
    private val registry: SagaRegistry,
    private val sagaClass: Class<*>,
    private val inner: Subscription
) : () -> Unit {
    override fun invoke() {
        registry.sagas.remove(sagaClass)
        inner.unsubscribe()
    }
}

/** Removes one side effect from the store's list for [actionClass] when unsubscribed. */
class StoreSubscriptionFactory(
    private val store: Store<*>,
    private val actionClass: kotlin.reflect.KClass<*>,
    private val sideEffect: Store<*>.SideEffect
) : () -> Unit {
    override fun invoke() {
        store.sideEffects[actionClass.java]?.remove(sideEffect)
    }
}

package com.mellabex.arsdk.core

import kotlin.reflect.KClass

/** Anything the store can dispatch. */
interface AppAction

typealias Action = AppAction

/** Turns a state and an action into the next state. */
typealias Reducer<S> = (S, AppAction) -> S

/**
 * The SDK's single state container: actions are reduced into a new state on the thread that
 * dispatches them, then subscribers whose selected value changed are told, then the side effects
 * registered for the action's class run (sagas run this way).
 */
class Store<S>(initialState: S, private val reducer: Reducer<S>) {

    /** A reaction to dispatched actions. */
    open inner class SideEffect(val effect: (Store<S>, AppAction) -> Unit) {
        open fun run(action: AppAction) = effect(this@Store, action)
    }

    /** Runs [saga] when its trigger action is dispatched. */
    inner class SagaSideEffect(val saga: Saga<*>) : SideEffect({ store, action -> saga.run(store, action) })

    inner class Subscriber<T>(val selector: (S) -> T, val listener: (T) -> Unit, var last: T)

    var state: S = initialState
        private set

    val subscribers: MutableList<Subscriber<*>> = ArrayList()

    /** Subscribers that only hear actions, by the action class they wait for. */
    val subscribersByKey: MutableMap<Class<*>, MutableList<SideEffect>> get() = sideEffects

    /** Side effects by the action class that starts them; `AppAction` means every action. */
    val sideEffects: MutableMap<Class<*>, MutableList<SideEffect>> = HashMap()

    val sagaRegistry = SagaRegistry(this)

    val sagas: SagaRegistry get() = sagaRegistry

    val sagaFactory: SagaRegistry get() = sagaRegistry

    fun currentState(): S = state

    fun dispatch(action: AppAction) {
        val previous = state
        state = reducer(previous, action)
        if (state != previous) {
            for (subscriber in ArrayList(subscribers)) {
                notify(subscriber)
            }
        }
        val effects = ArrayList<SideEffect>()
        sideEffects[action.javaClass]?.let { effects.addAll(it) }
        sideEffects[AppAction::class.java]?.let { effects.addAll(it) }
        for (effect in effects) {
            effect.run(action)
        }
    }

    /** Same as [dispatch]: a saga starts from its trigger action. */
    fun launchSaga(action: AppAction) = dispatch(action)

    private fun <T> notify(subscriber: Subscriber<T>) {
        val value = subscriber.selector(state)
        if (value != subscriber.last) {
            subscriber.last = value
            subscriber.listener(value)
        }
    }

    /*
     * A listener hears the selected value (now and on each change), the old and the new value, or
     * only that it changed. The last two take a trailing vararg so that a lambda without declared
     * parameters picks the first form.
     */

    /** Calls [onUpdate] with the selected value now and whenever it changes. */
    fun <T> subscribe(selector: (S) -> T, onUpdate: (T) -> Unit): Subscription {
        val value = selector(state)
        val subscriber = Subscriber(selector, onUpdate, value)
        subscribers.add(subscriber)
        onUpdate(value)
        return Subscription { subscribers.remove(subscriber) }
    }

    /** Calls [onUpdate] with the old and the new selected value whenever it changes. */
    fun <T> subscribe(selector: (S) -> T, onUpdate: (T, T) -> Unit, vararg unused: Unit): Subscription {
        var previous = selector(state)
        return observeChanges(selector) { current ->
            val old = previous
            previous = current
            onUpdate(old, current)
        }
    }

    /** Calls [onUpdate] whenever the selected value changes. */
    fun <T> subscribe(selector: (S) -> T, onUpdate: () -> Unit, vararg unused: Any): Subscription =
        observeChanges(selector) { onUpdate() }

    fun <T> select(selector: (S) -> T, onChange: (T) -> Unit): Subscription = subscribe(selector, onChange)

    fun <T> select(selector: (S) -> T, onChange: (T, T) -> Unit, vararg unused: Unit): Subscription = subscribe(selector, onChange)

    fun <T> select(selector: (S) -> T, onChange: () -> Unit, vararg unused: Any): Subscription = subscribe(selector, onChange)

    fun <T> observe(selector: (S) -> T, onChange: (T) -> Unit): Subscription = subscribe(selector, onChange)

    fun <T> observe(selector: (S) -> T, onChange: (T, T) -> Unit, vararg unused: Unit): Subscription = subscribe(selector, onChange)

    fun <T> observe(selector: (S) -> T, onChange: () -> Unit, vararg unused: Any): Subscription = subscribe(selector, onChange)

    /** Calls [onChange] only when the selected value changes, not now. */
    fun <T> observeChanges(selector: (S) -> T, onChange: (T) -> Unit): Subscription {
        val subscriber = Subscriber(selector, onChange, selector(state))
        subscribers.add(subscriber)
        return Subscription { subscribers.remove(subscriber) }
    }

    fun <T> observeChanges(selector: (S) -> T, onChange: () -> Unit, vararg unused: Any): Subscription =
        observeChanges(selector) { _ -> onChange() }

    /** Runs [effect] after each dispatch of an action of [actionClass]. */
    fun addSideEffect(effect: (Store<S>, AppAction) -> Unit, actionClass: KClass<*> = AppAction::class): Subscription {
        val sideEffect = SideEffect(effect)
        val list = sideEffects.getOrPut(actionClass.java) { ArrayList() }
        list.add(sideEffect)
        return Subscription { list.remove(sideEffect) }
    }

    fun subscribe(effect: (Store<S>, AppAction) -> Unit, actionClass: KClass<*>): Subscription =
        addSideEffect(effect, actionClass)

    /** Runs [effect] after every dispatch. */
    fun on(effect: (Store<S>, AppAction) -> Unit, actionClass: KClass<*> = AppAction::class): Subscription =
        addSideEffect(effect, actionClass)

    fun onAction(effect: (Store<S>, AppAction) -> Unit, actionClass: KClass<*> = AppAction::class): Subscription =
        addSideEffect(effect, actionClass)
}

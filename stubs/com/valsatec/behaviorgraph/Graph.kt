// Stand-in for the behaviour-graph library that no registry serves (com.valsatec.behaviorgraph).
// Only the members the program calls: a Graph runs actions one at a time; each action is one event
// in which the resources it updates wake the behaviours that demand them (in supply order), and the
// side effects queued by the behaviours run after them. Actions started meanwhile are queued.
package com.valsatec.behaviorgraph

import com.valsatec.behaviorgraph.exception.BehaviorGraphException

class Event(val sequence: Long, val timestamp: Long)

class Graph {
    var currentEvent: Event? = null
        private set
    var lastEvent: Event = Event(0, 0)
        private set
    internal var currentBehavior: Behavior<*>? = null
    private val actions = ArrayDeque<Pair<String?, () -> Unit>>()
    private val sideEffects = ArrayDeque<() -> Unit>()
    private val untriggered = LinkedHashSet<Behavior<*>>()
    private var processing = false

    /**
     * The name goes unused here, while the library keeps it as the action's debug name.
     */
    fun action(name: String?, block: () -> Unit) {
        actions.addLast(name to block)
        if (processing) return
        processing = true
        try {
            while (actions.isNotEmpty()) {
                val (_, next) = actions.removeFirst()
                runEvent(next)
            }
        } finally {
            processing = false
            actions.clear()
        }
    }

    private fun runEvent(block: () -> Unit) {
        val event = Event(lastEvent.sequence + 1, System.currentTimeMillis())
        currentEvent = event
        try {
            block()
            while (untriggered.isNotEmpty()) {
                val behavior = untriggered.minByOrNull { it.order }!!
                untriggered.remove(behavior)
                currentBehavior = behavior
                try {
                    behavior.run()
                } finally {
                    currentBehavior = null
                }
            }
            while (sideEffects.isNotEmpty()) {
                sideEffects.removeFirst().invoke()
            }
        } finally {
            untriggered.clear()
            sideEffects.clear()
            lastEvent = event
            currentEvent = null
        }
    }

    internal fun resourceUpdated(resource: Resource) {
        val behavior = currentBehavior
        if (behavior != null && resource.supplier !== behavior) {
            throw BehaviorGraphException("${resource.debugName} updated by a behavior that does not supply it")
        }
        if (resource.extent.addedToGraphWhen != null) {
            untriggered.addAll(resource.subsequents.filter { it.extent.addedToGraphWhen != null })
        }
    }

    internal fun sideEffect(block: () -> Unit) {
        if (currentEvent == null) throw BehaviorGraphException("side effect outside an event")
        sideEffects.addLast(block)
    }

    internal fun requireEvent(what: String?): Event =
        currentEvent ?: throw BehaviorGraphException("$what updated outside an action")
}

class Behavior<T>(
    val extent: Extent<T>,
    val demands: List<Resource>,
    val supplies: List<Resource>,
    private val block: (T) -> Unit
) {
    /** Rank in supply order: a behaviour runs after those that supply what it demands. */
    internal val order: Int
        get() = 1 + (demands.mapNotNull { it.supplier?.takeIf { s -> s !== this }?.order }.maxOrNull() ?: 0)

    @Suppress("UNCHECKED_CAST")
    internal fun run() = block(extent as T)
}

open class Extent<T>(val graph: Graph) {
    var addedToGraphWhen: Long? = null
        private set
    private val behaviors = mutableListOf<Behavior<T>>()

    fun makeBehavior(antecedents: List<Resource>?, consequents: List<Resource>? = null, block: (T) -> Unit): Behavior<T> {
        val behavior = Behavior(this, antecedents.orEmpty(), consequents.orEmpty(), block)
        behavior.supplies.forEach { resource ->
            if (resource.supplier != null) throw BehaviorGraphException("${resource.debugName} already has a supplier")
            resource.supplier = behavior
        }
        behavior.demands.forEach { it.subsequents.add(behavior) }
        behaviors.add(behavior)
        return behavior
    }

    /**
     * The name is dropped here, while the library keeps it as the side effect's debug name.
     */
    fun sideEffect(name: String?, block: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        graph.sideEffect { block(this as T) }
    }

    open fun addToGraph() {
        if (addedToGraphWhen != null) throw BehaviorGraphException("$this is already in the graph")
        addedToGraphWhen = (graph.currentEvent ?: graph.lastEvent).sequence
    }

    open fun removeFromGraph() {
        addedToGraphWhen = null
    }
}

open class Resource(val extent: Extent<*>, var debugName: String? = null) {
    internal var supplier: Behavior<*>? = null
    internal val subsequents = mutableSetOf<Behavior<*>>()
    var event: Event? = null
        protected set

    val justUpdated: Boolean
        get() = event != null && event === extent.graph.currentEvent

    protected fun markUpdated() {
        event = extent.graph.requireEvent(debugName)
        extent.graph.resourceUpdated(this)
    }
}

class Moment<T>(extent: Extent<*>, debugName: String? = null) : Resource(extent, debugName) {
    var value: T? = null
        private set

    fun update(value: T) {
        this.value = value
        markUpdated()
    }
}

class State<T>(extent: Extent<*>, initialState: T, debugName: String? = null) : Resource(extent, debugName) {
    var value: T = initialState
        private set
    private var previousValue: T = initialState

    /** The value as it stood when the current event began. */
    val traceValue: T
        get() = if (justUpdated) previousValue else value

    fun update(newValue: T, changesOnly: Boolean) {
        if (changesOnly && newValue == value) return
        if (!justUpdated) previousValue = value
        value = newValue
        markUpdated()
    }
}

/*
 * Wraps a Runnable as a node for the coroutines ThreadSafeHeap, ordered by time, with counter
 * breaking ties. Running it simply runs the wrapped task.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.scheduling

import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlinx.coroutines.internal.ThreadSafeHeapNode

class TimedRunnable(
    private val runnable: Runnable,
    private val counter: Long = 0,
    @JvmField val time: Long = 0
) : Comparable<TimedRunnable>, Runnable, ThreadSafeHeapNode {

    override var heap: ThreadSafeHeap<*>? = null
    override var index: Int = 0

    /**
     * For example, two items that both have time 5, with counters 1 and 2, put counter 1 first.
     */
    override fun compareTo(other: TimedRunnable): Int =
        if (time == other.time) counter.compareTo(other.counter) else time.compareTo(other.time)

    override fun run() {
        runnable.run()
    }

    override fun toString(): String {
        return "TimedRunnable(time=$time, run=$runnable)"
    }
}

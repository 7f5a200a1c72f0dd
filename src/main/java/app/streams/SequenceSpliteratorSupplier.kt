/*
 * Each get call hands out a new ordered spliterator of unknown size over the sequence, for
 * building streams.
 */
package app.streams

import java.util.Spliterator
import java.util.Spliterators
import java.util.function.Supplier

class SequenceSpliteratorSupplier<T>(private val sequence: Sequence<T>) : Supplier<Spliterator<T>> {
    override fun get(): Spliterator<T> =
        Spliterators.spliteratorUnknownSize(
            sequence.iterator(),
            Spliterator.ORDERED
        )
}

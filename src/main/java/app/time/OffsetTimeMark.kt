package app.time

import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark

/**
 * A [TimeMark] that offsets another experimental [TimeMark][origin] by an additional [offset].
 */
@ExperimentalTime
class OffsetTimeMark(private val origin: TimeMark, private val offset: Duration) : TimeMark {
    /**
     * The offset is subtracted: origin elapsed 5s with offset 2s reports 3s.
     */
    override fun elapsedNow(): Duration = origin.elapsedNow() - offset

    /**
     * Offsets add up on the same origin rather than wrapping one mark in another.
     */
    override fun plus(duration: Duration): TimeMark = OffsetTimeMark(
        origin, offset + duration
    )
}

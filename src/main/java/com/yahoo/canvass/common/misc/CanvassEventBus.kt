/*
 * Acts as a single process-wide bus that emits CanvassEvents through one PublishSubject. Each
 * helper wraps its arguments in the matching event subclass and pushes it to current subscribers.
 */
package com.yahoo.canvass.common.misc

import com.yahoo.canvass.stream.data.entity.message.Message
import io.reactivex.rxjava3.subjects.PublishSubject

object CanvassEventBus {

    /**
     * A PublishSubject replays nothing, so subscribers get only events emitted after they
     * subscribe, and events sent with no subscribers are lost.
     */
    val events: PublishSubject<CanvassEvent> = PublishSubject.create()

    /**
     * When the caller omits source, an empty string is used.
     */
    fun addFollow(userId: String, source: String = "") {
        events.onNext(CanvassEvent.AddFollowEvent(userId, source))
    }

    fun blockUser(userId: String, source: String = "") {
        events.onNext(CanvassEvent.BlockUserEvent(userId, source))
    }

    fun deleteFollow(userId: String, source: String = "") {
        events.onNext(CanvassEvent.DeleteFollowEvent(userId, source))
    }

    fun deleteMessage(message: Message, source: String = "") {
        events.onNext(CanvassEvent.DeleteMessageEvent(message, source))
    }

    fun updateMessage(message: Message, source: String = "") {
        events.onNext(CanvassEvent.UpdateMessageEvent(message, source))
    }
}

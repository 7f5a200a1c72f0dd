/*
 * Defines the closed set of follow, block and message events that carry a user id or Message plus
 * the source that raised them.
 */
package com.yahoo.canvass.common.misc

import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Because the class is sealed, a when over CanvassEvent can be exhaustive without an else branch.
 */
sealed class CanvassEvent(open val source: String) {

    class AddFollowEvent(val userId: String, override val source: String) : CanvassEvent(source)

    class BlockUserEvent(val userId: String, override val source: String) : CanvassEvent(source)

    class DeleteFollowEvent(val userId: String, override val source: String) : CanvassEvent(source)

    class DeleteMessageEvent(val message: Message, override val source: String) : CanvassEvent(source)

    class UpdateMessageEvent(val message: Message, override val source: String) : CanvassEvent(source)
}

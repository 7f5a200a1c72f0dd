package com.yahoo.canvass.stream.utils

import com.yahoo.canvass.stream.data.entity.presence.CanvassPresenceWrapper

object StreamPresenterUtils {

    /**
     * Result of calling addPositionForMessageId will be stored in the canvass presence wrapper
     * and the wrapper will be returned
     * */
    @JvmStatic
    fun addPositionsToCanvassPresenceWrapper(messageIdPositionMap: MutableMap<String, Int>,
                                             canvassPresenceWrapper: CanvassPresenceWrapper)
            : CanvassPresenceWrapper {
        // Positions are only added when canvassPresence is non-null; the same wrapper is changed
        // and returned.
        messageIdPositionMap.forEach { (key, value) ->
            canvassPresenceWrapper.canvassPresence?.addPositionForMessageId(key, value)
        }
        return canvassPresenceWrapper
    }


    @JvmStatic
    fun calculateNewMessageCount(oldTotal: Int, newTotal: Int): Int {
        // Never negative: a total dropping from 12 to 9 counts as 0 new messages.
        if (newTotal < oldTotal) {
            return 0
        }
        return (newTotal - oldTotal)
    }
}

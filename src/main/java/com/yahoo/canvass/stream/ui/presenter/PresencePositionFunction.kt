/*
 * Maps a presence wrapper through StreamPresenterUtils, adding list positions from a shared
 * message-id-to-position map, for use as an RxJava Function.
 */
package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.data.entity.presence.CanvassPresenceWrapper
import com.yahoo.canvass.stream.utils.StreamPresenterUtils
import io.reactivex.rxjava3.functions.Function

internal class PresencePositionFunction internal constructor(private val messageIdPositionMap: MutableMap<String, Int>) : Function<CanvassPresenceWrapper?, CanvassPresenceWrapper> {

    override fun apply(wrapper: CanvassPresenceWrapper?): CanvassPresenceWrapper {
        // A null wrapper throws NullPointerException here instead of being passed on.
        return StreamPresenterUtils.addPositionsToCanvassPresenceWrapper(messageIdPositionMap, wrapper!!)
    }
}

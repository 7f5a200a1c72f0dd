package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.data.entity.heartbeat.HeartbeatResponse
import io.reactivex.rxjava3.functions.Consumer

/**
 * A simple reactive extensions [Consumer] that receives a [HeartbeatResponse] and ignores it.
 */
internal object HeartbeatResponseConsumer : Consumer<HeartbeatResponse> {
    /**
     * Stateless singleton, so every heartbeat subscription can share it.
     */
    override fun accept(heartbeatResponse: HeartbeatResponse) {
        // Nothing is done with the response.
    }
}

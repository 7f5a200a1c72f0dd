// Stand-in for comScore's streaming analytics SDK (com.comscore.streaming), which no registry
// serves. It keeps the measurement state the player reports (metadata, play, pause, end) so that
// the reporting can be followed; it sends nothing.
package com.comscore.streaming

class StreamingAnalytics {
    enum class State { IDLE, PLAYING, PAUSED, ENDED }

    var state: State = State.IDLE
        private set
    var metadata: ContentMetadata? = null
        private set
    val notifications: MutableList<String> = mutableListOf()

    fun setMetadata(metadata: ContentMetadata) {
        this.metadata = metadata
        notifications.add("metadata")
    }

    fun notifyPlay() {
        state = State.PLAYING
        notifications.add("play")
    }

    fun notifyPause() {
        state = State.PAUSED
        notifications.add("pause")
    }

    fun notifyEnd() {
        state = State.ENDED
        notifications.add("end")
    }
}

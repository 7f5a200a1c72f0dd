/*
 * Base for cue managers: it owns one CueListener.Base, registers and unregisters listeners on it,
 * and destroys it in destroy(), which subclasses may override.
 */
package com.dratemex.mobile.client.android.player.cue

import com.dratemex.mobile.client.android.player.listeners.CueListener

abstract class AbstractCueManager {
    @JvmField
    val cueListener: CueListener.Base = CueListener.Base()

    open fun destroy() {
        cueListener.destroy()
    }

    fun registerListener(listener: CueListener) {
        cueListener.registerListener(listener)
    }

    fun unregisterListener(listener: CueListener) {
        cueListener.unregisterListener(listener)
    }
}

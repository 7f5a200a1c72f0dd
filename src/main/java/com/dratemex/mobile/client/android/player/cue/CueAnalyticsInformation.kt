/*
 * Carries cue entry and exit counters, player times and indices, plus a list of cues; every Int
 * defaults to -1 and the list defaults to empty.
 */
package com.dratemex.mobile.client.android.player.cue

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue

data class CueAnalyticsInformation(
        val cueEnterCounter: Int = -1,
        val playerTimeWhenCueEnters: Int = -1,
        val playerTimeWhenCueExists: Int = -1,
        val cueEntryIndex: Int = -1,
        val cueExitIndex: Int = -1,
        val cues: List<Cue> = ArrayList())

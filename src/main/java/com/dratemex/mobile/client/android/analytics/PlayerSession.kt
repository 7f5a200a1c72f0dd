/*
 * Holds timestamps for one player instance's lifecycle, each -1 until set, plus its dimensions,
 * and can be passed as a Parcelable. A breadcrumb with the session id is logged when the object is
 * built and again whenever the id is replaced.
 */
package com.dratemex.mobile.client.android.analytics

import android.os.Parcelable

import com.dratemex.mobile.client.android.log.Breadcrumbing
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.mediaitemprovider.data.PlayerDimensions

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlayerSession(private var _playerSessionId : String = TelemetryUtil.generatePlayerInstanceGUID(),
                         var timeRequested : Long = -1,
                         var timeInitialized : Long = -1,
                         var timePrepared : Long = -1,
                         var timeReleased : Long = -1,
                         var _timeLoaded : Long = -1,
                         var timeToLoad :Long = -1,
                         var playerDimensions: PlayerDimensions = PlayerDimensions(-1, -1)
) : Session(), Parcelable, Breadcrumbing {

    init {
            // Runs after the constructor properties are assigned, so the breadcrumb carries the
            // generated or passed id.
            logBreadcrumb()
    }

    private fun logBreadcrumb() {
        TinyLoggerBase.INSTANCE.leaveBreadcrumb(getBreadcrumb())
    }

    override fun getBreadcrumb(): String {
        return "PlayerSession: " + getPlayerSessionId()
    }

    fun getPlayerSessionId(): String {
        return _playerSessionId
    }

    fun getTimeLoaded(): Long {
        return _timeLoaded
    }

    fun setTimeLoaded(loadedTime : Long) {
        // The load duration is the gap from the request time, e.g. requested 1000, loaded 1600
        // gives 600.
        timeToLoad = loadedTime - timeRequested
        _timeLoaded = loadedTime
    }

    fun setPlayerSessionId(playerSessionID : String) {
        _playerSessionId = playerSessionID
        // Logs again so later breadcrumbs show the new id.
        logBreadcrumb()
    }
}

/*
 * Implements each of the nine session callbacks by writing one debug log line that names the
 * transition, adds the session id, error code or suspend reason where the callback gives one, and
 * reads whether the cast manager currently reports casting. It changes no state.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.util.Log
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * The cast manager's session listener, added while the app is in the foreground: it logs each
 * transition of the cast session.
 */
class SetupCastListener(private val castManager: CastManager) : SessionManagerListener<CastSession> {
    override fun onSessionStarting(session: CastSession) = log("starting")
    override fun onSessionStarted(session: CastSession, sessionId: String) = log("started $sessionId")
    override fun onSessionStartFailed(session: CastSession, error: Int) = log("start failed $error")
    override fun onSessionEnding(session: CastSession) = log("ending")
    override fun onSessionEnded(session: CastSession, error: Int) = log("ended $error")
    override fun onSessionResuming(session: CastSession, sessionId: String) = log("resuming $sessionId")
    /**
     * wasSuspended is not logged, so a resume after a suspension reads the same as any other
     * resume.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = log("resumed")
    override fun onSessionResumeFailed(session: CastSession, error: Int) = log("resume failed $error")
    override fun onSessionSuspended(session: CastSession, reason: Int) = log("suspended $reason")

    private fun log(state: String) {
        // The casting state is read fresh at each callback.
        Log.d(TAG, "cast session $state, casting=${castManager.isCasting()}")
    }

    companion object {
        private const val TAG = "SetupCastListener"
    }
}

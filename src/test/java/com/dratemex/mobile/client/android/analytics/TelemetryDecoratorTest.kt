/*
 * Checks that TelemetryEventDecorator, placed in front of a TelemetryEventBroadcaster, holds a
 * player session and a video session and stamps them on each event it passes on. Events go in only
 * through the decorator's onEvent. The listener overrides just the VolumeChangedEvent handler, so
 * it records that one type. A ContentChangedEvent opens a new video session, which is why the id
 * is read right after the first one and compared after the second.
 */
package com.dratemex.mobile.client.android.analytics

import android.app.Application
import com.dratemex.mobile.client.android.analytics.events.player.ContentChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSource
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Player telemetry is stamped with its sessions and reaches each listener's typed handler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HomerunApplication is not in the build yet
class TelemetryDecoratorTest {

    @Test
    fun eventsCarryTheirSessionsAndReachTypedHandlers() {
        val volumeEvents = mutableListOf<VolumeChangedEvent>()
        val listener = object : CollectorTelemetryListener {
            override fun processTelemetryEvent(event: VolumeChangedEvent) {
                volumeEvents.add(event)
            }
        }
        val broadcaster = TelemetryEventBroadcaster()
        broadcaster.addTelemetryListener(listener)
        val decorator = TelemetryEventDecorator(broadcaster)
        val item = DefaultMediaItem("v1", DefaultSource("http://127.0.0.1/v1.m3u8", null))

        decorator.onEvent(ContentChangedEvent(0, item, null))
        val firstSession = decorator.videoSession.videoSessionId
        decorator.onEvent(PlayingEvent(item, null))
        decorator.onEvent(VolumeChangedEvent(item, null, 1_000L, 1f, 0f))

        assertTrue(decorator.isSessionActive)
        assertEquals(1, volumeEvents.size)
        // assertSame: the event holds the decorator's own player session object, not an equal
        // copy.
        assertSame(decorator.playerSession, volumeEvents[0].playerSession)
        assertEquals(firstSession, volumeEvents[0].videoSession.videoSessionId)
        // The stamped video session reports a mute level of "0" after this volume event.
        assertEquals("0", volumeEvents[0].videoSession.muteLevel)

        decorator.onEvent(ContentChangedEvent(0, item, null))
        assertNotEquals(firstSession, decorator.videoSession.videoSessionId)

        broadcaster.removeTelemetryListener(listener)
        // Sent after removal, so the count must stay at 1: a removed listener gets nothing more.
        decorator.onEvent(VolumeChangedEvent(item, null, 2_000L, 0f, 1f))
        assertEquals(1, volumeEvents.size)
    }
}

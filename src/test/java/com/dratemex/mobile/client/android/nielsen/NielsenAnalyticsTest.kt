/*
 * Feeds player events straight into NielsenAnalytics.onEvent and records each map it hands to its
 * EventListener. Only events for the item assigned to mediaItem are expected to count, so the same
 * call on other is ignored. The params built here supply the appid that the first event carries,
 * and the item's id supplies its assetid.
 */
package com.dratemex.mobile.client.android.nielsen

import android.app.Application
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The content of the measured media item is reported to Nielsen; ads, other items and a disabled instance are not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HomerunApplication is not in the build yet
class NielsenAnalyticsTest {

    @Test
    fun playPauseAndEndOfTheMeasuredItemAreReported() {
        val events = mutableListOf<Map<String, String>>()
        val nielsen = NielsenAnalytics(
            RuntimeEnvironment.getApplication(),
            NielsenParams.builder().setAppId("app-1").setAppName("news").setAppVersion("1.0").build(),
            object : NielsenAnalytics.EventListener {
                override fun onEvent(data: Map<String, String>) {
                    events.add(data)
                }
            })
        val item = DefaultMediaItem("v1", DefaultSource("http://127.0.0.1/v1.m3u8", null))
        val other = DefaultMediaItem("v2", DefaultSource("http://127.0.0.1/v2.m3u8", null))
        nielsen.mediaItem = item

        // Seven events give three: play for item, nothing for other, stop for the pause, nothing
        // for the ad, nothing while disabled, and end after enabling again.
        nielsen.onEvent(PlayingEvent(item, null))
        nielsen.onEvent(PlayingEvent(other, null))
        nielsen.onEvent(PauseRequestedEvent(item, null, 5_000L))
        // isPlayingAd is set on the event itself, so this PlayingEvent of the measured item counts
        // as an ad and is dropped.
        nielsen.onEvent(PlayingEvent(item, null).apply { isPlayingAd = true })
        nielsen.disable(true)
        nielsen.onEvent(PlayingEvent(item, null))
        nielsen.disable(false)
        nielsen.onEvent(VideoCompletedEvent(item, null, 9_000L))

        assertEquals(listOf("play", "stop", "end"), events.map { it["event"] })
        assertEquals("app-1", events[0]["appid"])
        assertEquals("v1", events[0]["assetid"])
    }
}

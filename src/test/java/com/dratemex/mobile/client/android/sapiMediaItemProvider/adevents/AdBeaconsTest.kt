/*
 * Checks how ad events become outgoing beacons. A BATS quartile event is handed to a recording
 * processor and its parameters are inspected. A VAST error event is run through the VAST
 * processor, which enqueues tracking-pixel work with WorkManager. commonData fills the shared BATS
 * fields with fixed values plus the given logging map, so each assertion compares against a known
 * value.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase
import androidx.work.WorkManager
import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics
import com.dratemex.mobile.client.android.mediaitemprovider.data.PlayerDimensions
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile
import com.dratemex.mobile.client.android.mediaitemprovider.utils.BucketGroup
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdProgressBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdQuartileEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdErrorEvent
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.VastEventProcessorImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Ad events reach the BATS processor as beacons and the VAST processor as tracking pixels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HomerunApplication is not in the build yet
class AdBeaconsTest {

    /**
     * The positional arguments follow the data class's constructor order; only the dimensions, the
     * video session, the custom analytics and the logging map are asserted on.
     */
    private fun commonData(logging: Map<String, String>) = CommonSapiBatsData(
        "V", "pb", "vs-1", "ps-1", "space", "site", "us", "csai", "exoplayer2", "8.20.2",
        PlayerDimensions(640, 360), "vsdk-android", "app", false, BucketGroup.PROD, "100", "uuid-1", "vod",
        "lms", "exp", -1L, 0, "", 1, 0, 0, "", "1", true, 42, logging,
        refId = "ref-1", customAnalytics = mapOf("custom" to "yes"), currentPlaylistPosition = 2
    )

    @Test
    fun quartileBeaconSendsCommonQuartileAndLoggingParams() {
        val sent = mutableListOf<BatsEvent>()
        // Records each event instead of sending it, so the test sees exactly what the quartile
        // event emits.
        val processor = object : BatsEventProcessor {
            override fun outputToBats(event: BatsEvent) {
                sent.add(event)
            }
        }
        // The logging map carries an ad id and a SITE value that clashes with a common field.
        BatsAdQuartileEvent(commonData(mapOf("ad_id" to "a-9", OathAdAnalytics.SITE.key to "from-ad")),
            AdProgressBatsData(Quartile.TWO, 8L, 3L)).process(processor)

        // Processing one quartile event is expected to emit exactly one beacon.
        assertEquals(1, sent.size)
        val params = sent[0].transformForBats()
        assertEquals("adprog", sent[0].beaconName)
        assertEquals(Quartile.TWO.value, params[OathAdAnalytics.QUARTILE.key])
        // The player size parameter is the 640 by 360 dimensions written as width x height.
        assertEquals("640x360", params[OathAdAnalytics.PSZ.key])
        assertEquals("vs-1", params[OathAdAnalytics.VIDEO_SESSION.key])
        // Custom analytics entries are expected at the top level of the parameters, under their
        // own keys.
        assertEquals("yes", params["custom"])
        assertEquals("a-9", params["ad_id"])
        // the ad's logging object is merged last, so it wins over the common fields
        assertEquals("from-ad", params[OathAdAnalytics.SITE.key])
    }

    @Test
    fun vastErrorFiresOpportunityAndErrorPixelsWithMacrosReplaced() {
        val context = RuntimeEnvironment.getApplication()
        // WorkManager starts from the manifest's start-up provider, as the app's process start creates it
        ServerScreenTestBase.startProviders(context)
        // The count is taken first, so the assertion measures only the work this event adds.
        val before = WorkManager.getInstance(context).getWorkInfosByTag("tracking-pixels").get().size
        // The macro map replaces [CACHEBUSTING] with 00001234 in every URL it expands.
        val data = CommonVastData(listOf(), mapOf("[CACHEBUSTING]" to "00001234"))
        // The event gets one opportunity URL, two error URLs of which one is empty, and error code
        // 405.
        VastAdErrorEvent(
            listOf("http://127.0.0.1/opp?cb=[CACHEBUSTING]"),
            listOf("http://127.0.0.1/err?code=[ERROR]", ""),
            "405",
            data
        ).process(VastEventProcessorImpl(context, "test-agent"))

        val work = WorkManager.getInstance(context).getWorkInfosByTag("tracking-pixels").get()
        // Two new work items are expected, for the opportunity pixel and the non-empty error
        // pixel, and none for the empty URL.
        assertEquals(before + 2, work.size)
        // Expanding with the same error code turns [ERROR] into 405.
        val expanded = data.withErrorCode("405").expand(listOf("http://127.0.0.1/err?code=[ERROR]"))
        assertTrue(expanded.contains("http://127.0.0.1/err?code=405"))
    }
}

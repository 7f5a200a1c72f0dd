/*
 * Registers a parser factory for the chapters type and checks how the parser it creates turns a
 * JSON annotation document into cues. Only the array under the parser's own key is read, each
 * marker keeps its type, start and duration, and an unregistered type yields no parser.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Annotation markers of a video become cues through the registered parser of their type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HomerunApplication is not in the build yet
class AnnotationParsingTest {

    @Test
    fun markersOfTheRegisteredTypeBecomeCues() {
        val registry = AnnotationParserFactoryRegistry()
        registry.registerAnnotationParserFactory(AnnotationParserFactory("chapters"))
        // The registry creates a parser only for a registered type, and !! fails the test if it
        // returns null.
        val parser = registry.createParser("chapters")!!
        // The document holds two chapter markers, and the other array must be ignored.
        val cues = parser.parseAnnotationDataWithAssociatedType(
            "{\"chapters\":[{\"type\":\"poll\",\"start_time_ms\":5000,\"duration_ms\":2000}," +
                "{\"type\":\"quiz\",\"start_time_ms\":9000,\"duration_ms\":1000}]," +
                "\"other\":[{\"type\":\"x\",\"start_time_ms\":1}]}"
        )
        assertEquals(2, cues.size)
        assertEquals("poll", cues[0].type)
        assertEquals(5000L, cues[0].startTimeMS)
        assertEquals(2000L, cues[0].durationMS)
        // cueIndex is the marker's position in its array, so it is 1 for the second marker.
        assertEquals(1, cues[1].cueIndex)
        assertEquals("sapi", cues[1].underlyingType)

        // A document without the chapters key gives an empty list, not null.
        assertTrue(parser.parseAnnotationDataWithAssociatedType("{\"other\":[]}").isEmpty())
        assertNull(registry.createParser("unknown"))
    }
}

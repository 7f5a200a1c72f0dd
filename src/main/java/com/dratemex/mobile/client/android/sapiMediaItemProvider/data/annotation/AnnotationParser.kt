/*
 * Turns a JSON annotation payload into cues. It reads the array stored under the parser's
 * annotation type and maps each element to a Marker with Gson. Each marker then becomes a SapiCue
 * numbered by its position.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation

import com.google.gson.Gson
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiCue
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.Marker
import org.json.JSONArray
import org.json.JSONObject

internal class AnnotationParser(val annotationType: String) : AnnotationParserI {
    companion object {
        private const val TAG = "AnnotationParser"
    }

    override fun parseAnnotationDataWithAssociatedType(annotationData: String): List<Cue> {
        // optJSONArray gives null when the key is missing or is not an array, so the Elvis branch
        // returns an empty list. Invalid JSON still throws from the JSONObject constructor.
        val markersJson = JSONObject(annotationData).optJSONArray(annotationType)

        return markersJson?.let {
            val markers = getMarkers(it)
            parseMarkerMetadataAsCues(markers)
        } ?: listOf()
    }

    internal fun getMarkers(markerJsonArray: JSONArray): List<Marker> = buildList {
        for (i in 0 until markerJsonArray.length()) {
            // getJSONObject throws if an element is not an object, so one bad entry stops the
            // whole parse.
            this.add(Gson().fromJson(markerJsonArray.getJSONObject(i).toString(), Marker::class.java))
        }
    }

    internal fun parseMarkerMetadataAsCues(markers: List<Marker>): List<Cue> = buildList {
        // cueIndex is the marker's position in the array, so the third marker gets index 2. The
        // marker's start time fills both the start and the raw start fields.
        markers.forEachIndexed { index, marker ->
            val cue = SapiCue.builder()
                .type(marker.type)
                .underlyingType("sapi")
                .startTimeMS(marker.startTimeMs)
                .rawStartTimeMS(marker.startTimeMs)
                .cueIndex(index)
                .durationMS(marker.durationMs)
                .build()
            this.add(cue)
        }
    }
}

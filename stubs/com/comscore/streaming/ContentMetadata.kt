// Stand-in for comScore's content metadata (com.comscore.streaming), which no registry serves:
// the media type and custom labels of one measured item.
package com.comscore.streaming

class ContentMetadata private constructor(val mediaType: Int, val customLabels: Map<String, String>) {

    class Builder {
        private var mediaType = 0
        private val labels = LinkedHashMap<String, String>()

        fun mediaType(mediaType: Int) = apply { this.mediaType = mediaType }
        fun customLabels(labels: Map<String, String>) = apply { this.labels.putAll(labels) }
        fun build() = ContentMetadata(mediaType, HashMap(labels))
    }
}

/*
 * Bundles nullable message and context tag wrappers into one value.
 */
package com.yahoo.canvass.stream.data.entity.stream

data class StreamData(val canvassMessagesWrapper: CanvassMessages?, val canvassContextTagsWrapper: CanvassContextTagsWrapper?)

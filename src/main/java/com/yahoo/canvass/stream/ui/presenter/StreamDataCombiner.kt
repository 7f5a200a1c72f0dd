/*
 * Zips a messages result and a context-tags result into one StreamData, for use as an RxJava
 * BiFunction.
 */
package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.data.entity.stream.CanvassContextTagsWrapper
import com.yahoo.canvass.stream.data.entity.stream.CanvassMessages
import com.yahoo.canvass.stream.data.entity.stream.StreamData
import io.reactivex.rxjava3.functions.BiFunction

internal object StreamDataCombiner : BiFunction<CanvassMessages?, CanvassContextTagsWrapper?, StreamData> {
    override fun apply(messages: CanvassMessages?, contextResult: CanvassContextTagsWrapper?): StreamData {
        // Either argument may be null and is passed into StreamData unchanged.
        return StreamData(messages, contextResult)
    }
}

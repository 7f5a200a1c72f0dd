/*
 * Carousel view callbacks, both on the UI thread: report a load error with a string resource, or
 * receive the loaded messages.
 */
package com.yahoo.canvass.stream.ui.view.widget

import androidx.annotation.StringRes
import androidx.annotation.UiThread

import com.yahoo.canvass.stream.data.entity.message.Message

interface CarouselView {
    @UiThread
    fun onLoadError(throwable: Throwable?, @StringRes stringResourceId: Int)

    @UiThread
    fun handleNewStreamOfMessages(messages: List<Message>, totalMessageCount: Int)

}

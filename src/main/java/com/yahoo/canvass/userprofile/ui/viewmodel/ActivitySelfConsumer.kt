/*
 * Posts to the stream view model's self flag whether each received id equals its current author's
 * id.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import io.reactivex.rxjava3.functions.Consumer

private class ActivitySelfConsumer<T: String?>(private val viewModel: ActivityStreamViewModel):
    Consumer<T> {
    override fun accept(value: T?) {
        viewModel.selfMutable.postValue(value == viewModel.currentAuthor.id)
    }
}

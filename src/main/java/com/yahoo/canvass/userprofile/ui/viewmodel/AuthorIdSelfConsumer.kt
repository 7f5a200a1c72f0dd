/*
 * Posts to UserProfileViewModel's self flag whether each emitted author id matches the profile
 * author's id.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import io.reactivex.rxjava3.functions.Consumer

internal class AuthorIdSelfConsumer<T: String?>(private val viewModel: UserProfileViewModel):
    Consumer<T> {
    override fun accept(value: T?) {
        viewModel.selfMutable.postValue(value == viewModel.profileAuthor.id)
    }
}

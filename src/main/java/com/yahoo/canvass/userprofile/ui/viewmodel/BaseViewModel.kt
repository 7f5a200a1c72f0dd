package com.yahoo.canvass.userprofile.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Holds the requests of a profile screen, cancelled when the screen goes, and the region and
 * language that they are made for.
 */
abstract class BaseViewModel : ViewModel() {
    protected val compositeDisposable = CompositeDisposable()

    protected val region: String? = CanvassParamsProvider.canvassParams?.region
    protected val lang: String? = CanvassParamsProvider.canvassParams?.lang

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}

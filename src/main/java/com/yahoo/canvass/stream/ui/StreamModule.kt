/*
 * Dagger module that binds the stream store and interactor interfaces to their implementations as
 * singletons, using the Context given when the module is built.
 */
package com.yahoo.canvass.stream.ui

import android.content.Context
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl
import com.yahoo.canvass.stream.store.CanvassSharedStore
import com.yahoo.canvass.stream.store.CanvassSharedStoreImpl
import dagger.Provides
import javax.inject.Singleton

/**
 * Module for providing Stream related dependencies.
 */
@dagger.Module
class StreamModule(private val mContext: Context) {

    @Provides
    @Singleton
    internal fun provideCanvassSharedStore(): CanvassSharedStore {
        // Built by hand because the store needs the module's Context; @Singleton keeps one
        // instance per component.
        return CanvassSharedStoreImpl(mContext)
    }

    @Provides
    @Singleton
    internal fun provideStreamInteractor(streamInteractor: StreamInteractorImpl): StreamInteractor {
        // Dagger builds StreamInteractorImpl through its injectable constructor; this method only
        // exposes it under the interface type.
        return streamInteractor
    }
}

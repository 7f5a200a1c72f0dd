/*
 * Dagger module binding UtilityInteractor to UtilityInteractorImpl, so every injection of the
 * interface within a Singleton component shares one instance.
 */
package com.yahoo.canvass.utility.inject

import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractorImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class UtilityModule {
    @Singleton
    @Provides
    internal fun provideUtilityInteractor(utilityInteractorImpl: UtilityInteractorImpl): UtilityInteractor {
        return utilityInteractorImpl
    }
}

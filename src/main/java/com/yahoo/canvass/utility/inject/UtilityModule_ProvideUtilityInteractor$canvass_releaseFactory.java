/*
 * Lets Dagger obtain a UtilityInteractor by calling UtilityModule's provider method. On get, the
 * implementation is first resolved through its provider and then handed to the static helper. The
 * helper calls the module method and rejects a null result, so a caller of this factory receives
 * whatever the module returns for that implementation.
 */
package com.yahoo.canvass.utility.inject;

import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory implements Factory<UtilityInteractor> {
  private final UtilityModule module;

  private final Provider<UtilityInteractorImpl> utilityInteractorImplProvider;

  public UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory(UtilityModule module, Provider<UtilityInteractorImpl> utilityInteractorImplProvider) {
    this.module = module;
    this.utilityInteractorImplProvider = utilityInteractorImplProvider;
  }

  @Override
  public UtilityInteractor get() {
    // A new implementation is requested from its provider on every get, so any sharing of one
    // instance depends on that provider, not on this class.
    return provideUtilityInteractor$canvass_release(module, utilityInteractorImplProvider.get());
  }

  public static UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory create(UtilityModule module, Provider<UtilityInteractorImpl> utilityInteractorImplProvider) {
    return new UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory(module, utilityInteractorImplProvider);
  }

  public static UtilityInteractor provideUtilityInteractor$canvass_release(UtilityModule instance, UtilityInteractorImpl utilityInteractorImpl) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so get never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideUtilityInteractor$canvass_release(utilityInteractorImpl));
  }
}

/*
 * Builds UtilityInteractorImpl objects for Dagger in two steps: get first makes the object with
 * its no-argument constructor, then fills its canvassApi and canvassUser fields from the two
 * providers. The create method only stores the providers, so nothing is fetched until get runs.
 */
package com.yahoo.canvass.utility.domain.interactor;

import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.data.service.CanvassApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilityInteractorImpl_Factory implements Factory<UtilityInteractorImpl> {
  private final Provider<CanvassApi> canvassApiProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  public UtilityInteractorImpl_Factory(Provider<CanvassApi> canvassApiProvider,
      Provider<CanvassUser> canvassUserProvider) {
    this.canvassApiProvider = canvassApiProvider;
    this.canvassUserProvider = canvassUserProvider;
  }

  @Override
  public UtilityInteractorImpl get() {
    // Both fields are still unset while the constructor runs, so no code in
    // UtilityInteractorImpl's constructor can use the API client or the user.
    UtilityInteractorImpl instance = newInstance();
    instance.canvassApi = canvassApiProvider.get();
    instance.canvassUser = canvassUserProvider.get();
    return instance;
  }

  public static UtilityInteractorImpl_Factory create(Provider<CanvassApi> canvassApiProvider,
      Provider<CanvassUser> canvassUserProvider) {
    return new UtilityInteractorImpl_Factory(canvassApiProvider, canvassUserProvider);
  }

  public static UtilityInteractorImpl newInstance() {
    return new UtilityInteractorImpl();
  }
}

/*
 * Sets the interactor field of an existing GifPresenter from a StreamInteractor provider.
 * injectMembers fetches one value per call and passes it to the static setter. Other code can also
 * call that setter directly with an interactor it already holds.
 */
package com.yahoo.canvass.stream.ui.presenter;

import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class GifPresenter_MembersInjector implements MembersInjector<GifPresenter> {
  private final Provider<StreamInteractor> interactorProvider;

  public GifPresenter_MembersInjector(Provider<StreamInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public void injectMembers(GifPresenter instance) {
    // Because the provider is asked on each call, injecting the same presenter again replaces its
    // interactor.
    injectInteractor(instance, interactorProvider.get());
  }

  public static MembersInjector<GifPresenter> create(Provider<StreamInteractor> interactorProvider) {
    return new GifPresenter_MembersInjector(interactorProvider);
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.GifPresenter.interactor")
  public static void injectInteractor(GifPresenter instance, StreamInteractor interactor) {
    instance.interactor = interactor;
  }
}

/*
 * Builds CarouselPresenter for Dagger in two steps: the Executor from the first provider goes into
 * the constructor, then the StreamInteractor from the second provider is set on the interactor
 * field. The create method only stores the providers, and each get asks both of them again.
 */
package com.yahoo.canvass.widget.carousel.ui.presenter;

import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class CarouselPresenter_Factory implements Factory<CarouselPresenter> {
  private final Provider<Executor> providedThreadPoolProvider;

  private final Provider<StreamInteractor> interactorProvider;

  public CarouselPresenter_Factory(Provider<Executor> providedThreadPoolProvider,
      Provider<StreamInteractor> interactorProvider) {
    this.providedThreadPoolProvider = providedThreadPoolProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public CarouselPresenter get() {
    // The interactor is assigned only after the constructor returns, so constructor code can rely
    // on the executor alone.
    CarouselPresenter instance = newInstance(providedThreadPoolProvider.get());
    instance.interactor = interactorProvider.get();
    return instance;
  }

  public static CarouselPresenter_Factory create(Provider<Executor> providedThreadPoolProvider,
      Provider<StreamInteractor> interactorProvider) {
    return new CarouselPresenter_Factory(providedThreadPoolProvider, interactorProvider);
  }

  public static CarouselPresenter newInstance(Executor providedThreadPool) {
    return new CarouselPresenter(providedThreadPool);
  }
}

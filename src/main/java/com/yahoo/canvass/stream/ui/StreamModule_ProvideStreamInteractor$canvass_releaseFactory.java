/*
 * Supplies the StreamInteractor interface by passing a concrete StreamInteractorImpl, taken from
 * its provider, into a provides method of the StreamModule instance. Code that asks for the
 * interface receives whatever the module returns for that implementation.
 */
package com.yahoo.canvass.stream.ui;

import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StreamModule_ProvideStreamInteractor$canvass_releaseFactory implements Factory<StreamInteractor> {
  private final StreamModule module;

  private final Provider<StreamInteractorImpl> streamInteractorProvider;

  public StreamModule_ProvideStreamInteractor$canvass_releaseFactory(
      StreamModule module, Provider<StreamInteractorImpl> streamInteractorProvider) {
    this.module = module;
    this.streamInteractorProvider = streamInteractorProvider;
  }

  @Override
  public StreamInteractor get() {
    // The implementation is pulled from its provider on every get(), before the module method
    // runs. Each call may therefore see a different StreamInteractorImpl unless that provider
    // caches one.
    return provideStreamInteractor$canvass_release(module, streamInteractorProvider.get());
  }

  public static StreamModule_ProvideStreamInteractor$canvass_releaseFactory create(
      StreamModule module, Provider<StreamInteractorImpl> streamInteractorProvider) {
    return new StreamModule_ProvideStreamInteractor$canvass_releaseFactory(
        module, streamInteractorProvider);
  }

  public static StreamInteractor provideStreamInteractor$canvass_release(StreamModule instance,
      StreamInteractorImpl streamInteractor) {
    // A null result from the module method is rejected here with an exception rather than returned
    // as the interactor.
    return Preconditions.checkNotNullFromProvides(instance.provideStreamInteractor$canvass_release(streamInteractor));
  }
}

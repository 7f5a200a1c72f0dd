/*
 * Supplies CanvassSharedStoreImpl objects, each built around an Android Context taken from the
 * stored provider.
 */
package com.yahoo.canvass.stream.store;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CanvassSharedStoreImpl_Factory implements Factory<CanvassSharedStoreImpl> {
  private final Provider<Context> contextProvider;

  public CanvassSharedStoreImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CanvassSharedStoreImpl get() {
    // The Context is fetched anew on each get(), and each call constructs a separate store around
    // whatever the provider returns at that moment.
    return newInstance(contextProvider.get());
  }

  public static CanvassSharedStoreImpl_Factory create(Provider<Context> contextProvider) {
    return new CanvassSharedStoreImpl_Factory(contextProvider);
  }

  public static CanvassSharedStoreImpl newInstance(Context context) {
    return new CanvassSharedStoreImpl(context);
  }
}

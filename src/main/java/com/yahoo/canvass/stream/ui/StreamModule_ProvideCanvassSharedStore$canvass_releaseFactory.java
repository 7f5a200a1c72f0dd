/*
 * Supplies the CanvassSharedStore by delegating to a provides method of the StreamModule instance
 * held in the factory. The module, not this class, decides which store object is returned and
 * whether it is reused.
 */
package com.yahoo.canvass.stream.ui;

import com.yahoo.canvass.stream.store.CanvassSharedStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StreamModule_ProvideCanvassSharedStore$canvass_releaseFactory implements Factory<CanvassSharedStore> {
  private final StreamModule module;

  public StreamModule_ProvideCanvassSharedStore$canvass_releaseFactory(StreamModule module) {
    this.module = module;
  }

  @Override
  public CanvassSharedStore get() {
    return provideCanvassSharedStore$canvass_release(module);
  }

  public static StreamModule_ProvideCanvassSharedStore$canvass_releaseFactory create(
      StreamModule module) {
    return new StreamModule_ProvideCanvassSharedStore$canvass_releaseFactory(module);
  }

  public static CanvassSharedStore provideCanvassSharedStore$canvass_release(StreamModule instance) {
    // checkNotNullFromProvides throws if the module method returns null. A null store therefore
    // fails here instead of being handed to whoever asked for a CanvassSharedStore.
    return Preconditions.checkNotNullFromProvides(instance.provideCanvassSharedStore$canvass_release());
  }
}

/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * build a new CanvassCache on every call.
 */
package com.yahoo.canvass.stream.cache;

import dagger.internal.Factory;

public final class CanvassCache_Factory implements Factory<CanvassCache> {
  public static CanvassCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CanvassCache newInstance() {
    return new CanvassCache();
  }

  @Override
  public CanvassCache get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Created lazily on the first create() call, when the holder class is initialised.
     */
    private static final CanvassCache_Factory INSTANCE = new CanvassCache_Factory();

    private InstanceHolder() {}
  }
}

/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * build a new TypedMessageCache on every call.
 */
package com.yahoo.canvass.stream.cache;

import dagger.internal.Factory;

public final class TypedMessageCache_Factory implements Factory<TypedMessageCache> {
  public static TypedMessageCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TypedMessageCache newInstance() {
    return new TypedMessageCache();
  }

  @Override
  public TypedMessageCache get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Created lazily on the first create() call, when the holder class is initialised.
     */
    private static final TypedMessageCache_Factory INSTANCE = new TypedMessageCache_Factory();

    private InstanceHolder() {}
  }
}

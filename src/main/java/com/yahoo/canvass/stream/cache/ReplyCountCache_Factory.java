/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * build a new ReplyCountCache on every call.
 */
package com.yahoo.canvass.stream.cache;

import dagger.internal.Factory;

public final class ReplyCountCache_Factory implements Factory<ReplyCountCache> {
  public static ReplyCountCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReplyCountCache newInstance() {
    return new ReplyCountCache();
  }

  @Override
  public ReplyCountCache get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Created lazily on the first create() call, when the holder class is initialised.
     */
    private static final ReplyCountCache_Factory INSTANCE = new ReplyCountCache_Factory();

    private InstanceHolder() {}
  }
}

/*
 * Supplies PostedMessageStore objects, which take no dependencies.
 */
package com.yahoo.canvass.stream.store;

import dagger.internal.Factory;

public final class PostedMessageStore_Factory implements Factory<PostedMessageStore> {
  @Override
  public PostedMessageStore get() {
    return newInstance();
  }

  public static PostedMessageStore_Factory create() {
    // Every create() returns the same factory object, but the stores it hands out are still new on
    // each get().
    return InstanceHolder.INSTANCE;
  }

  public static PostedMessageStore newInstance() {
    return new PostedMessageStore();
  }

  public static final class InstanceHolder {
    private static final PostedMessageStore_Factory INSTANCE = new PostedMessageStore_Factory();

    private InstanceHolder() {}
  }
}

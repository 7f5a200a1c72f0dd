/*
 * Supplies AuthorStore objects, which take no dependencies. Every create() returns the one factory
 * held in InstanceHolder, while each get() still constructs a new AuthorStore.
 */
package com.yahoo.canvass.stream.store;

import dagger.internal.Factory;

public final class AuthorStore_Factory implements Factory<AuthorStore> {
  @Override
  public AuthorStore get() {
    return newInstance();
  }

  public static AuthorStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthorStore newInstance() {
    return new AuthorStore();
  }

  public static final class InstanceHolder {
    private static final AuthorStore_Factory INSTANCE = new AuthorStore_Factory();

    private InstanceHolder() {}
  }
}

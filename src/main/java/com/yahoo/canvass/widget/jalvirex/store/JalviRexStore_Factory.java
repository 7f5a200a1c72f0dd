/*
 * Dagger factory for JalviRexStore, which takes no dependencies. The create method always returns
 * one shared factory, while get builds a new store on every call.
 */
package com.yahoo.canvass.widget.jalvirex.store;

import dagger.internal.Factory;

public final class JalviRexStore_Factory implements Factory<JalviRexStore> {
  @Override
  public JalviRexStore get() {
    return newInstance();
  }

  public static JalviRexStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static JalviRexStore newInstance() {
    return new JalviRexStore();
  }

  /**
   * The holder class is initialised only on the first create call, and JVM class initialisation
   * makes that single INSTANCE thread-safe.
   */
  private static final class InstanceHolder {
    private static final JalviRexStore_Factory INSTANCE = new JalviRexStore_Factory();
  }
}

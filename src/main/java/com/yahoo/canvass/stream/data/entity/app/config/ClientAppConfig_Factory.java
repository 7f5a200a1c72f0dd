/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * build a new ClientAppConfig on every call.
 */
package com.yahoo.canvass.stream.data.entity.app.config;

import dagger.internal.Factory;

public final class ClientAppConfig_Factory implements Factory<ClientAppConfig> {
  public static ClientAppConfig_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClientAppConfig newInstance() {
    return new ClientAppConfig();
  }

  @Override
  public ClientAppConfig get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Created lazily on the first create() call, when the holder class is initialised.
     */
    private static final ClientAppConfig_Factory INSTANCE = new ClientAppConfig_Factory();

    private InstanceHolder() {}
  }
}

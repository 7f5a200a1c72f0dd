/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * construct a fresh NetworkLoggingInterceptor each time they are called.
 */
package com.yahoo.canvass.common.network;

import dagger.internal.Factory;

public final class NetworkLoggingInterceptor_Factory implements Factory<NetworkLoggingInterceptor> {
  public static NetworkLoggingInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkLoggingInterceptor newInstance() {
    return new NetworkLoggingInterceptor();
  }

  @Override
  public NetworkLoggingInterceptor get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * The holder class is initialised, and this instance created, only when create() first reads
     * it.
     */
    public static final NetworkLoggingInterceptor_Factory INSTANCE = new NetworkLoggingInterceptor_Factory();
  }
}
